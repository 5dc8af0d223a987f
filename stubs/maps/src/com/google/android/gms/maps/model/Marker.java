/*
 * Stand-in for the Google Maps Android API (Google Play services), which these machines do not
 * have: only the members the app calls. It draws no map.
 */
package com.google.android.gms.maps.model;

/**
 * A marker on the stand-in map; its list entry shows title and snippet.
 */
public final class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    @Override
    public String toString() {
        String snippet = options.getSnippet();
        return snippet == null || snippet.isEmpty() ? options.getTitle() : options.getTitle() + "\n" + snippet;
    }
}
