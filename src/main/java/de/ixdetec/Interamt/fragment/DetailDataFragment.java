/*
 * Shows one job offer's details as label and value rows of a table. onResume takes the offer JSON
 * from the hosting DetailActivity and passes it to importData. importData removes the rows it
 * added before and lets fillTableWithData read each field and append rows through the two
 * addTableRow overloads. rowList holds every row these methods add, so a later import removes
 * exactly those and leaves rows declared in the layout alone. A field missing from the JSON ends
 * the fill early and keeps the rows added so far.
 */
package de.ixdetec.Interamt.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import de.ixdetec.Interamt.R;
import de.ixdetec.Interamt.activity.DetailActivity;
import de.ixdetec.Interamt.helper.DimensionHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment to present data of a specific job offer in a detail view.
 */
public class DetailDataFragment extends Fragment {
    /**
     * Rows appended by this fragment, kept so the next import can take them out of the table
     * again.
     */
    private List<TableRow> rowList;
    private Typeface customTypeFace;

    /**
     * @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With no container no view exists, so getView() stays null and importData and both
        // addTableRow methods return before touching rowList.
        if (container == null) {
            return null;
        }

        // Loaded once per view creation and applied to every text view the row methods create.
        customTypeFace = ResourcesCompat.getFont(getContext(), R.font.gravurconreg);
        // A fresh list per view, so rows belonging to an earlier view are never removed from the
        // new table.
        this.rowList = new ArrayList<TableRow>();

        return inflater.inflate(R.layout.detail_data_layout, container, false);
    }

    /**
     * @see Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        // The cast requires the host to be DetailActivity. Since onResume runs on every return to
        // the screen, the table is rebuilt each time.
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
        // A null offer keeps whatever rows are already shown.
        if (jobOffer == null) {
            return;
        }

        TableLayout tableLayout = getView().findViewById(R.id.dataTable);

        // clear table
        for (TableRow row : rowList) {
            // Only rows listed in rowList are removed; static children of the table stay.
            tableLayout.removeView(row);
        }
        rowList.clear();

        // getString, getInt and getJSONObject throw when a key is missing. The fill then stops at
        // that field and the rows appended before it remain visible.
        try {
            fillTableWithData(jobOffer);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fill table with interesting details of job offer.
     * @param jobOffer  Job offer data as a JSON object
     */
    private void fillTableWithData(JSONObject jobOffer) throws JSONException {
        if (getView() == null) {
            return;
        }

        // set job offer title
        TextView detailsTitle = getView().findViewById(R.id.detailsTitleText);
        // The title goes to a separate text view, not into the table.
        detailsTitle.setText(jobOffer.getString("Stellenbezeichnung"));

        addTableRow("Behörde", jobOffer.getString("StellenangebotBehoerde"), false);

        String homepage = jobOffer.getString("HomepageBehoerde");
        // The homepage row is added only for a non-empty value and is made clickable.
        if (homepage.length() > 0) {
            addTableRow("Homepage", homepage, true);
        }

        // Postal code and town are joined by one space, for example "12345" and "Musterstadt" give
        // "12345 Musterstadt".
        String place = jobOffer.getJSONObject("Einsatzort").getString("EinsatzortPLZ") + " ";
        place += jobOffer.getJSONObject("Einsatzort").getString("EinsatzortOrt");
        addTableRow("Einsatzort", place, false);

        // employment (Dienstverhältnis)
        String employment = "";
        JSONArray employmentArray = jobOffer.getJSONArray("Dienstverhaeltnisse");
        for (int i=0; i < employmentArray.length(); i++) {
            employment += employmentArray.getString(i);
            employment += ", ";
        }
        // Each entry is followed by ", ", so ["A","B"] builds "A, B, " and the trim gives "A, B".
        // An empty array leaves "", and the row is still added with an empty value.
        if (employment.length() > 2) {
            // delete last comma and space
            employment = employment.substring(0, employment.length()-2);
        }
        addTableRow("Dienstverhältnis", employment, false);

        if (jobOffer.getString("TarifEbeneVon").length() > 0) {
            String payment = jobOffer.getString("TarifEbeneVon");
            String paymentTo = jobOffer.getString("TarifEbeneBis");
            // A range is shown only when the upper bound is present and differs. "E9" and "E11"
            // give "von E9 bis E11", while "E9" and "E9" give just "E9".
            if ((paymentTo.length() > 0) && !payment.equals(paymentTo)) {
                payment = "von " + payment + " bis " + paymentTo;
            }
            addTableRow("Entgelt", payment, false);
        }

        // The same range rule as above, applied to the Besoldung fields.
        if (jobOffer.getString("BesoldungGruppeVon").length() > 0) {
            String payment = jobOffer.getString("BesoldungGruppeVon");
            String paymentTo = jobOffer.getString("BesoldungGruppeBis");
            if ((paymentTo.length() > 0) && !payment.equals(paymentTo)) {
                payment = "von " + payment + " bis " + paymentTo;
            }
            addTableRow("Besoldung", payment, false);
        }

        addTableRow("Befristung", jobOffer.getString("BeschaeftigungDauer"), false);
        addTableRow("Teilzeit/Vollzeit", jobOffer.getString("Teilzeit"), false);

        if (jobOffer.getString("WochenarbeitszeitArbeitnehmer").length() > 0) {
            addTableRow("Wochenarbeitszeit Arbeitnehmer (h)",
                    jobOffer.getString("WochenarbeitszeitArbeitnehmer"), false);
        }

        if (jobOffer.getString("WochenarbeitszeitBeamter").length() > 0) {
            addTableRow("Wochenarbeitszeit Beamter (h)",
                    jobOffer.getString("WochenarbeitszeitBeamter"), false);
        }

        // getInt also accepts a numeric string, but throws for anything that does not parse as a
        // number.
        addTableRow("Anzahl Stellen", String.valueOf(jobOffer.getInt("AnzahlStellen")), false);

        // The source pattern has to match the JSON value exactly, and the fixed locale keeps
        // digits and parsing independent of the device language.
        SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat targetFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
        String date = "";

        // An unparseable date leaves the value empty, but the deadline row is still added.
        try {
            date = targetFormat.format(sourceFormat.parse(jobOffer.getString("DatumBewerbungsfrist")));
        } catch (ParseException pe) {}

        addTableRow("Bewerbungsfrist", date, false);
        addTableRow("Interamt Angebots ID", String.valueOf(jobOffer.getInt("Id")), false);
        addTableRow("Kennung für Bewerbungen", jobOffer.getString("Kennung"), false);

        // contact
        addTableRow("Ansprechpartner");
        // The contact object must exist; without it the fill ends right after the heading row.
        JSONObject contact = jobOffer.getJSONObject("ExtAnsprechpartner");

        // Each contact field becomes a row only when its value is non-empty.
        String authority = contact.getString("ExtAnsprechpartnerBehoerde");
        if (authority.length() > 0) {
            addTableRow("Behörde", authority, false);
        }

        String salutation = contact.getString("ExtAnsprechpartnerAnrede");
        if (salutation.length() > 0) {
            addTableRow("Anrede", salutation, false);
        }

        String firstName = contact.getString("ExtAnsprechpartnerVorname");
        if (firstName.length() > 0) {
            addTableRow("Vorname", firstName, false);
        }

        String lastName = contact.getString("ExtAnsprechpartnerNachname");
        if (lastName.length() > 0) {
            addTableRow("Nachname", lastName, false);
        }

        String street = contact.getString("ExtAnsprechpartnerStrasse");
        if (street.length() > 0) {
            addTableRow("Straße", street, false);
        }

        String zipCode = contact.getString("ExtAnsprechpartnerPLZ");
        if (zipCode.length() > 0) {
            addTableRow("PLZ", zipCode, false);
        }

        String city = contact.getString("ExtAnsprechpartnerOrt");
        if (city.length() > 0) {
            addTableRow("Ort", city, false);
        }

        // Phone, mobile and e-mail rows are linkified; the fax row is plain text.
        String phone = contact.getString("ExtAnsprechpartnerTelefon");
        if (phone.length() > 0) {
            addTableRow("Telefon", phone, true);
        }

        String mobile = contact.getString("ExtAnsprechpartnerMobil");
        if (mobile.length() > 0) {
            addTableRow("Mobil", mobile, true);
        }

        String fax = contact.getString("ExtAnsprechpartnerTelefax");
        if (fax.length() > 0) {
            addTableRow("Telefax", fax, false);
        }

        String mail = contact.getString("ExtAnsprechpartnerEMail");
        if (mail.length() > 0) {
            addTableRow("E-Mail", mail, true);
        }
    }

