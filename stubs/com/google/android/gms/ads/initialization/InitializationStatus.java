// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): the status passed to the
// initialisation listener, with no details.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
