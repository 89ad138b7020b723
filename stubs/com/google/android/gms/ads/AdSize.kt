// Stand-in for the Google Mobile Ads SDK's public API (play-services-ads-api is not served here):
// only the members this app uses.
package com.google.android.gms.ads

class AdSize(val width: Int, val height: Int)