    /**
     * Section heading row with a single larger text view and no value column.
     */
    private void addTableRow(String title) {
        if (getView() == null) {
            return;
        }

        TableLayout tableLayout = getView().findViewById(R.id.dataTable);

        TableRow tableRow = new TableRow(getActivity());
        TableRow.LayoutParams params =
                new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.MATCH_PARENT);
        // These margins sit on the text view inside the row, giving 25 dip above and 10 dip below
        // the heading, converted to pixels.
        params.setMargins(0, DimensionHelper.convertDipToPixels(getActivity(), 25), 0,
                DimensionHelper.convertDipToPixels(getActivity(), 10));

        TextView titleText = new TextView(getActivity());
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleText.setTypeface(customTypeFace);
        titleText.setText(title);
        titleText.setLayoutParams(params);

        tableRow.addView(titleText);
        tableLayout.addView(tableRow);
        // Tracked so importData can remove it on the next rebuild.
        rowList.add(tableRow);
    }

    /**
     * Label and value row. When isLinked is set, recognised patterns in the value become tappable
     * links.
     */
    private void addTableRow(String title, String value, boolean isLinked) {
        if (getView() == null) {
            return;
        }

        TableLayout tableLayout = getView().findViewById(R.id.dataTable);

        TableRow tableRow = new TableRow(getActivity());
        TableLayout.LayoutParams params = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT);
        // Only a 5 dip top margin separates consecutive rows.
        params.setMargins(0, DimensionHelper.convertDipToPixels(getActivity(), 5), 0, 0);
        tableRow.setLayoutParams(params);

        TextView titleText = new TextView(getActivity());
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        titleText.setTypeface(customTypeFace);
        titleText.setText(title);
        // Zero width with weight 2 and, below, weight 3 splits the row width 2:3. For example, 500
        // px gives 200 px for the label and 300 px for the value.
        titleText.setLayoutParams(
                new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 2));

        TextView valueText = new TextView(getActivity());
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        valueText.setTypeface(customTypeFace);
        valueText.setText(value);
        valueText.setLayoutParams(
                new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 3));
        if (isLinked) {
            valueText.setLinkTextColor(ContextCompat.getColor(getActivity(),
                    R.color.imprint_link_orange));
            // Linkify.ALL detects web addresses, e-mail addresses and phone numbers in the value
            // text and colours them with the link colour set above.
            Linkify.addLinks(valueText, Linkify.ALL);
        }

        tableRow.addView(titleText);
        tableRow.addView(valueText);
        tableLayout.addView(tableRow);
        // Every row added here must be recorded, or a later import would leave it behind as a
        // duplicate.
        rowList.add(tableRow);
    }
}
