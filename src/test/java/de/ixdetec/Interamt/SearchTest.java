/*
 * Drives SearchActivity's form with Robolectric and checks the query string it hands to
 * JobListActivity in the searchParameters extra, without any network service. Helpers build the
 * activity and idle the main looper, tick items in the multi-choice spinner dialogs, select plain
 * spinner positions and read the intent started by search(). The tests cover the first-start
 * drawer and notice, the simple and complex forms, and postal code validation. They also cover
 * restoring the form in a new activity instance and postal code detection, for which BonnGeocoder
 * replaces Geocoder.getFromLocation.
 */
package de.ixdetec.Interamt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import de.ixdetec.Interamt.activity.JobListActivity;
import de.ixdetec.Interamt.activity.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Runs queued main-looper work, such as the visibility updates triggered by spinner and
     * checkbox changes, before anything is asserted.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SearchActivity start() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Idles after setup so the work posted on start, such as opening the drawer and showing
        // the notice, has run.
        idle();
        return search;
    }

    /** Taps the multi-choice spinner, checks the given items and closes the dialog with OK. */
    private static void choose(SearchActivity search, int spinnerId, int... positions) {
        // These spinners open an AlertDialog with checkable items instead of a dropdown, and the
        // newest dialog is taken as the one just opened.
        search.findViewById(spinnerId).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int position : positions) {
            // Each click toggles the item at that position, so a position listed twice would end
            // unchecked.
            dialog.getListView().performItemClick(null, position, position);
        }
        // Confirming with OK applies the checked items to the spinner's shown text.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void select(SearchActivity search, int spinnerId, int position) {
        ((Spinner) search.findViewById(spinnerId)).setSelection(position);
        idle();
    }

    private static String query(SearchActivity search) {
        // Calls the search handler directly. The started intent must target JobListActivity and
        // carries the query.
        search.search(null);
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(JobListActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("searchParameters");
    }

    private static String latestAlert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void firstStartOpensTheDrawerOnceAndShowsTheEndOfLifeNotice() {
        // The first start opens the navigation drawer and shows a dialog fragment tagged "Dialog"
        // that OK dismisses.
        SearchActivity first = start();
        assertTrue(((DrawerLayout) first.findViewById(R.id.navigation_drawer_layout)).isDrawerOpen(GravityCompat.START));
        Dialog notice = ((DialogFragment) first.getSupportFragmentManager().findFragmentByTag("Dialog")).getDialog();
        assertTrue(notice.isShowing());
        ((android.support.v7.app.AlertDialog) notice).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(notice.isShowing());

        // A second start in the same test finds the drawer closed, so the app remembers that the
        // first start already happened.
        SearchActivity second = start();
        assertFalse(((DrawerLayout) second.findViewById(R.id.navigation_drawer_layout)).isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void simpleSearchSendsPostalCodeUnlimitedDistanceAndEmploymentTypes() {
        SearchActivity search = start();
        ((EditText) search.findViewById(R.id.postcodeinput)).setText("53113");
        ((SeekBar) search.findViewById(R.id.distanceBar)).setProgress(301);
        choose(search, R.id.employmentTypeSpinner, 0, 1);

        // The spinner shows the checked labels joined by a comma and a space.
        assertEquals("Beamte(r), Arbeitnehmer(in)",
                ((Spinner) search.findViewById(R.id.employmentTypeSpinner)).getSelectedItem());
        // Progress 301 is sent as maxentfernung=999. Items 0 and 1 are sent as 1,2, and the other
        // multi-choice lists here also send positions counted from one.
        assertEquals("plz=53113&maxentfernung=999&dienstverhaeltnisse=1,2", query(search));
    }

    @Test
    public void invalidOrEmptyPostalCodeShowsTheErrorDialog() {
        SearchActivity search = start();
        // Empty, too short and non-numeric codes must each block the search and show the same
        // error.
        for (String postalCode : new String[] {"", "1234", "5311a"}) {
            ((EditText) search.findViewById(R.id.postcodeinput)).setText(postalCode);
            search.search(null);
            // No activity may be started for an invalid code.
            assertNull(shadowOf(search).getNextStartedActivity());
            assertTrue(latestAlert().startsWith("Bitte geben Sie eine gültige PLZ an"));
        }
    }

    @Test
    public void complexModeShowsGroupsNarrowsListsAndSendsEveryFilter() {
        SearchActivity search = start();
        ((EditText) search.findViewById(R.id.postcodeinput)).setText("53113");
        ((CheckBox) search.findViewById(R.id.formStateCheckBox)).performClick();
        // Ticking the checkbox switches to the complex form and shows extra filters, but the
        // career path spinner stays hidden until employment types are chosen.
        idle();
        assertEquals(View.VISIBLE, search.findViewById(R.id.employmentDurationSpinner).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.careerPathSpinner).getVisibility());

        // Choosing all three employment types reveals the career path, payment and apprenticeship
        // spinners, so their visibility depends on the chosen types.
        choose(search, R.id.employmentTypeSpinner, 0, 1, 2);
        assertEquals(View.VISIBLE, search.findViewById(R.id.careerPathSpinner).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.paymentFromSpinner).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.apprenticeshipSpinner).getVisibility());

        select(search, R.id.employmentDurationSpinner, 1);
        choose(search, R.id.employmentSectorSpinner, 0, 3);
        select(search, R.id.partTimeFullTimeSpinner, 2);
        select(search, R.id.careerPathSpinner, 3);
        // Choosing a from-grade narrows the to-list so its first item is A10. From and to
        // positions 2 are sent as besoldungvon=9 and besoldungbis=11, not as the raw positions.
        Spinner salaryFrom = search.findViewById(R.id.salaryFromSpinner);
        assertEquals(6, salaryFrom.getCount());
        select(search, R.id.salaryFromSpinner, 2);
        Spinner salaryTo = search.findViewById(R.id.salaryToSpinner);
        assertEquals("A10", salaryTo.getItemAtPosition(0));
        select(search, R.id.salaryToSpinner, 2);
        // Payment works the same way: from position 9 makes the to-list start at E9, and the pair
        // is sent as entgeltvon=9 and entgeltbis=11.
        select(search, R.id.paymentFromSpinner, 9);
        assertEquals("E9", ((Spinner) search.findViewById(R.id.paymentToSpinner)).getItemAtPosition(0));
        select(search, R.id.paymentToSpinner, 2);
        choose(search, R.id.apprenticeshipSpinner, 0);
        // Qualification positions 2 and 1 are sent as qualifikationvon=2 and qualifikationbis=3.
        select(search, R.id.qualificationFromSpinner, 2);
        select(search, R.id.qualificationToSpinner, 1);
        ((EditText) search.findViewById(R.id.searchEditText)).setText("Digital");

        // The distance bar was not moved, so the default maxentfernung=20 is sent. Each complex
        // filter follows in a fixed order after postal code, distance and employment types.
        assertEquals("plz=53113&maxentfernung=20&dienstverhaeltnisse=1,2,3&beschaeftigungsdauer=1"
                + "&fachrichtungcluster=1,4&teilzeit=2&laufbahn=3&besoldungvon=9&besoldungbis=11"
                + "&entgeltvon=9&entgeltbis=11&ausbildungen=1&qualifikationvon=2&qualifikationbis=3&suchtext=Digital",
                query(search));
        ((EditText) search.findViewById(R.id.searchEditText)).setText("IT & Recht");
        // The free text is percent-encoded, with spaces as %20 and the ampersand as %26, so it
        // cannot split the query into extra parameters.
        assertTrue(query(search).endsWith("&suchtext=IT%20%26%20Recht"));

        ((CheckBox) search.findViewById(R.id.formStateCheckBox)).performClick();
        // Leaving complex mode hides the extra filters and drops them from the query, even though
        // their values are still set.
        assertEquals(View.GONE, search.findViewById(R.id.careerPathSpinner).getVisibility());
        assertEquals("plz=53113&maxentfernung=20&dienstverhaeltnisse=1,2,3", query(search));
    }

    @Test
    public void theFormComesBackWhenTheActivityIsCreatedAgain() {
        // The controller is kept so this instance can be destroyed before a fresh one is started.
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity search = controller.get();
        idle();
        ((EditText) search.findViewById(R.id.postcodeinput)).setText("50667");
        ((SeekBar) search.findViewById(R.id.distanceBar)).setProgress(301);
        // toggleSearchMode switches to the complex form just as ticking the checkbox does; the
        // checked box after restore confirms this.
        search.toggleSearchMode(null);
        choose(search, R.id.employmentTypeSpinner, 0);
        select(search, R.id.careerPathSpinner, 4);
        ((EditText) search.findViewById(R.id.searchEditText)).setText("Referent");
        // The activity is destroyed and a new one built, so every field checked below must be
        // restored from state saved outside the activity instance.
        controller.pause().stop().destroy();

        SearchActivity again = start();
        assertEquals("50667", ((TextView) again.findViewById(R.id.postcodeinput)).getText().toString());
        // Progress 301 is shown as the infinity sign.
        assertEquals("\u221E", ((TextView) again.findViewById(R.id.distanceText)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.formStateCheckBox)).isChecked());
        assertEquals(View.VISIBLE, again.findViewById(R.id.careerPathSpinner).getVisibility());
        assertEquals(4, ((Spinner) again.findViewById(R.id.careerPathSpinner)).getSelectedItemPosition());
        assertEquals("Referent", ((TextView) again.findViewById(R.id.searchEditText)).getText().toString());
        assertEquals("plz=50667&maxentfernung=999&dienstverhaeltnisse=1&laufbahn=4&suchtext=Referent", query(again));
    }

    /** The host's geocoder, answering every position with an address in 53113. */
    @Implements(Geocoder.class)
    public static class BonnGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.GERMANY);
            address.setPostalCode("53113");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = BonnGeocoder.class)
    public void detectPostalCodeAsksForTheProviderFillsTheFieldOrReportsNoFix() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        SearchActivity search = start();

        // With the network provider off, detection only asks the user to enable location.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        search.detectPostalCode(null);
        assertEquals(context.getString(R.string.please_activate_geolocation), latestAlert());

        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // With the provider on and coarse location granted, the fix passed to the location manager
        // is reverse-geocoded by BonnGeocoder and fills the field.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        search.detectPostalCode(null);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(50.7343);
        location.setLongitude(7.1022);
        shadowOf(locationManager).simulateLocation(location);
        idle();
        assertEquals("53113", ((TextView) search.findViewById(R.id.postcodeinput)).getText().toString());

        // With no fix given, the test waits in real time longer than the detection timeout and
        // then idles so the result reaches the main thread. The result is an alert saying the
        // location could not be found.
        search.detectPostalCode(null);
        Thread.sleep(6500);
        idle();
        assertEquals("Konnte Ihren Standort leider nicht ermitteln.", latestAlert());

        // An activity destroyed while detecting must unregister its location listener. After the
        // same wait it must show no new alert, so the latest dialog is still the previous one.
        ActivityController<SearchActivity> left = Robolectric.buildActivity(SearchActivity.class).setup();
        left.get().detectPostalCode(null);
        left.pause().stop().destroy();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        AlertDialog lastAlert = ShadowAlertDialog.getLatestAlertDialog();
        Thread.sleep(6500);
        idle();
        assertEquals(lastAlert, ShadowAlertDialog.getLatestAlertDialog());
    }
}
