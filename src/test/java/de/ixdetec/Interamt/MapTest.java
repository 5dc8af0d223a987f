/*
 * Checks, with Robolectric and the local web service that StandIn runs for this class, that the
 * job list's map view groups offers by location. A search is loaded through WebServiceTest.list,
 * the map menu item swaps in SummaryMapFragment, and its ListView entries are counted and clicked.
 * An entry for one offer starts DetailActivity with that offer's id, while an entry shared by
 * several offers starts a new job list limited to their ids. The list menu item then brings
 * SummaryListFragment back.
 */
package de.ixdetec.Interamt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import de.ixdetec.Interamt.activity.DetailActivity;
import de.ixdetec.Interamt.activity.JobListActivity;
import de.ixdetec.Interamt.fragment.SummaryListFragment;
import de.ixdetec.Interamt.fragment.SummaryMapFragment;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
    /**
     * Starts the service process once before this class's tests and destroys it after them; every
     * list load here depends on it.
     */
    @ClassRule
    public static final ExternalResource STAND_IN = StandIn.rule();

    /**
     * Returns the adapter position of the first entry whose text starts with the prefix, so clicks
     * do not depend on entry order, and fails the test when no entry matches.
     */
    private static int entry(ListView map, String text) {
        for (int i = 0; i < map.getAdapter().getCount(); i++) {
            if (map.getAdapter().getItem(i).toString().startsWith(text)) {
                return i;
            }
        }
        throw new AssertionError("no entry " + text);
    }

    @Test
    public void mapShowsOneEntryPerLocationAndOpensOffers() throws Exception {
        Intent search = new Intent().putExtra("map", false).putExtra("searchParameters", "plz=53113&maxentfernung=30")
                .putExtra("postalCode", "53113");
        JobListActivity list = WebServiceTest.list(search);

        shadowOf(list).clickMenuItem(R.id.action_job_map);
        // Drains the main looper so the fragment transaction begun by the menu click is committed
        // before the fragment is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        SummaryMapFragment mapFragment = (SummaryMapFragment) list.getSupportFragmentManager().findFragmentByTag("map");
        ListView map = (ListView) mapFragment.getView();
        assertEquals(3, map.getAdapter().getCount());
        // Notifying the fragment of new data again must not duplicate entries, so the count stays
        // at three.
        mapFragment.notifyForNewData();
        assertEquals(3, map.getAdapter().getCount());

        int single = entry(map, "Regierungsinspektoranwärter/in (m/w/d)\nBezirksregierung Köln");
        // The click passes no row view, only the position found by entry().
        map.performItemClick(null, single, 0);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1003", detail.getStringExtra("jobofferId"));

        // An entry covering several offers opens a new list whose search parameters name both ids,
        // instead of a detail screen.
        map.performItemClick(null, entry(map, "Mehrere Stellen"), 0);
        Intent shared = shadowOf(list).getNextStartedActivity();
        assertEquals("stellenangebotliste=1001,1002", shared.getStringExtra("searchParameters"));
        // Loads that limited list from the service to confirm it yields exactly the two shared
        // offers.
        JobListActivity sharedList = WebServiceTest.list(shared);
        assertEquals(2, ((ListView) sharedList.findViewById(android.R.id.list)).getAdapter().getCount());

        shadowOf(list).clickMenuItem(R.id.action_job_list);
        shadowOf(Looper.getMainLooper()).idle();
        SummaryListFragment listFragment = (SummaryListFragment) list.getSupportFragmentManager().findFragmentByTag("list");
        assertNotNull(listFragment);
        assertTrue(listFragment.isVisible());
    }
}
