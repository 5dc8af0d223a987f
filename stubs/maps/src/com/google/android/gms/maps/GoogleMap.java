/*
 * Stand-in for the Google Maps Android API (Google Play services), which these machines do not
 * have: only the members the app calls. It draws no map.
 */
package com.google.android.gms.maps;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Keeps its markers as entries of a list view and the last camera update; draws nothing.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final ArrayAdapter<Marker> markers;
    private OnInfoWindowClickListener infoWindowClickListener;
    private int mapType;
    private CameraUpdate camera;

    GoogleMap(ListView listView) {
        markers = new ArrayAdapter<>(listView.getContext(), android.R.layout.simple_list_item_1);
        listView.setAdapter(markers);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(markers.getItem(position));
                }
            }
        });
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        this.infoWindowClickListener = listener;
    }

    public void animateCamera(CameraUpdate update) {
        this.camera = update;
    }

    public void clear() {
        markers.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }
}
