/*
 * Stand-in for the Google Mobile Ads SDK's banner AdView (an ad service, not rebuilt here).
 * An empty view that can stand in a layout; a load reports onAdLoaded to the listener set.
 * No ad is shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (adListener != null) adListener.onAdLoaded();
    }

    public void pause() {}

    public void resume() {}

    public void destroy() {}
}
