/*
 * Serves the Calendar events list without paging: the list is cut at maxResults and no
 * nextPageToken is ever returned, where the real API hands one back to fetch the rest.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the Google Calendar API v3 (the real server can't be had here): an HttpsServer on
 * 127.0.0.1:443 answering GET /calendar/v3/calendars/{calendarId}/events, reached through
 * -Djdk.net.hosts.file=stubs/hosts, with the keystore that the build makes (the one the client
 * trusts through javax.net.ssl.trustStore). It serves one calendar id and wants one API key; its
 * events come from a text file (see stubs/calendar-events.txt), read again on each request: one
 * event a line, "start|end|status|summary|description|location", times with their offset, or
 * dates alone for an all-day event (taken in this JVM's zone); an empty text is left out.
 */
public class CalendarStub {

    private static HttpsServer server;
    private static volatile Path dataFile;
    private static volatile String calendarId;
    private static volatile String apiKey;

    /** Starts the server once per JVM; later calls only change what it serves. */
    public static synchronized void start(Path data, String calendar, String key) throws Exception {
        dataFile = data;
        calendarId = calendar;
        apiKey = key;
        if (server == null) {
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            server.createContext("/calendar/v3/calendars/", CalendarStub::handle);
            server.start();
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String[] parts = path.split("/");
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
        }
        if (query.get("key") == null || !query.get("key").equals(apiKey)) {
            error(exchange, 400, "API key not valid");
        } else if (!exchange.getRequestMethod().equals("GET") || parts.length != 6 || !parts[5].equals("events")
                || !URLDecoder.decode(parts[4], "UTF-8").equals(calendarId)) {
            error(exchange, 404, "Not Found");
        } else {
            JsonObject answer = new JsonObject();
            answer.addProperty("kind", "calendar#events");
            answer.add("items", events(query));
            send(exchange, 200, answer);
        }
    }

    /** The events overlapping [timeMin, timeMax), by start time, at most maxResults. */
    private static JsonArray events(Map<String, String> query) throws IOException {
        OffsetDateTime timeMin = query.containsKey("timeMin") ? OffsetDateTime.parse(query.get("timeMin")) : null;
        OffsetDateTime timeMax = query.containsKey("timeMax") ? OffsetDateTime.parse(query.get("timeMax")) : null;
        boolean showDeleted = "true".equals(query.get("showDeleted"));
        // maxResults has no upper cap in this stub; the real API allows at most 2500.
        int maxResults = query.containsKey("maxResults") ? Integer.parseInt(query.get("maxResults")) : 250;
        List<String[]> events = new ArrayList<>();
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            String[] event = line.split("\\|", -1);
            if (event.length < 6 || line.startsWith("#")
                    || (!showDeleted && event[2].equals("cancelled"))
                    || (timeMin != null && !at(event[1]).isAfter(timeMin))
                    || (timeMax != null && !at(event[0]).isBefore(timeMax))) {
                continue;
            }
            events.add(event);
        }
        // The real API leaves the order unspecified unless orderBy is given; here it is always by
        // start time, and orderBy, singleEvents, q and other such parameters are ignored.
        events.sort(Comparator.comparing(event -> at(event[0]).toInstant()));
        JsonArray items = new JsonArray();
        for (String[] event : events.subList(0, Math.min(maxResults, events.size()))) {
            // Items carry no id, etag or the other fields the real API adds to each event.
            JsonObject item = new JsonObject();
            item.addProperty("kind", "calendar#event");
            item.addProperty("status", event[2]);
            String[] texts = {"summary", "description", "location"};
            for (int i = 0; i < texts.length; i++) {
                if (!event[3 + i].isEmpty()) {
                    item.addProperty(texts[i], event[3 + i]);
                }
            }
            JsonObject start = new JsonObject();
            start.addProperty(event[0].length() == 10 ? "date" : "dateTime", event[0]);
            item.add("start", start);
            JsonObject end = new JsonObject();
            end.addProperty(event[1].length() == 10 ? "date" : "dateTime", event[1]);
            item.add("end", end);
            items.add(item);
        }
        return items;
    }

    /** A time with its offset, or a date alone as its start in this JVM's zone. */
    private static OffsetDateTime at(String text) {
        return text.length() == 10 ? LocalDate.parse(text).atStartOfDay(ZoneId.systemDefault()).toOffsetDateTime() : OffsetDateTime.parse(text);
    }

    private static void error(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        send(exchange, code, answer);
    }

    private static void send(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
