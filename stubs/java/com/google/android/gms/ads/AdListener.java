// A plain stand-in for the AdMob ad service (com.google.android.gms.ads): not the real SDK, it
// shows no ads. Only the members the app calls exist.
package com.google.android.gms.ads;

/**
 * Ad events. The stand-in AdView only ever calls onAdLoaded.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
