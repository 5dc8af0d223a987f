package de.ixdetec.Interamt.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.ixdetec.Interamt.R;
import de.ixdetec.Interamt.activity.DetailActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment to present data of a specific job offer in a detail view.
 */
public class DetailDescriptionFragment extends Fragment {
    /**
     * @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        return inflater.inflate(R.layout.detail_description_layout, container, false);
    }

    /**
     * @see Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        DetailActivity activity = (DetailActivity) getActivity();
        JSONObject jobOffer = activity.getJsonData();

        importData(jobOffer);
    }

    /**
     * Imports data of a job offer into this fragment.
     * @param jobOffer  Job offer data as a JSON object
     */
    public void importData(JSONObject jobOffer) {
        // Check if view already exists (createView might not be called yet)
        if (getView() == null) {
            return;
        }

        // A missing or null title counts as "no offer", shows the notice and leaves the previous
        // texts in place.
        if ((jobOffer == null) || jobOffer.isNull("Stellenbezeichnung")) {
            getView().findViewById(R.id.noOfferFoundTextView).setVisibility(View.VISIBLE);
            return;
        } else {
            getView().findViewById(R.id.noOfferFoundTextView).setVisibility(View.GONE);
        }

        String title = "";
        String description = "";
        // If the description is missing, the title is still shown and the description becomes
        // empty.
        try {
            title = jobOffer.getString("Stellenbezeichnung");
            description = jobOffer.getString("Beschreibung");
        } catch (JSONException je) {
            je.printStackTrace();
        }

        // put data into fragment
        TextView titleText = getView().findViewById(R.id.titleText);
        TextView descriptionText = getView().findViewById(R.id.descriptionText);

        if (title != null) {
            titleText.setText(title);
        }
        if (description != null) {
            // The description arrives as HTML; converting it to plain text drops the markup and
            // loses links and formatting.
            description = Html.fromHtml(description).toString();
            descriptionText.setText(description);
        }
    }
}
