/*
 * Shows one job offer. onCreate starts a JSONDataTask by id, or by designation if no id was
 * passed, and the task reports back through preProcessAnswer, processAnswer or processError while
 * a progress bar moves through 20, 70 and 100. The loaded offer is stored in jobOfferObject,
 * pushed into whichever tagged description or data fragment exists, and used to build a share
 * intent. The options menu swaps the two fragments, shares the offer, and toggles whether it is
 * kept in the memorized database, with notifications added or cancelled when the setting allows.
 * Menu creation and data arrival can happen in either order, so the share intent is handed over
 * through a synchronized field.
 */
package de.ixdetec.Interamt.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import de.ixdetec.Interamt.R;
import de.ixdetec.Interamt.database.MemorizedDataBaseConnection;
import de.ixdetec.Interamt.fragment.DetailDataFragment;
import de.ixdetec.Interamt.fragment.DetailDescriptionFragment;
import de.ixdetec.Interamt.model.MemorizedJobOffer;
import de.ixdetec.Interamt.notification.NotificationScheduler;
import de.ixdetec.Interamt.task.IJSONDataRecipient;
import de.ixdetec.Interamt.task.JSONDataTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends DrawerBaseActivity implements IJSONDataRecipient {

    /**
     * Id from the intent extras; it is null when the screen was opened by designation, and then
     * the memorize icon check in onCreateOptionsMenu is skipped.
     */
    private String jobofferIdString;

    /**
     * Created once per activity and also exposed through getConnection.
     */
    private MemorizedDataBaseConnection connection;
    private JSONObject jobOfferObject;
    /**
     * Share intent built before the menu existed; it is cleared once handed to the provider.
     */
    private Intent shareIntent;
    /**
     * Set when the menu is created; until then processAnswer parks its intent in shareIntent.
     */
    private ShareActionProvider shareActionProvider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        layoutInflater.inflate(R.layout.detail_layout, drawerContainerLayout);

        connection = new MemorizedDataBaseConnection(this);

        // Angeschickte Parameter auswerten
        String jobofferDesignation = "";
        Bundle bundle = getIntent().getExtras();
        // An id takes priority; the designation is used only when no jobofferId extra is present.
        if(bundle != null) {
            jobofferIdString = bundle.getString("jobofferId");
            jobofferDesignation = bundle.getString("jobofferDesignation");
        }
        if(jobofferIdString != null) {
            Log.v("DetailActivity", "joboffer id: " + jobofferIdString);
            // The task runs asynchronously and calls back into this activity through
            // IJSONDataRecipient, with the query pair as its parameter.
            new JSONDataTask(this).execute("Id=" + jobofferIdString);
        } else {
            Log.v("DetailActivity", "joboffer designation: " + jobofferDesignation);
            new JSONDataTask(this).execute("kennung=" + Uri.encode(jobofferDesignation));
        }

        ProgressBar progressBar = findViewById(R.id.progressBar);
        // First of three progress steps: 20 here, 70 in preProcessAnswer, and 100 when the answer
        // or an error arrives.
        progressBar.setProgress(20);
        progressBar.setVisibility(View.VISIBLE);

        // Beschreibungsfragment anzeigen
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        DetailDescriptionFragment detailDescriptionFragment = new DetailDescriptionFragment();
        // The tag "description" lets processAnswer and the menu find this fragment again; the data
        // fragment uses "data".
        fragmentTransaction.add(R.id.job_detail_fragment_container_layout, detailDescriptionFragment, "description");
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            fragmentTransaction.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.job_detail_menu, menu);

        MenuItem menuItemShare = menu.findItem(R.id.menu_item_share);
        // Shares a lock with processAnswer so the share intent is applied exactly once, whichever
        // runs first; an intent parked by earlier data is applied here and cleared.
        synchronized (this) {
            shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menuItemShare);
            if(shareIntent != null) {
                shareActionProvider.setShareIntent(shareIntent);
                shareIntent = null;
            }
        }

        // Bitte Memorize Icon entsprechend anpassen
        MenuItem menuItemMemorize = menu.findItem(R.id.menu_item_memorize);
        // The star is filled only when the offer is already stored; without an id extra, the
        // default icon from the menu resource stays.
        if (jobofferIdString != null && jobofferIdString.length() > 0 && connection.getMemorizedJobOpening(Integer.valueOf(jobofferIdString)) != null) {
            // Stelle ist bereits gemerkt -> ausgefülltes Icon
            menuItemMemorize.setIcon(R.drawable.star_icon);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FragmentTransaction fragmentTransaction;

        // Fragment items return true only when they replaced the container; when the requested
        // fragment is already visible, and after memorize, handling falls through to super.
        switch (item.getItemId()) {
            case R.id.menu_item_job_description:
                DetailDescriptionFragment detailDescriptionFragment = (DetailDescriptionFragment) getSupportFragmentManager().findFragmentByTag("description");
                // A fresh fragment replaces the container; processAnswer does not run again, so
                // the new instance gets no importData call from here.
                if (detailDescriptionFragment == null || !detailDescriptionFragment.isVisible()) {
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    detailDescriptionFragment = new DetailDescriptionFragment();
                    fragmentTransaction.replace(R.id.job_detail_fragment_container_layout, detailDescriptionFragment, "description");
                    fragmentTransaction.commit();
                    return true;
                }
                break;
            case R.id.menu_item_job_details:
                DetailDataFragment detailDataFragment = (DetailDataFragment) getSupportFragmentManager().findFragmentByTag("data");
                if (detailDataFragment == null || !detailDataFragment.isVisible()) {
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    detailDataFragment = new DetailDataFragment();
                    fragmentTransaction.replace(R.id.job_detail_fragment_container_layout, detailDataFragment, "data");
                    fragmentTransaction.commit();
                    return true;
                }
                break;
            case R.id.menu_item_memorize:
                memorize(item);
                break;
            default:
                // Wenn wir hier hin kommen müssen wir den Code erweitern.
                Log.e("DetailActivity", "Selected unknown option " + item.getItemId());
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public MemorizedDataBaseConnection getConnection() {
        return connection;
    }

    @Override
    public void preProcessAnswer() {
        ProgressBar progressBar = findViewById(R.id.progressBar);
        progressBar.setProgress(70);
    }

    @Override
    public void processAnswer(final JSONObject jobOfferObject) {
        // Kept for memorize and getJsonData; until this runs, both see null.
        this.jobOfferObject = jobOfferObject;

        ProgressBar progressBar = findViewById(R.id.progressBar);
        progressBar.setProgress(100);

        // Fragment Daten importieren
        DetailDescriptionFragment detailDescriptionFragment = (DetailDescriptionFragment) getSupportFragmentManager().findFragmentByTag("description");
        // Only fragments currently registered under their tags receive the data.
        if (detailDescriptionFragment != null)
            detailDescriptionFragment.importData(jobOfferObject);
        DetailDataFragment detailDataFragment = (DetailDataFragment) getSupportFragmentManager().findFragmentByTag("data");
        if (detailDataFragment != null)
            detailDataFragment.importData(jobOfferObject);

        try {

            // Bitte Share Intent einrichten
            String jobofferDesignation = jobOfferObject.getString("Stellenbezeichnung");
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // The share text is the designation followed by a link built from the loaded offer's id.
            shareIntent.putExtra(Intent.EXTRA_TEXT, jobofferDesignation+" https://www.interamt.de/koop/app/stelle?id=" + jobOfferObject.getString("Id"));
            // Mirrors the lock in onCreateOptionsMenu: if there is no provider yet the intent is
            // parked, otherwise it is applied directly.
            synchronized (this) {
                if(this.shareActionProvider == null)
                    this.shareIntent = shareIntent;
                else
                    this.shareActionProvider.setShareIntent(shareIntent);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        progressBar.setVisibility(View.GONE);
    }

    /**
     * Mnemonik zur Behandlung eines unerwartenen Fehlers
     * @param jsonObject Fehlermitteilung
     */
    @Override
    public void processError(JSONObject jsonObject) {
        Context context = getApplicationContext();
        CharSequence text = "Konnte leider keine Daten laden.";
        ProgressBar progressBar = findViewById(R.id.progressBar);
        progressBar.setProgress(100);


        try {
            // Known codes in "message" pick a specific text: "filenotfound" gives a connection
            // error and "sslcertificateinvalid" a certificate error. Any other value, or a missing
            // key, keeps the generic text.
            if (jsonObject.getString("message").equals("filenotfound"))
                text = "Konnte leider keine Verbindung zum Server herstellen.";
            else if (jsonObject.getString("message").equals("sslcertificateinvalid"))
                text = "SSL Zertifikat des Servers ist ungültig.";
        } catch (JSONException e) {
            e.printStackTrace();
        }


        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.show();

        progressBar.setVisibility(View.GONE);
    }

    /**
     * Returns null until processAnswer has run.
     */
    public JSONObject getJsonData() {
        return this.jobOfferObject;
    }

    /**
     * Mnemonik zur expliziten Behandlung eines memorise-Ereignisses
     * @param menuItem Komponente die das Ereignis auslöst
     */
    public void memorize(MenuItem menuItem) {
        // Ignores the tap until the offer has loaded, since the stored record is built from it.
        if (jobOfferObject == null)
            return;

        try {
            // The id comes from the loaded offer, not from the intent, so toggling also works for
            // offers opened by designation.
            int jobofferId = Integer.valueOf(jobOfferObject.getString("Id"));
            MemorizedJobOffer memorizedJobOffer = connection.getMemorizedJobOpening(jobofferId);
            // Toggles the stored state: an existing record is deleted, otherwise a new one is
            // added, and the star icon flips to match.
            if (memorizedJobOffer != null) {
                connection.deleteMemorizedJobOpening(memorizedJobOffer);

                // Cancel Notification, but only if the Feature is enabled
                SharedPreferences notificationSettingsSharedPref = getSharedPreferences(NotificationSettingsActivity.PREFERENCE_ID, 0);
                // Defaults to false, so cancelling only happens after notificationEnabled was set
                // true in the NotificationSettingsActivity.PREFERENCE_ID preferences.
                boolean notificationEnabled = notificationSettingsSharedPref.getBoolean("notificationEnabled", false);
                if (notificationEnabled) {
                    // Cancels by the stored record's id converted to a string.
                    new NotificationScheduler(this).cancelNotification(String.valueOf(memorizedJobOffer.getId()));
                }

                menuItem.setIcon(R.drawable.star_outline_icon);
            } else {

                MemorizedJobOffer newJobOffer = new MemorizedJobOffer();

                newJobOffer.setId(Integer.valueOf(jobOfferObject.getString("Id")));
                newJobOffer.setEmployer(jobOfferObject.getString("StellenangebotBehoerde"));
                newJobOffer.setTitle(jobOfferObject.getString("Stellenbezeichnung"));

                // Deadline text is parsed as year-month-day, 24-hour time and fractional seconds,
                // in the English locale.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.ENGLISH);

                Date deadline;
                try {
                    // An unparsable deadline falls back to the current time so the record is still
                    // stored; a missing field instead throws JSONException and aborts the whole
                    // add.
                    deadline = simpleDateFormat.parse(jobOfferObject.getString("DatumBewerbungsfrist"));
                } catch (ParseException e) {
                    e.printStackTrace();
                    Log.d("DetailActivity", "Couldnt parse deadline");
                    deadline = new Date();
                }

                newJobOffer.setDeadlineDate(deadline);

                // New records start as not yet viewed.
                newJobOffer.setViewedOnce(false);

                connection.addMemorizedJobOpening(newJobOffer);

                // Add Notification Scheduling, but only if the Feature is enabled
                SharedPreferences notificationSettingsSharedPref = getSharedPreferences(NotificationSettingsActivity.PREFERENCE_ID, 0);
                boolean notificationEnabled = notificationSettingsSharedPref.getBoolean("notificationEnabled", false);
                if (notificationEnabled) {
                    // Lead time comes from preferences and is 0 when unset; it is passed to the
                    // scheduler together with the record.
                    int notificationPrerun = notificationSettingsSharedPref.getInt("notificationPrerun", 0);
                    new NotificationScheduler(this).add(newJobOffer, notificationPrerun);
                }

                menuItem.setIcon(R.drawable.star_icon);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }



    }

}
