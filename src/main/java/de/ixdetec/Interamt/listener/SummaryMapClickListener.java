/*
 * Opens job offers from a tapped marker info window on the summary map. The marker position is
 * rounded to six decimals and used as a key into the fragment's position-to-offers map. A single
 * offer at that position starts the detail screen with its id. Several offers start the job list
 * screen with a comma-joined id list as search parameters. An empty list starts nothing.
 */
package de.ixdetec.Interamt.listener;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import de.ixdetec.Interamt.activity.DetailActivity;
import de.ixdetec.Interamt.activity.JobListActivity;
import de.ixdetec.Interamt.fragment.SummaryMapFragment;
import de.ixdetec.Interamt.model.JobOfferMarkerSummary;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;

public class SummaryMapClickListener implements GoogleMap.OnInfoWindowClickListener {
    private SummaryMapFragment summaryMapFragment;

    public SummaryMapClickListener(SummaryMapFragment fragment) {
        this.summaryMapFragment = fragment;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        LatLng positionObject = marker.getPosition();

        // Forcing '.' as the separator keeps the formatted text parseable by Double.parseDouble in
        // locales whose default separator is ','.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        DecimalFormat df = new DecimalFormat("##.######");
        df.setDecimalFormatSymbols(symbols);

        // Rounds to at most six decimals, for example 52.5200066 becomes 52.520007, so the lookup
        // key matches only if the map's keys were rounded the same way.
        double latitude = Double.parseDouble(df.format(positionObject.latitude));
        double longitude = Double.parseDouble(df.format(positionObject.longitude));

        LatLng positionLatLng = new LatLng(latitude, longitude);

        Log.v("SummaryMapFragment", "jobOfferMap size: " + summaryMapFragment.getJobOfferMap().size());

        // LatLng compares exact double values, so this lookup depends on the rounding above.
        List<JobOfferMarkerSummary> jobOfferList = summaryMapFragment.getJobOfferMap().get(positionLatLng);

        //start detail view when only one job offer is at this position
        if (jobOfferList.size() == 1) {
            JobOfferMarkerSummary jobOfferMarker = jobOfferList.get(0);

            Intent intent = new Intent(summaryMapFragment.getActivity().getApplicationContext(), DetailActivity.class);
            intent.putExtra("jobofferId", jobOfferMarker.offerId);
            summaryMapFragment.startActivity(intent);
        }
        //if there are more job offers on this position start listview with a list of job offers
        else if (jobOfferList.size() > 1) {
            String searchParameters = "stellenangebotliste=";

            for (JobOfferMarkerSummary m : jobOfferList) {
                Log.v("SummaryMapFragment", "id: " + m.offerId);
                searchParameters += m.offerId;
                searchParameters += ",";
            }
            // Drops the trailing comma, so ids 12 and 34 give "stellenangebotliste=12,34".
            searchParameters = searchParameters.substring(0, searchParameters.length() - 1);

            Intent intent = new Intent(summaryMapFragment.getActivity().getApplicationContext(), JobListActivity.class);
            // The flag is passed as the string "false", not a boolean.
            intent.putExtra("map", "false");
            intent.putExtra("searchParameters", searchParameters);
            summaryMapFragment.startActivity(intent);
        }
    }
}
