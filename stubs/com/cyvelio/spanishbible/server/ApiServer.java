// Stand-in for the app's web API (not available here): serves the daily verse, verse images and videos from stubs/server-data and stores submitted messages.
package com.cyvelio.spanishbible.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.DateTimeException;
import java.time.MonthDay;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;

public class ApiServer {
    // The app sends "dd MMM" in the device's language: months are read by their first three letters, English or Spanish.
    static final List<String> MONTHS = List.of("jan ene", "feb", "mar", "apr abr", "may", "jun", "jul", "aug ago",
            "sep", "oct", "nov", "dec dic");
    static final String[] FIELDS = {"language", "name", "place", "email", "message", "type", "verseId"};
    static final String FAILED = "{\"status\":\"failed\"}";

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Paths.get(args.length > 1 ? args[1] : "stubs/server-data"));
        System.out.println("Listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    public static HttpServer start(int port, Path dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            try {
                handle(ex, dataDir);
            } catch (RuntimeException e) {
                send(ex, 400, "text/plain", new byte[0]);
            }
        });
        server.start();
        return server;
    }

    static void handle(HttpExchange ex, Path dir) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        String lang = q.get("language");
        String host = ex.getRequestHeaders().getFirst("Host");
        String images = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort()) + "/images/";
        String json;
        if (path.startsWith("/images/")) {
            String name = path.substring(8);
            Path file = dir.resolve("images").resolve(name);
            if (name.matches("[\\w-]+\\.png") && Files.isRegularFile(file)) {
                send(ex, 200, "image/png", Files.readAllBytes(file));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
            return;
        } else if (path.equals("/daily_verse")) {
            List<String[]> verses = rows(dir, "daily_verses.tsv", lang);
            MonthDay day = null;
            try {
                String[] date = String.valueOf(q.get("date")).trim().split("\\s+");
                String month = date[1].substring(0, 3).toLowerCase(Locale.ROOT);
                for (int m = 0; m < 12 && day == null; m++) {
                    if (List.of(MONTHS.get(m).split(" ")).contains(month)) day = MonthDay.of(m + 1, Integer.parseInt(date[0]));
                }
            } catch (DateTimeException | IndexOutOfBoundsException | NumberFormatException e) {
            }
            if (day == null || verses.isEmpty()) {
                json = FAILED;
            } else {
                String[] v = verses.get(day.atYear(2000).getDayOfYear() % verses.size());
                json = "{\"status\":\"success\",\"data\":{\"verse\":" + str(v[1]) + ",\"chapter\":" + str(v[2])
                        + ",\"image\":" + str(images + v[3]) + "}}";
            }
        } else if (path.equals("/verse_images") || path.equals("/videos")) {
            boolean image = path.equals("/verse_images");
            List<String[]> list = rows(dir, image ? "verse_images.tsv" : "videos.tsv", lang);
            StringJoiner data = new StringJoiner(",", "[", "]");
            for (String[] c : list) {
                data.add(image ? "{\"id\":" + Integer.parseInt(c[1]) + ",\"image\":" + str(images + c[2]) + "}"
                        : "{\"title\":" + str(c[1]) + ",\"url\":" + str(c[2]) + "}");
            }
            json = list.isEmpty() ? FAILED : "{\"status\":\"success\",\"data\":" + data + "}";
        } else if (path.equals("/submit_message") && ex.getRequestMethod().equals("POST")) {
            Map<String, String> f = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            StringJoiner line = new StringJoiner("\t", "", "\n");
            for (String k : FIELDS) {
                f.putIfAbsent(k, "");
                line.add(f.get(k).replaceAll("\\s", " "));
            }
            String email = f.get("email"), type = f.get("type");
            if (f.get("name").isBlank() || !email.contains("@") || email.length() < 2 || f.get("place").length() < 2
                    || f.get("message").length() < 2 || !(type.equals("error") || type.equals("prayer"))) {
                json = FAILED;
            } else {
                Path out = Files.createDirectories(Paths.get(System.getProperty("api.messages.dir", "target")));
                Files.writeString(out.resolve("messages.tsv"), line.toString(),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                json = "{\"status\":\"success\"}";
            }
        } else {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    // The rows of a data file whose first column is the language.
    static List<String[]> rows(Path dir, String file, String lang) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(dir.resolve(file))) {
            if (line.startsWith(lang + "\t")) rows.add(line.split("\t"));
        }
        return rows;
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null) {
            for (String p : s.split("&")) {
                int i = p.indexOf('=');
                if (i > 0) m.put(URLDecoder.decode(p.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    static String str(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            b.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return b.append('"').toString();
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
