/*
 * Shared base for the app's activities. It tracks whether the activity is currently stopped, shows
 * and hides a cancelable loading dialog, and shows messages as an orange Snackbar with white text.
 * onShowAlert is the hook subclasses can override to send alerts elsewhere; by default it shows
 * the Snackbar on this activity.
 */
package de.ixdetec.Interamt.activity;

import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import de.ixdetec.Interamt.ConnectivityStatusReceiver;
import de.ixdetec.Interamt.IConnectivityStatusReceiver;
import de.ixdetec.Interamt.R;

/**
 * Basisklasse der Aktivitäten. Fasst einige allgemein Nützliche Methoden zusammen
 */

public class BaseActivity extends AppCompatActivity implements IConnectivityStatusReceiver {
    private ProgressDialog progressDialog;
    private ConnectivityStatusReceiver connectivityStatusReceiver;
    /**
     * Static and non-final, so this single log tag is shared by every subclass.
     */
    protected static String TAG = "BaseActivity";

    /**
     * True from onStop until the next onResume.
     */
    protected boolean isActivityStopping = false;


    /**
     * Interne Methode, fängt nur eben die passenden Activities zum Snackbar öffnen ab
     * Wird überladen durch mögliche Parent Klassen
     */
    public void onShowAlert(String message) {
        showAlert(this, message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connectivityStatusReceiver = new ConnectivityStatusReceiver(this);
        registerReceiver(connectivityStatusReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(connectivityStatusReceiver);
        super.onDestroy();
    }

    @Override
    public void onConnectivityStatusChange(boolean connected) {
        if (!connected && !isActivityStopping) {
            onShowAlert(getString(R.string.connection_lost));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.isActivityStopping = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.isActivityStopping = true;
    }

    /**
     * Mnemonik für das Anzeigen muss "sichtbar" sein
     */
    protected void showLoadingDialog() {
        // Each call creates a new dialog and overwrites the reference, so hideLoadingDialog
        // dismisses only the dialog from the latest call.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading_data));
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    protected void hideLoadingDialog() {
        // Does nothing when no dialog has been shown yet, or when it was already dismissed or
        // cancelled by the user.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Kleine Mnemonik für das anzeigen von Fehlertext als Snackbar in einer Activity
     */

   void showAlert(AppCompatActivity activity, String message) {
        // The Snackbar anchors on the view with id main_root_layout, so the activity's layout must
        // contain that id.
        View view = activity.findViewById(R.id.main_root_layout);
        String text = message;
        // A null or empty message falls back to the generic error_occured text.
        if (message == null || message.length() == 0) {
            text = getString(R.string.error_occured);
        }

        Snackbar snackbar = Snackbar.make(view, text, Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(Color.WHITE);

        // Ändere die Farbe des Snackbar's indem die Sicht von Grund auf angepasst wird
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(activity, R.color.interamt_orange));
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) sbView.getRootView();
        // Only direct TextView children of the root layout are recolored white.
        for (int z = 0; z < snackbarLayout.getChildCount(); z++) {
            View childAt = snackbarLayout.getChildAt(z);
            if (childAt instanceof TextView) {
                ((TextView) childAt).setTextColor(Color.WHITE);
            }
        }
        // Zeige Snackbar
        snackbar.show();
    }

}
