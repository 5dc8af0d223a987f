/*
 * Displays one glossary term and its explanation from the "item" and "explanation" extras. It does
 * nothing beyond the layout default when there are no extras.
 */
package de.ixdetec.Interamt.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import de.ixdetec.Interamt.R;

public class GlossaryExplanationActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.glossary_explanation_layout);

        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            String item = bundle.getString("item");
            String explanation = bundle.getString("explanation");

            TextView itemTextView = findViewById(R.id.glossaryItemText);
            TextView explanationTextView = findViewById(R.id.glossaryExplanationText);

            itemTextView.setText(item);
            explanationTextView.setText(explanation);
        }
    }
}
