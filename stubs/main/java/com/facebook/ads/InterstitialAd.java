// Stand-in for Facebook Audience Network's InterstitialAd: no ad ever loads. loadAd answers the
// listener's onError ("no fill") on the main looper, isAdLoaded() stays false, show() does nothing
// and destroy() drops the listener.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd implements Ad {
    private static final int NO_FILL = 1001;

    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                InterstitialAdListener current = listener;
                if (current != null) {
                    current.onError(InterstitialAd.this, new AdError(NO_FILL, "No fill"));
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }

    /** Drops the listener; a pending answer is then not delivered. */
    public void destroy() {
        listener = null;
    }
}
