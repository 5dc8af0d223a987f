/*
 * Builds the About screen inside the drawer layout: a four-entry list whose taps open the
 * advantages, glossary, privacy and imprint screens, plus a line showing the installed version
 * name and code. Glossary and imprint content is read once from bundled asset files in onCreate
 * into aboutData. The click handler forwards the matching part as a JSON string extra named
 * "json". If loading fails, aboutData stays null and those two entries show a toast instead of
 * opening. Click positions depend on the entry order built by createAboutItemArrayList.
 */
package de.ixdetec.Interamt.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.ixdetec.Interamt.R;
import de.ixdetec.Interamt.adapter.AboutAdapter;
import de.ixdetec.Interamt.model.AboutItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends DrawerBaseActivity {

    /**
     * Holds the parsed glossary array under "glossary" and the imprint object under "imprint";
     * null when either asset could not be parsed.
     */
    private JSONObject aboutData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Content is inflated into the drawerContainerLayout inherited from DrawerBaseActivity
        // instead of replacing the whole content view.
        layoutInflater.inflate(R.layout.about_layout, drawerContainerLayout);

        // Lade lokale JSON-Daten
        loadJsonData();

        // Liste erzeugen
        ListView aboutListView = findViewById(R.id.about_list_view);
        // Rows come from createAboutItemArrayList, so list indices 0 to 3 line up with the cases
        // of the click switch below.
        AboutAdapter aboutAdapter = new AboutAdapter(this, createAboutItemArrayList());
        aboutListView.setAdapter(aboutAdapter);

        // Listener für einzelne Menüeinträge hinzufügen
        aboutListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Glossar und Impressum erfordern zusätzliche lokale Daten, welche als JSON zum Intent hinzugefügt werden müssen
                    switch (position) {
                        // Position 0 is "Das bietet Interamt", 1 "Unser Glossar", 2 "Datenschutz"
                        // and 3 "Impressum", following the list order; reordering the list means
                        // reordering these cases.
                        case 0:
                            Intent advantagesIntent = new Intent(getApplicationContext(), AdvantagesActivity.class);
                            startActivity(advantagesIntent);
                            break;
                        case 1:
                            if (aboutData != null) {
                                Intent glossaryIntent = new Intent(getApplicationContext(), GlossaryActivity.class);
                                // A missing key throws JSONException, which is caught below, so
                                // the tap then does nothing visible.
                                JSONArray glossaryArray = aboutData.getJSONArray("glossary");
                                glossaryIntent.putExtra("json", glossaryArray.toString());
                                startActivity(glossaryIntent);
                            } else {
                                showMissingDataErrorMessage();
                            }
                            break;
                        case 2:
                            Intent privacyIntent = new Intent(getApplicationContext(), PrivacyActivity.class);
                            startActivity(privacyIntent);
                            break;
                        case 3:
                            if (aboutData != null) {
                                Intent imprintIntent = new Intent(getApplicationContext(), ImprintActivity.class);
                                JSONObject imprintObject = aboutData.getJSONObject("imprint");
                                imprintIntent.putExtra("json", imprintObject.toString());
                                startActivity(imprintIntent);
                            } else {
                                showMissingDataErrorMessage();
                            }
                            break;
                        default:
                            // Only reached if the adapter reports more rows than the four handled
                            // cases.
                            Log.e("AboutActivity", "Clicked invalid index " + position);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Version anzeigen
        TextView versionTextView = findViewById(R.id.version_text_view);

        versionTextView.setTypeface(ResourcesCompat.getFont(this, R.font.gravurconreg));

        // The version line combines versionName and versionCode through the version_text resource;
        // if the package lookup fails, the view keeps its layout text.
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int currentVersionCode = pInfo.versionCode;
            String versionText = getString(R.string.version_text, pInfo.versionName, String.valueOf(currentVersionCode));
            versionTextView.setText(versionText);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void loadJsonData() {
        // Lade Glossar und Impressum JSONs
        try {
            // Both assets must parse before aboutData is assigned, so a failure in either one
            // leaves aboutData null rather than half filled.
            JSONArray glossaryArray = new JSONArray(retrieveJsonString("metadata/glossary.json"));
            JSONObject imprintObject = new JSONObject(retrieveJsonString("metadata/imprint.json"));

            aboutData = new JSONObject();
            aboutData.put("glossary", glossaryArray);
            aboutData.put("imprint", imprintObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a whole asset file as UTF-8 text and returns null on IOException; that null is then
     * handed to the JSON constructor by the caller.
     */
    private String retrieveJsonString(String path) throws JSONException {
        String json = null;
        try {
            InputStream is = getAssets().open(path);

            // The buffer is sized from available() and filled by a single read call.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return json;
    }

    /**
     * Display order here defines the click positions used in onCreate; only the Datenschutz entry
     * names an icon file.
     */
    private static ArrayList<AboutItem> createAboutItemArrayList() {
        ArrayList<AboutItem> aboutItemArrayList = new ArrayList<>();
        aboutItemArrayList.add(new AboutItem("", "Das bietet Interamt"));
        aboutItemArrayList.add(new AboutItem("", "Unser Glossar"));
        aboutItemArrayList.add(new AboutItem("privacy_icon.png", "Datenschutz"));
        aboutItemArrayList.add(new AboutItem("", "Impressum"));

        return aboutItemArrayList;
    }

    /**
     * Shown when glossary or imprint is tapped while aboutData is null.
     */
    private void showMissingDataErrorMessage() {
        Toast.makeText(this, "Die gewählte Funktion ist ohne Daten leider nicht verfügbar.", Toast.LENGTH_SHORT).show();
    }

}
