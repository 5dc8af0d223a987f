/*
 * Supports two ways in: the no-argument constructor with setters for building an alarm, and a
 * round trip through toJSON and the String constructor. toJSON writes the six fields under their
 * own names, with the calendar as epoch milliseconds, and the String constructor reads them back
 * under the same names.
 */
package de.ixdetec.Interamt.notification;

import android.util.Log;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One scheduled reminder; stored as JSON by NotificationScheduler and read back on boot.
 */
public class Alarm {
    private boolean repeatDaily;
    private String alarmTitle;
    private String alarmSubTitle;
    private String alarmTicker;
    private String notificationId;
    private Calendar cal;

    public Alarm() {
    }

    /**
     * Reads an alarm written by toJSON; a broken string leaves the fields unset.
     */
    public Alarm(String json) {
        // A failure partway keeps the fields read before the failing key and leaves the rest at
        // their defaults, so cal can still be null afterwards.
        try {
            JSONObject jsonObject = new JSONObject(json);
            repeatDaily = jsonObject.getBoolean("repeatDaily");
            alarmTitle = jsonObject.getString("alarmTitle");
            alarmSubTitle = jsonObject.getString("alarmSubTitle");
            alarmTicker = jsonObject.getString("alarmTicker");
            notificationId = jsonObject.getString("notificationId");
            cal = Calendar.getInstance();
            // Only the instant survives the round trip; the Calendar comes back in the device's
            // current default time zone and locale.
            cal.setTimeInMillis(jsonObject.getLong("cal"));
        } catch (JSONException e) {
            Log.e("Alarm", "Could not read alarm " + json, e);
        }
    }

    public String toJSON() {
        try {
            // cal has to be set first, or this throws NullPointerException. A null string value
            // makes put drop its key, so the String constructor would later fail on getString for
            // it.
            return new JSONObject()
                    .put("repeatDaily", repeatDaily)
                    .put("alarmTitle", alarmTitle)
                    .put("alarmSubTitle", alarmSubTitle)
                    .put("alarmTicker", alarmTicker)
                    .put("notificationId", notificationId)
                    .put("cal", cal.getTimeInMillis())
                    .toString();
        } catch (JSONException e) {
            // None of these puts can throw for these value types, so the checked exception is only
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    public boolean isRepeatDaily() {
        return repeatDaily;
    }

    public void setRepeatDaily(boolean repeatDaily) {
        this.repeatDaily = repeatDaily;
    }

    public String getAlarmTitle() {
        return alarmTitle;
    }

    public void setAlarmTitle(String alarmTitle) {
        this.alarmTitle = alarmTitle;
    }

    public String getAlarmSubTitle() {
        return alarmSubTitle;
    }

    public void setAlarmSubTitle(String alarmSubTitle) {
        this.alarmSubTitle = alarmSubTitle;
    }

    public String getAlarmTicker() {
        return alarmTicker;
    }

    public void setAlarmTicker(String alarmTicker) {
        this.alarmTicker = alarmTicker;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public Calendar getCal() {
        return cal;
    }

    public void setCal(Calendar cal) {
        this.cal = cal;
    }
}
