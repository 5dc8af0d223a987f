/*
 * Robolectric tests of the about screen and the screens it opens. Each test builds AboutActivity
 * and taps a row through open, which also checks the class of the started activity. The test then
 * builds that activity with the captured intent and reads its views. The tests fix the row order:
 * 0 advantages, 1 glossary, 2 privacy and 3 imprint.
 */
package de.ixdetec.Interamt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.ixdetec.Interamt.activity.AboutActivity;
import de.ixdetec.Interamt.activity.AdvantagesActivity;
import de.ixdetec.Interamt.activity.GlossaryActivity;
import de.ixdetec.Interamt.activity.GlossaryExplanationActivity;
import de.ixdetec.Interamt.activity.ImprintActivity;
import de.ixdetec.Interamt.activity.PrivacyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    private static Intent open(AboutActivity about, int position, Class<? extends Activity> expected) {
        ListView list = about.findViewById(R.id.about_list_view);
        // getView creates a fresh row for the click; the id argument is simply the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Returns null when nothing was started, so a tap that opens no screen fails with
        // NullPointerException on the next line.
        Intent intent = shadowOf(about).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The text of a fixed screen: a TextView in a ScrollView. */
    private static String screenText(Activity screen) {
        ViewGroup content = screen.findViewById(android.R.id.content);
        // Reads the first child of the inflated root as the TextView; a different layout structure
        // throws ClassCastException.
        return ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    @Test
    public void eachEntryOpensItsScreenAndTheVersionIsShown() {
        // setup drives the activity through create, start, postCreate, resume and visible.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ListView list = about.findViewById(R.id.about_list_view);
        assertEquals(4, list.getAdapter().getCount());
        // Compared as exact text, so any change to the app's version data must be made here as
        // well.
        assertEquals("Version 2.0 (20)", ((TextView) about.findViewById(R.id.version_text_view)).getText().toString());

        Activity advantages = Robolectric.buildActivity(AdvantagesActivity.class, open(about, 0, AdvantagesActivity.class)).setup().get();
        assertTrue(screenText(advantages).startsWith("Das bietet Interamt"));

        Activity privacy = Robolectric.buildActivity(PrivacyActivity.class, open(about, 2, PrivacyActivity.class)).setup().get();
        // Checks for a single word only, so the rest of the privacy text can change freely.
        assertTrue(screenText(privacy).contains("Postleitzahl"));
    }

    @Test
    public void glossaryIsSortedAndATapShowsTheExplanation() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        GlossaryActivity glossary = Robolectric.buildActivity(GlossaryActivity.class, open(about, 1, GlossaryActivity.class)).setup().get();
        ListView terms = glossary.getListView();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < terms.getAdapter().getCount(); i++) {
            shown.add(terms.getAdapter().getItem(i).toString());
        }
        // Exact terms and order; with five terms, position 4 below is the last one, Laufbahn.
        assertEquals(List.of("Anwärter", "Besoldung", "Bewerbungsfrist", "Entgeltgruppe", "Laufbahn"), shown);

        // The tap has to carry both the term and its explanation to GlossaryExplanationActivity
        // through the started intent.
        terms.performItemClick(terms.getAdapter().getView(4, null, terms), 4, 4);
        Intent explained = shadowOf(glossary).getNextStartedActivity();
        Activity explanation = Robolectric.buildActivity(GlossaryExplanationActivity.class, explained).setup().get();
        assertEquals("Laufbahn", ((TextView) explanation.findViewById(R.id.glossaryItemText)).getText().toString());
        assertTrue(((TextView) explanation.findViewById(R.id.glossaryExplanationText)).getText().toString()
                .startsWith("Die Laufbahn fasst"));

        // Built without the about screen's intent, the glossary lists nothing, so its terms must
        // come from that intent.
        GlossaryActivity withoutTerms = Robolectric.buildActivity(GlossaryActivity.class).setup().get();
        assertEquals(0, withoutTerms.getListView().getAdapter().getCount());
    }

    @Test
    public void imprintLinksItsPhoneNumberAndEmailAddress() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        Activity imprint = Robolectric.buildActivity(ImprintActivity.class, open(about, 3, ImprintActivity.class)).setup().get();
        LinearLayout layout = imprint.findViewById(R.id.imprintLayout);
        List<String> links = new ArrayList<>();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < layout.getChildCount(); i++) {
            TextView line = (TextView) layout.getChildAt(i);
            text.append(line.getText()).append('\n');
            // Collects each URLSpan target in line order, which is why the phone link must come
            // before the mail link.
            for (URLSpan span : line.getUrls()) {
                links.add(span.getURL());
            }
        }
        assertEquals(List.of("tel:0228123456", "mailto:service@example.org"), links);
        // The newline may come from inside one line's text or from the separator appended in the
        // loop, so the label and the name may sit in one view or in two adjacent ones.
        assertTrue(text.toString().contains("Anschrift:\nMusterbehörde für Stellenportale\n"));
    }
}
