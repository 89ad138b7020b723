// Stand-in for play-services-maps' LatLng (not served here): the coordinates a Places stand-in place carries.
package com.google.android.gms.maps.model

data class LatLng(val latitude: Double, val longitude: Double)
