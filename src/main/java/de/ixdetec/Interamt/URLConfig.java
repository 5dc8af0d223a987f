/*
 * Supplies the web service address (the interamt.api.url setting, else the production one) and the platform query parameter that identifies this
 * client; the address ends in '?' and the parameter starts with '&'.
 */
package de.ixdetec.Interamt;

/**
 * URL für den REST Service
 */
public class URLConfig {

    // Über die Production URL verbinden wir uns mit dem realen Service; die Einstellung
    // interamt.api.url (Java system property) richtet die App auf einen anderen Service aus
    public static String getApiUrl() {
        return System.getProperty("interamt.api.url", "https://www.interamt.de/koop/app/webservice_v2?");
    }

    // Muss an alle URLs mit angehangen werden
    public static String getPlatformParam() {
        return "&Aufrufvon=Android-App-2.0"; // Format: &Aufrufvon=<plattform>-App-<version>
    }

}
