/*
 * Shows the fixed privacy statement from its layout; it holds no state and reads no intent extras.
 */
package de.ixdetec.Interamt.activity;

import android.app.Activity;
import android.os.Bundle;

import de.ixdetec.Interamt.R;

public class PrivacyActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_layout);
    }

}
