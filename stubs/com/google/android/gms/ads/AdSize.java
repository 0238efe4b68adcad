// Stand-in for AdMob (an ad service, not rebuilt): the banner size the app asks for.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
}
