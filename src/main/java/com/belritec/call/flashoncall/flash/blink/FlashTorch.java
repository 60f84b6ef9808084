/*
 * Blinks the camera flash in torch mode on whichever thread calls run(), through one shared
 * instance that configure or getInstance hands out. The setters fix the on and off times and a
 * repeat count, and run() opens the camera, turns torch mode on and off, then stops the preview
 * and releases the camera. A repeat count of 0 blinks until stop() is called; a positive count
 * blinks that many times unless stopped first. stop() only sets a flag that the loop checks
 * between cycles, so the light ends after the current on/off cycle. The stopped, looping and stops
 * fields, guarded by the monitor, make a later run() wait until the previous loop has released the
 * camera.
 */
package com.belritec.call.flashoncall.flash.blink;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.SystemClock;

import java.io.IOException;

public class FlashTorch implements Runnable {
    /**
     * Created on first use by configure or getInstance; CallEvent and SMSEvent both reach the same
     * torch through it.
     */
    public static FlashTorch instance = null;

    private Camera camera;
    private Camera.Parameters parameters;
    /**
     * Tracks the flash mode last applied without an exception, so torchOn() and torchOff() skip
     * calls that would set the same mode again.
     */
    private boolean torchOn;
    /**
     * Volatile because stop() writes it from another thread while the loop reads it outside the
     * lock.
     */
    private volatile boolean stopped;
    /** True from the start of a loop until it has released the camera; guarded by this. */
    private boolean looping;
    /** Counts the calls to stop(); guarded by this. */
    private int stops;
    private int onDuration;
    private int offDuration;
    private int repeatCount;
    private boolean silent;

    private FlashTorch() {
        torchOn = false;
        // Starting as stopped lets the first run() claim the loop.
        stopped = true;
        onDuration = 500; // default to 500ms
        offDuration = 500; // default to 500ms
        repeatCount = 0; // default to continuous torch.
    }

    /**
     * Writes the settings onto the shared instance, replacing whatever an earlier caller set.
     */
    public static FlashTorch configure(int onDuration, int offDuration, int repeatCount, boolean silent) {
        if (instance == null) {
            instance = new FlashTorch();
        }
        instance.setSilent(silent);
        instance.setOnDuration(onDuration);
        instance.setOffDuration(offDuration);
        instance.setRepeatCount(repeatCount);
        return instance;
    }

    public static FlashTorch getInstance() {
        if (instance == null) {
            instance = new FlashTorch();
        }
        return instance;
    }

    /**
     * Any camera still held is released first. A failure is only printed: if Camera.open throws,
     * camera stays null and torchOn/torchOff do nothing, so the loop keeps its timing without
     * light.
     */
    private void openCamera() {
        if (null != camera) {
            try {
                camera.release();
                camera = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (camera == null) {
            try {
                camera = Camera.open();
                parameters = camera.getParameters();
                // From API 23 a new SurfaceTexture is set as the preview target before
                // startPreview; if that throws IOException, the preview is started anyway.
                if (Build.VERSION.SDK_INT >= 23) {
                    try {
                        SurfaceTexture surfaceTexture = new SurfaceTexture(100);
                        this.camera.setPreviewTexture(surfaceTexture);
                    } catch (IOException ioe) {
                        // Ignore
                    }
                }
                this.camera.startPreview();
            } catch (RuntimeException exception) {
                exception.printStackTrace();
            }
        }
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setOffDuration(int offDuration) {
        this.offDuration = offDuration;
    }

    public boolean isRunning() {
        return !stopped;
    }

    /**
     * Runs under the same lock as the wait in run(), so a waiting run() sees the new stops count
     * and gives up.
     */
    public synchronized void stop() {
        stopped = true;
        stops++;
    }

    public void setOnDuration(int onDuration) {
        this.onDuration = onDuration;
    }

    public void torchOff() {
        if (!torchOn) {
            return;
        }
        // Reuses the parameters read when the camera was opened.
        if (camera != null && parameters != null) {
            try {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                torchOn = false;
            } catch (RuntimeException exception) {
                exception.printStackTrace();
            }
        }
    }

    public void torchOn() {
        if (torchOn) {
            return;
        }
        if (camera != null && parameters != null) {
            try {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                torchOn = true;
            } catch (RuntimeException exception) {
                exception.printStackTrace();
            }
        }
    }


    @Override
    public void run() {
        // stopped also means "not running". A second run() while one is active returns at once and
        // leaves the first untouched. One that comes after stop(), while the stopped loop still
        // holds the camera, waits for that loop to end, so two loops never share the camera. A
        // stop() that comes while it waits cancels it.
        synchronized (this) {
            // Records the stop count on entry so that a stop() arriving during the wait below can
            // be detected.
            int seen = stops;
            // The loop ending at the bottom of run() sets looping to false and calls notifyAll,
            // which wakes this wait.
            while (stopped && looping) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
            // Example: loop A is stopped with stops at 4 and is still releasing the camera; run B
            // records seen = 4 and waits. If stop() comes again, stops becomes 5, so B returns
            // once A ends. B also returns if another run() claimed the loop first.
            if (!stopped || stops != seen) { // don't allow torch flashing within flashing...
                return;
            }
            stopped = false;
            looping = true;
        }
        // Opened outside the lock, so stop() is never blocked while the camera starts.
        openCamera();
        if (repeatCount == 0) {
            while (!stopped) {
                torchOn();
                SystemClock.sleep(onDuration);
                torchOff();
                SystemClock.sleep(offDuration);
            }
        } else {
            // Example: repeatCount 3 with 500 ms on and 500 ms off lasts about 3 s. A negative
            // count gives no blinks.
            for (int i = 0; i < repeatCount && !stopped; ++i) {
                torchOn();
                SystemClock.sleep(onDuration);
                torchOff();
                SystemClock.sleep(offDuration);
            }
        }
        // Does nothing when the loop already ended with the light off.
        torchOff();
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (RuntimeException e) {
                // Ignore
            }
            try {
                camera.release();
                camera = null;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        synchronized (this) {
            // Resets both flags under the lock before notifyAll, so a woken run() sees the loop as
            // finished and may claim it.
            stopped = true;
            looping = false;
            notifyAll();
        }
    }
}
