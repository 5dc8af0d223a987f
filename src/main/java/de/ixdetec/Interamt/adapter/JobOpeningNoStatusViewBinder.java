/*
 * Hides every ImageView a SimpleAdapter binds and reports it as handled, while returning false for
 * other views so SimpleAdapter binds them itself.
 */
package de.ixdetec.Interamt.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

public class JobOpeningNoStatusViewBinder implements SimpleAdapter.ViewBinder {
    @Override
    public boolean setViewValue(View view, Object data, String textRepresentation) {
        if (view instanceof ImageView) {
            view.setVisibility(View.GONE);
            return true;
        }

        return false;
    }
}
