// Stand-in web host for every host the app names (none of them can be had here). It listens on
// 127.0.0.1 and is reached through the JVM's proxy settings (http.proxyHost / http.proxyPort),
// so the app's own URLs stay as they are. It routes by the request's host and path:
//  - the events API (host of the string events_api_url): categories, eventsByRange/<from>/<to>,
//    eventsByRangeWithTopEvents/<from>/<to>/<n>, computed from stubs/data/events.json; unsigned
//    requests (no oauth_signature) get 401;
//  - .../capture.php: records each statistics hit (mt, m, c, a) in hits();
//  - anything else: the file <host>/<path> from the generated folder or stubs/data, else 404.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StandInHost {
    public static final String EVENTS_HOST = "events.lausitz.example";
    public static final File DATA = new File("stubs/data");
    public static final File GENERATED = new File("target/standin");

    private final HttpServer Server;
    private final List<Map<String, String>> Hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final List<String> Requests = Collections.synchronizedList(new ArrayList<String>());

    private StandInHost() throws IOException {
        Server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        Server.createContext("/", this::handle);
        Server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(Server.getAddress().getPort()));
    }

    /** Builds the database from the schema and the sample data, then starts serving. */
    public static StandInHost start() throws Exception {
        SampleDatabase.build(new File(GENERATED, "apps.example/media/appmanager/database/database-72.sqlite"));
        return new StandInHost();
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        Server.stop(0);
    }

    /** Statistics hits received by capture.php, in order. */
    public List<Map<String, String>> hits() {
        return new ArrayList<>(Hits);
    }

    /** Every request as "METHOD http://host/path?query". */
    public List<String> requests() {
        return new ArrayList<>(Requests);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host").replaceAll(":.*", "");
            String path = uri.getRawPath();
            String query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
            Requests.add(ex.getRequestMethod() + " http://" + host + path + (query.isEmpty() ? "" : "?" + query));
            if (host.equals(EVENTS_HOST) && path.startsWith("/api/")) {
                // Only the presence of oauth_signature decides between 401 and 200; its value is
                // never checked, whereas an OAuth 1.0 provider recomputes the signature from the
                // request and the shared secrets and rejects a request whose signature does not
                // match.
                if (!params(query).containsKey("oauth_signature"))
                    send(ex, 401, "text/plain", "unsigned request".getBytes(StandardCharsets.UTF_8));
                else
                    send(ex, 200, "application/json", events(path.substring(5)).getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/capture.php")) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Map<String, String> hit = params(query.isEmpty() ? body : query);
                Hits.add(hit);
                send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
            } else {
                File file = new File(GENERATED, host + path);
                if (!file.isFile()) file = new File(DATA, host + path);
                if (file.isFile() && !path.contains(".."))
                    send(ex, 200, contentType(path), Files.readAllBytes(file.toPath()));
                else
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) try (OutputStream os = ex.getResponseBody()) { os.write(body); }
        ex.close();
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".jpg")) return "image/jpeg";
        if (path.endsWith(".json")) return "application/json";
        if (path.endsWith(".pdf")) return "application/pdf";
        if (path.endsWith(".html") || path.endsWith(".php")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    static Map<String, String> params(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    /** The events API's answer for one call, e.g. "eventsByRange/1750000000/1750000000". */
    static String events(String call) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(DATA, "events.json").toPath()), StandardCharsets.UTF_8));
        String[] part = call.split("/");
        if (part[0].equals("categories"))
            return new JSONObject().put("Categories", data.getJSONObject("categories")).toString();

        long fromDay = startOfDay(Long.parseLong(part[1]) * 1000);
        long toDay = startOfDay(Long.parseLong(part[2]) * 1000);
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(toDay);
        end.add(Calendar.DAY_OF_MONTH, 1);
        SimpleDateFormat stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN);

        JSONArray inRange = new JSONArray(), top = new JSONArray();
        int maxTop = part[0].equals("eventsByRangeWithTopEvents") ? Integer.parseInt(part[3]) : 0;
        JSONArray events = data.getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            JSONObject e = events.getJSONObject(i);
            long start = startTime(e);
            if (start < fromDay || start >= end.getTimeInMillis()) continue;
            JSONObject loc = data.getJSONObject("locations").getJSONObject(e.getString("location"));
            JSONObject out = new JSONObject()
                    .put("Event", new JSONObject().put("id", e.getInt("id")).put("name", e.getString("name"))
                            .put("activated", 1).put("start", stamp.format(start)).put("image", e.getString("image"))
                            .put("teaser", e.getString("teaser")).put("description", e.getString("description"))
                            .put("hits", 0).put("is_tip", e.getBoolean("tip") ? 1 : 0))
                    .put("Category", new JSONArray().put(new JSONObject().put("name", data.getJSONObject("categories").getString(e.getString("category")))))
                    .put("Location", new JSONObject().put("id", Integer.parseInt(e.getString("location"))).put("name", loc.getString("name"))
                            .put("address", loc.getString("address")).put("place", loc.getString("place"))
                            .put("lat", loc.opt("lat")).put("lng", loc.opt("lng")));
            inRange.put(out);
            if (e.getBoolean("top") && top.length() < maxTop) top.put(out);
        }
        JSONObject answer = new JSONObject().put("img_thumb_url", data.getString("img_thumb_url"));
        if (part[0].equals("eventsByRangeWithTopEvents"))
            return answer.put("Events", new JSONObject().put("topEvents", top).put("eventsByStamp", inRange)).toString();
        return answer.put("Events", inRange).toString();
    }

    private static long startOfDay(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Sample events start "day" days from today at "time", so they always lie ahead. */
    static long startTime(JSONObject e) throws Exception {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(startOfDay(System.currentTimeMillis()));
        c.add(Calendar.DAY_OF_MONTH, e.getInt("day"));
        String[] hm = e.getString("time").split(":");
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
        return c.getTimeInMillis();
    }
}
