/*
 * Shows job offers as a list or a map fragment, chosen by the "map" extra, and fetches them with a
 * JSONDataTask that gets the "searchParameters" extra. The task reports back through
 * preProcessAnswer, processAnswer or processError, which move the progress bar from 20 to 70 to
 * 100 and then hide it. The offers are stored here and the fragments pull them through getJsonData
 * and getPostalCodeString after notifyTabs. The options menu swaps between the two fragments,
 * which are found by the tags "list" and "map".
 */
package de.ixdetec.Interamt.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import de.ixdetec.Interamt.R;
import de.ixdetec.Interamt.fragment.SummaryListFragment;
import de.ixdetec.Interamt.fragment.SummaryMapFragment;
import de.ixdetec.Interamt.task.IJSONDataRecipient;
import de.ixdetec.Interamt.task.JSONDataTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity to show the retrieved job offers to the user in a list or map view.
 */
public class JobListActivity extends DrawerBaseActivity
        implements IJSONDataRecipient
{
    /**
     * Taken from the extras and only passed on to fragments through its getter.
     */
    private String postalCodeString;

    /**
     * Null until processAnswer finds "Stellenangebote". Fragments read it through getJsonData.
     */
    private JSONArray jobOfferArray;
    private JSONDataTask retrieveTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutInflater.inflate(R.layout.activity_job_list, drawerContainerLayout);

        // Stays empty when the activity was started without extras.
        String urlParamsString = "";
	    boolean showMap = false;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            urlParamsString = bundle.getString("searchParameters");
            postalCodeString = bundle.getString("postalCode");

            // this is to check, if the map or list view is selected
		    showMap = bundle.getBoolean("map", false);
        }

        Log.v("JobListActivity", "urlParamsString: " + urlParamsString);

	    // this is to put the map or list view fragment in the container
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The tags given here are what onOptionsItemSelected and notifyTabs later search for.
        if(showMap) {
            fragmentTransaction.add(R.id.job_offer_fragment_container_layout, new SummaryMapFragment(), "map");
        } else {
            fragmentTransaction.add(R.id.job_offer_fragment_container_layout, new SummaryListFragment(), "list");
        }
        // A recreated activity gets its fragment back from the saved state, so only the first
        // creation adds one.
        if (savedInstanceState == null) {
            fragmentTransaction.commit();
        }

	    // retrieve the job offers in the background
		retrieveTask = new JSONDataTask(this);
        retrieveTask.execute(urlParamsString); // fires it asynchronously

        ProgressBar progressBar = findViewById(R.id.progressBar);
        // Progress stages: 20 when the request starts, 70 in preProcessAnswer, and 100 once a
        // result or error has arrived.
        progressBar.setProgress(20);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
	    // cancel the retrieve task if it is still running when the screen goes; a pause keeps it
	    // running, so the offers still arrive
        if(retrieveTask != null && !retrieveTask.isCancelled()) {
            retrieveTask.cancel(true);
        }

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.job_list_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_job_list:
                FragmentManager jobListFragmentManager = getSupportFragmentManager();
                SummaryListFragment summaryListFragment = (SummaryListFragment)jobListFragmentManager
                        .findFragmentByTag("list");
                // Swaps only when the list is missing or not visible. A second tap on the active
                // view falls through to super.
                if(summaryListFragment == null || !summaryListFragment.isVisible()) {
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    // replace discards the current fragment and adds a new instance, which gets
                    // its data from getJsonData.
                    fragmentTransaction.replace(R.id.job_offer_fragment_container_layout, new SummaryListFragment(), "list");
                    fragmentTransaction.commit();
                    return true;
                }
                break;
            case R.id.action_job_map:
                FragmentManager jobMapFragmentManager = getSupportFragmentManager();
                SummaryMapFragment summaryMapFragment = (SummaryMapFragment)jobMapFragmentManager
                        .findFragmentByTag("map");
                if(summaryMapFragment == null || !summaryMapFragment.isVisible()) {
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.job_offer_fragment_container_layout, new SummaryMapFragment(), "map");
                    fragmentTransaction.commit();
                    return true;
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void preProcessAnswer() {
        ProgressBar progressBar = findViewById(R.id.progressBar);
        progressBar.setProgress(70);
    }

    @Override
    public void processAnswer(JSONObject jsonObject) {
        ProgressBar progressBar = findViewById(R.id.progressBar);
        progressBar.setProgress(100);

        // isNull is true both for a missing key and for a JSON null, and in both cases the
        // fragments are not notified.
        if(!jsonObject.isNull("Stellenangebote")) {
            try {
                jobOfferArray = jsonObject.getJSONArray("Stellenangebote");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            this.notifyTabs();
        }

        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void processError(JSONObject errorObject) {
        Context context = getApplicationContext();
        String errorMessage = "Konnte leider keine Daten laden.";

        ProgressBar progressBar = findViewById(R.id.progressBar);
        progressBar.setProgress(100);

        try {
            // Maps "filenotfound" and "sslcertificateinvalid" to specific messages. Any other
            // value, or a missing "message" key (caught below), keeps the generic text.
            if(errorObject.getString("message").equals("filenotfound")) {
                errorMessage = "Konnte leider keine Verbindung zum Server herstellen.";
            } else if (errorObject.getString("message").equals("sslcertificateinvalid")) {
                errorMessage = "SSL Zertifikat des Servers ist ungültig.";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Toast toast = Toast.makeText(context, errorMessage, Toast.LENGTH_LONG);
        toast.show();

        progressBar.setVisibility(View.GONE);
    }

    /**
     * Returns null until a response with offers has been processed.
     */
    public JSONArray getJsonData() {
        return jobOfferArray;
    }

    public String getPostalCodeString() {
        return postalCodeString;
    }

    /**
     * Notifies whichever tagged fragment is present, normally only one since replace swaps them.
     * Nothing is notified when the offer array is empty.
     */
    private void notifyTabs() {
        SummaryListFragment listFragment = (SummaryListFragment)getSupportFragmentManager()
                .findFragmentByTag("list");
        if (listFragment != null && jobOfferArray.length() > 0) {
            listFragment.notifyForNewData();
        }
        SummaryMapFragment mapFragment = (SummaryMapFragment) getSupportFragmentManager()
                .findFragmentByTag("map");
        if (mapFragment != null && jobOfferArray.length() > 0) {
            mapFragment.notifyForNewData();
        }
    }
}
