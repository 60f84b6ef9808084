// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what New_Home calls.
package com.google.android.gms.ads;

/** Video options of a native ad; the stand-in keeps nothing of them. */
public class VideoOptions {

    public static class Builder {

        /**
         * The value is ignored here.
         */
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
