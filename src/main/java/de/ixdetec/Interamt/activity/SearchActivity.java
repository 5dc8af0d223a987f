/*
 * Drives a job search form: it restores saved inputs into spinners, text fields and a distance
 * seek bar, shows or hides field groups by search mode and by the selected employment types, and
 * turns the inputs into a query string for JobListActivity, or opens DetailActivity directly for
 * an ID or designation. Form state is written to the "search_form" preferences on each pause and
 * read back in onCreate, where linked from/to spinners are rebuilt in a fixed order. A postcode
 * button checks the network provider and the coarse location permission, asks for one network
 * location and reverse-geocodes it to a postcode. A timer reports a failure if no valid postcode
 * has arrived within the timeout.
 */
package de.ixdetec.Interamt.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import de.ixdetec.Interamt.MultiSpinner;
import de.ixdetec.Interamt.PostalCodeValidator;
import de.ixdetec.Interamt.R;
import de.ixdetec.Interamt.fragment.EndOfLifeFragment;
import de.ixdetec.Interamt.helper.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own listener for the seek bar, location updates, the single-choice spinners
 * and the multi-select spinners, so all callbacks read and write the same fields below.
 */
public class SearchActivity extends DrawerBaseActivity
        implements SeekBar.OnSeekBarChangeListener, LocationListener, AdapterView.OnItemSelectedListener,
        MultiSpinner.MultiSpinnerListener {

    /**
     * Request code that onRequestPermissionsResult matches to know the result belongs to the
     * location request made in checkGeoLocationPermission.
     */
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_LOCATION = 12678;

    private LocationManager locationManager;
    /**
     * Reset to an empty string when a detection starts and set only once a postcode passes
     * validation, so the timeout task can tell success from failure by its length.
     */
    private String locatedPostalCode;
    private PostalCodeValidator postalCodeValidator;
    /**
     * Milliseconds the timer waits for a usable location before it gives up, so 6000 means six
     * seconds.
     */
    private static final int LOCATION_TIMEOUT = 6000;
    /**
     * Replaced on each detection; cancelled on success, on timeout and in onDestroy.
     */
    private Timer locationTimer;

    /**
     * When false, only postcode, distance and employment type are shown and sent; toggled by
     * toggleSearchMode and restored from the "formState" key.
     */
    private boolean isComplexSearchModeEnabled;
    /**
     * These three flags mirror the first, second and third entries of the employment type
     * multi-spinner, in the order they are added in setupSpinnersAndTextFields, and gate both
     * visibility and query parameters.
     */
    private boolean isCivilServantSelected;
    private boolean isEmployeeSelected;
    private boolean isTraineeSelected;
    private SharedPreferences sharedPreferences;
    /**
     * Each flag makes onItemSelected skip the first selection callback of its spinner, so the
     * restored "to" list and selection built in restoreFormState are not rebuilt and reset to
     * position 0.
     */
    private boolean initialCareerPathSelectionDone;
    private boolean initialSalarySelectionDone;
    private boolean initialPaymentSelectionDone;
    private boolean initialQualificationSelectionDone;

    /**
     * Static, so it is filled once per process from the array for career path index 0 and shared
     * by every instance; salary labels are looked up here to get their position in that full list.
     */
    private static ArrayList<String> salaryValuesList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The search layout is inflated into the drawer container supplied by DrawerBaseActivity,
        // so all findViewById calls below depend on it being attached first.
        layoutInflater.inflate(R.layout.search_layout, drawerContainerLayout);

        postalCodeValidator = new PostalCodeValidator(getApplicationContext());

        // Cleared on each creation so the first spinner callbacks after this layout pass are
        // ignored again.
        initialCareerPathSelectionDone = false;
        initialSalarySelectionDone = false;
        initialPaymentSelectionDone = false;
        initialQualificationSelectionDone = false;

        sharedPreferences = getSharedPreferences("search_form", MODE_PRIVATE);

        // Adapters must exist before restoreFormState, because setSelection and setSelectedIndices
        // act on the items the adapters hold.
        setupSpinnersAndTextFields();
        restoreFormState();

        SeekBar distanceBar = findViewById(R.id.distanceBar);
        distanceBar.setOnSeekBarChangeListener(this);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Only the first instance builds the list; later instances reuse it.
        if (salaryValuesList == null) {
            salaryValuesList = new ArrayList<>(Arrays.asList(getResources().getStringArray(getSalaryOptionsArrayId(0))));
        }

        // Shown as a dialog on every creation, including re-creation after a configuration change.
        EndOfLifeFragment endOfLifeFragment = new EndOfLifeFragment();
        endOfLifeFragment.show(getSupportFragmentManager() , "Dialog");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The key defaults to true, so a missing value counts as first start and the drawer opens
        // once.
        if (sharedPreferences.getBoolean(Constants.KEY_FIRST_START_DRAWER_SHOWN, true)) {
            // Returning here leaves the flag set, so the drawer is tried again on the next resume.
            if (drawerLayout == null) {
                return;
            }

            //open the drawer view on the first start
            if (!drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.openDrawer(Gravity.START);
            }

            // Stored in the same "search_form" preferences as the form, so it persists across
            // launches.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(Constants.KEY_FIRST_START_DRAWER_SHOWN, false);
            editor.apply();
        }
    }

    protected void onPause() {
        super.onPause();

        // Saving on every pause means the form survives leaving and re-creating the activity.
        saveFormState();
    }

    @Override
    protected void onDestroy() {
        // A detection still running stops with the activity, so no result or timeout reaches it.
        if (locationTimer != null) {
            locationTimer.cancel();
        }
        try {
            // Removing updates stops a pending single update from calling onLocationChanged on a
            // destroyed activity.
            locationManager.removeUpdates(this);
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Multi-spinner selections are stored with offset 0 as comma lists of raw indices, and single
     * spinners as their positions; restoreFormState reads the same keys back.
     */
    private void saveFormState() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("formState", isComplexSearchModeEnabled);
        String postcode = ((TextView) findViewById(R.id.postcodeinput)).getText().toString();
        String distance = ((TextView) findViewById(R.id.distanceText)).getText().toString();
        // The infinity sign shown for distances above 300 is stored as "999", which
        // restoreFormState maps back.
        if (distance.equals("\u221E")) {
            distance = "999";
        }
        editor.putString("postcode", postcode);
        editor.putString("distance", distance);

        String employmentType = getSelectedMultiSpinnerIndices(R.id.employmentTypeSpinner, 0);
        editor.putString("employmentType", employmentType);
        editor.putInt("employmentDuration",
                ((Spinner) findViewById(R.id.employmentDurationSpinner)).getSelectedItemPosition());
        String employmentSector = getSelectedMultiSpinnerIndices(R.id.employmentSectorSpinner, 0);
        editor.putString("employmentSector", employmentSector);
        editor.putInt("partTime", ((Spinner) findViewById(R.id.partTimeFullTimeSpinner)).getSelectedItemPosition());
        editor.putInt("careerPath", ((Spinner) findViewById(R.id.careerPathSpinner)).getSelectedItemPosition());
        editor.putInt("salaryFrom", ((Spinner) findViewById(R.id.salaryFromSpinner)).getSelectedItemPosition());
        editor.putInt("salaryTo", ((Spinner) findViewById(R.id.salaryToSpinner)).getSelectedItemPosition());
        editor.putInt("paymentFrom", ((Spinner) findViewById(R.id.paymentFromSpinner)).getSelectedItemPosition());
        editor.putInt("paymentTo", ((Spinner) findViewById(R.id.paymentToSpinner)).getSelectedItemPosition());
        editor.putString("traineeType", getSelectedMultiSpinnerIndices(R.id.apprenticeshipSpinner, 0));
        editor.putInt("qualificationFrom", ((Spinner) findViewById(R.id.qualificationFromSpinner)).getSelectedItemPosition());
        editor.putInt("qualificationTo", ((Spinner) findViewById(R.id.qualificationToSpinner)).getSelectedItemPosition());
        editor.putString("id", ((EditText) findViewById(R.id.idEditText)).getText().toString());
        editor.putString("label", ((EditText) findViewById(R.id.labelEditText)).getText().toString());
        editor.putString("searchText", ((EditText) findViewById(R.id.searchEditText)).getText().toString());

        editor.apply();
    }

    /**
     * Order matters here: each "from" spinner is set before its linked "to" list is rebuilt, and
     * each "to" selection is set only after the rebuild, because rebuilding replaces the adapter
     * and drops any earlier selection.
     */
    private void restoreFormState() {
        ((TextView) findViewById(R.id.postcodeinput)).setText(sharedPreferences.getString("postcode", ""));
        // With no saved value the distance defaults to 20, shown in the label and set on the seek
        // bar.
        String distance = sharedPreferences.getString("distance", "20");
        TextView distanceText = findViewById(R.id.distanceText);
        SeekBar distanceBar = findViewById(R.id.distanceBar);

        // Progress 301 is just above the 300 limit in onProgressChanged, so the bar shows the
        // infinity sign; for example a saved "45" sets progress 45 instead.
        if (distance.equals("999")) {
            distanceText.setText("\u221E");
            distanceBar.setProgress(301);
        } else {
            distanceText.setText(distance);
            // Integer.valueOf throws for a stored value that is not a number, which the save path
            // never writes.
            distanceBar.setProgress(Integer.valueOf(distance));
        }

        // The checkbox is set from the stored mode so it matches the visibility that
        // updateFormState applies at the end.
        isComplexSearchModeEnabled = sharedPreferences.getBoolean("formState", false);

        ((CheckBox) findViewById(R.id.formStateCheckBox)).setChecked(isComplexSearchModeEnabled);
        setSelectedMultiSpinnerIndices(R.id.employmentTypeSpinner, sharedPreferences.getString("employmentType", ""));
        ((Spinner) findViewById(R.id.employmentDurationSpinner)).setSelection(sharedPreferences.getInt("employmentDuration", 0));
        setSelectedMultiSpinnerIndices(R.id.employmentSectorSpinner, sharedPreferences.getString("employmentSector", ""));
        ((Spinner) findViewById(R.id.partTimeFullTimeSpinner)).setSelection(sharedPreferences.getInt("partTime", 0));
        ((Spinner) findViewById(R.id.careerPathSpinner)).setSelection(sharedPreferences.getInt("careerPath", 0));
        // Reads the career path position just restored and loads the matching salary array into
        // both salary spinners.
        updateSalaryOptions();
        ((Spinner) findViewById(R.id.salaryFromSpinner)).setSelection(sharedPreferences.getInt("salaryFrom", 0));
        // Slices the salary "to" list from the restored "from" position before the saved "to"
        // position is applied to it.
        updateSalarySelection();
        ((Spinner) findViewById(R.id.salaryToSpinner)).setSelection(sharedPreferences.getInt("salaryTo", 0));
        ((Spinner) findViewById(R.id.paymentFromSpinner)).setSelection(sharedPreferences.getInt("paymentFrom", 0));
        // Same pattern for payment: the "to" position saved earlier refers to the sliced list, so
        // it must be applied after this rebuild.
        updatePaymentSelection();
        ((Spinner) findViewById(R.id.paymentToSpinner)).setSelection(sharedPreferences.getInt("paymentTo", 0));
        setSelectedMultiSpinnerIndices(R.id.apprenticeshipSpinner, sharedPreferences.getString("traineeType", ""));
        ((Spinner) findViewById(R.id.qualificationFromSpinner)).setSelection(sharedPreferences.getInt("qualificationFrom", 0));
        // The qualification "to" list is sliced from qualifications_to by the restored "from"
        // position.
        updateQualificationSelection();
        ((Spinner) findViewById(R.id.qualificationToSpinner)).setSelection(sharedPreferences.getInt("qualificationTo", 0));
        ((TextView) findViewById(R.id.idEditText)).setText(sharedPreferences.getString("id", ""));
        ((TextView) findViewById(R.id.labelEditText)).setText(sharedPreferences.getString("label", ""));
        ((TextView) findViewById(R.id.searchEditText)).setText(sharedPreferences.getString("searchText", ""));

        // Runs last so visibility reflects the restored mode and the employment type flags as they
        // stand now.
        updateFormState();
    }

    /**
     * Fields fall into four groups: the base complex-mode fields, then salary, payment and trainee
     * fields, each needing complex mode plus its own employment type flag.
     */
    private void updateFormState() {
        int setVisible = isComplexSearchModeEnabled ? View.VISIBLE : View.GONE;
        (findViewById(R.id.employmentDurationText)).setVisibility(setVisible);
        (findViewById(R.id.employmentSectorText)).setVisibility(setVisible);
        (findViewById(R.id.employmentParttimeText)).setVisibility(setVisible);
        (findViewById(R.id.searchText)).setVisibility(setVisible);
        (findViewById(R.id.labelText)).setVisibility(setVisible);
        (findViewById(R.id.idText)).setVisibility(setVisible);

        (findViewById(R.id.employmentDurationSpinner)).setVisibility(setVisible);
        (findViewById(R.id.employmentSectorSpinner)).setVisibility(setVisible);
        (findViewById(R.id.partTimeFullTimeSpinner)).setVisibility(setVisible);

        (findViewById(R.id.searchEditText)).setVisibility(setVisible);
        (findViewById(R.id.labelEditText)).setVisibility(setVisible);
        (findViewById(R.id.idEditText)).setVisibility(setVisible);

        // Salary fields need complex mode and the first employment type entry; hiding uses GONE so
        // hidden rows take no space.
        setVisible = isComplexSearchModeEnabled && isCivilServantSelected ? View.VISIBLE : View.GONE;
        (findViewById(R.id.careerPathLabelText)).setVisibility(setVisible);
        (findViewById(R.id.careerPathSpinner)).setVisibility(setVisible);
        (findViewById(R.id.salaryText)).setVisibility(setVisible);
        (findViewById(R.id.salaryToLabelText)).setVisibility(setVisible);
        (findViewById(R.id.salaryFromSpinner)).setVisibility(setVisible);
        (findViewById(R.id.salaryToSpinner)).setVisibility(setVisible);

        // Payment fields need complex mode and the second employment type entry.
        setVisible = isComplexSearchModeEnabled && isEmployeeSelected ? View.VISIBLE : View.GONE;
        (findViewById(R.id.paymentLabelText)).setVisibility(setVisible);
        (findViewById(R.id.paymentToLabelText)).setVisibility(setVisible);
        (findViewById(R.id.paymentFromSpinner)).setVisibility(setVisible);
        (findViewById(R.id.paymentToSpinner)).setVisibility(setVisible);

        // Trainee and qualification fields need complex mode and the third employment type entry.
        setVisible = isComplexSearchModeEnabled && isTraineeSelected ? View.VISIBLE : View.GONE;
        (findViewById(R.id.apprenticeshipLabel)).setVisibility(setVisible);
        (findViewById(R.id.apprenticeshipSpinner)).setVisibility(setVisible);
        (findViewById(R.id.qualificationText)).setVisibility(setVisible);
        (findViewById(R.id.qualificationFromSpinner)).setVisibility(setVisible);
        (findViewById(R.id.qualificationToSpinner)).setVisibility(setVisible);
    }

    /**
     * Click handler; the located postcode is cleared first so a stale value from an earlier
     * detection cannot make the timeout look successful.
     */
    public void detectPostalCode(View view) {
        locatedPostalCode = "";

        // Only the network provider is used for detection, so only its state is checked here.
        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ) {
            showErrorDialog(getString(R.string.please_activate_geolocation));
        } else {
            checkGeoLocationPermission();
        }
    }

    /**
     * Package-private and reached only after the permission is known to be granted, from
     * checkGeoLocationPermission or onRequestPermissionsResult.
     */
    void startGeolocation() {
        try {
            // A null looper makes the single update arrive on the looper of the calling thread,
            // which here is the UI thread that handled the click or permission result.
            locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this, null);
            // A detection started again replaces the earlier one and its timer.
            if (locationTimer != null) {
                locationTimer.cancel();
            }
            locationTimer = new Timer();
            // The task runs once after the timeout on the timer's own thread.
            locationTimer.schedule(new LocationResultTimerTask(), LOCATION_TIMEOUT);
        } catch (SecurityException e) {
            // Without the permission no request is made and no timer starts, so the user sees no
            // error message.
            e.printStackTrace();
        }
    }

    /**
     * Click handler for the search button; in complex mode a filled ID, then a filled designation,
     * take precedence and skip postcode validation.
     */
    public void search(View view) {
        if (isComplexSearchModeEnabled) {
            String id = ((EditText) findViewById(R.id.idEditText)).getText().toString();
            // The literal "optional" is excluded as if the field were empty.
            if (id.length() > 0 && !id.equals("optional")) {
                Intent intent = new Intent(getApplicationContext(), DetailActivity.class);
                intent.putExtra("jobofferId", id);
                startActivity(intent);
                return;
            }

            String designation = ((EditText) findViewById(R.id.labelEditText)).getText().toString();
            if (designation.length() > 0 && !designation.equals("optional")) {
                Intent intent = new Intent(getApplicationContext(), DetailActivity.class);
                intent.putExtra("jobofferDesignation", designation);
                startActivity(intent);
                return;
            }
        }

        String postalCode = ((TextView) findViewById(R.id.postcodeinput)).getText().toString();
        // Only the postcode is validated; distance and the other fields are sent as they stand.
        if (!postalCodeValidator.validatePostcode(postalCode)) {
            showErrorDialog("Bitte geben Sie eine gültige PLZ an, " +
                    "oder suchen Sie direkt nach ID oder Kennung des Stellenangebots.");
            return;
        }
        Log.v(this.getClass().getSimpleName(), "search is executed");
        Intent intent = new Intent(getApplicationContext(), JobListActivity.class);

        // The list is opened with "map" set to false and gets both the full query string and the
        // postcode on its own.
        intent.putExtra("map", false);
        intent.putExtra("searchParameters", getSearchParams());
        intent.putExtra("postalCode", postalCode);

        startActivity(intent);
    }

    /**
     * Builds a query string starting with the postcode and distance, then appends a key only when
     * its field has a choice, where position 0 of a single spinner and an empty multi-selection
     * mean no choice.
     */
    private String getSearchParams() {
        String postalCode = ((TextView) findViewById(R.id.postcodeinput)).getText().toString();
        String distance = ((TextView) findViewById(R.id.distanceText)).getText().toString();
        if (distance.equals("\u221E")) {
            distance = "999";
        }

        // Postcode and distance are appended without encoding; for example postcode 10115 with
        // distance 20 gives "plz=10115&maxentfernung=20".
        String params = "plz="+ postalCode +"&maxentfernung=" + distance;
        Log.v("SearchParams", params);

        // Offset 1 sends 1-based indices, so selecting the first and third employment types adds
        // "&dienstverhaeltnisse=1,3"; this key is sent in both search modes.
        String employmentType = getSelectedMultiSpinnerIndices(R.id.employmentTypeSpinner, 1);
        if (employmentType.length() > 0) {
            params += "&dienstverhaeltnisse=" + employmentType;
        }

        if (isComplexSearchModeEnabled) {
            int employmentDuration = ((Spinner) findViewById(R.id.employmentDurationSpinner)).getSelectedItemPosition();
            if (employmentDuration > 0) {
                params += "&beschaeftigungsdauer=" + employmentDuration;
            }

            String employmentSector = getSelectedMultiSpinnerIndices(R.id.employmentSectorSpinner, 1);
            if (employmentSector.length() > 0) {
                params += "&fachrichtungcluster=" + employmentSector;
            }

            int partTime = ((Spinner) findViewById(R.id.partTimeFullTimeSpinner)).getSelectedItemPosition();
            if (partTime > 0) {
                params += "&teilzeit=" + partTime;
            }

            if (isCivilServantSelected) {
                int careerPath = ((Spinner) findViewById(R.id.careerPathSpinner)).getSelectedItemPosition();
                if (careerPath > 0) {
                    params += "&laufbahn=" + careerPath;
                }

                // Salary values are sent as the label's position in salaryValuesList, the full
                // list, not as the spinner position, so the career-path-specific and sliced lists
                // still map to full-list positions; a missing label gives -1 and the first label
                // gives 0, and neither is sent.
                String salaryCategoryFrom = (String) ((Spinner) findViewById(R.id.salaryFromSpinner)).getSelectedItem();
                int salaryValueIndex = getSalaryValueIndex(salaryCategoryFrom);
                if  (salaryValueIndex > 0) {
                    params += "&besoldungvon=" + salaryValueIndex;
                }

                String salaryCategoryTo = (String) ((Spinner) findViewById(R.id.salaryToSpinner)).getSelectedItem();
                salaryValueIndex = getSalaryValueIndex(salaryCategoryTo);
                if  (salaryValueIndex > 0) {
                    params += "&besoldungbis=" + salaryValueIndex;
                }
            }

            if (isEmployeeSelected) {
                // Payment uses spinner positions; the "from" spinner holds the unsliced full
                // payment array.
                int paymentCategory = ((Spinner) findViewById(R.id.paymentFromSpinner)).getSelectedItemPosition();
                if (paymentCategory > 0) {
                    params += "&entgeltvon=" + paymentCategory;
                }

                // The sliced "to" list from updateLinkedSpinnerSelection starts at the "from"
                // position, so adding it gives the index in the full payment array.
                paymentCategory += ((Spinner) findViewById(R.id.paymentToSpinner)).getSelectedItemPosition();
                // Worked example: "from" at position 3 and "to" at position 2 of the sliced list
                // give entgeltbis=5; with "from" at 0 the list is unsliced, so "to" at 2 gives 2.
                if  (paymentCategory > 0) {
                    params += "&entgeltbis=" + paymentCategory;
                }
            }

            if (isTraineeSelected) {
                // Trainee types are sent as 1-based comma lists like the employment types.
                String traineeType = getSelectedMultiSpinnerIndices(R.id.apprenticeshipSpinner, 1);
                if (traineeType.length() > 0) {
                    params += "&ausbildungen=" + traineeType;
                }

                int qualificationCategory = ((Spinner)findViewById(R.id.qualificationFromSpinner)).getSelectedItemPosition();
                if (qualificationCategory > 0) {
                    params += "&qualifikationvon=" + qualificationCategory;
                }
                // Same offset sum as payment: the qualification "to" list is sliced from
                // qualifications_to at the "from" position.
                qualificationCategory += ((Spinner)findViewById(R.id.qualificationToSpinner)).getSelectedItemPosition();
                if (qualificationCategory > 0) {
                    params += "&qualifikationbis=" + qualificationCategory;
                }
            }

            String searchString = ((TextView) findViewById(R.id.searchEditText)).getText().toString();
            if (searchString.length() > 0) {
                // The text is URL encoded, so spaces and '&' stay part of it.
                params += "&suchtext=" + Uri.encode(searchString);
            }
        }

        Log.v(this.getClass().getSimpleName(), "search params: " + params);

        return params;
    }

    //joins the selected indices, each shifted by offset, with commas
    private String getSelectedMultiSpinnerIndices(int resourceId, int offset) {
        // Example: selected indices [0, 2] with offset 1 give "1,3"; an empty selection gives an
        // empty string, which callers treat as no choice.
        StringBuilder paramString = new StringBuilder();
        ArrayList<Integer> selectedIndices = ((MultiSpinner) findViewById(resourceId)).getSelectedIndices();
        if (!selectedIndices.isEmpty()) {
            for (Integer i: selectedIndices) {
                paramString.append(i + offset).append(",");
            }
            // Drops the trailing comma left by the loop.
            paramString.deleteCharAt(paramString.length() - 1);
        }
        return paramString.toString();
    }

    /**
     * Parses a comma list written by getSelectedMultiSpinnerIndices with offset 0; an empty string
     * leaves the spinner as it is, and a non-numeric entry makes Integer.valueOf throw
     * NumberFormatException.
     */
    private void setSelectedMultiSpinnerIndices(int resourceId, String config) {
        if (config.length() == 0) {
            return;
        }

        ArrayList<Integer> indices = new ArrayList<>();
        String[] indexStrings = config.split(",");

        for (String indexString : indexStrings) {
            indices.add(Integer.valueOf(indexString));
        }

        ((MultiSpinner) findViewById(resourceId)).setSelectedIndices(indices);
    }

    /**
     * The dialog cannot be cancelled by back or an outside tap, so only the OK button closes it.
     */
    private void showErrorDialog(String text) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(false);
        alertDialog.setMessage(text);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int level, boolean b) {
        // Values 0 to 300 are shown as numbers and anything above as the infinity sign, which the
        // save and search paths turn into "999".
        if (level <= 300) {
            ((TextView) findViewById(R.id.distanceText)).setText(String.valueOf(level));
        } else {
            ((TextView) findViewById(R.id.distanceText)).setText("\u221E");
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}

    /**
     * Receives the single network location; Geocoder lookup blocks and can throw, and any
     * exception is caught below, leaving the timer to report failure.
     */
    public void onLocationChanged(Location location) {
        try {
            Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(
                    location.getLatitude(), location.getLongitude(), 1);

            // Only the first address is used, since at most one was requested.
            if (!addresses.isEmpty()) {
                String postalCode = addresses.get(0).getPostalCode();

                Log.v(this.getClass().getSimpleName(), "received postalCode: " + postalCode);

                // An invalid or missing postcode is ignored, so the timer keeps running and the
                // timeout reports failure.
                if (postalCodeValidator.validatePostcode(postalCode)) {
                    locatedPostalCode = postalCode;

                    // Cancelling here stops the timeout task from showing an error after a
                    // success.
                    locationTimer.cancel();

                    try {
                        locationManager.removeUpdates(this);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }

                    ((TextView) findViewById(R.id.postcodeinput)).setText(locatedPostalCode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {}

    @Override
    public void onProviderEnabled(String s) {}

    @Override
    public void onProviderDisabled(String s) {}

    /**
     * Flips the mode and re-applies visibility; the checkbox keeps its own checked state.
     */
    public void toggleSearchMode(View view) {
        isComplexSearchModeEnabled = !isComplexSearchModeEnabled;
        updateFormState();
    }

    /**
     * Fills every spinner once; the order of the three employment type entries fixes which flag
     * each selected index sets in onItemsSelected and which number getSearchParams sends.
     */
    private void setupSpinnersAndTextFields() {
        List<String> employmentTypeList = new ArrayList<String>();
        employmentTypeList.add("Beamte(r)");
        employmentTypeList.add("Arbeitnehmer(in)");
        employmentTypeList.add("Ausbildung/Praktikum");
        ((MultiSpinner) findViewById(R.id.employmentTypeSpinner)).setItems(employmentTypeList,
                "Keine Auswahl", this);

        Spinner employmentDurationSpinner = findViewById(R.id.employmentDurationSpinner);
        CharSequence choices[] = getResources().getTextArray(R.array.duration_choices);
        ArrayAdapter<CharSequence> stringArrayAdapter =
                new ArrayAdapter<CharSequence>(this, R.layout.spinner_item, choices);
        stringArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        employmentDurationSpinner.setAdapter(stringArrayAdapter);

        List<String> employmentSector = new ArrayList<String>();
        employmentSector.add("Allgemeine Verwaltung");
        employmentSector.add("Finanzverwaltung");
        employmentSector.add("Bildung und Wissenschaft");
        employmentSector.add("Justiz");
        employmentSector.add("Öffentliche Sicherheit");
        employmentSector.add("Gesundheit");
        employmentSector.add("Naturwissenschaften");
        employmentSector.add("Technischer Dienst");
        ((MultiSpinner) findViewById(R.id.employmentSectorSpinner)).setItems(employmentSector,
                "Keine Auswahl", this);

        List<String> partTimeList = new ArrayList<String>();
        partTimeList.add("Keine Auswahl");
        partTimeList.add("Teilzeit");
        partTimeList.add("Vollzeit");

        Spinner partTimeSpinner = findViewById(R.id.partTimeFullTimeSpinner);
        ArrayAdapter<String> partTimeAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, partTimeList);
        partTimeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        partTimeSpinner.setAdapter(partTimeAdapter);

        Spinner careerPathSpinner = findViewById(R.id.careerPathSpinner);
        choices = getResources().getTextArray(R.array.career_paths);
        stringArrayAdapter = new ArrayAdapter<CharSequence>(this, R.layout.spinner_item, choices);
        stringArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        careerPathSpinner.setAdapter(stringArrayAdapter);
        // Only career path and the three "from" spinners get this listener, because they drive the
        // rebuild of the linked lists.
        careerPathSpinner.setOnItemSelectedListener(this);

        Spinner salarySpinnerFrom = findViewById(R.id.salaryFromSpinner);
        choices = getResources().getTextArray(R.array.salary_categories_all);
        stringArrayAdapter = new ArrayAdapter<CharSequence>(this, R.layout.spinner_item, choices);
        // Salary "from" and "to" share one adapter at first; updateSalaryOptions later gives them
        // a new shared adapter.
        salarySpinnerFrom.setAdapter(stringArrayAdapter);
        salarySpinnerFrom.setOnItemSelectedListener(this);

        Spinner salarySpinnerTo = findViewById(R.id.salaryToSpinner);
        salarySpinnerTo.setAdapter(stringArrayAdapter);

        Spinner paymentSpinnerFrom = findViewById(R.id.paymentFromSpinner);
        choices = getResources().getTextArray(R.array.payment_categories_all);
        stringArrayAdapter = new ArrayAdapter<CharSequence>(this, R.layout.spinner_item, choices);
        paymentSpinnerFrom.setAdapter(stringArrayAdapter);
        paymentSpinnerFrom.setOnItemSelectedListener(this);

        Spinner paymentSpinnerTo = findViewById(R.id.paymentToSpinner);
        // Payment "to" starts with the same full array as "from", which matches the unsliced case
        // when "from" is at position 0.
        paymentSpinnerTo.setAdapter(stringArrayAdapter);

        List<String> traineeType = new ArrayList<String>();
        traineeType.add("Auszubildende(r)");
        traineeType.add("Beamtenanwärter(in)");
        traineeType.add("Praktikant(in)");
        ((MultiSpinner) findViewById(R.id.apprenticeshipSpinner)).setItems(traineeType, "Keine Auswahl", this);

        Spinner qualificationSpinner = findViewById(R.id.qualificationFromSpinner);
        choices = getResources().getTextArray(R.array.qualifications_from);
        stringArrayAdapter = new ArrayAdapter<CharSequence>(this, R.layout.spinner_item, choices);
        qualificationSpinner.setAdapter(stringArrayAdapter);
        qualificationSpinner.setOnItemSelectedListener(this);
        // The qualification "to" spinner uses its own array, qualifications_to, which
        // updateQualificationSelection slices by the "from" position.
        qualificationSpinner = findViewById(R.id.qualificationToSpinner);
        choices = getResources().getTextArray(R.array.qualifications_to);
        stringArrayAdapter = new ArrayAdapter<CharSequence>(this, R.layout.spinner_item, choices);
        qualificationSpinner.setAdapter(stringArrayAdapter);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        int id = adapterView.getId();

        if (id == R.id.careerPathSpinner) {
            if (!initialCareerPathSelectionDone) {
                initialCareerPathSelectionDone = true;
                return;
            }

            // A new career path swaps the salary arrays, and setting the new adapter on the "from"
            // spinner later fires its own selection callback, which rebuilds the "to" list.
            updateSalaryOptions();
        } else if (id == R.id.salaryFromSpinner) {
            if (!initialSalarySelectionDone) {
                initialSalarySelectionDone = true;
                return;
            }

            updateSalarySelection();
        } else if (id == R.id.paymentFromSpinner) {
            if (!initialPaymentSelectionDone) {
                initialPaymentSelectionDone = true;
                return;
            }

            updatePaymentSelection();
        } else if (id == R.id.qualificationFromSpinner) {
            if (!initialQualificationSelectionDone) {
                initialQualificationSelectionDone = true;
                return;
            }

            updateQualificationSelection();
        }
    }

    /**
     * Both salary spinners get the array chosen by the career path position, so their positions
     * reset to the start of the new list.
     */
    private void updateSalaryOptions() {
        int dropdownIndex = ((Spinner) findViewById(R.id.careerPathSpinner)).getSelectedItemPosition();
        String items[] = getResources().getStringArray(getSalaryOptionsArrayId(dropdownIndex));

        ArrayAdapter<String> stringArrayAdapter =
                new ArrayAdapter<>(this, R.layout.spinner_item, items);
        stringArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ((Spinner) findViewById(R.id.salaryFromSpinner)).setAdapter(stringArrayAdapter);
        ((Spinner) findViewById(R.id.salaryToSpinner)).setAdapter(stringArrayAdapter);
    }

    /**
     * Slices the same career-path array that updateSalaryOptions loaded, so "to" lists only labels
     * from the current "from" label onward.
     */
    private void updateSalarySelection() {
        int careerPathIndex = ((Spinner) findViewById(R.id.careerPathSpinner)).getSelectedItemPosition();
        updateLinkedSpinnerSelection(getSalaryOptionsArrayId(careerPathIndex), R.id.salaryFromSpinner, R.id.salaryToSpinner);
    }

    private void updatePaymentSelection() {
        updateLinkedSpinnerSelection(R.array.payment_categories_all, R.id.paymentFromSpinner, R.id.paymentToSpinner);
    }

    private void updateQualificationSelection() {
        updateLinkedSpinnerSelection(R.array.qualifications_to, R.id.qualificationFromSpinner, R.id.qualificationToSpinner);
    }

    /**
     * Rebuilds the "to" spinner from the given array, starting at the "from" position when it is
     * above 0; example: "from" at 2 over a five-item array leaves items 2 to 4 in "to".
     */
    private void updateLinkedSpinnerSelection(int arrayId, int fromId, int toId) {
        int selectedItemIndex = ((Spinner) findViewById(fromId)).getSelectedItemPosition();
        String[] items = getResources().getStringArray(arrayId);
        if (selectedItemIndex > 0) {
            // After slicing, position 0 of the "to" spinner matches array index selectedItemIndex,
            // not 0, so getSearchParams adds the "from" position to a "to" position.
            items = Arrays.copyOfRange(items, selectedItemIndex, items.length);
        }

        ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, items);
        stringArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ((Spinner) findViewById(toId)).setAdapter(stringArrayAdapter);
    }

    /**
     * Position in the full salary list, or -1 when the label is not in it.
     */
    private int getSalaryValueIndex(String category) {
        return salaryValuesList.indexOf(category);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {}

    @Override
    public void onItemsSelected(MultiSpinner multiSpinner, boolean[] booleans) {
        if (multiSpinner.getId() == R.id.employmentTypeSpinner) {
            isCivilServantSelected = booleans[0];
            isEmployeeSelected = booleans[1];
            isTraineeSelected = booleans[2];

            updateFormState();
        }
    }

    /**
     * Fires once after the timeout on the timer thread; it stops location updates and posts the
     * user message to the UI thread, where dialogs must be shown.
     */
    private class LocationResultTimerTask extends TimerTask {
        @Override
        public void run() {
            // Ends the timer's thread once the timeout has run.
            locationTimer.cancel();
            try {
                locationManager.removeUpdates(SearchActivity.this);
            } catch (SecurityException e) {
                e.printStackTrace();
            }

            SearchActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An empty postcode means onLocationChanged never accepted a valid one during
                    // the wait.
                    if (locatedPostalCode.length() == 0) {
                        showErrorDialog("Konnte Ihren Standort leider nicht ermitteln.");
                    }
                }
            });
        }
    }

    /**
     * Starts detection at once if coarse location is granted; otherwise it asks, and a grant
     * arrives in onRequestPermissionsResult.
     */
    private void checkGeoLocationPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            startGeolocation();
        } else {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // Show an explanation to the user asynchronously; if the user
                // agrees, request the permission again.

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                //Yes button clicked
                                ActivityCompat.requestPermissions(SearchActivity.this,
                                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                                        MY_PERMISSIONS_REQUEST_ACCESS_LOCATION);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };

                // The rationale dialog uses the support AlertDialog builder, while showErrorDialog
                // uses the platform one.
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder.setMessage("Interamt braucht Ihre Einwilligung, um mit Ihrem Standort die Postleitzahl bestimmen zu können")
                        .setPositiveButton("Ja", dialogClickListener)
                        .setNegativeButton("Nein", dialogClickListener)
                        .show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        MY_PERMISSIONS_REQUEST_ACCESS_LOCATION
                );

                // MY_PERMISSIONS_REQUEST_ACCESS_LOCATION is an
                // app-defined int constant. The callback method gets the
                // result of the request.
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == MY_PERMISSIONS_REQUEST_ACCESS_LOCATION) {
            // Only the first result is checked, matching the single permission requested; a denial
            // does nothing further.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startGeolocation();
            }
        }
    }

    /**
     * Maps the career path position 1 to 7 to its salary array; position 0 and any other value use
     * the full list, which is also what salaryValuesList is built from.
     */
    private int getSalaryOptionsArrayId(int dropdownIndex) {
        int arrayId = R.array.salary_categories_all;
        switch (dropdownIndex) {
            case 1:
                arrayId = R.array.salary_categories_simple;
                break;

            case 2:
                arrayId = R.array.salary_categories_medium;
                break;

            case 3:
                arrayId = R.array.salary_categories_advanced;
                break;

            case 4:
                arrayId = R.array.salary_categories_higher;
                break;

            case 5:
                arrayId = R.array.salary_categories_b;
                break;

            case 6:
                arrayId = R.array.salary_categories_r;
                break;

            case 7:
                arrayId = R.array.salary_categories_w;
                break;
        }

        return arrayId;
    }
}
