// A stand-in for the app's servers: one small web server answering the app's webservice/*.php,
// catalog, tag, schedule, media and picture requests on 127.0.0.1 ports 80 and 81, and the live
// streams' playlists on port 1935, whatever the host name (stubs/hosts maps them all here). Its
// data comes from the seed file (system property stub.seed, else stubs/seed.json) and what the
// app writes is kept in memory while it runs.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Serves every request through one handler, whose handle method decodes the path and query and
 * then calls answer while holding the class lock, because all three servers share the static seed
 * map and the picture cache. The answer method first checks the webservice paths, which service
 * runs as a query, add, update or delete on an in-memory seed table, and then the admin paths
 * under /stub/ that tests use to change data. Other paths are matched on their first path segment:
 * catalog, search, tag, schedule, media and live-stream requests. A path that matches none of
 * these gives a picture only when it ends in .png, and otherwise gives bytes only for /app.apk.
 * Any exception, or a null reply, ends in a 404 with a plain "not found" body. A byte reply takes
 * its content type from the path's extension, and any other reply is sent as JSON.
 */
public class StubServer implements HttpHandler {

    /** webservice/*.php: file, seed table, operation, query keys that pick rows, keys written. */
    private static final String[][] SERVICES = {
            {"picture.php", "picture", "query", "", ""},
            {"query_login_user.php", "login_user", "query", "account", ""},
            {"add_login_user.php", "login_user", "add", "", "account,password"},
            {"top_five.php", "top_five", "query", "", ""},
            {"query_special_topic.php", "special_topic", "query", "", ""},
            {"query_special_topic_item.php", "special_topic_item", "query", "item_name", ""},
            {"query_special_topic_item_item.php", "special_topic_item_item", "query", "parent_id", ""},
            {"live.php", "live", "query", "introduce", ""},
            {"vod.php", "vod", "query", "", ""},
            {"vod_item.php", "vod_item", "query", "parent_id,name", ""},
            {"vod_item_item.php", "vod_item_item", "query", "parent_id,name", ""},
            {"query_play_record.php", "play_record", "query", "title", ""},
            {"update_play_record.php", "play_record", "update", "title", "count"},
            {"add_play_record.php", "play_record", "add", "", "url,total_episode,count,teacher,title,introduction"},
            {"query_like_title.php", "like_title", "query", "account,id", ""},
            {"add_like_title.php", "like_title", "add", "", "id,title,total_episode,introduction,account"},
            {"delete_like_title.php", "like_title", "delete", "id,account", ""},
            {"query_like_item.php", "like_item", "query", "account,parent_id,episode", ""},
            {"add_like_item.php", "like_item", "add", "", "parent_id,episode,url,position,time,endtime,account"},
            {"update_like_item.php", "like_item", "update", "parent_id,episode,account", "position,time"},
            {"delete_like_item.php", "like_item", "delete", "parent_id,episode,account", ""},
            {"query_my_play_record.php", "my_play_record", "query", "account", ""},
            {"add_my_play_record.php", "my_play_record", "add", "",
                    "account,title,episode,total_episode,url,position,time,endtime,date,introduction"},
            {"delete_my_play_record.php", "my_play_record", "delete", "title,account", ""},
    };

    private static boolean started;
    private static Map<String, Object> db;
    private static final Map<String, byte[]> pictures = new HashMap<>();

