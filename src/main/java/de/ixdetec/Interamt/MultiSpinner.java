/*
 * Keeps one flag per item in selected; the dialog built in performClick shows that array as its
 * initial checks, and onClick writes each toggle into it. Closing the dialog in any way, and
 * setSelectedIndices, both end in selectionDone, which redraws the label and hands the listener
 * that same array. setItems has to come first, because it sizes selected to the item list and
 * clears every choice, and it does so without calling the listener.
 */
package de.ixdetec.Interamt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner whose tap opens a multi-choice dialog of its items. It shows the chosen items joined by
 * ", ", or the given text when none is chosen, and reports the selection to its listener when the
 * dialog closes and when setSelectedIndices sets it.
 */
public class MultiSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener,
        DialogInterface.OnDismissListener {

    public interface MultiSpinnerListener {
        void onItemsSelected(MultiSpinner multiSpinner, boolean[] selected);
    }

    private List<String> items = new ArrayList<>();
    /**
     * Same length as items once setItems has run; before that it is empty, so the dialog has no
     * rows.
     */
    private boolean[] selected = new boolean[0];
    private String textWhenNoneChosen = "";
    private MultiSpinnerListener listener;

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItems(List<String> items, String textWhenNoneChosen, MultiSpinnerListener listener) {
        this.items = items;
        this.selected = new boolean[items.size()];
        this.textWhenNoneChosen = textWhenNoneChosen;
        this.listener = listener;
        updateText();
    }

    public ArrayList<Integer> getSelectedIndices() {
        ArrayList<Integer> indices = new ArrayList<>();
        // Indices come out in ascending order, whatever order they were set in.
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                indices.add(i);
            }
        }
        return indices;
    }

    public void setSelectedIndices(ArrayList<Integer> indices) {
        selected = new boolean[items.size()];
        for (Integer index : indices) {
            // An index below 0 or not below items.size() throws ArrayIndexOutOfBoundsException; a
            // duplicate just sets the same flag again.
            selected[index] = true;
        }
        selectionDone();
    }

    @Override
    public boolean performClick() {
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(items.toArray(new CharSequence[0]), selected, this)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(this)
                .show();
        // Returning true without calling super keeps the Spinner's own dropdown from opening.
        return true;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // Writes straight into selected, so the dialog needs no OK press for a choice to count;
        // dismissing it by back or an outside tap keeps the changes too, since onDismiss still
        // runs.
        selected[which] = isChecked;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        selectionDone();
    }

    private void selectionDone() {
        updateText();
        if (listener != null) {
            // Passes the live array, not a copy, so a later toggle changes what the listener
            // already holds.
            listener.onItemsSelected(this, selected);
        }
    }

    private void updateText() {
        StringBuilder text = new StringBuilder();
        for (int i : getSelectedIndices()) {
            text.append(text.length() > 0 ? ", " : "").append(items.get(i));
        }
        String shown = text.length() > 0 ? text.toString() : textWhenNoneChosen;
        // The adapter holds this single string, so the spinner's only row is the label; for
        // example, items A, B and C with 0 and 2 chosen show "A, C".
        setAdapter(new ArrayAdapter<>(getContext(), R.layout.spinner_item, new String[]{shown}));
    }
}
