// Stand-in for Audience Network (an ad service, not rebuilt): settings do nothing.
package com.facebook.ads;

public class AdSettings {
    public static void addTestDevice(String deviceHash) {
    }
}
