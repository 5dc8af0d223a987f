package android.support.v7.widget;

import android.content.Context;
import android.content.Intent;

/**
 * Reads the intent that a ShareActionProvider with the default history file shares.
 */
public final class ShareIntents {
    private ShareIntents() {
    }

    public static Intent shared(Context context) {
        return ActivityChooserModel.get(context, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME).getIntent();
    }
}
