/*
 * Turns connectivity broadcasts into a single boolean callback. Each received intent's NetworkInfo
 * extra is checked for a live connection, and the result is passed to the
 * IConnectivityStatusReceiver given at construction.
 */
package de.ixdetec.Interamt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityStatusReceiver extends BroadcastReceiver {

    private IConnectivityStatusReceiver networkStatusReceiver;

    public ConnectivityStatusReceiver(IConnectivityStatusReceiver networkStatusReceiver) {
        this.networkStatusReceiver = networkStatusReceiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The network state comes from the broadcast's EXTRA_NETWORK_INFO extra, not from a fresh
        // ConnectivityManager query.
        NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

        // Smartphone ist online, wenn das Hauptinternet verfügbar ist
        this.networkStatusReceiver.onConnectivityStatusChange(networkInfo.isConnected());

    }
}
