/*
 * Drives the notification listener service, the SMS broadcast and the phone-state changes of a
 * ringing call, then judges each result by whether FlashTorch.instance was set and by the blink
 * threads that run. Each test starts from reset singletons, a sticky battery broadcast at 80
 * percent, a saved apps_list that picks only MAIL, and a freshly bound NotificationService. Sleeps
 * under Robolectric only move the clock, so a blink's whole course finishes quickly in real time,
 * and its length is read back from SystemClock.uptimeMillis.
 */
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
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.belritec.call.flashoncall.TestSupport;
import com.belritec.call.flashoncall.flash.blink.FlashTorch;
import com.belritec.call.flashoncall.flash.model.AppEntry;
import com.belritec.call.flashoncall.flash.prefs.PrefsStore;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.lang.reflect.Method;
import java.util.Arrays;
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
    /**
     * Settings are written straight into this file with commit(), so each value is stored before
     * the event that should read it.
     */
    private final SharedPreferences data = app.getSharedPreferences("data1", Context.MODE_PRIVATE);
    /**
     * Kept so that tearDown can undo the zone that at() sets; otherwise that zone would carry over
     * into later tests in the same process.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private NotificationService service;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        battery(80);
        // Gson turns the one-entry list into the saved JSON of picked apps. Only MAIL is picked,
        // so a CHAT post must not blink.
        data.edit().putString("apps_list",
                new Gson().toJson(Collections.singletonList(new AppEntry("Mail", MAIL)))).commit();
        // Built with the listener service's action and bound, as the system does, so the service's
        // create and bind steps run before any notification is posted.
        service = Robolectric.buildService(NotificationService.class,
                new Intent(NotificationListenerService.SERVICE_INTERFACE)).create().bind().get();
    }

    @After
    public void tearDown() throws Exception {
        TimeZone.setDefault(zone);
        TestSupport.resetSingletons();
    }

    /**
     * Sticky, so any later lookup of this action gets the last level sent, on a scale of 100.
     */
    private void battery(int percent) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Receivers run on the main looper, so idling it lets them finish before the caller goes
        // on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Void post(String pkg) {
        // Posted with this process's uid and user and a blank Notification; only the package name
        // differs from one event to the next.
        service.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, Process.myUid(), 0,
                new Notification(), Process.myUserHandle(), null, System.currentTimeMillis()));
        // Returns Void so that the method can serve as a Callable; sms below does the same.
        return null;
    }

    private Void sms() {
        broadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        return null;
    }

    /** Each listener that starts a blink starts a thread, and all but one return at once. */
    private Thread soleBlink() throws Exception {
        // Waits until at most one blink thread is left, so a listener that returns without
        // blinking has ended before the caller looks. The result is null when no blink is running.
        TestSupport.until(() -> TestSupport.blinkThreads().size() <= 1);
        List<Thread> blinks = TestSupport.blinkThreads();
        return blinks.isEmpty() ? null : blinks.get(0);
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** The phone's call state changes, and the listener of the last broadcast hears it. */
    private Thread callState(int state) throws Exception {
        // The shadow passes the new state to the call-state listeners that are registered at that
        // moment.
        shadowOf(telephony()).setCallState(state, "5550100");
        return soleBlink();
    }

    /** Then the system broadcasts it, and CallEvent puts a new listener in place of that one. */
    private Thread phoneState(String state) throws Exception {
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
        return soleBlink();
    }

    /**
     * A ring takes both steps, in the same order a real call does: the call state first, then the
     * broadcast.
     */
    private Thread ring() throws Exception {
        callState(TelephonyManager.CALL_STATE_RINGING);
        return phoneState(TelephonyManager.EXTRA_STATE_RINGING);
    }

    /** Runs the blink's whole course and returns how long it took on the clock. */
    private long blinkTime(Callable<Void> event) throws Exception {
        // The start is read before the event, so every sleep of the blink, each of which moves
        // this clock, falls after it.
        long start = SystemClock.uptimeMillis();
        event.call();
        // Requiring the clock to have moved keeps the wait from ending before the blink thread has
        // even appeared, because a thread that has not started yet leaves the list empty too.
        TestSupport.until(() -> SystemClock.uptimeMillis() > start && TestSupport.blinkThreads().isEmpty());
        return SystemClock.uptimeMillis() - start;
    }

    @Test
    public void notificationOfAPickedAppBlinksFiveCycles() throws Exception {
        post(CHAT);
        assertNull(FlashTorch.instance);
        // Five cycles of 500 ms on and 500 ms off take 5000 ms. The CHAT post before it must leave
        // FlashTorch.instance null, since CHAT is not picked.
        assertEquals(5 * (500 + 500), blinkTime(() -> post(MAIL)));
    }

    @Test
    public void smsBlinksItsTimesWithItsOnAndOffTimes() throws Exception {
        // 2 times, 100 ms on and 300 ms off: 2 × (100 + 300) = 800 ms.
        data.edit().putInt("times", 2).putInt("sms_on", 100).putInt("sms_off", 300).commit();
        assertEquals(2 * (100 + 300), blinkTime(this::sms));
    }

    @Test
    public void ringingBlinksUntilTheCallStateChangesOnEveryCall() throws Exception {
        for (int call = 0; call < 2; call++) {
            // On the second call the listener of the first call's last broadcast starts the blink,
            // and the listener of the new broadcast must leave it going.
            Thread heard = callState(TelephonyManager.CALL_STATE_RINGING);
            Thread blink = phoneState(TelephonyManager.EXTRA_STATE_RINGING);
            if (heard != null) {
                assertSame(heard, blink);
            }
            long start = SystemClock.uptimeMillis();
            // Past any fixed count of cycles, and still going.
            TestSupport.until(() -> SystemClock.uptimeMillis() - start > 20 * 1000);
            // The same thread is still alive after more than 20 seconds on the clock, so a ring
            // blinks with no fixed count.
            assertTrue(blink.isAlive());
            // Answering must end the blink: the offhook state, then its broadcast, and after that
            // no blink thread may be left.
            callState(TelephonyManager.CALL_STATE_OFFHOOK);
            phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
            TestSupport.until(() -> TestSupport.blinkThreads().isEmpty());
            // Back to idle, so that the next pass starts a fresh call.
            callState(TelephonyManager.CALL_STATE_IDLE);
            phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        }
        // getListenersForFlags is not public, so it is reached by reflection to count the
        // call-state listeners still registered.
        Method listeners = ShadowTelephonyManager.class.getDeclaredMethod("getListenersForFlags", int.class);
        listeners.setAccessible(true);
        int count = 0;
        for (Object listener : (Iterable<?>) listeners.invoke(shadowOf(telephony()),
                PhoneStateListener.LISTEN_CALL_STATE)) {
            count++;
        }
        // Exactly one listener after two calls shows that each broadcast's listener replaced the
        // one before it instead of adding to it.
        assertEquals("listeners left for later calls", 1, count);
    }

    @Test
    public void volumeChangeStopsOnlyABlinkThatIsNotSilent() throws Exception {
        Intent volume = new Intent("android.media.VOLUME_CHANGED_ACTION");
        // The first broadcast leaves this running blink alone. After configure is called again
        // with false as its last argument, the second broadcast must end every blink thread.
        FlashTorch torch = FlashTorch.configure(500, 500, 0, true);
        new Thread(torch).start();
        // Waits for the loop to run before the broadcast, so the check after it cannot pass merely
        // because the blink had not begun.
        TestSupport.until(torch::isRunning);
        broadcast(volume);
        assertTrue(torch.isRunning());
        FlashTorch.configure(500, 500, 0, false);
        broadcast(volume);
        TestSupport.until(() -> TestSupport.blinkThreads().isEmpty());
    }

    // The rules that the three jobs share, tried on each of them.

    private PrefsStore prefs() {
        return PrefsStore.getInstance(app);
    }

    /**
     * Every shared rule is tried on three events: a post from the picked app, an SMS, and a full
     * ring.
     */
    private List<Callable<?>> events() {
        return Arrays.asList(() -> post(MAIL), this::sms, this::ring);
    }

    /**
     * FlashTorch.instance is read right after the event. Then every blink is stopped and cleared,
     * so the next call starts from nothing.
     */
    private boolean flashes(Callable<?> event) throws Exception {
        event.call();
        boolean started = FlashTorch.instance != null;
        TestSupport.stopBlinks();
        return started;
    }

    /** Sets the default time zone so that the local time of day is hhmm. */
    private void at(int hhmm) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int now = utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE);
        // The offset in minutes is the wanted time minus UTC's time of day, folded into the range
        // -720 to 719. Example: for 12:00 wanted at 15:30 UTC, 720 - 930 + 720 = 510, floorMod
        // keeps 510, and minus 720 gives -210, a zone of -3:30.
        int offset = Math.floorMod(hhmm / 100 * 60 + hhmm % 100 - now + 720, 1440) - 720;
        // A fixed zone with no daylight time, so the local clock reads hhmm until the minute
        // turns.
        TimeZone.setDefault(new SimpleTimeZone(offset * 60 * 1000, "test"));
    }

    private void dnd(int start, int stop) {
        // As used here, start and stop are hhmm numbers in the same form that at() takes.
        data.edit().putBoolean("dnd", true).putInt("dnd_start", start).putInt("dnd_stop", stop).commit();
    }

    @Test
    public void doNotDisturbWindowHoldsFlashesBackAlsoAcrossMidnight() throws Exception {
        for (Callable<?> event : events()) {
            // 09:00 to 17:00 holds back 12:00 but not 18:00. 22:00 to 07:00 wraps past midnight,
            // so it holds back 23:30 and 01:30 but not 12:00.
            dnd(900, 1700);
            at(1200);
            assertFalse(flashes(event));
            at(1800);
            assertTrue(flashes(event));
            dnd(2200, 700);
            at(2330);
            assertFalse(flashes(event));
            at(130);
            assertFalse(flashes(event));
            at(1200);
            assertTrue(flashes(event));
        }
    }

    @Test
    public void batteryMustBeStrictlyAboveTheThreshold() throws Exception {
        // With the threshold at 49, a level equal to it gives no flash, which shows that the
        // comparison is strict.
        data.edit().putInt("battery", 49).commit();
        for (Callable<?> event : events()) {
            battery(49);
            assertFalse(flashes(event));
            // Without level and scale the battery counts as 50.
            app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
            assertTrue(flashes(event));
        }
    }

    @Test
    public void onlyTheSwitchOfTheRingerModeInForceCounts() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int[] modes = {AudioManager.RINGER_MODE_NORMAL, AudioManager.RINGER_MODE_SILENT,
                AudioManager.RINGER_MODE_VIBRATE};
        for (Callable<?> event : events()) {
            for (int mode : modes) {
                audio.setRingerMode(mode);
                for (boolean on : new boolean[]{false, true}) {
                    // For the mode in force, on false turns that mode's switch off and the other
                    // two on, and on true does the reverse. So only the in-force mode's switch
                    // decides the result.
                    prefs().setNormalEnabled(on == (mode == AudioManager.RINGER_MODE_NORMAL));
                    prefs().setSilentEnabled(on == (mode == AudioManager.RINGER_MODE_SILENT));
                    prefs().setVibrateEnabled(on == (mode == AudioManager.RINGER_MODE_VIBRATE));
                    assertEquals(on, flashes(event));
                }
            }
        }
    }

    @Test
    public void masterCallAndSmsSwitchesTurnTheirFlashesOff() throws Exception {
        // With flash_alert false no event blinks, whatever the other switches hold.
        data.edit().putBoolean("flash_alert", false).commit();
        for (Callable<?> event : events()) {
            assertFalse(flashes(event));
        }
        data.edit().putBoolean("flash_alert", true).commit();
        prefs().setCallEnabled(false);
        prefs().setSmsEnabled(false);
        // The call and SMS switches turn off only their own events; a post from a picked app still
        // blinks.
        assertFalse(flashes(this::ring));
        assertFalse(flashes(this::sms));
        assertTrue(flashes(() -> post(MAIL)));
    }
}
