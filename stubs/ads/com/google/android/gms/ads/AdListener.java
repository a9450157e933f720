// Stand-in for the ad SDK's AdListener (stubs/, see README): no ad loads here, so it is never called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
