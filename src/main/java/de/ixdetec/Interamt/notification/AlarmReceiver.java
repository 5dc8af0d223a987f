/*
 * Reads an id and three texts from the broadcast's extras, makes sure the channel exists, builds a
 * PendingIntent to DetailActivity and posts the notification under the same integer id.
 * NOTIFICATION_ID has to be a decimal int string, because it is parsed twice; a missing or
 * non-numeric value throws NumberFormatException before anything is posted.
 */
package de.ixdetec.Interamt.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import de.ixdetec.Interamt.R;
import de.ixdetec.Interamt.activity.DetailActivity;

/**
 * Posts the deadline reminder that AlarmHelper scheduled. The notification id is the offer id, so
 * a tap opens that offer's detail view.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "deadlines";

    @Override
    public void onReceive(Context context, Intent intent) {
        String notificationId = intent.getStringExtra("NOTIFICATION_ID");
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android 8.0 on; creating one again with the same id adds no
        // second channel, so this runs on every broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    "Bewerbungsfristen", NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent detailIntent = new Intent(context, DetailActivity.class);
        detailIntent.putExtra("jobofferId", notificationId);
        // Using the offer id as the request code gives each offer its own PendingIntent;
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, Integer.parseInt(notificationId),
                detailIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // setAutoCancel removes the notification when it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.star_icon)
                .setContentTitle(intent.getStringExtra("ALARM_TITLE"))
                .setContentText(intent.getStringExtra("ALARM_SUBTITLE"))
                .setTicker(intent.getStringExtra("ALARM_TICKER"))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        // The id is the same for each offer, so a later reminder for that offer replaces the one
        // already posted instead of adding another.
        notificationManager.notify(Integer.parseInt(notificationId), builder.build());
    }
}
