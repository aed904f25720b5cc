// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): the error type of a failed
// load, with no details.
package com.google.android.gms.ads;

public class LoadAdError {
}
