// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): the callback
// MobileAds.initialize calls at once.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
