package de.ixdetec.Interamt.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import de.ixdetec.Interamt.R;
import de.ixdetec.Interamt.activity.DetailActivity;
import de.ixdetec.Interamt.activity.JobListActivity;
import de.ixdetec.Interamt.adapter.JobOpeningStatusViewBinder;
import de.ixdetec.Interamt.database.VisitedDataBaseConnection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment to present search results in a summary list view.
 */
public class SummaryListFragment extends ListFragment {
    VisitedDataBaseConnection visitedDataBaseConnection;
    List<Integer> visitedOpeningIds;
    /**
     * Static, so it is shared by every instance; the click handler reads whatever list was loaded
     * last.
     */
    private static List<HashMap<String, String>> resultList;

    /**
     * @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }

        // Visited IDs are read once here and read again on each resume, so the list reflects
        // visits made on the detail screen.
        visitedDataBaseConnection = new VisitedDataBaseConnection(getActivity().getApplicationContext());
        visitedOpeningIds = visitedDataBaseConnection.getAllVisitedJobOpenings();

        return inflater.inflate(R.layout.summary_list_layout, container, false);
    }

    /**
     * @see Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        // The adapter only exists after notifyForNewData, so the first resume before any data
        // arrives does nothing.
        if (getListAdapter() != null) {
            SimpleAdapter adapter = (SimpleAdapter) getListAdapter();
            visitedOpeningIds = visitedDataBaseConnection.getAllVisitedJobOpenings();
            adapter.setViewBinder(new JobOpeningStatusViewBinder(visitedOpeningIds));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * @see ListFragment#onListItemClick(ListView, View, int, long)
     */
    @Override
    public void onListItemClick (ListView l, View v, int position, long id) {
        // the row id is used as index into resultList

        Log.v("SummaryListFragment", "id: " + resultList.get((int)id).get("offerId"));

        // Uses id as the index into resultList. This only works because SimpleAdapter uses the
        // position as the row id.
        Integer clickedOfferId = Integer.valueOf(resultList.get((int)id).get("offerId"));
        // Checks the cached list so an offer already marked as visited is not stored a second
        // time.
        if (!visitedOpeningIds.contains(clickedOfferId)) {
            visitedDataBaseConnection.addVisitedJobOpening(clickedOfferId);
        }

        Intent intent = new Intent(getActivity().getApplicationContext(), DetailActivity.class);
        intent.putExtra("jobofferId", resultList.get((int)id).get("offerId"));
        startActivity(intent);
    }

    /**
     * Adds given search results to list view.
     */
    public void notifyForNewData() {
        JSONArray jsonArray = ((JobListActivity)getActivity()).getJsonData();
        Log.v("SummaryListFragment", "jsonData: " + jsonArray.toString());

        String[] from = new String[] {"offerId", "employer", "title", "distance"};

        int[] to = new int[] {R.id.dotImageView, R.id.employerText, R.id.summaryText, R.id.distanceText};

        resultList = convertJsonToList(jsonArray);

        TextView numJobOpenings = getActivity().findViewById(R.id.numJobOpeningsTextView);
        if (numJobOpenings != null) {
            // Shows the number of parsed rows; an offer that fails to parse is not counted.
            numJobOpenings.setText("Suchergebnisse: " + resultList.size());
        }

        // different content for each item
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), resultList,
                R.layout.summary_list_item_layout, from, to);
        // The binder draws the status dot for each offerId from the visited IDs known at this
        // moment.
        adapter.setViewBinder(new JobOpeningStatusViewBinder(visitedOpeningIds));
        setListAdapter(adapter);
    }

    /**
     * Get offerId, title, employer and distance out of each JSONObject and put it into a HashMap,
     * together with a numeric distance used for sorting.
     * Each HashMap will be one item in list view.
     * @param jsonOffers  Job offer data as a JSON array
     */
    private static List<HashMap<String, String>> convertJsonToList(JSONArray jsonOffers) {
        List<HashMap<String, String>> jobOffers = new ArrayList<HashMap<String, String>>();

        for (int i = 0; i < jsonOffers.length(); i++) {
            try {
                JSONObject jsonOffer = jsonOffers.getJSONObject(i);

                HashMap<String, String> offer = new HashMap<String, String>();
                // One HashMap per offer; the keys must match the "from" array used by the adapter.
                offer.put("offerId", jsonOffer.getString("Id"));
                offer.put("employer", jsonOffer.getString("Behoerde"));
                offer.put("title", jsonOffer.getString("StellenBezeichnung"));
                offer.put("distance", jsonOffer.getJSONObject("Ort").getString("Entfernung"));
                // Keeps only the whole kilometres for sorting, for example "12 km" becomes "12"
                // and "1,5 km" becomes "1".
                offer.put("sort_distance",
                        jsonOffer.getJSONObject("Ort").getString("Entfernung")
                                .replaceAll("[,.]\\d*|[\\D]", ""));

                jobOffers.add(offer);
            } catch (JSONException e) {
                // An offer missing a field is left out; the others are still listed.
                e.printStackTrace();
            }
        }

        // sort list by distance
        Collections.sort(jobOffers, new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> map1, Map<String, String> map2) {
                // Values that are missing or cannot be parsed count as Integer.MAX_VALUE and sort
                // to the end.
                Integer a = Integer.MAX_VALUE;
                Integer b = Integer.MAX_VALUE;

                try {
                    a = Integer.parseInt(map1.get("sort_distance"));
                } catch (Exception e) {
                }

                try {
                    b = Integer.parseInt(map2.get("sort_distance"));
                } catch (Exception e) {
                }

                return a.compareTo(b);
        }});

        return jobOffers;
    }
}
