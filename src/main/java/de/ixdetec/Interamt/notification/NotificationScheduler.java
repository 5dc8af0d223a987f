/*
 * Schedules deadline reminders for memorized job offers and keeps each one in private
 * SharedPreferences, keyed by notification id. The offer-based add picks a reminder time before
 * the deadline and passes it to the general add. The general add persists the alarm first and then
 * schedules it through AlarmHelper. Cancelling removes the stored entry and the scheduled alarm.
 * The same preferences file lets AlarmRestoreOnBoot rebuild alarms after a reboot.
 */
package de.ixdetec.Interamt.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import de.ixdetec.Interamt.model.MemorizedJobOffer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class NotificationScheduler {
    public static final String CLASS_NAME = "NotificationScheduler";

    private Context context;
    private AlarmHelper alarmHelper = null;

    public NotificationScheduler(Context ctx) {
        this.context = ctx;
        this.alarmHelper = new AlarmHelper(context);
    }

    /**
     * reminderType 0 means one day before the deadline, 1 means seven days before, and any other
     * value means one month before. The offer id becomes the notification id, so adding again for
     * the same offer replaces its reminder.
     */
    public boolean add(MemorizedJobOffer memorizedJobOffer, int reminderType) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(memorizedJobOffer.getDeadlineDate());
        // Only the hour is set to noon; the minutes and seconds of the deadline date stay as they
        // were.
        cal.set(Calendar.HOUR_OF_DAY, 12);

        // The title is formatted before the calendar is shifted, so it shows the deadline itself
        // rather than the reminder date.
        String alarmTitle = "Bewerbungsfrist: " + new SimpleDateFormat("dd.MM.yyyy").format(cal.getTime());
        String alarmSubTitle = memorizedJobOffer.getTitle();

        Calendar alarmCal = new GregorianCalendar(TimeZone.getTimeZone("CET"));
        alarmCal.setTime(new Date());
        if (reminderType == 0) {
            cal.add(Calendar.DAY_OF_MONTH, -1);
            alarmCal.add(Calendar.SECOND, 10);
        } else if (reminderType == 1) {
            // For example, a deadline on the 15th at 12:00 with type 1 gives a reminder on the 8th
            // at 12:00.
            cal.add(Calendar.DAY_OF_MONTH, -7);
            alarmCal.add(Calendar.SECOND, 20);
        } else {
            cal.add(Calendar.MONTH, -1);
            alarmCal.add(Calendar.SECOND, 30);
        }

        // A reminder time that has already passed is neither persisted nor scheduled, and the
        // method returns false.
        if (new GregorianCalendar().before(cal)) {
            return add(false, alarmTitle, alarmSubTitle, "Interamt: Bewerbungsfrist endet", String.valueOf(memorizedJobOffer.getId()), cal);
        }
        return false;
    }

    /**
     * @param iRepeatDaily              Whether alarm will be every days at the time or only once
     * @param iAlarmTitle               The title of the alarm notification
     * @param iAlarmSubTitle            Subtitle of the alarm notification
     * @param iAlarmTicker              Written on status bar when alarm is set off
     * @param iAlarmNotificationId      The notification id of the alarm notification
     * @param iAlarmDate                Date of alarm
     * @return whether the alarm was added
     */
    public boolean add(boolean iRepeatDaily, String iAlarmTitle, String iAlarmSubTitle,
                       String iAlarmTicker, String iAlarmNotificationId, Calendar iAlarmDate) {
        Log.d(CLASS_NAME, "Adding " + ((iRepeatDaily) ? "daily" : "onetime") + " notification: '" + iAlarmTitle + " "
                + iAlarmSubTitle + "' with id: " + iAlarmNotificationId + " at date: " + new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(iAlarmDate.getTime()));

        Alarm iAlarm = new Alarm();
        iAlarm.setRepeatDaily(iRepeatDaily);
        iAlarm.setAlarmTitle(iAlarmTitle);
        iAlarm.setAlarmSubTitle(iAlarmSubTitle);
        iAlarm.setAlarmTicker(iAlarmTicker);
        iAlarm.setNotificationId(iAlarmNotificationId);
        iAlarm.setCal(iAlarmDate);

        // Persisting first means the boot receiver can recreate the alarm. The returned value
        // reflects only the scheduling step, not whether the write succeeded.
        persistAlarm(iAlarmNotificationId, iAlarm);
        return alarmHelper.addAlarm(iAlarm);
    }

    public boolean cancelNotification(String iNotificationId) {
        Log.d(CLASS_NAME, "cancelNotification: Canceling event with id: " + iNotificationId);
        unpersistAlarm(iNotificationId);
        return alarmHelper.cancelAlarm(iNotificationId);
    }

    public boolean cancelAllNotifications() {
        Log.d(CLASS_NAME, "cancelAllNotifications: cancelling all events for this application");
        // cancel all current alarms
        SharedPreferences mSharedPref = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        // This must run before the preferences are cleared, because the ids to cancel are read
        // from the stored keys.
        boolean cancelled = alarmHelper.cancelAll(mSharedPref);
        // remove all persisted alarms
        unpersistAlarmAll();
        return cancelled;
    }

    /**
     * Persist alarm to shared preferences
     */
    private boolean persistAlarm(String iNotificationId, Alarm iAlarm) {
        SharedPreferences mSharedPref = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPref.edit();
        // Writing to an existing id overwrites it, so each id holds at most one alarm. commit
        // writes synchronously and reports whether it succeeded.
        mEditor.putString(iNotificationId, iAlarm.toJSON());
        return mEditor.commit();
    }

    /**
     * Remove persisted alarm from shared preferences
     */
    private boolean unpersistAlarm(String iNotificationId) {
        SharedPreferences mSharedPref = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPref.edit();
        mEditor.remove(iNotificationId);
        return mEditor.commit();
    }

    /**
     * Remove all persisted alarms
     */
    private boolean unpersistAlarmAll() {
        SharedPreferences mSharedPref = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPref.edit();
        // This clears every key in this preferences file, not only alarm entries.
        mEditor.clear();
        return mEditor.commit();
    }
}
