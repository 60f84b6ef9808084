/*
 * Decides whether to blink for each broadcast it receives, without inspecting the intent's action.
 * The same gates as calls apply: the ringer-mode preference, the master switch, the SMS switch,
 * the battery threshold and the DND window. It then configures the shared torch with the SMS
 * durations and the stored repeat count, so the blink ends by itself, and starts it on a new
 * thread.
 */
package com.belritec.call.flashoncall.flash.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;

import com.belritec.call.flashoncall.flash.blink.FlashTorch;
import com.belritec.call.flashoncall.flash.prefs.PrefsStore;

import java.util.Calendar;

public class SMSEvent extends BroadcastReceiver {
    private PrefsStore prefs;
    private boolean silentMode;
    private int batteryLevel;
    private FlashTorch torch;
    private AudioManager audioManager;

    /**
     * Same HHMM rules as in CallEvent: an inclusive window, wrapping past midnight when start is
     * greater than end.
     */
    private boolean inDndWindow() {
        // Is this a DND window?
        int start = prefs.getDndStart();
        int end = prefs.getDndStop();
        int time = currentTime();
        if (start < end) {
            if (time <= end && time >= start) {
                return true;
            }
        } else if (start > end) {
            if (time >= start || time <= end) {
                return true;
            }
        } else if (start == end) {
            if (time == start) {
                return true;
            }
        }
        return false;
    }


    // Time of day encoded as HHMM.
    public int currentTime() {
        Calendar calendar = Calendar.getInstance();
        int hr = calendar.get(Calendar.HOUR_OF_DAY) * 100;
        int min = calendar.get(Calendar.MINUTE);
        return hr + min;
    }

    public int getBatteryLevel(Context context) {
        // A null receiver returns the current sticky battery broadcast without subscribing.
        Intent batteryIntent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Fall back to 50 when level or scale is missing.
        if(level == -1 || scale == -1) {
            return 50;
        }

        return (int)(((float)level / (float)scale) * 100.0f);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        prefs = PrefsStore.getInstance(context);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        batteryLevel = getBatteryLevel(context);
        // Maps the ringer mode to its preference; an unknown mode means no flash.
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT: {
                silentMode = prefs.isSilentEnabled();
                break;
            }
            case AudioManager.RINGER_MODE_VIBRATE: {
                silentMode = prefs.isVibrateEnabled();
                break;
            }
            case AudioManager.RINGER_MODE_NORMAL: {
                silentMode = prefs.isNormalEnabled();
                break;
            }
            default: {
                silentMode = false;
            }
        }

        // Strictly above the threshold. With the default threshold 0, any reading above 0 passes.
        if (prefs.isBelriTecEnabled() && prefs.isSmsEnabled() && batteryLevel > prefs.getBatteryThreshold() && silentMode) {
            if (!prefs.isDndEnabled() || (prefs.isDndEnabled() && !inDndWindow())) {
                // The repeat count comes from preferences, 3 by default, so the blink stops by
                // itself unless stopped earlier.
                torch = FlashTorch.configure(prefs.getSmsOnDuration(), prefs.getSmsOffDuration(), prefs.getRepeatTimes(), silentMode);
                new Thread(torch).start();
            }

        }
    }
}
