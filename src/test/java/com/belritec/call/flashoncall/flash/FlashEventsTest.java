package com.belritec.call.flashoncall.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.belritec.call.flashoncall.TestSupport;
import com.belritec.call.flashoncall.flash.blink.FlashTorch;
import com.belritec.call.flashoncall.flash.model.AppEntry;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/**
 * Jobs 6-8: the notification listener, the call and the SMS receivers, reached as the system
 * reaches them, and the rules that they share.
 */
@RunWith(RobolectricTestRunner.class)
public class FlashEventsTest {

    private static final String MAIL = "com.example.mail", CHAT = "com.example.chat";

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences data = app.getSharedPreferences("data1", Context.MODE_PRIVATE);
    private final TimeZone zone = TimeZone.getDefault();
    private NotificationService service;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        battery(80);
        data.edit().putString("apps_list",
                new Gson().toJson(Collections.singletonList(new AppEntry("Mail", MAIL)))).commit();
        service = Robolectric.buildService(NotificationService.class,
                new Intent(NotificationListenerService.SERVICE_INTERFACE)).create().bind().get();
    }

    @After
    public void tearDown() throws Exception {
        TimeZone.setDefault(zone);
        TestSupport.resetSingletons();
    }

    private void battery(int percent) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Void post(String pkg) {
        service.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, Process.myUid(), 0,
                new Notification(), Process.myUserHandle(), null, System.currentTimeMillis()));
        return null;
    }

    private Void sms() {
        broadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        return null;
    }

    /** Each listener that starts a blink starts a thread, and all but one return at once. */
    private Thread soleBlink() throws Exception {
        TestSupport.until(() -> TestSupport.blinkThreads().size() <= 1);
        List<Thread> blinks = TestSupport.blinkThreads();
        return blinks.isEmpty() ? null : blinks.get(0);
    }

    /** The phone's call state changes, and the listeners of earlier broadcasts hear it. */
    private Thread callState(int state) throws Exception {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(state, "5550100");
        return soleBlink();
    }

    /** Then the system broadcasts it, and CallEvent registers one more listener. */
    private Thread phoneState(String state) throws Exception {
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
        return soleBlink();
    }

    private Thread ring() throws Exception {
        callState(TelephonyManager.CALL_STATE_RINGING);
        return phoneState(TelephonyManager.EXTRA_STATE_RINGING);
    }

    /** Runs the blink's whole course and returns how long it took on the clock. */
    private long blinkTime(Callable<Void> event) throws Exception {
        long start = SystemClock.uptimeMillis();
        event.call();
        TestSupport.until(() -> SystemClock.uptimeMillis() > start && TestSupport.blinkThreads().isEmpty());
        return SystemClock.uptimeMillis() - start;
    }

    @Test
    public void notificationOfAPickedAppBlinksFiveCycles() throws Exception {
        post(CHAT);
        assertNull(FlashTorch.instance);
        assertEquals(5 * (500 + 500), blinkTime(() -> post(MAIL)));
    }

    @Test
    public void smsBlinksItsTimesWithItsOnAndOffTimes() throws Exception {
        data.edit().putInt("times", 2).putInt("sms_on", 100).putInt("sms_off", 300).commit();
        assertEquals(2 * (100 + 300), blinkTime(this::sms));
    }

    @Test
    public void ringingBlinksUntilTheCallStateChangesOnEveryCall() throws Exception {
        for (int call = 0; call < 2; call++) {
            // On the second call the listeners of the first call's broadcasts start the blink, and
            // the listener of the new broadcast must leave it going.
            Thread heard = callState(TelephonyManager.CALL_STATE_RINGING);
            Thread blink = phoneState(TelephonyManager.EXTRA_STATE_RINGING);
            if (heard != null) {
                assertSame(heard, blink);
            }
            long start = SystemClock.uptimeMillis();
            // Past any fixed count of cycles, and still going.
            TestSupport.until(() -> SystemClock.uptimeMillis() - start > 20 * 1000);
            assertTrue(blink.isAlive());
            callState(TelephonyManager.CALL_STATE_OFFHOOK);
            phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
            TestSupport.until(() -> TestSupport.blinkThreads().isEmpty());
            callState(TelephonyManager.CALL_STATE_IDLE);
            phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        }
    }
}
