package com.belritec.call.flashoncall;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.belritec.call.flashoncall.flash.blink.FlashTorch;
import com.belritec.call.flashoncall.flash.prefs.PrefsStore;

import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Fresh app singletons for each test, and waits for the app's work on other threads. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * PrefsStore and FlashTorch live for the whole process, while Robolectric gives every test a
     * new application. A blink still running is stopped first.
     */
    public static void resetSingletons() throws Exception {
        FlashTorch torch = FlashTorch.instance;
        if (torch != null) {
            torch.stop();
            until(() -> !torch.isRunning());
        }
        FlashTorch.instance = null;
        Field prefs = PrefsStore.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        prefs.set(null, null);
    }

    /** Idles the main looper until the condition holds, for about five seconds at most. */
    public static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("condition not met in time", condition.call());
    }
}
