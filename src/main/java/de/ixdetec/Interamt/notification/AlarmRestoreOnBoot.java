/*
 * Runs on a broadcast and re-registers every alarm stored in NotificationScheduler's preferences.
 * AlarmManager alarms do not survive a reboot, so this uses the same preferences file and
 * key-to-alarm layout that NotificationScheduler writes.
 */
package de.ixdetec.Interamt.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class AlarmRestoreOnBoot extends BroadcastReceiver {

    @Override
    public void onReceive(Context ctx, Intent intent) {
        SharedPreferences mSharedPref = ctx.getSharedPreferences(NotificationScheduler.CLASS_NAME, Context.MODE_PRIVATE);

        for (String notificationId : mSharedPref.getAll().keySet()) {
            // Each value is the string that persistAlarm stored from Alarm.toJSON under the
            // notification id.
            Alarm mAlarm = new Alarm(mSharedPref.getString(notificationId, ""));

            AlarmHelper alarmHelper = new AlarmHelper(ctx);
            alarmHelper.addAlarm(mAlarm);
        }

        Log.d("AlarmRestoreOnBoot", "Successfully restored alarms upon reboot");
    }
}
