/*
 * Lists the memorized job offers with their deadlines, refreshed on every resume. A tap opens the
 * offer's detail view; the options menu opens the reminder settings.
 */
package de.ixdetec.Interamt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import de.ixdetec.Interamt.R;
import de.ixdetec.Interamt.adapter.JobOpeningNoStatusViewBinder;
import de.ixdetec.Interamt.database.MemorizedDataBaseConnection;
import de.ixdetec.Interamt.model.MemorizedJobOffer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Inflates its layout into drawerContainerLayout from DrawerBaseActivity instead of setting its
 * own content view.
 */
public class MemorizedActivity extends DrawerBaseActivity {

    /**
     * One map per shown row, in adapter order; the click listener looks rows up by position, so
     * this list and the adapter must stay in step.
     */
    private List<HashMap<String, String>> offerList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutInflater.inflate(R.layout.memorized_layout, drawerContainerLayout);

        ListView listView = findViewById(R.id.memorizedListView);
        // Registered once, but it reads the offerList field at click time, so it sees the list
        // that the latest onResume built.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), DetailActivity.class);
                // The id is passed as a string, the same extra type AlarmReceiver uses for
                // DetailActivity.
                intent.putExtra("jobofferId", offerList.get(position).get("offerId"));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Two-digit day and month and a four-digit year, separated by dots.
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY);
        // Rebuilt on every resume, so database changes made while another screen was open show up
        // on return.
        offerList = new ArrayList<>();
        for (MemorizedJobOffer offer : new MemorizedDataBaseConnection(this).getAllMemorizedJobOpenings()) {
            HashMap<String, String> row = new HashMap<>();
            row.put("offerId", String.valueOf(offer.getId()));
            row.put("employer", offer.getEmployer());
            row.put("title", offer.getTitle());
            // The deadline column holds the whole label with its prefix; a null date would make
            // format throw.
            row.put("deadline", "Bewerbungsfrist: " + format.format(offer.getDeadlineDate()));
            offerList.add(row);
        }

        // The four keys bind, in order, to the four view ids: offerId to the dot image and the
        // deadline label to the view named distanceText.
        SimpleAdapter adapter = new SimpleAdapter(this, offerList, R.layout.summary_list_item_layout,
                new String[] {"offerId", "employer", "title", "deadline"},
                new int[] {R.id.dotImageView, R.id.employerText, R.id.summaryText, R.id.distanceText});
        // SimpleAdapter asks the view binder first for each binding and falls back to its own
        // binding when the binder returns false.
        adapter.setViewBinder(new JobOpeningNoStatusViewBinder());
        ((ListView) findViewById(R.id.memorizedListView)).setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.memorized_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item is left to the superclass.
        if (item.getItemId() == R.id.action_notification_settings) {
            startActivity(new Intent(this, NotificationSettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
