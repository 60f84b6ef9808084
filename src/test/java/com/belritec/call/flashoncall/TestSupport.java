/*
 * Gives each test a clean start by stopping running blinks and clearing the static instances of
 * PrefsStore and FlashTorch. It also lets tests wait for work on other threads by polling a
 * condition while idling the main looper. stopBlinks relies on until and blinkThreads together: it
 * keeps calling stop() on the current FlashTorch until no Thread-N is left, and only then clears
 * the instance.
 */
package com.belritec.call.flashoncall;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.belritec.call.flashoncall.flash.blink.FlashTorch;
import com.belritec.call.flashoncall.flash.prefs.PrefsStore;

import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Fresh app singletons for each test, and waits for the app's work on other threads. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * PrefsStore and FlashTorch live for the whole process, while Robolectric gives every test a
     * new application. Blinks still going are stopped first.
     */
    public static void resetSingletons() throws Exception {
        stopBlinks();
        // The field is private, so it is cleared by reflection. Its name must match the field in
        // PrefsStore, or getDeclaredField throws NoSuchFieldException.
        Field prefs = PrefsStore.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        prefs.set(null, null);
    }

    /** Stops every blink, waits until their threads have ended and drops FlashTorch's instance. */
    public static void stopBlinks() throws Exception {
        // stop() is repeated on every pass rather than called once, so a blink that begins during
        // the wait is stopped too, as long as it is the one held in FlashTorch.instance.
        until(() -> {
            if (FlashTorch.instance != null) {
                FlashTorch.instance.stop();
            }
            return blinkThreads().isEmpty();
        });
        FlashTorch.instance = null;
    }

    /**
     * The threads that the app starts for its blinks, each a plain new Thread(FlashTorch), named
     * Thread-N. Under Robolectric SystemClock.sleep only moves the clock, so a blink that is not
     * stopped spins; the threads tell when every started blink has begun or ended.
     */
    public static List<Thread> blinkThreads() {
        List<Thread> threads = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Any other thread with the default Thread-N name counts as well, so an unnamed thread
            // that a test starts itself keeps these waits going until it ends.
            if (thread.getName().startsWith("Thread-")) {
                threads.add(thread);
            }
        }
        return threads;
    }

    /** Idles the main looper until the condition holds, for about five seconds at most. */
    public static void until(Callable<Boolean> condition) throws Exception {
        // 500 passes with a 10 ms sleep each, plus the looper's own work. The condition is checked
        // once more after the loop, so a success on the last pass still counts.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("condition not met in time", condition.call());
    }
}