    /** Binds 127.0.0.1:80, :81 and :1935; a port already taken is taken as one of these servers already running. */
    @SuppressWarnings("unchecked")
    public static synchronized void start() {
        if (started) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        String seed = System.getProperty("stub.seed", "stubs/seed.json");
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(seed), StandardCharsets.UTF_8)) {
            db = (Map<String, Object>) new JSONParser().parse(in);
            for (int port : new int[] {80, 81, 1935}) {
                HttpServer server;
                try {
                    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                } catch (BindException e) {
                    continue;
                }
                server.createContext("/", new StubServer());
                server.setExecutor(Executors.newCachedThreadPool());
                server.start();
            }
        } catch (Exception e) {
            throw new IllegalStateException("the stand-in server could not start", e);
        }
        started = true;
    }

    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        Object reply;
        try {
            path = decode(path);
            synchronized (StubServer.class) {
                reply = answer(path, params(exchange.getRequestURI().getRawQuery()));
            }
        } catch (Exception e) {
            reply = null;
        }
        byte[] body = reply == null ? "not found".getBytes()
                : reply instanceof byte[] ? (byte[]) reply : reply.toString().getBytes(StandardCharsets.UTF_8);
        String ext = path.substring(path.lastIndexOf('.') + 1);
        exchange.getResponseHeaders().set("Content-Type", !(reply instanceof byte[]) ? "application/json; charset=UTF-8"
                : ext.equals("png") ? "image/png" : ext.equals("mp3") ? "audio/mpeg" : ext.equals("mp4") ? "video/mp4"
                : ext.equals("m3u8") ? "application/vnd.apple.mpegurl"
                : "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** The reply: JSON text, bytes for media and pictures, or null for 404. */
    @SuppressWarnings("unchecked")
    private static Object answer(String path, Map<String, String> q) throws IOException {
        String[] seg = path.split("/");
        String name = seg.length == 0 ? "" : seg[seg.length - 1];
        if (path.startsWith("/webservice/")) {
            if (name.equals("update_version.php")) {
                return JSONValue.toJSONString(db.get("update_version"));
            }
            for (String[] s : SERVICES) {
                if (s[0].equals(name)) {
                    return service(table(s[1]), s[2], keys(s[3]), keys(s[4]), q);
                }
            }
            return null;
        }
        if (path.startsWith("/stub/update_version")) {
            // admin: a test sets what update_version.php answers, e.g. ?versionCode=2&versionName=2.0
            Map<String, Object> version = (Map<String, Object>) db.get("update_version");
            for (String key : q.keySet()) {
                version.put(key, key.equals("versionCode") ? (Object) Long.valueOf(q.get(key)) : q.get(key));
            }
            return JSONValue.toJSONString(version);
        }
        if (path.startsWith("/stub/schedule")) {
            // admin: a test sets a channel's start times in playlist order, e.g. ?channel_name=livetv&times=00:00,08:00
            String[] times = q.get("times").split(",");
            for (Map<String, Object> channel : query(table("schedule"), keys("channel_name"), q)) {
                for (int i = 0; i < times.length; i++) {
                    ((List<Map<String, Object>>) channel.get("playlist")).get(i).put("starttime_time", times[i]);
                }
            }
            return "";
        }
        List<Object> rows = new ArrayList<>();
        switch (seg.length > 1 ? seg[1] : "") {
            case "android_category": // /android_category/{id}
                for (Map<String, Object> l : table("lectures")) {
                    if (str(l.get("category")).equals(seg[2])) {
                        rows.add(lecture(l, "title,menuid,pid,cid,mp4,introduction"));
                    }
                }
                return JSONValue.toJSONString(rows);
            case "app_search": // /app_search/{words}: titles holding every word
                for (Map<String, Object> l : table("lectures")) {
                    boolean all = true;
                    for (String word : path.substring("/app_search/".length()).trim().split("\\s+")) {
                        all &= str(l.get("title")).contains(word);
                    }
                    if (all) {
                        rows.add(lecture(l, "title,menuid,pid,cid,mp4,introduction"));
                    }
                }
                return JSONValue.toJSONString(rows);
            case "android_number": // /android_number/{pid}/{cid}/{mp4|mp3}/{page}/asc
                for (Map<String, Object> l : table("lectures")) {
                    if (str(l.get("pid")).equals(seg[2]) && str(l.get("cid")).equals(seg[3])) {
                        for (Object media : (List<Object>) l.get(seg[4])) {
                            rows.add(map("mediapath", media));
                        }
                    }
                }
                return page(rows, "media", seg[5]);
            case "get_all_tag":
                return JSONValue.toJSONString(db.get("tags"));
            case "tag_search": // /tag_search/{id,id,...}/{page}: lectures carrying every id
                for (Map<String, Object> l : table("lectures")) {
                    boolean all = true;
                    for (String id : seg[2].split(",")) {
                        all &= id.isEmpty() || ((List<Object>) l.get("tags")).contains(id);
                    }
                    if (all) {
                        rows.add(lecture(l, "title,pid,cid,mp4"));
                    }
                }
                return page(rows, "subtable_list", seg[3]);
            case "mycalendar": // /mycalendar/api/channel.php?channel_name&channel_date
                String date = q.getOrDefault("channel_date", "" + LocalDate.now());
                for (Map<String, Object> channel : query(table("schedule"), keys("channel_name"), q)) {
                    Map<String, Object> day = new LinkedHashMap<>(channel);
                    List<Object> playlist = new ArrayList<>();
                    for (Map<String, Object> item : (List<Map<String, Object>>) channel.get("playlist")) {
                        Map<String, Object> entry = new LinkedHashMap<>(item);
                        entry.put("starttime", date + " " + item.get("starttime_time"));
                        playlist.add(entry);
                    }
                    day.put("channel_date", date);
                    day.put("playlist", playlist);
                    rows.add(day);
                }
                return JSONValue.toJSONString(map("channels", rows));
            case "media": // /media/{mp4|mp3}/{media path of the seed}
                for (Map<String, Object> l : table("lectures")) {
                    if (((List<Object>) l.get(seg[2])).contains(path.substring("/media/mp4/".length()))) {
                        return ("stand-in media " + path + "\n").getBytes(StandardCharsets.UTF_8);
                    }
                }
                return null;
            case "liveedge": // /liveedge/{channel}[audio]/playlist.m3u8, and /liveedgelist/... alike
            case "liveedgelist":
                for (Map<String, Object> channel : table("live")) {
                    String stream = str(channel.get("channel_name"));
                    if (seg.length == 4 && name.equals("playlist.m3u8") && (seg[2].equals(stream) || seg[2].equals(stream + "audio"))) {
                        return ("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\n" + seg[2] + "-0.ts\n")
                                .getBytes(StandardCharsets.UTF_8);
                    }
                }
                return null;
            default:
                if (name.endsWith(".png")) {
                    return picture(path);
                }
                return path.equals("/app.apk") ? "stand-in apk\n".getBytes(StandardCharsets.UTF_8) : null;
        }
    }

    /** A webservice/*.php table operation; a query that finds no row answers "null". */
    private static String service(List<Map<String, Object>> table, String op, String[] filter, String[] write,
            Map<String, String> q) {
        List<Map<String, Object>> rows = query(table, filter, q);
        switch (op) {
            case "query":
                if (table == table("like_item")) {
                    // IndividualLike takes the items grouped in the order of their titles' ids
                    rows.sort(Comparator.comparingLong(row -> Long.parseLong(str(row.get("parent_id")))));
                } else if (table == table("play_record")) {
                    // the most played first: VodHome lists them in this order as the top list
                    rows.sort(Comparator.comparingLong(row -> -Long.parseLong(str(row.get("count")))));
                }
                return rows.isEmpty() ? "null" : JSONValue.toJSONString(rows);
            case "add":
                Map<String, Object> row = new LinkedHashMap<>();
                for (String key : write) {
                    row.put(key, q.getOrDefault(key, ""));
                }
                if (row.containsKey("id")) {
                    long id = 0;
                    for (Map<String, Object> other : table) {
                        id = Math.max(id, Long.parseLong(str(other.get("id"))));
                    }
                    row.put("id", "" + (id + 1));
                }
                table.add(row);
                return "";
            case "update":
                for (Map<String, Object> match : rows) {
                    for (String key : write) {
                        if (q.containsKey(key)) {
                            match.put(key, q.get(key));
                        }
                    }
                }
                return "";
            default:
                table.removeAll(rows);
                return "";
        }
    }

    /** The rows whose value of each given key equals the query's; a key the query lacks picks all. */
    private static List<Map<String, Object>> query(List<Map<String, Object>> table, String[] keys, Map<String, String> q) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : table) {
            boolean match = true;
            for (String key : keys) {
                match &= !q.containsKey(key) || str(row.get(key)).equals(q.get(key));
            }
            if (match) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** {"count": all rows, list: the 50 rows of that page} */
    private static String page(List<Object> rows, String list, String page) {
        int from = Math.min(rows.size(), (Integer.parseInt(page) - 1) * 50);
        Map<String, Object> reply = map("count", rows.size());
        reply.put(list, rows.subList(from, Math.min(rows.size(), from + 50)));
        return JSONValue.toJSONString(reply);
    }

    /** A lecture as the catalog answers it, with mp4 telling whether it has video. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> lecture(Map<String, Object> l, String keys) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (String key : keys(keys)) {
            row.put(key, key.equals("mp4") ? (Object) !((List<Object>) l.get("mp4")).isEmpty() : l.get(key));
        }
        return row;
    }

    /** A placeholder picture: one solid disc on a plain ground, its colour taken from the path. */
    private static byte[] picture(String path) throws IOException {
        if (!pictures.containsKey(path)) {
            BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f));
            g.fillRect(0, 0, 160, 90);
            g.setColor(Color.WHITE);
            g.fillOval(55, 20, 50, 50);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            pictures.put(path, png.toByteArray());
        }
        return pictures.get(path);
    }

    private static Map<String, String> params(String rawQuery) {
        Map<String, String> q = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return q;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> table(String name) {
        return (List<Map<String, Object>>) db.get(name);
    }

    private static String[] keys(String list) {
        return list.isEmpty() ? new String[0] : list.split(",");
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }

    private static String str(Object value) {
        return String.valueOf(value);
    }
}
