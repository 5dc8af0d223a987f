/*
 * Schedules and cancels one broadcast alarm per notification id through AlarmManager, targeting
 * AlarmReceiver. Each alarm's pending intent is told apart only by its action, which is the
 * notification id, because every request code is 0. As a result, adding the same id again replaces
 * the earlier alarm. The cancel paths rebuild an intent with the same component and action, so
 * they match the intent built when the alarm was added.
 */
package de.ixdetec.Interamt.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Calendar;

public class AlarmHelper {

    private Context ctx;

    public AlarmHelper(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Copies the alarm's fields into intent extras so the receiver can build the notification
     * without the Alarm object, then schedules a wake-up at the calendar's absolute time.
     */
    public boolean addAlarm(Alarm alarm) {
        boolean repeatDaily = alarm.isRepeatDaily();
        String alarmTitle = alarm.getAlarmTitle();
        String alarmSubTitle = alarm.getAlarmSubTitle();
        String alarmTicker = alarm.getAlarmTicker();
        String notificationId = alarm.getNotificationId();
        Calendar cal = alarm.getCal();
        long totalMilliSeconds = cal.getTimeInMillis();

        Intent myIntent = new Intent(ctx, AlarmReceiver.class);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minutes = cal.get(Calendar.MINUTE);

        // Extras are ignored when pending intents are matched, so this action is what keeps alarms
        // with different ids separate.
        myIntent.setAction("" + notificationId);
        myIntent.putExtra("ALARM_TITLE", alarmTitle);
        myIntent.putExtra("ALARM_SUBTITLE", alarmSubTitle);
        myIntent.putExtra("ALARM_TICKER", alarmTicker);
        myIntent.putExtra("NOTIFICATION_ID", notificationId);
        myIntent.putExtra("HOUR_OF_DAY", hour);
        myIntent.putExtra("MINUTES", minutes);

        // FLAG_CANCEL_CURRENT cancels any existing pending intent for this action before creating
        // the new one, so updated extras always take effect.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
            if (repeatDaily) {
                // A repeating alarm fires first at the given time and then every 24 hours after
                // it.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, totalMilliSeconds, AlarmManager.INTERVAL_DAY, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, totalMilliSeconds, pendingIntent);
            }
        } else {
            Log.e(getClass().getSimpleName(), "Unable to get AlarmManager");
        }

        return true;
    }

    /**
     * Needs only the id, because the match uses just the component and the action.
     */
    public boolean cancelAlarm(String iNotificationId) {
        Intent myIntent = new Intent(ctx, AlarmReceiver.class);
        myIntent.setAction("" + iNotificationId);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
            try {
                alarmManager.cancel(pendingIntent);
                return true;
            } catch (Exception e) {
                return false;
            }
        } else {
            Log.e(getClass().getSimpleName(), "Unable to get AlarmManager");
        }
        return false;
    }

    /**
     * Treats every key in the given preferences as a notification id. Individual cancel failures
     * are ignored, and the method always returns true.
     */
    public boolean cancelAll(SharedPreferences mSharedPref) {
        for (String notificationId : mSharedPref.getAll().keySet()) {
            Log.d("NotificationScheduler", "Canceling notification with id: " + notificationId);
            cancelAlarm(notificationId);
        }
        return true;
    }
}
