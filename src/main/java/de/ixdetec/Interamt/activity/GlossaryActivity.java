/*
 * Lists glossary terms taken from a JSON array in the "json" extra, sorted alphabetically.
 * createArray turns each entry into a displayed term and fills a term-to-explanation map as it
 * goes. A tap looks up the tapped term in that map and opens GlossaryExplanationActivity with both
 * strings.
 */
package de.ixdetec.Interamt.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.ixdetec.Interamt.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlossaryActivity extends ListActivity {
    /**
     * Filled only by createArray and read on every click. Duplicate terms keep the last
     * explanation read.
     */
    private HashMap<String, String> glossaryMap;
    /**
     * Stays empty if there are no extras or the JSON string fails to parse.
     */
    private JSONArray glossaryArray = new JSONArray();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        glossaryMap = new HashMap<>();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Log.v("GlossaryActivity", "json string: " + bundle.getString("json"));
            try {
                glossaryArray = new JSONArray(bundle.getString("json"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        setListAdapter(new ArrayAdapter<String>(this,
                R.layout.glossary_item_layout, R.id.glossaryItemText, createArray(glossaryArray)));
    }

    /**
     * Reads "begriff" and "erklaerung" from each entry. A JSONException stops the loop, but the
     * terms read so far are still sorted and shown.
     */
    private String[] createArray(JSONArray jsonArray) {
        ArrayList<String> arrayList = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                arrayList.add(jsonObject.getString("begriff"));
                glossaryMap.put(jsonObject.getString("begriff"), jsonObject.getString("erklaerung"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Uses natural String order, so uppercase initials sort before lowercase ones.
        Collections.sort(arrayList);
        return arrayList.toArray(new String[arrayList.size()]);
    }

    @Override
    public void onListItemClick(ListView listView, View view, final int position, long id) {
        // The lookup uses the row text rather than the position, because sorting has broken the
        // link between list positions and JSON indices.
        TextView tv = view.findViewById(R.id.glossaryItemText);
        String item = tv.getText().toString();
        String explanation = glossaryMap.get(item);

        Intent intent = new Intent(getApplicationContext(), GlossaryExplanationActivity.class);
        intent.putExtra("item", item);
        intent.putExtra("explanation", explanation);

        startActivity(intent);
    }
}
