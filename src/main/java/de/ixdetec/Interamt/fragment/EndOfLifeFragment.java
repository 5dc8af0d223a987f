package de.ixdetec.Interamt.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import de.ixdetec.Interamt.R;

/**
 * Notice that the app is no longer developed further; OK closes it.
 */
public class EndOfLifeFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.end_of_life_notice)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
