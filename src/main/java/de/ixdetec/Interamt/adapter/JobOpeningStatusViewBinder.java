/*
 * Shows a SimpleAdapter row's status image only for openings not yet visited: the ImageView's
 * bound text is read as an opening id and looked up in the id list given to the constructor.
 */
package de.ixdetec.Interamt.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.List;

public class JobOpeningStatusViewBinder implements SimpleAdapter.ViewBinder {
    List<Integer> visitedOpeningIds;
    public JobOpeningStatusViewBinder(List<Integer>visitedOpenings) {
        this.visitedOpeningIds = visitedOpenings;
    }

    @Override
    public boolean setViewValue(View view, Object data, String textRepresentation) {
        if (view instanceof ImageView) {
            // The bound text must be a decimal opening id, otherwise Integer.valueOf throws
            // NumberFormatException.
            if (visitedOpeningIds.contains(Integer.valueOf(textRepresentation))) {
                // INVISIBLE rather than GONE keeps the image's space in the row layout, so rows
                // line up whether visited or not.
                view.setVisibility(View.INVISIBLE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
            return true;
        }

        return false;
    }
}
