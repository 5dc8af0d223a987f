package de.ixdetec.Interamt.fragment;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import de.ixdetec.Interamt.activity.JobListActivity;
import de.ixdetec.Interamt.listener.SummaryMapClickListener;
import de.ixdetec.Interamt.model.JobOfferMarkerSummary;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment to present search results in a summary map view.
 */
public class SummaryMapFragment extends SupportMapFragment {
    private String postalCodeString;
    // maps each offer location (LatLng) to a list of job offers (title, employer, offerId) shown
    // at this location
    private Map<LatLng, List<JobOfferMarkerSummary>> jobOfferMap;

    /**
     * @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A new map is created with each view and is filled again whenever the map is redrawn.
        jobOfferMap = new HashMap<LatLng, List<JobOfferMarkerSummary>>();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * @see Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        updateMap();
    }

    /**
     * Looks up coordinates for the search postal code, searching within Germany.
     */
    private LatLng getSearchPostalcodeCoordinates() {
        LatLng postalCodeCoordinates = null;

        // do a geocoding request for postal code
        Geocoder geocoder = new Geocoder(getActivity());
        try {
            List<Address> addressList =
                    geocoder.getFromLocationName(postalCodeString + " germany", 1);
            if ((addressList != null) && !addressList.isEmpty()) {
                Address address = addressList.get(0);
                postalCodeCoordinates = new LatLng(address.getLatitude(), address.getLongitude());
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        // return default coordinates
        if (postalCodeCoordinates == null) {
            // Fallback centre used when geocoding gives no result.
            postalCodeCoordinates = new LatLng(50.7374, 7.0982);
        }

        return postalCodeCoordinates;
    }

    private void placeOfferMarkers(GoogleMap googleMap, JSONArray jobOffers) {
        // Clears first so markers from a previous draw are kept neither in the lookup nor on the map.
        jobOfferMap.clear();
        googleMap.clear();
        if (jobOffers == null) {
            return;
        }

        // Positions are rounded to six decimals with a '.' separator, as SummaryMapClickListener
        // rounds a tapped marker's position to look its offers up.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        DecimalFormat df = new DecimalFormat("##.######");
        df.setDecimalFormatSymbols(symbols);

        for (int i = 0; i < jobOffers.length(); i++) {
            try {
                JSONObject jobOffer = jobOffers.getJSONObject(i);
                String offerId = jobOffer.getString("Id");
                double offerLatitude = jobOffer.getJSONObject("Ort").getJSONObject("Koordinaten").getDouble("Breite");
                double offerLongitude = jobOffer.getJSONObject("Ort").getJSONObject("Koordinaten").getDouble("Laenge");
                // LatLng has value equality, so offers with the same rounded coordinates share one
                // map key.
                LatLng location = new LatLng(Double.parseDouble(df.format(offerLatitude)),
                        Double.parseDouble(df.format(offerLongitude)));

                String title = jobOffer.getString("StellenBezeichnung");
                String employer = jobOffer.getString("Behoerde");
                JobOfferMarkerSummary summary = new JobOfferMarkerSummary(employer, title, offerId);

                if (!jobOfferMap.containsKey(location)) {
                    // first job offer at this location
                    jobOfferMap.put(location, new LinkedList<JobOfferMarkerSummary>());
                }
                // Insertion order is kept, so the first offer listed at a location is the one
                // shown when it is alone.
                jobOfferMap.get(location).add(summary);
            } catch (JSONException e) {
                // An offer missing a field is left off the map; the others are still placed.
                e.printStackTrace();
            }
        }

        // create a map marker for each location with one or more job offers
        for (Map.Entry<LatLng, List<JobOfferMarkerSummary>> offerEntry : jobOfferMap.entrySet()) {
            LatLng location = offerEntry.getKey();
            List<JobOfferMarkerSummary> jobOfferList = offerEntry.getValue();
            JobOfferMarkerSummary offerData = jobOfferList.get(0);
            // A shared location gets a generic title and no snippet; the click listener uses
            // jobOfferMap to find the offers behind it.
            String titleString = "Mehrere Stellen";
            String descriptionString = "";

            if (jobOfferList.size() == 1) {
                // only one job opening at that location
                titleString = offerData.title;
                descriptionString = offerData.employer;
            }

            googleMap.addMarker(new MarkerOptions()
                    .position(location)
                    .title(titleString)
                    .snippet(descriptionString));
        }
    }

    /**
     * Gives the jobOfferMap used to place offer markers on this Map.
     * Maps each offer location (LatLng) to a list of job offers (title, employer, offerId)
     * shown at this location.
     * @return  jobOfferMap
     */
    public Map<LatLng, List<JobOfferMarkerSummary>> getJobOfferMap() {
        return jobOfferMap;
    }

    /**
     * Places all job offers onto the summary Map based on search result data.
     */
    public void notifyForNewData() {
        updateMap();
    }

    private void updateMap() {
        // The work happens when the map is ready, so the activity data is read then and not when
        // this method is called.
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                // Assumes the host is a JobListActivity.
                JSONArray jobOffers = ((JobListActivity)getActivity()).getJsonData();
                postalCodeString = ((JobListActivity)getActivity()).getPostalCodeString();

                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                map.setOnInfoWindowClickListener(
                        new SummaryMapClickListener(SummaryMapFragment.this));

                // Centres the camera on the search location at zoom 9. The geocoding call runs on
                // the UI thread here.
                CameraPosition initialView = new CameraPosition.Builder()
                        .target(getSearchPostalcodeCoordinates())
                        .zoom(9)
                        .build();
                map.animateCamera(CameraUpdateFactory.newCameraPosition(initialView));

                placeOfferMarkers(map, jobOffers);
            }
        });
    }
}
