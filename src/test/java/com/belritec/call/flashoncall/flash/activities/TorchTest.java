/*
 * Drives Torch's toggle with performClick and follows the blink through its thread, using
 * TestSupport to wait until the thread count or the clock reaches a given value. The first test
 * checks that one blink runs past 20 seconds of clock time and ends on the next tap. The second
 * repeats quick off-and-on taps to check that no second blink thread is left behind.
 */
package com.belritec.call.flashoncall.flash.activities;

import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.widget.ToggleButton;

import com.belritec.call.flashoncall.R;
import com.belritec.call.flashoncall.TestSupport;
import com.belritec.call.flashoncall.flash.blink.FlashTorch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TorchTest {

    @Before
    public void reset() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void controlStartsAndStopsTheBlink() throws Exception {
        Torch torch = Robolectric.buildActivity(Torch.class).setup().get();
        ToggleButton control = (ToggleButton) torch.findViewById(R.id.torch_control);
        long start = SystemClock.uptimeMillis();

        control.performClick();
        // The first tap checks the control and must start exactly one thread.
        TestSupport.until(() -> TestSupport.blinkThreads().size() == 1);
        // It blinks on past any fixed count of cycles.
        TestSupport.until(() -> SystemClock.uptimeMillis() - start > 20 * 1000);

        control.performClick();
        TestSupport.until(() -> TestSupport.blinkThreads().isEmpty());
        // The second tap leaves the control unchecked, the state in which Torch stops the blink.
        assertFalse(control.isChecked());
    }

    @Test
    public void offAndAtOnceOnAgainLeavesOneBlink() throws Exception {
        Torch torch = Robolectric.buildActivity(Torch.class).setup().get();
        ToggleButton control = (ToggleButton) torch.findViewById(R.id.torch_control);
        // The stopped loop goes on only if it misses the stop between two steps, so this is tried
        // a number of times.
        for (int i = 0; i < 40; i++) {
            control.performClick();
            TestSupport.until(() -> TestSupport.blinkThreads().size() == 1);
            // Off and at once on again: the first blink's stop and the second blink's start
            // overlap, and the wait below requires exactly one thread to be left.
            control.performClick();
            control.performClick();
            // A tap off before the blink has begun would be lost, so this waits for it to run.
            TestSupport.until(() -> TestSupport.blinkThreads().size() == 1 && FlashTorch.instance.isRunning());
            control.performClick();
            // After the last tap off no thread may remain, so each pass starts from none.
            TestSupport.until(() -> TestSupport.blinkThreads().isEmpty());
        }
    }
}
