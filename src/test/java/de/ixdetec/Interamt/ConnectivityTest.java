/*
 * Sends the search, job list and detail screens a connected and then a disconnected
 * CONNECTIVITY_ACTION broadcast. After each one it counts the TextViews under main_root_layout
 * that show the connection_lost text: none after the first broadcast and exactly one after the
 * second. broadcast builds the NetworkInfo with Robolectric's shadow and runs the main looper so
 * the receivers fire; shown walks the view tree.
 */
package de.ixdetec.Interamt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.ixdetec.Interamt.activity.DetailActivity;
import de.ixdetec.Interamt.activity.JobListActivity;
import de.ixdetec.Interamt.activity.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {

    private static void broadcast(Activity activity, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
        // Receivers run on the main looper, so it is idled before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int shown(View view, String text) {
        // Exact text match; every matching TextView in the subtree counts, so two notices would
        // give 2.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return 1;
        }
        int count = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += shown(((ViewGroup) view).getChildAt(i), text);
            }
        }
        return count;
    }

    @Test
    public void lostConnectionShowsTheSnackbarAndAConnectionShowsNothing() {
        for (Class<? extends Activity> screenClass : List.of(SearchActivity.class, JobListActivity.class, DetailActivity.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screenClass).setup();
            Activity screen = controller.get();
            View root = screen.findViewById(R.id.main_root_layout);
            String message = screen.getString(R.string.connection_lost);
            broadcast(screen, true);
            assertEquals(0, shown(root, message));
            broadcast(screen, false);
            // The notice has to sit inside main_root_layout; a message attached anywhere else
            // would not be counted.
            assertEquals(1, shown(root, message));

            // Tears the screen down before the next one sends its broadcasts; idling five seconds
            // lets tasks posted with a delay run out first.
            controller.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
    }
}
