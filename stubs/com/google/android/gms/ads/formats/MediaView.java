// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what New_Home calls.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Where a native ad's main image or video goes. */
public class MediaView extends FrameLayout {

    /**
     * Shows no media here, unlike the SDK.
     */
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
