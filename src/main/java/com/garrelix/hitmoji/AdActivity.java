/*
 * Shows a banner and an interstitial ad across the activity lifecycle, and holds the interstitial
 * back behind a countdown. onCreate builds the interstitial and a 90-second timer, onStart
 * requests both ads, onResume clears the show flag and starts the timer, and onPause cancels it.
 * When the timer finishes it sets the flag and calls the onInterstitialAdTime hook, where a
 * subclass calls showInterstitialAdIfTime. Closing a shown interstitial clears the flag, starts
 * the timer again and requests the next ad, so the flag, the timer and the loaded ad are state
 * shared by these callbacks.
 */
package com.garrelix.hitmoji;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Base for ad-showing screens. Call setAdView before onStart so the banner loads, and override
 * onInterstitialAdTime to call showInterstitialAdIfTime. An interstitial becomes showable only
 * after one full interval has passed since the last resume or close.
 */
public class AdActivity extends AppCompatActivity {
    private InterstitialAd mInterstitialAd;
    /**
     * True only from the moment the countdown finishes until the next resume or the next
     * interstitial close; showInterstitialAdIfTime reads it.
     */
    private boolean canShowInterstitialAd;
    private AdView mAdView;
    /**
     * One-shot countdown whose length equals its tick interval; setInterstitialAdTimeInterval
     * replaces it, and it must exist before onResume calls start.
     */
    private CountDownTimer mCountDownTimer;

    private AdListener mInterstitialAdListener = new AdListener() {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            // Clearing the flag and starting the countdown makes the next interstitial wait a full
            // interval after this one closes, and the reload keeps an ad ready for then.
            canShowInterstitialAd = false;
            mCountDownTimer.start();
            loadInterstitialAd();   // Load next ad
            Log.e("interstitial", "onAdClosed");
        }
        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            Log.e("interstitial", "onAdFailedToLoad errorCode : " + errorCode);
        }
        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            Log.e("interstitial", "onAdLeftApplication");
        }
        @Override
        public void onAdOpened() {
            super.onAdOpened();
            Log.e("interstitial", "onAdOpened");
        }
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            Log.e("interstitial", "onAdLoaded");
        }
    };

    private AdListener mBannerAdListener = new AdListener() {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            Log.e("banner", "onAdClosed");
        }
        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            Log.e("banner", "onAdFailedToLoad errorCode : " + errorCode);
        }
        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            Log.e("banner", "onAdLeftApplication");
        }
        @Override
        public void onAdOpened() {
            super.onAdOpened();
            Log.e("banner", "onAdOpened");
        }
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            Log.e("banner", "onAdLoaded");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        // Creates the countdown and starts it; onResume starts it again after each resume.
        setInterstitialAdTimeInterval(90000L);   // default 90 seconds
    }

    @Override
    public void onStart() {
        super.onStart();
        loadBannerAd();
        loadInterstitialAd();
    }

    @Override
    public void onResume() {
        super.onResume();
        canShowInterstitialAd = false;
        // Time spent paused never counts toward the interval, because onPause cancels the
        // countdown and each resume begins a full interval again.
        mCountDownTimer.start();
        if (mAdView != null)
            mAdView.resume();
    }

    @Override
    public void onPause() {
        if (mAdView != null)
            mAdView.pause();
        mCountDownTimer.cancel();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Detaching the listeners stops ad callbacks from reaching the stopped activity;
        // loadBannerAd sets the banner listener again on the next onStart.
        if (mAdView != null)
            mAdView.setAdListener(null);
        mInterstitialAd.setAdListener(null);
    }

    @Override
    public void onDestroy() {
        if (mAdView != null)
            mAdView.destroy();
        super.onDestroy();
    }

    public void setInterstitialAdTimeInterval(long milliseconds) {
        // Cancelling the old timer keeps it from setting the flag on its own schedule after the
        // interval has changed.
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();
        // Both arguments are the same, so onTick has nothing to do and onFinish fires once: with
        // the default 90000 ms the flag turns true 90 seconds after start.
        mCountDownTimer = new CountDownTimer(milliseconds, milliseconds) {
            @Override
            public void onTick(long millisUntilFinished) {}

            @Override
            public void onFinish() {
                canShowInterstitialAd = true;
                onInterstitialAdTime();
            }
        };
        mCountDownTimer.start();
    }

    private void loadInterstitialAd() {
        // Skips the request while one is in flight or an ad is already waiting, so repeated
        // onStart or close calls don't start duplicate loads.
        if (!mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.setAdListener(mInterstitialAdListener);
            mInterstitialAd.loadAd(adRequest);
        }
    }

    public void showInterstitialAdIfTime() {
        // Does nothing unless the interval has elapsed and an ad has finished loading; it never
        // requests an ad itself.
        if (canShowInterstitialAd && mInterstitialAd != null) {
            if (mInterstitialAd.isLoaded())
                mInterstitialAd.show();
        }
    }

    private void loadBannerAd() {
        if (mAdView != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.setAdListener(mBannerAdListener);
            mAdView.loadAd(adRequest);
        }
    }

    public void setAdView(AdView mAdView) {
        this.mAdView = mAdView;
    }

    /**
     * Called each time the countdown finishes, just after the flag is set; the default does
     * nothing.
     */
    public void onInterstitialAdTime() {
        // Override this and call showInterstitialAdIfTime() at proper place
    }
}
