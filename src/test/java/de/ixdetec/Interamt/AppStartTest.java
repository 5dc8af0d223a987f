/*
 * Checks the launcher entry and the navigation drawer. The package's launch intent must resolve to
 * SearchActivity, which shows the postcode input. Each of the four drawer rows must show its label
 * and start its screen, which is then built to check that it starts up.
 */
package de.ixdetec.Interamt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import de.ixdetec.Interamt.activity.AboutActivity;
import de.ixdetec.Interamt.activity.MemorizedActivity;
import de.ixdetec.Interamt.activity.QuizActivity;
import de.ixdetec.Interamt.activity.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsSearchFormAndDrawerOpensEachScreen() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // getLaunchIntentForPackage resolves the activity that the manifest marks as the launcher.
        Intent launch = pm.getLaunchIntentForPackage("de.ixdetec.Interamt");
        assertEquals(SearchActivity.class.getName(), launch.getComponent().getClassName());

        Activity search = Robolectric.buildActivity(SearchActivity.class, launch).setup().get();
        assertNotNull(search.findViewById(R.id.postcodeinput));

        ListView drawer = search.findViewById(R.id.left_drawer);
        // Runs the pending main-looper tasks before the drawer adapter is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, drawer.getAdapter().getCount());
        List<Class<? extends Activity>> targets =
                List.of(SearchActivity.class, MemorizedActivity.class, QuizActivity.class, AboutActivity.class);
        String[] labels = {"Stellensuche", "Gemerkte Stellen", "Quiz", "Über Interamt"};
        for (int i = 0; i < 4; i++) {
            TextView label = drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.navigation_item_text_view);
            assertEquals(labels[i], label.getText().toString());
            // A null view is passed because only the position matters to this test; the id is 0
            // for every row.
            drawer.performItemClick(null, i, 0);
            // Advances the main looper by 200 ms, so work posted with up to that delay has run
            // before the started intent is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Intent started = shadowOf(search).getNextStartedActivity();
            assertEquals(targets.get(i).getName(), started.getComponent().getClassName());
            // Building each target with the intent it received shows that it starts from the
            // drawer; nothing else about it is checked.
            Robolectric.buildActivity(targets.get(i), started).setup();
        }
    }
}
