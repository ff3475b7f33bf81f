/*
 * onMeasure ignores the parent's measure specs and always takes the AdSize in pixels. pause and
 * resume only log. A click on a loaded banner calls onAdOpened and then onAdLeftApplication, and
 * no onAdClosed follows.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for the AdMob banner view: a plain view sized from its AdSize. A load with a unit id
 * fills (the loaded callback is posted to the main looper), one without fails; a tap on a loaded
 * banner leaves the app for the advertiser.
 */
public class AdView extends View {
    private AdSize adSize;
    private AdListener listener = new AdListener() {
    };
    private String adUnitId;
    private boolean loaded;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                loaded = !TextUtils.isEmpty(adUnitId);
                if (loaded) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (loaded && !destroyed) {
            listener.onAdOpened();
            listener.onAdLeftApplication();
        }
        return handled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(adSize.getWidthInPixels(getContext()), adSize.getHeightInPixels(getContext()));
    }

    public void pause() {
        Log.i("AdView", "pause " + adUnitId);
    }

    public void resume() {
        Log.i("AdView", "resume " + adUnitId);
    }

    public void destroy() {
        destroyed = true;
        Log.i("AdView", "destroy " + adUnitId);
    }
}
