// A plain stand-in for the AdMob ad service (com.google.android.gms.ads): not the real SDK, it
// shows no ads. Only the members the app calls exist.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * Nothing to initialize: no ad service is contacted.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
