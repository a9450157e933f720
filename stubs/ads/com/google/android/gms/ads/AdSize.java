// Stand-in for the ad SDK's AdSize (stubs/, see README): the banner size that the pages ask for.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
}
