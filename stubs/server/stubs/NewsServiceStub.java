/*
 * Parses each POSTed SOAP body into a method name and its child elements as parameters, then
 * checks the method against the list the Host header picks. Standing records come back unfiltered.
 * News and video records are filtered by the semicolon-separated sources and by date, sorted
 * newest first, and cut to PAGE (5) unless the method ends in ByDate. They are written out as
 * NewsDataType or StandingsDataType elements, with empty fields as nil. Any exception, an unknown
 * method included, becomes a status 500 SOAP Fault carrying its escaped message. start only swaps
 * dataFile once the shared static server is running.
 */
package stubs;

import android.util.Xml;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's SOAP news service (the real one can't be had here). One HttpServer on
 * 127.0.0.1:80 answers POST /Service1.svc for both hosts the app calls, told apart by the Host
 * header: service.example serves news and standings, svc.newsapp.example serves videos. The
 * JVM reaches it through -Djdk.net.hosts.file=stubs/hosts. Its data is a text file (see
 * stubs/news-service.txt), read again on each request: one record a line,
 * "kind|Field=value|...", kind being news, video or standing.
 */
public class NewsServiceStub {

    static final int PAGE = 5;
    private static final DateTimeFormatter DATE_PARAM = DateTimeFormatter.ofPattern("d;M;yyyy;H;mm;s");
    private static final List<String> NEWS_METHODS = Arrays.asList("GetNewsInitial", "GetNewsInitialBySourceName",
            "GetNewsByDate", "GetNewsByDateOverScroll", "GetNewsByDateSourceNameOverScroll", "GetStandingsAll");
    private static final List<String> VIDEO_METHODS = Arrays.asList("GetVideosInitial", "GetVideosByDate",
            "GetVideosByDateOverScroll");

    private static HttpServer server;
    private static volatile Path dataFile;

    /** Starts the service once per JVM; later calls only point it at another data file. */
    public static synchronized void start(Path data) throws IOException {
        dataFile = data;
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
            server.createContext("/Service1.svc", NewsServiceStub::handle);
            server.start();
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String answer;
        int status = 200;
        try {
            Map<String, String> params = new HashMap<>();
            String method = readRequest(exchange, params);
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).split(":")[0];
            List<String> methods = host.equals("svc.newsapp.example") ? VIDEO_METHODS : NEWS_METHODS;
            if (!methods.contains(method)) {
                throw new IllegalArgumentException("Unknown method " + method + " on " + host);
            }
            answer = response(method, select(method, params));
        } catch (Exception e) {
            status = 500;
            answer = "<s:Fault><faultcode>s:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
                    + "</faultstring></s:Fault>";
        }
        byte[] body = ("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>" + answer
                + "</s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Returns the method element's name and puts its child elements' text in params. */
    private static String readRequest(HttpExchange exchange, Map<String, String> params) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(exchange.getRequestBody(), "UTF-8");
        while (!(parser.next() == XmlPullParser.START_TAG && parser.getName().equals("Body"))) {
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new IllegalArgumentException("No SOAP Body");
            }
        }
        parser.nextTag();
        String method = parser.getName();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            params.put(parser.getName(), parser.nextText());
        }
        return method;
    }

    /** The records a method answers with, as its name and parameters say. */
    static List<Map<String, String>> select(String method, Map<String, String> params) throws IOException {
        String kind = method.equals("GetStandingsAll") ? "standing" : method.contains("Videos") ? "video" : "news";
        List<Map<String, String>> records = new ArrayList<>();
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            String[] fields = line.split("\\|");
            if (!fields[0].equals(kind)) {
                continue;
            }
            Map<String, String> record = new LinkedHashMap<>();
            for (int i = 1; i < fields.length; i++) {
                record.put(fields[i].substring(0, fields[i].indexOf('=')), fields[i].substring(fields[i].indexOf('=') + 1));
            }
            records.add(record);
        }
        if (kind.equals("standing")) {
            return records;
        }
        String sources = params.get("sources");
        if (sources != null) {
            List<String> names = Arrays.asList(sources.toLowerCase().split(";"));
            records.removeIf(r -> !names.contains(r.get("NewsUsername").toLowerCase()));
        }
        // ...ByDate answers everything newer than the date, the other methods a page older than it.
        boolean newer = method.endsWith("ByDate");
        String date = params.get("date");
        if (date != null) {
            LocalDateTime bound = LocalDateTime.parse(date, DATE_PARAM);
            records.removeIf(r -> newer ? !created(r).isAfter(bound) : !created(r).isBefore(bound));
        }
        records.sort(Comparator.comparing(NewsServiceStub::created).reversed());
        return newer ? records : records.subList(0, Math.min(PAGE, records.size()));
    }

    private static LocalDateTime created(Map<String, String> record) {
        return LocalDateTime.parse(record.get("NewsCreatedDateTime"));
    }

    private static String response(String method, List<Map<String, String>> records) {
        String type = method.equals("GetStandingsAll") ? "StandingsDataType" : "NewsDataType";
        StringBuilder xml = new StringBuilder("<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method
                + "Result xmlns:a=\"http://schemas.datacontract.org/2004/07/NewsService\""
                + " xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">");
        for (Map<String, String> record : records) {
            xml.append("<a:").append(type).append('>');
            for (Map.Entry<String, String> field : record.entrySet()) {
                xml.append("<a:").append(field.getKey());
                if (field.getValue().isEmpty()) {
                    xml.append(" i:nil=\"true\"/>");
                } else {
                    xml.append('>').append(escape(field.getValue())).append("</a:").append(field.getKey()).append('>');
                }
            }
            xml.append("</a:").append(type).append('>');
        }
        return xml.append("</").append(method).append("Result></").append(method).append("Response>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
