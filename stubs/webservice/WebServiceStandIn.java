/*
 * Stand-in for the job-offer web service, which can't be reached from here: a small HTTPS server
 * on the JDK alone that computes each answer from the query and the offers in its data file
 * (ISO-8859-1), and answers in ISO-8859-1; query values are read as percent-encoded UTF-8. It prints
 * each query it receives.
 *
 *   java stubs/webservice/WebServiceStandIn.java PORT KEYSTORE.p12 DATAFILE
 *
 * Queries (each followed by &Aufrufvon=...):
 *   plz=P&maxentfernung=KM[&dienstverhaeltnisse=..&suchtext=..&teilzeit=..&beschaeftigungsdauer=..
 *       &besoldungvon=..&besoldungbis=..&entgeltvon=..&entgeltbis=..]  offers around P (999: any distance)
 *   stellenangebotliste=ID,ID,...                                     those offers
 *   Id=N or kennung=K                                                  one offer in full; {} if unknown
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WebServiceStandIn {
    private static final Charset LATIN1 = StandardCharsets.ISO_8859_1;
    private static final char[] PASSWORD = "changeit".toCharArray();
    /** Dienstverhältnis codes 1, 2, 3 as the app sends them. */
    private static final List<String> EMPLOYMENT_TYPES = List.of("Beamte", "Arbeitnehmer", "Ausbildung/Praktikum");
    /** Besoldung groups in the order of the app's salary list; the app sends position + 1. */
    private static final List<String> SALARY_GROUPS = new ArrayList<>();
    private static final String[] CONTACT_KEYS = {"Behoerde", "Anrede", "Vorname", "Nachname", "Strasse",
            "PLZ", "Ort", "Telefon", "Mobil", "Telefax", "EMail"};

    /** Postal code to latitude, longitude. */
    private static final Map<String, double[]> places = new HashMap<>();
    private static final List<Map<String, String>> offers = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        for (int i = 2; i <= 16; i++) SALARY_GROUPS.add("A" + i);
        for (String order : new String[] {"B", "R", "W"}) for (int i = 1; i <= 3; i++) SALARY_GROUPS.add(order + i);
        load(Path.of(args[2]));

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[1])) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        int port = Integer.parseInt(args[0]);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", WebServiceStandIn::handle);
        server.start();
        System.out.println("web service stand-in on https://localhost:" + port + " with " + offers.size() + " offers");
    }

    /** Lines "PLZ code latitude longitude" and offer blocks of key=value lines, blank-line separated. */
    private static void load(Path file) throws IOException {
        Map<String, String> offer = null;
        for (String line : Files.readAllLines(file, LATIN1)) {
            if (line.startsWith("#")) continue;
            if (line.isBlank()) {
                offer = null;
            } else if (line.startsWith("PLZ ")) {
                String[] parts = line.split(" ");
                places.put(parts[1], new double[] {Double.parseDouble(parts[2]), Double.parseDouble(parts[3])});
            } else {
                if (offer == null) offers.add(offer = new LinkedHashMap<>());
                int eq = line.indexOf('=');
                offer.put(line.substring(0, eq), line.substring(eq + 1));
            }
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        System.out.println("query: " + query);
        Map<String, String> params = new HashMap<>();
        for (String pair : (query == null ? "" : query).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }

        String body;
        if (params.containsKey("Id")) {
            body = detail(find("Id", params.get("Id")));
        } else if (params.containsKey("kennung")) {
            body = detail(find("Kennung", params.get("kennung")));
        } else if (params.containsKey("stellenangebotliste")) {
            List<String> ids = Arrays.asList(params.get("stellenangebotliste").split(","));
            StringJoiner list = new StringJoiner(",", "{\"Stellenangebote\":[", "]}");
            for (Map<String, String> offer : offers) {
                if (ids.contains(offer.get("Id"))) list.add(summary(offer, ""));
            }
            body = list.toString();
        } else {
            body = search(params);
        }

        byte[] bytes = body.getBytes(LATIN1);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=ISO-8859-1");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String search(Map<String, String> params) {
        StringJoiner list = new StringJoiner(",", "{\"Stellenangebote\":[", "]}");
        double[] origin = places.get(params.getOrDefault("plz", ""));
        if (origin == null) return list.toString();
        int maxDistance = Integer.parseInt(params.getOrDefault("maxentfernung", "999"));

        for (Map<String, String> offer : offers) {
            long distance = Math.round(distanceKm(origin, places.get(offer.get("EinsatzortPLZ"))));
            if ((maxDistance == 999 || distance <= maxDistance) && matches(offer, params)) {
                list.add(summary(offer, distance + " km"));
            }
        }
        return list.toString();
    }

    private static boolean matches(Map<String, String> offer, Map<String, String> params) {
        String types = params.get("dienstverhaeltnisse");
        if (types != null && Arrays.stream(types.split(",")).noneMatch(
                code -> Arrays.asList(offer.get("Dienstverhaeltnisse").split(",")).contains(code))) {
            return false;
        }
        String text = params.get("suchtext");
        if (text != null && !(offer.get("Stellenbezeichnung") + " " + offer.get("StellenangebotBehoerde") + " "
                + offer.get("Beschreibung")).toLowerCase().contains(text.toLowerCase())) {
            return false;
        }
        String partTime = params.get("teilzeit");
        if (partTime != null && !offer.get("Teilzeit").contains(partTime.equals("1") ? "Teilzeit" : "Vollzeit")) {
            return false;
        }
        String duration = params.get("beschaeftigungsdauer");
        if (duration != null && !offer.get("BeschaeftigungDauer").equals(duration.equals("1") ? "unbefristet" : "befristet")) {
            return false;
        }
        return inRange(SALARY_GROUPS.indexOf(offer.get("BesoldungGruppeVon")) + 1,
                SALARY_GROUPS.indexOf(offer.get("BesoldungGruppeBis")) + 1, params.get("besoldungvon"), params.get("besoldungbis"))
                && inRange(grade(offer.getOrDefault("TarifEbeneVon", "")), grade(offer.getOrDefault("TarifEbeneBis", "")),
                params.get("entgeltvon"), params.get("entgeltbis"));
    }

    /** Whether the offer's range from..to (0: none) meets the asked range; true when nothing is asked. */
    private static boolean inRange(int from, int to, String askedFrom, String askedTo) {
        if (askedFrom == null && askedTo == null) return true;
        if (from <= 0) return false;
        if (to <= 0) to = from;
        return (askedFrom == null || to >= Integer.parseInt(askedFrom))
                && (askedTo == null || from <= Integer.parseInt(askedTo));
    }

    /** "E11" gives 11, an empty value 0. */
    private static int grade(String tarif) {
        return tarif.isEmpty() ? 0 : Integer.parseInt(tarif.substring(1));
    }

    private static double distanceKm(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLon = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private static Map<String, String> find(String key, String value) {
        for (Map<String, String> offer : offers) {
            if (offer.get(key).equalsIgnoreCase(value)) return offer;
        }
        return null;
    }

    private static String summary(Map<String, String> offer, String distance) {
        double[] place = places.get(offer.get("EinsatzortPLZ"));
        return "{\"Id\":" + offer.get("Id") + ",\"Behoerde\":" + quote(offer.get("StellenangebotBehoerde"))
                + ",\"StellenBezeichnung\":" + quote(offer.get("Stellenbezeichnung"))
                + ",\"Ort\":{\"Entfernung\":" + quote(distance)
                + ",\"Koordinaten\":{\"Breite\":" + place[0] + ",\"Laenge\":" + place[1] + "}}}";
    }

    private static String detail(Map<String, String> offer) {
        if (offer == null) return "{}";
        StringJoiner types = new StringJoiner(",", "[", "]");
        for (String code : offer.get("Dienstverhaeltnisse").split(",")) {
            types.add(quote(EMPLOYMENT_TYPES.get(Integer.parseInt(code) - 1)));
        }
        StringJoiner contact = new StringJoiner(",", "{", "}");
        for (String key : CONTACT_KEYS) {
            contact.add(quote("ExtAnsprechpartner" + key) + ":" + quote(offer.getOrDefault("ExtAnsprechpartner" + key, "")));
        }
        StringJoiner json = new StringJoiner(",", "{", "}");
        json.add("\"Id\":" + offer.get("Id"));
        json.add("\"AnzahlStellen\":" + offer.get("AnzahlStellen"));
        for (String key : new String[] {"Kennung", "Stellenbezeichnung", "StellenangebotBehoerde", "HomepageBehoerde",
                "TarifEbeneVon", "TarifEbeneBis", "BesoldungGruppeVon", "BesoldungGruppeBis", "BeschaeftigungDauer",
                "Teilzeit", "WochenarbeitszeitArbeitnehmer", "WochenarbeitszeitBeamter", "DatumBewerbungsfrist",
                "Beschreibung"}) {
            json.add(quote(key) + ":" + quote(offer.getOrDefault(key, "")));
        }
        json.add("\"Einsatzort\":{\"EinsatzortPLZ\":" + quote(offer.get("EinsatzortPLZ"))
                + ",\"EinsatzortOrt\":" + quote(offer.get("EinsatzortOrt")) + "}");
        json.add("\"Dienstverhaeltnisse\":" + types);
        json.add("\"ExtAnsprechpartner\":" + contact);
        return json.toString();
    }

    private static String quote(String value) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.append('"').toString();
    }
}
