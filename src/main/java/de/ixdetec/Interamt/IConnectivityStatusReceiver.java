/*
 * Callback contract that receives true when the broadcast network is connected and false
 * otherwise.
 */
package de.ixdetec.Interamt;

/**
 * Implementierende Methode muss auf den Verbindungsstatus der Internetverbindung reagieren
 */
public interface IConnectivityStatusReceiver {

    void onConnectivityStatusChange(boolean connected);

}
