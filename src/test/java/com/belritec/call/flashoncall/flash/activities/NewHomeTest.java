/*
 * Starts New_Home under Robolectric and checks its two buttons, its ad placeholder, the Dexter
 * permission request it starts, and populateAdView. To read the requested permissions, the test
 * builds a DexterActivity from the recorded intent and takes the permissions from that activity's
 * shadow. populateAdView is fed a local UnifiedNativeAd whose body, rating and icon can each be
 * null, to check which views it fills, hides or removes.
 */
package com.belritec.call.flashoncall.flash.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belritec.call.flashoncall.R;
import com.belritec.call.flashoncall.TestSupport;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.karumi.dexter.DexterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NewHomeTest {

    private New_Home home;

    @Before
    public void startHome() throws Exception {
        TestSupport.resetSingletons();
        // setup runs create, start and resume, so everything New_Home does on its way to the
        // screen, including the permission request, has happened before each test.
        home = Robolectric.buildActivity(New_Home.class).setup().get();
    }

    @Test
    public void showsButtonsAndAsksForPermissions() {
        assertEquals(View.VISIBLE, home.findViewById(R.id.settings).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.torch).getVisibility());
        FrameLayout adPlaceholder = (FrameLayout) home.findViewById(R.id.fl_adplaceholder_1);
        assertEquals(View.VISIBLE, adPlaceholder.getVisibility());
        // The ad stand-in serves no native ad.
        assertEquals(0, adPlaceholder.getChildCount());

        // The activity started during setup is Dexter's, and its intent carries the request.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), request.getComponent().getClassName());
        Activity dexter = Robolectric.buildActivity(DexterActivity.class, request).setup().get();
        // Sorted so the check does not depend on the order in which they were requested; the three
        // permissions must match exactly.
        String[] asked = shadowOf(dexter).getLastRequestedPermission().requestedPermissions;
        Arrays.sort(asked);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.VIBRATE), Arrays.asList(asked));
    }

    @Test
    public void settingsAndTorchButtonsOpenTheirScreens() {
        // getNextStartedActivity takes started intents one at a time, in order, so each check
        // reads only the screen its own click started.
        home.findViewById(R.id.settings).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.torch).performClick();
        assertEquals(Torch.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void populateAdViewFillsAssetsAndHidesMissingOnes() {
        UnifiedNativeAdView adView = (UnifiedNativeAdView) home.getLayoutInflater()
                .inflate(R.layout.ad_unified, null);
        // Body and icon are missing and the rating is 4.5. A missing body or advertiser becomes
        // INVISIBLE, while a missing icon becomes GONE.
        home.populateAdView(new Ad("Headline", null, 4.5, null), adView);

        assertEquals("Headline", ((TextView) adView.findViewById(R.id.ad_headline)).getText().toString());
        // The Double rating becomes a float in the RatingBar, so it is compared with a small
        // tolerance.
        assertEquals(4.5f, ((RatingBar) adView.findViewById(R.id.ad_stars)).getRating(), 0.01f);
        assertEquals(View.INVISIBLE, adView.findViewById(R.id.ad_body).getVisibility());
        assertEquals(View.INVISIBLE, adView.findViewById(R.id.ad_advertiser).getVisibility());
        assertEquals(View.GONE, adView.findViewById(R.id.ad_app_icon).getVisibility());

        Drawable icon = new ColorDrawable();
        // The same view is filled again with the other assets. The body comes back VISIBLE, the
        // null rating hides the stars, and the icon shows the very drawable the ad returned.
        home.populateAdView(new Ad("Headline", "Body", null, icon), adView);
        assertEquals(View.VISIBLE, adView.findViewById(R.id.ad_body).getVisibility());
        assertEquals(View.INVISIBLE, adView.findViewById(R.id.ad_stars).getVisibility());
        // An identity check, not equals, so the view must hold the same object that was passed in.
        assertTrue(((ImageView) adView.findViewById(R.id.ad_app_icon)).getDrawable() == icon);
    }

    /** A native ad with a headline, and a body, rating and icon that may be missing. */
    private static class Ad extends UnifiedNativeAd {
        /**
         * Null means that the ad lacks that asset.
         */
        private final String headline, body;
        private final Double stars;
        private final Drawable icon;

        Ad(String headline, String body, Double stars, Drawable icon) {
            this.headline = headline;
            this.body = body;
            this.stars = stars;
            this.icon = icon;
        }

        /**
         * The other assets are fixed: advertiser and price are always null, while the call to
         * action and store are always set.
         */
        @Override public void destroy() { }
        @Override public String getAdvertiser() { return null; }
        @Override public String getBody() { return body; }
        @Override public String getCallToAction() { return "Install"; }
        @Override public String getHeadline() { return headline; }
        @Override public String getPrice() { return null; }
        @Override public Double getStarRating() { return stars; }
        @Override public String getStore() { return "Store"; }
        @Override public VideoController getVideoController() { return new VideoController(); }

        @Override
        public Image getIcon() {
            // Returns no Image at all when there is no icon, so populateAdView sees the asset as
            // missing.
            return icon == null ? null : new Image() {
                @Override
                public Drawable getDrawable() {
                    return icon;
                }
            };
        }
    }
}
