/*
 * Reacts to broadcasts. A phone-state change samples the battery and swaps in a fresh call-state
 * listener; a volume change stops the shared torch when its silent flag is false. On ringing, the
 * listener picks the preference for the current ringer mode and checks the master switch, the call
 * switch, the battery threshold and the DND window. If all pass, it configures the torch to blink
 * until stopped and starts it on a new thread; any other call state stops a running blink. The
 * torch and listener are static, so they outlast the receiver instance that created them.
 */
package com.belritec.call.flashoncall.flash.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.belritec.call.flashoncall.flash.blink.FlashTorch;
import com.belritec.call.flashoncall.flash.prefs.PrefsStore;

import java.util.Calendar;

public class CallEvent extends BroadcastReceiver {
    private PrefsStore prefs;
    private int batteryLevel;
    private boolean silentCall;
    private static FlashTorch torch;
    private static PhoneStateListener callStateListener;
    private AudioManager audioManager;

    /**
     * Times are HHMM and both ends count. Example: 900–1700 holds 1200. 2200–700 wraps past
     * midnight and holds 2330 and 630 but not 1200. Equal ends match that one minute only.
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
        // Example: 14:05 gives 14 * 100 + 5 = 1405.
        Calendar calendar = Calendar.getInstance();
        int hr = calendar.get(Calendar.HOUR_OF_DAY) * 100;
        int min = calendar.get(Calendar.MINUTE);
        return hr + min;
    }

    public int getBatteryLevel(Context context) {
        // Registering a null receiver returns the current sticky battery broadcast without
        // subscribing to it.
        Intent batteryIntent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Fall back to 50 when level or scale is missing.
        if(level == -1 || scale == -1) {
            return 50;
        }

        // Example: level 3 with scale 4 gives 75.
        return (int)(((float)level / (float)scale) * 100.0f);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        prefs = PrefsStore.getInstance(context);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        String action = intent.getAction();
        if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            // Saved on the receiver instance; the inner listener reads this value, prefs and
            // audioManager when the phone rings.
            batteryLevel = getBatteryLevel(context);
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The listener of the last broadcast gives way to this one, so only one hears later
            // calls.
            if (callStateListener != null) {
                telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
            }
            // An inner class, so it keeps this receiver instance and its fields reachable for as
            // long as the static field holds it.
            callStateListener = new CallStateListener();
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        else if (action.equals("android.media.VOLUME_CHANGED_ACTION")) {
            torch = FlashTorch.getInstance();
            if (!torch.isSilent()) {
                torch.stop();
            }
        }
    }

    private class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                // An unknown ringer mode leaves silentCall false, so no flash.
                switch(audioManager.getRingerMode()){
                    case AudioManager.RINGER_MODE_SILENT:
                        silentCall = prefs.isSilentEnabled();
                        break;
                    case AudioManager.RINGER_MODE_VIBRATE:
                        silentCall = prefs.isVibrateEnabled();
                        break;
                    case AudioManager.RINGER_MODE_NORMAL:
                        silentCall = prefs.isNormalEnabled();
                        break;
                    default:
                        silentCall = false;
                }

                // The comparison is strict: a battery level equal to the threshold does not flash.
                if (prefs.isBelriTecEnabled() && prefs.isCallEnabled() && batteryLevel > prefs.getBatteryThreshold() && silentCall) {
                    if (!prefs.isDndEnabled() || (prefs.isDndEnabled() && !inDndWindow())) {
                        // A repeat count of 0 makes the torch blink until a later call state calls
                        // stop().
                        torch = FlashTorch.configure(prefs.getCallOnDuration(), prefs.getCallOffDuration(), 0, silentCall);
                        // Each ring starts a new thread; while a blink is already running, the new
                        // run() returns at once.
                        new Thread(torch).start();
                    }
                }
            }
            // On any other state, such as off-hook or idle, a running blink is stopped; a ring
            // leaves it going.
            else if (torch != null && torch.isRunning()) {
                torch.stop();
            }
        }
    }


}
