// Stand-in for Audience Network (an ad service, not rebuilt): the ad the callbacks name.
package com.facebook.ads;

public interface Ad {
}
