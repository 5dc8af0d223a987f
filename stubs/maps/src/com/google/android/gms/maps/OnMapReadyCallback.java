/*
 * Stand-in for the Google Maps Android API (Google Play services), which these machines do not
 * have: only the members the app calls. It draws no map.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
