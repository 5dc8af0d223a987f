/*
 * Runs the app's network paths against the local web service started by StandIn and against small
 * HTTPS servers built in answering(). list() and detail() build JobListActivity and DetailActivity
 * from an intent and poll with StandIn.waitFor until data has arrived; MapTest and MemorizedTest
 * reuse them. The tests follow a search through the result list into the detail and its data
 * table, lookup by id or Kennung, a held-back response while the list is paused, and the error
 * toast for a closed port or a non-JSON page. Each test that redirects the app with
 * StandIn.pointAt saves the API URL property first and restores it in finally.
 */
package de.ixdetec.Interamt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.ShareIntents;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import de.ixdetec.Interamt.activity.DetailActivity;
import de.ixdetec.Interamt.activity.JobListActivity;
import de.ixdetec.Interamt.activity.SearchActivity;
import de.ixdetec.Interamt.database.VisitedDataBaseConnection;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {
    @ClassRule
    public static final ExternalResource STAND_IN = StandIn.rule();

    private static Intent searchFor(SearchActivity search) {
        // Calls the search handler directly and returns the intent it started, which targets the
        // list or the detail screen depending on the form.
        search.search(null);
        return shadowOf(search).getNextStartedActivity();
    }

    static JobListActivity list(Intent intent) throws InterruptedException {
        JobListActivity list = Robolectric.buildActivity(JobListActivity.class, intent).setup().get();
        ListView listView = list.findViewById(android.R.id.list);
        // The adapter may still be null while the request runs, so waiting for at least one row
        // means the answer has been processed.
        StandIn.waitFor(() -> listView.getAdapter() != null && listView.getAdapter().getCount() > 0);
        return list;
    }

    static DetailActivity detail(Intent intent) throws InterruptedException {
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // getJsonData stays null until the detail's answer has arrived; the extra idle then runs
        // any UI work posted after it.
        StandIn.waitFor(() -> detail.getJsonData() != null);
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Every text of the table, each followed by "|". */
    private static String tableText(ViewGroup group) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                text.append(tableText((ViewGroup) child));
            } else if (child instanceof TextView) {
                text.append(((TextView) child).getText()).append('|');
            }
        }
        return text.toString();
    }

    @Test
    public void searchByPostalCodeListsOffersByDistanceAndOpensTheTappedOne() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.postcodeinput)).setText("53113");
        ((SeekBar) search.findViewById(R.id.distanceBar)).setProgress(30);

        // With distance 30 the service returns four offers for this postal code, sorted by
        // distance: two at 0 km and the last between 20 and 29 km.
        JobListActivity list = list(searchFor(search));
        assertEquals("Suchergebnisse: 4", text(list, R.id.numJobOpeningsTextView));
        ListView listView = list.findViewById(android.R.id.list);
        String[] distances = new String[4];
        for (int i = 0; i < 4; i++) {
            View row = listView.getAdapter().getView(i, null, listView);
            distances[i] = ((TextView) row.findViewById(R.id.distanceText)).getText().toString();
            // Each offer not yet visited shows a dot.
            assertEquals(View.VISIBLE, row.findViewById(R.id.dotImageView).getVisibility());
        }
        assertEquals("0 km", distances[0]);
        assertEquals("0 km", distances[1]);
        assertTrue(distances[3].matches("2\\d km"));

        View first = listView.getAdapter().getView(0, null, listView);
        String title = ((TextView) first.findViewById(R.id.summaryText)).getText().toString();
        // Opening an offer must record its id as visited. Calling the list fragment's onResume
        // then must hide the first row's dot.
        listView.performItemClick(first, 0, 0);
        Intent opened = shadowOf(list).getNextStartedActivity();
        String id = opened.getStringExtra("jobofferId");
        assertTrue(new VisitedDataBaseConnection(list).getAllVisitedJobOpenings().contains(Integer.valueOf(id)));
        list.getSupportFragmentManager().findFragmentByTag("list").onResume();
        assertEquals(View.INVISIBLE,
                listView.getAdapter().getView(0, null, listView).findViewById(R.id.dotImageView).getVisibility());

        DetailActivity detail = detail(opened);
        assertEquals(title, text(detail, R.id.titleText));
        // The share text is the title followed by the offer's public link, which carries the same
        // id.
        Intent shared = ShareIntents.shared(detail);
        assertEquals(title + " https://www.interamt.de/koop/app/stelle?id=" + id,
                shared.getStringExtra(Intent.EXTRA_TEXT));

        // The details menu item switches to a table view whose cells are read as label|value|
        // pairs.
        shadowOf(detail).clickMenuItem(R.id.menu_item_job_details);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(title, text(detail, R.id.detailsTitleText));
        String table = tableText(detail.findViewById(R.id.dataTable));
        assertTrue(table, table.contains("Interamt Angebots ID|" + id + "|"));
        assertTrue(table, table.contains("Bewerbungsfrist|31.03.2027|"));

        // processAnswer replaces the list with this answer. The offer without an Ort object is not
        // counted, which leaves one result.
        list.processAnswer(new JSONObject("{\"Stellenangebote\":[{\"Id\":1,\"Behoerde\":\"Stadt Bonn\",\"StellenBezeichnung\":\"Ohne Ort\"},"
                + "{\"Id\":2,\"Behoerde\":\"Stadt Bonn\",\"StellenBezeichnung\":\"Mit Ort\",\"Ort\":{\"Entfernung\":\"1 km\"}}]}"));
        assertEquals("Suchergebnisse: 1", text(list, R.id.numJobOpeningsTextView));
    }

    @Test
    public void complexModeOpensTheDetailByIdOrKennungAndTellsOfAnUnknownId() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Complex mode shows the id and Kennung fields, and a filled one makes search open the
        // detail directly.
        search.toggleSearchMode(null);

        ((EditText) search.findViewById(R.id.labelEditText)).setText("K-2027-117");
        // Searching by Kennung loads the offer whose share text ends with id 1003.
        DetailActivity byKennung = detail(searchFor(search));
        assertEquals("Regierungsinspektoranwärter/in (m/w/d)", text(byKennung, R.id.titleText));
        assertTrue(text(byKennung, R.id.descriptionText).startsWith("Duales Studium"));
        assertTrue(ShareIntents.shared(byKennung).getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=1003"));

        ((EditText) search.findViewById(R.id.idEditText)).setText("1005");
        // The id wins over the Kennung: the detail for 1005 opens even though the Kennung field
        // still holds its earlier value.
        assertEquals("IT-Systemadministrator/in (m/w/d)", text(detail(searchFor(search)), R.id.titleText));

        ((EditText) search.findViewById(R.id.idEditText)).setText("999999");
        // An id the service does not know still opens the detail, which then shows its no-offer
        // text.
        DetailActivity unknown = detail(searchFor(search));
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.noOfferFoundTextView).getVisibility());
    }

    /**
     * A server on this machine with the stand-in's key, answering every request with the body once
     * the latch is released.
     */
    private static HttpsServer answering(String body, CountDownLatch release) throws Exception {
        // Uses the same PKCS12 key store as the service StandIn runs, so the app's TLS connection
        // to this server succeeds in the same way.
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("target/stub-keystore.p12")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        // Binds the loopback address on a free port. The caller reads the port from getAddress and
        // must stop the server.
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            try {
                // Each request blocks here until the latch is released, so a latch of zero answers
                // at once.
                release.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] bytes = body.getBytes(StandardCharsets.ISO_8859_1);
            // The length header is the encoded byte count, so it matches what is written.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    public void theListLoadsAfterAPauseAndKeepsOneFragmentWhenRecreated() throws Exception {
        // Saved so the finally block can point the app back at the regular service for the class's
        // later tests.
        String address = System.getProperty("interamt.api.url");
        CountDownLatch release = new CountDownLatch(1);
        HttpsServer slowService = answering("{\"Stellenangebote\":[{\"Id\":1001,\"Behoerde\":\"Stadt Bonn\","
                + "\"StellenBezeichnung\":\"Sachbearbeiter/in\",\"Ort\":{\"Entfernung\":\"0 km\"}}]}", release);
        StandIn.pointAt(slowService.getAddress().getPort());
        try {
            Intent intent = new Intent().putExtra("searchParameters", "plz=53113&maxentfernung=30");
            ActivityController<JobListActivity> controller = Robolectric.buildActivity(JobListActivity.class, intent).setup();
            // The list is paused before the held response is released and resumed afterwards, so
            // the answer cannot be sent before the pause. It must still be shown once the list is
            // resumed.
            controller.pause();
            release.countDown();
            controller.resume();
            ListView listView = controller.get().findViewById(android.R.id.list);
            StandIn.waitFor(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 1);

            // Recreating must not add a second fragment next to the one the list restores.
            controller.recreate();
            assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
        } finally {
            slowService.stop(0);
            System.setProperty("interamt.api.url", address);
        }
    }

    @Test
    public void withTheServiceStoppedListAndDetailShowTheErrorToast() throws Exception {
        String address = System.getProperty("interamt.api.url");
        int closedPort;
        // Binding and closing a socket yields a port with nothing listening, so the app's
        // connection fails.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        StandIn.pointAt(closedPort);
        try {
            Intent intent = new Intent().putExtra("searchParameters", "plz=53113&maxentfernung=20");
            Robolectric.buildActivity(JobListActivity.class, intent).setup();
            // Each failure shows the same toast. reset clears the latest toast so the next wait
            // sees a new one.
            StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals("Konnte leider keine Daten laden.", ShadowToast.getTextOfLatestToast());

            ShadowToast.reset();
            Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("jobofferId", "1001")).setup();
            StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals("Konnte leider keine Daten laden.", ShadowToast.getTextOfLatestToast());

            ShadowToast.reset();
            // A server answering with HTML instead of JSON must also produce the error toast.
            HttpsServer maintenancePage = answering("<html><body>Wartungsarbeiten</body></html>", new CountDownLatch(0));
            StandIn.pointAt(maintenancePage.getAddress().getPort());
            Robolectric.buildActivity(JobListActivity.class, intent).setup();
            StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals("Konnte leider keine Daten laden.", ShadowToast.getTextOfLatestToast());
            maintenancePage.stop(0);
        } finally {
            System.setProperty("interamt.api.url", address);
        }
    }
}
