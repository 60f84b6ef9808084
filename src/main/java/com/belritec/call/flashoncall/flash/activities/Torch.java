/*
 * Starts a blinking FlashTorch on a new thread when the toggle becomes checked, and stops that
 * same object when it becomes unchecked. The field holds only the last torch configured, so each
 * stop reaches only the blink of the latest start.
 */
package com.belritec.call.flashoncall.flash.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ToggleButton;

import com.belritec.call.flashoncall.R;
import com.belritec.call.flashoncall.flash.blink.FlashTorch;

/**
 * Torch screen: a tap on its control blinks the camera light until the next tap.
 */
public class Torch extends AppCompatActivity {

    /**
     * Set only on a checked tap, and read on the next unchecked tap.
     */
    private FlashTorch flashTorch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_torch);
        final ToggleButton control = (ToggleButton) findViewById(R.id.torch_control);
        control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (control.isChecked()) {
                    // A repeat count of 0 blinks until stop(), on its own thread as the receivers
                    // run it.
                    flashTorch = FlashTorch.configure(500, 500, 0, true);
                    new Thread(flashTorch).start();
                } else {
                    flashTorch.stop();
                }
            }
        });
    }
}
