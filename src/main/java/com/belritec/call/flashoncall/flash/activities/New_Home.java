/*
 * Runs the home screen. onCreate loads a native ad into the placeholder frame, preloads an
 * interstitial, asks for permissions through Dexter, and wires the settings and torch buttons.
 * loadAds builds an AdLoader whose loaded callback inflates the ad layout, fills it through
 * populateAdView, swaps it into the frame and keeps it in nativeAd. On both buttons, the
 * interstitial is re-requested whether it was shown or not, so a later tap can show one. onDestroy
 * releases the held native ad.
 */
package com.belritec.call.flashoncall.flash.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belritec.call.flashoncall.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

/**
 * Home screen. It shows a native ad, preloads an interstitial and requests camera, vibrate and
 * phone-state permissions. The settings and torch buttons show the interstitial first when it is
 * loaded.
 */
public class New_Home extends AppCompatActivity {

    /**
     * Only the newest loaded native ad; it is destroyed when replaced and in onDestroy.
     */
    private UnifiedNativeAd nativeAd;
    /**
     * Looked up in loadAds and made visible by the loader's listener once a load succeeds.
     */
    FrameLayout  adPlaceholder;
    ImageView settingsButton, torchButton;
    InterstitialAd interstitialAd;

    private void loadAds() {

        // The native ad unit id comes from a string resource.
        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.native_adds));

        adPlaceholder = (FrameLayout ) findViewById(R.id.fl_adplaceholder_1);

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Only one native ad reference is kept. The previous one is destroyed before the
                // field moves to the new ad.
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                nativeAd = unifiedNativeAd;
                FrameLayout frameLayout =
                        (FrameLayout) findViewById(R.id.fl_adplaceholder_1);
                // Inflated with a null parent because it is attached to the frame by hand two
                // lines below.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.ad_unified, null);
                populateAdView(unifiedNativeAd, adView);
                // Clearing first keeps at most one ad view in the frame when another ad arrives.
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });

        NativeAdOptions.Builder adOptions = new NativeAdOptions.Builder();

        VideoOptions.Builder videoOptions = new VideoOptions.Builder();
        // Video assets in native ads start muted.
        videoOptions.setStartMuted(true);
        adOptions.setVideoOptions(videoOptions.build());

        builder.withNativeAdOptions(adOptions.build());

        // Only a successful load changes the placeholder; a failed load leaves its visibility
        // unchanged.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adPlaceholder.setVisibility(View.VISIBLE);
            }
        }).build();
        // Requests from the registered test device receive test ads; the id string is used as
        // given.
        AdRequest.Builder builder1 = new AdRequest.Builder();
        builder1.addTestDevice("333422B3F7088CEC57E7E9C24342C760");
        adLoader.loadAd(builder1.build());
    }

    /**
     * Registers each asset view of the inflated layout with adView, then fills it from the ad. A
     * missing optional asset hides its view with INVISIBLE, which keeps its space, except the
     * icon, which uses GONE and frees it.
     */
    public void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Set the media view.
        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        // Fill in the ad's assets, such as the headline, body, etc.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        // The icon alone uses GONE, so the views around it take over its space when the ad has no
        // icon.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }
        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }
        // getStarRating returns a Double, and floatValue converts it for the RatingBar.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        // setNativeAd comes after every asset view is registered and filled, so the SDK sees the
        // complete set of views.
        adView.setNativeAd(nativeAd);
        // Get the video controller for the ad.
        VideoController vc = nativeAd.getVideoController();
        // Video callbacks are attached only when the ad has video content, and onVideoEnd keeps
        // the default behavior.
        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new__home);
        // Both ad loads are asynchronous, so onCreate continues at once; the native request starts
        // first.
        loadAds();
        // Unlike the native ad request, this one registers no test device.
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        interstitialAd.loadAd(adRequest);

        settingsButton = (ImageView) findViewById(R.id.settings);
        torchButton = (ImageView) findViewById(R.id.torch);

        // Dexter checks the three permissions with callbacks on the calling thread.
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.VIBRATE,
                        Manifest.permission.READ_PHONE_STATE
                ).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                if (report.areAllPermissionsGranted()) {
                } else if (report.isAnyPermissionPermanentlyDenied()) {
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                // Continuing the token goes straight to the system prompt without showing any
                // rationale first.
                token.continuePermissionRequest();
            }
        }).onSameThread().check();

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When an interstitial is loaded, SettingActivity opens only from the listener's
                // onAdClosed() after show(). Otherwise it opens at once. Both paths request a new
                // interstitial before navigating.
                if (interstitialAd.isLoaded()) {

                    // Each tap replaces the interstitial's listener, so onAdClosed navigates to
                    // the screen of whichever button set it last.
                    interstitialAd.show();

                    interstitialAd.setAdListener(new AdListener(){
                        @Override
                        public void onAdClosed() {
                            // A shown interstitial needs a new load before isLoaded reports true
                            // again, so the next ad is requested before navigating.
                            interstitialAd.loadAd(new AdRequest.Builder().build());
                            Intent intent = new Intent(New_Home.this,SettingActivity.class);
                            startActivity(intent);
                        }

                    });
                } else {
                    // With nothing loaded, navigation is not delayed; the fresh request only
                    // serves a later tap.
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                    Intent intent = new Intent(New_Home.this,SettingActivity.class);
                    startActivity(intent);
                }


            }
        });

        torchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Same flow as the settings button, with Torch as the destination.
                if (interstitialAd.isLoaded()) {

                    interstitialAd.show();

                    interstitialAd.setAdListener(new AdListener(){
                        @Override
                        public void onAdClosed() {
                            interstitialAd.loadAd(new AdRequest.Builder().build());
                            Intent intent = new Intent(New_Home.this,Torch.class);
                            startActivity(intent);
                        }

                    });
                } else {
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                    Intent intent = new Intent(New_Home.this,Torch.class);
                    startActivity(intent);
                }

            }
        });

    }

    @Override
    protected void onDestroy() {
        // nativeAd stays null when no native ad ever loaded, so the check avoids a call on null.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }
}
