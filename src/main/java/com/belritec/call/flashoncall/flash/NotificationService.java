/*
 * Listens for posted status-bar notifications and decides whether to start a torch flash when the
 * posting package is in the stored watch list. For each posting it reloads the list from
 * PrefsStore, picks the enable flag for the current ringer mode, reads the battery percentage and
 * checks the optional quiet-hours window. A FlashTorch starts on a new thread only when every
 * check passes. onBind supplies the first PrefsStore and list, and onCreate supplies the
 * application context used afterwards.
 */
package com.belritec.call.flashoncall.flash;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.belritec.call.flashoncall.flash.blink.FlashTorch;
import com.belritec.call.flashoncall.flash.model.AppEntry;
import com.belritec.call.flashoncall.flash.prefs.PrefsStore;

import java.util.ArrayList;
import java.util.Calendar;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationService extends NotificationListenerService {
    private Context context;
    private PrefsStore settings;
    private FlashTorch flashTask;
    public ArrayList<AppEntry> watchedApps;
    private AudioManager audioManager;
    private boolean flashAllowed;
    private int batteryLevel;
    private boolean appMatched = false;

    /**
     * Returns the posting app's package name, which is compared against each watched entry's
     * getAppName.
     */
    private String getMatchingPackage(StatusBarNotification notificationInfo) {
        return (notificationInfo.getPackageName());
    }

    // The range may wrap around midnight when start is later than stop
    private boolean isBetweenTimes() {
        int start = settings.getDndStart();
        int stop = settings.getDndStop();
        // Times are HHMM ints: start 2200, stop 700 and now 2330 take the start > stop branch and
        // return true, while equal start and stop match only that one minute.
        int now = currentTime();
        if (start < stop)
            return now <= stop && now >= start;
        else if (start > stop)
            return now >= start || now <= stop;
        else
            return start == stop && now == start;
    }

    // Current time of day encoded as HHMM
    public int currentTime() {
        final Calendar c = Calendar.getInstance();
        // For example, 9:05 gives 9*100+5 = 905, and midnight gives 0.
        return c.get(Calendar.HOUR_OF_DAY) * 100 + c.get(Calendar.MINUTE);
    }

    public int getBatteryLevel(Context _context) {
        // Registering a null receiver reads the sticky battery broadcast without keeping any
        // registration.
        Intent batteryIntent = _context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // If either extra is missing, the method falls back to 50 so the threshold check still
        // gets a value.
        if (level == -1 || scale == -1) {
            return 50;
        }
        // For example, level 45 on scale 100 gives 45, and the cast truncates any fraction.
        return (int) (((float) level / (float) scale) * 100.0f);
    }

    @Override
    public IBinder onBind(Intent intent) {
        settings = PrefsStore.getInstance(this);
        watchedApps = settings.getAppsList();
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept for onNotificationPosted, which uses it for preferences, system services and the
        // battery read.
        context = this.getApplicationContext();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Reread on every posting, so edits to the watch list apply without rebinding.
        watchedApps = settings.getAppsList();
        // Reset first so that a match from an earlier notification does not carry over.
        appMatched = false;
        for (AppEntry app : watchedApps) {
            if (app.getAppName().equals(getMatchingPackage(sbn))) {
                appMatched = true;
                break;
            }
        }

        settings = PrefsStore.getInstance(context);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        batteryLevel = getBatteryLevel(context);

        int ringerMode = audioManager.getRingerMode();
        // Each ringer mode has its own enable flag, and any other mode disables flashing.
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_NORMAL:
                flashAllowed = settings.isNormalEnabled();
                break;
            case AudioManager.RINGER_MODE_SILENT:
                flashAllowed = settings.isSilentEnabled();
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                flashAllowed = settings.isVibrateEnabled();
                break;
            default:
                flashAllowed = false;
        }

        // The battery level must be strictly above the threshold.
        if (settings.isBelriTecEnabled() && batteryLevel > settings.getBatteryThreshold() && flashAllowed && appMatched)
            if (!settings.isDndEnabled() || (settings.isDndEnabled() && !isBetweenTimes())) {
                flashTask = FlashTorch.configure(500, 500, 5, flashAllowed);
                // Runs on its own thread so this callback returns without waiting for the flash.
                new Thread(flashTask).start();
            }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

    }

}
