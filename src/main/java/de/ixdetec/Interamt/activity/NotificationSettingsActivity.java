/*
 * Reminder settings: whether deadline reminders are on and how long before the deadline they
 * fire. Every change is stored, all scheduled reminders are cancelled and, when switched on, every
 * memorized offer is scheduled again with the chosen lead time.
 */
package de.ixdetec.Interamt.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import de.ixdetec.Interamt.R;
import de.ixdetec.Interamt.database.MemorizedDataBaseConnection;
import de.ixdetec.Interamt.model.MemorizedJobOffer;
import de.ixdetec.Interamt.notification.NotificationScheduler;

public class NotificationSettingsActivity extends Activity {
    /**
     * Name of the SharedPreferences file that holds both settings; mode 0 below is MODE_PRIVATE.
     */
    public static final String PREFERENCE_ID = "notificationSettings";

    private Switch notificationSwitch;
    private RadioGroup prerunRadioGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_settings_layout);

        SharedPreferences preferences = getSharedPreferences(PREFERENCE_ID, 0);
        notificationSwitch = findViewById(R.id.notificationSwitch);
        prerunRadioGroup = findViewById(R.id.prerunRadioGroup);

        // Position 0 is one day, 1 seven days and 2 one month, as NotificationScheduler.add reads it.
        notificationSwitch.setChecked(preferences.getBoolean("notificationEnabled", false));
        // The stored state is restored before the listeners are attached below, so restoring it
        // does not call saveSettings and reschedule everything.
        prerunRadioGroup.check(prerunRadioGroup.getChildAt(preferences.getInt("notificationPrerun", 0)).getId());

        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                saveSettings();
            }
        });
        prerunRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                saveSettings();
            }
        });
    }

    private void saveSettings() {
        boolean enabled = notificationSwitch.isChecked();
        // Turns the checked button's id back into its position within the group, the same index
        // that onCreate reads back.
        int prerun = prerunRadioGroup.indexOfChild(findViewById(prerunRadioGroup.getCheckedRadioButtonId()));

        // apply writes in the background; the scheduling below uses the local values, not the
        // stored ones.
        getSharedPreferences(PREFERENCE_ID, 0).edit()
                .putBoolean("notificationEnabled", enabled)
                .putInt("notificationPrerun", prerun)
                .apply();

        NotificationScheduler scheduler = new NotificationScheduler(this);
        // Cancelling first makes every change replace the whole schedule rather than add to it,
        // and switching reminders off leaves none scheduled.
        scheduler.cancelAllNotifications();
        if (enabled) {
            for (MemorizedJobOffer offer : new MemorizedDataBaseConnection(this).getAllMemorizedJobOpenings()) {
                // The position is passed through unchanged as the lead time.
                scheduler.add(offer, prerun);
            }
        }
    }
}
