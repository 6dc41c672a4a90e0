// A plain stand-in for the AdMob ad service (com.google.android.gms.ads): not the real SDK, it
// shows no ads. Only the members the app calls exist.
package com.google.android.gms.ads;

/**
 * An ad request; carries nothing.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
