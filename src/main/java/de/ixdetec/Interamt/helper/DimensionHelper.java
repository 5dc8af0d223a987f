package de.ixdetec.Interamt.helper;

import android.content.Context;
import android.util.TypedValue;

public class DimensionHelper {
    // Private Constructor
    private DimensionHelper() {
    }

    /**
     * Converts a size in dip to whole pixels of the context's display.
     */
    public static int convertDipToPixels(Context context, int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics());
    }
}
