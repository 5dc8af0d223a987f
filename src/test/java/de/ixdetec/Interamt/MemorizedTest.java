/*
 * Exercises memorizing offers from the detail screen and the reminders built on them, using
 * Robolectric shadows for the toolbar menu, the alarm manager and notifications. Each test loads
 * detail screens through WebServiceTest.detail and taps the star. It then checks the memorized
 * database via MemorizedDataBaseConnection, the drawer's count badge, MemorizedActivity's list and
 * the scheduled alarms. setReminders drives NotificationSettingsActivity as a user would. Alarms
 * are compared with noonOf values, so the expected trigger times follow from the application
 * deadlines the service returns for the offers used.
 */
package de.ixdetec.Interamt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import de.ixdetec.Interamt.activity.DetailActivity;
import de.ixdetec.Interamt.activity.MemorizedActivity;
import de.ixdetec.Interamt.activity.NotificationSettingsActivity;
import de.ixdetec.Interamt.database.MemorizedDataBaseConnection;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MemorizedTest {
    @ClassRule
    public static final ExternalResource STAND_IN = StandIn.rule();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Its shadow records each alarm the app schedules or cancels, and alarms() reads that record
     * back.
     */
    private final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

    private static DetailActivity detail(String id) throws InterruptedException {
        return WebServiceTest.detail(new Intent().putExtra("jobofferId", id));
    }

    /** Taps the star of the detail's toolbar and returns it. */
    private static MenuItem tapStar(DetailActivity detail) {
        Toolbar toolbar = detail.findViewById(R.id.toolbar);
        // Triggers the star's action by its identifier. Each call toggles memorizing, so an even
        // number of taps leaves the offer forgotten.
        toolbar.getMenu().performIdentifierAction(R.id.menu_item_memorize, 0);
        // Looked up after the action so the returned item shows the icon the action set.
        return toolbar.getMenu().findItem(R.id.menu_item_memorize);
    }

    private static int iconOf(MenuItem item) {
        // Identifies the icon by the drawable resource it was created from, which the tests
        // compare with the star and outline resources.
        return shadowOf(item.getIcon()).getCreatedFromResId();
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf(alarmManager).getScheduledAlarms();
    }

    /** Opens the reminder settings and sets them as a user would. */
    private void setReminders(boolean on, int prerunPosition) {
        NotificationSettingsActivity settings =
                Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        RadioGroup prerun = settings.findViewById(R.id.prerunRadioGroup);
        // Picks a radio button by child position. The tests show that position 0 puts reminders
        // one day before the deadline, 1 seven days before, and 2 one calendar month before.
        prerun.check(prerun.getChildAt(prerunPosition).getId());
        ((Switch) settings.findViewById(R.id.notificationSwitch)).setChecked(on);
    }

    private static long noonOf(int year, int month, int day) {
        // GregorianCalendar months start at zero, so month 2 is the third month. The time is fixed
        // at noon local time because the reminder alarms are expected at that hour.
        return new GregorianCalendar(year, month, day, 12, 0).getTimeInMillis();
    }

    @Test
    public void starMemorizesAndForgetsTheOfferAndTheDrawerCountsIt() throws Exception {
        DetailActivity detail = detail("1001");
        MenuItem star = tapStar(detail);
        // The filled star shows the offer is now memorized, and the stored row carries the title
        // the service returned.
        assertEquals(R.drawable.star_icon, iconOf(star));
        assertEquals("Sachbearbeiter/in Haushalt und Förderung (m/w/d)",
                new MemorizedDataBaseConnection(context).getMemorizedJobOpening(1001).getTitle());
        // Both the single lookup and the full list must report the fresh entry as not yet viewed.
        assertFalse(new MemorizedDataBaseConnection(context).getMemorizedJobOpening(1001).isViewedOnce());
        assertFalse(new MemorizedDataBaseConnection(context).getAllMemorizedJobOpenings().get(0).isViewedOnce());

        ListView drawer = detail.findViewById(R.id.left_drawer);
        // Row 1 of the drawer adapter holds the badge that counts memorized offers; building the
        // view anew picks up the current count.
        View row = drawer.getAdapter().getView(1, null, drawer);
        assertEquals(View.VISIBLE, row.findViewById(R.id.navigation_item_count_badge).getVisibility());
        assertEquals("1", ((TextView) row.findViewById(R.id.navigation_item_count_badge_text)).getText().toString());

        // A second tap forgets the offer, which gives the outline icon, an empty table and a
        // hidden badge.
        star = tapStar(detail);
        assertEquals(R.drawable.star_outline_icon, iconOf(star));
        assertTrue(new MemorizedDataBaseConnection(context).getAllMemorizedJobOpenings().isEmpty());
        row = drawer.getAdapter().getView(1, null, drawer);
        assertEquals(View.GONE, row.findViewById(R.id.navigation_item_count_badge).getVisibility());
    }

    @Test
    public void memorizedOffersAreListedAndOpenTheirDetail() throws Exception {
        // Memorizes two offers, each through its own detail screen.
        tapStar(detail("1001"));
        tapStar(detail("1005"));

        MemorizedActivity memorized = Robolectric.buildActivity(MemorizedActivity.class).setup().get();
        ListView list = memorized.findViewById(R.id.memorizedListView);
        assertEquals(2, list.getAdapter().getCount());
        // Row order is not asserted, so each row's deadline may be either offer's.
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            String deadline = ((TextView) row.findViewById(R.id.distanceText)).getText().toString();
            assertTrue(deadline, deadline.equals("Bewerbungsfrist: 31.03.2027") || deadline.equals("Bewerbungsfrist: 30.06.2027"));
            // Clicking a row must start DetailActivity, and the detail loaded from that intent
            // must show the same title as the row's summary text.
            list.performItemClick(row, i, i);
            Intent opened = shadowOf(memorized).getNextStartedActivity();
            assertEquals(DetailActivity.class.getName(), opened.getComponent().getClassName());
            String title = ((TextView) row.findViewById(R.id.summaryText)).getText().toString();
            assertEquals(title, ((TextView) WebServiceTest.detail(opened).findViewById(R.id.titleText)).getText().toString());
        }

        // The settings menu item must lead to NotificationSettingsActivity.
        shadowOf(memorized).clickMenuItem(R.id.action_notification_settings);
        assertEquals(NotificationSettingsActivity.class.getName(),
                shadowOf(memorized).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void remindersFollowMemorizingAndTheSettings() throws Exception {
        // Reminders are switched on before memorizing, so the first tap alone must schedule one
        // alarm, at noon seven days before the offer's deadline.
        setReminders(true, 1);
        DetailActivity detail = detail("1001");
        tapStar(detail);
        assertEquals(1, alarms().size());
        assertEquals(noonOf(2027, 2, 24), alarms().get(0).triggerAtTime);

        // Forgetting the offer cancels its alarm.
        tapStar(detail);
        assertTrue(alarms().isEmpty());

        tapStar(detail);
        tapStar(detail("1005"));
        assertEquals(2, alarms().size());
        // Turning reminders off cancels every alarm while the offers stay memorized. Turning them
        // on again reschedules one alarm per offer with the new lead time.
        setReminders(false, 1);
        assertTrue(alarms().isEmpty());

        // Position 2 moves each alarm back one calendar month. For a deadline on a month's last
        // day, this lands on the last day of a shorter previous month, as one expected value
        // shows.
        setReminders(true, 2);
        assertEquals(2, alarms().size());
        for (ScheduledAlarm alarm : alarms()) {
            assertTrue(alarm.triggerAtTime == noonOf(2027, 1, 28) || alarm.triggerAtTime == noonOf(2027, 4, 30));
        }

        // Position 0 puts each alarm at noon one day before its deadline.
        setReminders(true, 0);
        assertEquals(2, alarms().size());
        for (ScheduledAlarm alarm : alarms()) {
            assertTrue(alarm.triggerAtTime == noonOf(2027, 2, 30) || alarm.triggerAtTime == noonOf(2027, 5, 29));
        }
    }

    @Test
    public void theAlarmPostsItsNotificationAndBootSetsTheAlarmsAgain() throws Exception {
        setReminders(true, 0);
        tapStar(detail("1001"));
        ScheduledAlarm alarm = alarms().get(0);

        // Delivers the broadcast saved in the alarm's pending intent, then idles the looper so the
        // receiver posts its notification.
        context.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the offer's id, so each memorized offer gets its own
        // notification.
        Notification notification = shadowOf(notificationManager).getNotification(1001);
        assertEquals("Bewerbungsfrist: 31.03.2027", shadowOf(notification).getContentTitle().toString());
        assertEquals("Sachbearbeiter/in Haushalt und Förderung (m/w/d)", shadowOf(notification).getContentText().toString());
        // Tapping the notification must open DetailActivity for the same offer.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DetailActivity.class.getName(), tapped.getComponent().getClassName());
        assertEquals("1001", tapped.getStringExtra("jobofferId"));

        // With the alarm removed, the boot-completed broadcast alone must schedule it again from
        // the stored offer and the stored lead time.
        alarmManager.cancel(alarm.operation);
        assertTrue(alarms().isEmpty());
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, alarms().size());
        assertEquals(noonOf(2027, 2, 30), alarms().get(0).triggerAtTime);
    }
}
