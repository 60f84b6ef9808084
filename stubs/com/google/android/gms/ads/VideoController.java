// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what New_Home calls.
package com.google.android.gms.ads;

/** The video of a native ad; the stand-in's ads have none. */
public class VideoController {

    /**
     * Always false here, unlike the SDK.
     */
    public boolean hasVideoContent() {
        return false;
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public abstract static class VideoLifecycleCallbacks {

        public void onVideoEnd() {
        }
    }
}
