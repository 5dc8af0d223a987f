/*
 * Builds the imprint screen at runtime from a JSON object in the "json" extra. createLayout reads
 * the sections in a fixed order and adds a header and then text rows for each one to the
 * imprintLayout container. The three helpers differ only in text size, margins and link detection.
 * All of them use the custom typeface, so onCreate must load it before createLayout runs.
 */
package de.ixdetec.Interamt.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.util.Linkify;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.ixdetec.Interamt.R;
import de.ixdetec.Interamt.helper.DimensionHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImprintActivity extends Activity {
    private static final String TAG = ImprintActivity.class.getName();

    /**
     * Loaded in onCreate and shared by every TextView the helpers create.
     */
    Typeface customTypeFace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imprint_layout);
        customTypeFace = ResourcesCompat.getFont(this, R.font.gravurconreg);

        // Read passed information
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Log.v(TAG, "json string: " + bundle.getString("json"));

            this.createLayout(bundle.getString("json"));
        }
    }

    /**
     * Expects "kontakt" as an array of at least two strings, the arrays "anschrift", "vorstand"
     * and "verantwortlich", and the string "rechtshinweis". A JSONException stops all remaining
     * sections, but views already added stay on screen.
     */
    private void createLayout(String jsonString) {
        try {
            JSONObject jsonObj = new JSONObject(jsonString);

            //Get various parameters required for margins to get equal spacing on all devices
            final int HORIZONTAL_FACTOR = DimensionHelper.convertDipToPixels(this, 2);
            final int LAYOUT_MARGIN_FACTOR = DimensionHelper.convertDipToPixels(this, 5);
            final int LAYOUT_MARGIN_FACTOR_HEADER = DimensionHelper.convertDipToPixels(this, 15);

            //Get layout which shall contain the content
            LinearLayout layout = findViewById(R.id.imprintLayout);

            //Add header
            this.writeHeader("Kontakt", layout, LAYOUT_MARGIN_FACTOR, LAYOUT_MARGIN_FACTOR_HEADER, 0);
            // Arguments go to horizontalFactor = 5 dp and paddingTop = 2 dp. The first contact
            // entry gets phone links and the second gets email links.
            this.writeInOrangeAndLinkify((String)jsonObj.getJSONArray("kontakt").get(0), layout, LAYOUT_MARGIN_FACTOR, HORIZONTAL_FACTOR, Linkify.PHONE_NUMBERS);
            this.writeInOrangeAndLinkify((String)jsonObj.getJSONArray("kontakt").get(1), layout, LAYOUT_MARGIN_FACTOR, HORIZONTAL_FACTOR, Linkify.EMAIL_ADDRESSES);

            //Write address
            this.writeHeader("Anschrift:", layout, LAYOUT_MARGIN_FACTOR, LAYOUT_MARGIN_FACTOR_HEADER, LAYOUT_MARGIN_FACTOR);
            JSONArray anschriftArray = jsonObj.getJSONArray("anschrift");
            for (int i = 0; i < anschriftArray.length(); i++) {
                // Each line gets 5 dp at the sides, 2 dp on top and none below.
                this.write(anschriftArray.getString(i), layout, LAYOUT_MARGIN_FACTOR, HORIZONTAL_FACTOR, 0);
            }

            //Write board
            this.writeHeader("Vorstand:", layout, LAYOUT_MARGIN_FACTOR, LAYOUT_MARGIN_FACTOR_HEADER, LAYOUT_MARGIN_FACTOR);
            JSONArray vorstandArray = jsonObj.getJSONArray("vorstand");
            for (int i = 0; i < vorstandArray.length(); i++) {
                this.write(vorstandArray.getString(i), layout, LAYOUT_MARGIN_FACTOR, HORIZONTAL_FACTOR, 0);
            }

            //Write Responsible
            this.writeHeader("Verantwortlich:", layout, LAYOUT_MARGIN_FACTOR, LAYOUT_MARGIN_FACTOR_HEADER, LAYOUT_MARGIN_FACTOR);
            JSONArray verantwortlichArray = jsonObj.getJSONArray("verantwortlich");
            for (int i = 0; i < verantwortlichArray.length(); i++) {
                this.write(verantwortlichArray.getString(i), layout, LAYOUT_MARGIN_FACTOR, HORIZONTAL_FACTOR, 0);
            }

            //Write Legal Notice
            this.writeHeader("Rechtshinweis:", layout, LAYOUT_MARGIN_FACTOR, LAYOUT_MARGIN_FACTOR_HEADER, 0);
            // The legal notice is one string with 15 dp both above and below.
            this.write(jsonObj.getString("rechtshinweis"), layout, LAYOUT_MARGIN_FACTOR, LAYOUT_MARGIN_FACTOR_HEADER, LAYOUT_MARGIN_FACTOR_HEADER);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The "padding" parameters are applied as layout margins, not as view padding. Text size 17 is
     * in sp, the default unit of setTextSize.
     */
    private void writeHeader(String text, LinearLayout parentLayout, int horizontalFactor,
                              int paddingTop, int paddingBottom){
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(horizontalFactor, paddingTop, horizontalFactor, paddingBottom);

        TextView textView = new TextView(this);
        textView.setTypeface(customTypeFace);
        textView.setTextSize(17);
        textView.setLayoutParams(params);
        textView.setText(text);

        parentLayout.addView(textView);
    }

    /**
     * Same as writeHeader, but keeps the default text size.
     */
    private void write(String text, LinearLayout layout, int horizontalFactor, int paddingTop,
                       int paddingBottom){
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(horizontalFactor, paddingTop, horizontalFactor, paddingBottom);

        TextView textView = new TextView(this);
        textView.setTypeface(customTypeFace);
        textView.setLayoutParams(params);
        textView.setText(text);

        layout.addView(textView);
    }

    /**
     * The bottom margin is always 0.
     */
    private void writeInOrangeAndLinkify(String text, LinearLayout layout, int horizontalFactor,
                                         int paddingTop, int linkifyType){
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(horizontalFactor, paddingTop, horizontalFactor, 0);
        TextView textView = new TextView(this);
        textView.setTypeface(customTypeFace);
        // The mask is set before setText because auto-linking is applied when the text is set.
        textView.setAutoLinkMask(linkifyType);
        textView.setLinkTextColor(getResources().getColor(R.color.imprint_link_orange));
        textView.setLayoutParams(params);
        textView.setText(text);

        layout.addView(textView);
    }
}
