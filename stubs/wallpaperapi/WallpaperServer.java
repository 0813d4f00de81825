// Stands in for the wallpaper API that BgrUrl.BGR_API_URL names (an outside server that cannot be
// had). Small working replacement: serves the images of a folder it indexes, under the paths that
// BgrService calls (recent, popular/daily, shuffle, similar, tags, users), 20 a page, paged by
// last_pos with a "next" link, and serves the image files themselves, counting downloads.
// Folder: <root>/<user>/<title-words>.jpg|png|... (files right in <root> belong to the root's name);
// beside an image: <base>.mp4 makes it a live wallpaper, <base>.properties may hold description
// and license (cc0, by, ...); in a user folder: avatar.png|jpg and user.properties (homepage,
// description, location). The words of a file name are its tags.
// Run: WallpaperServer <folder> [port]; point the app at it with -Dbgr.api.url=<printed URL>.
package wallpaperapi;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WallpaperServer {
    static final int PAGE = 20;
    static final long DAY = 24L * 60 * 60 * 1000;
    static final List<String> IMAGE_TYPES = Arrays.asList("jpg", "jpeg", "png", "gif", "webp");
    static final Pattern SIMILAR = Pattern.compile("backgrounds/(\\d+)/similar");
    static final Pattern BY_TAG = Pattern.compile("tags/([^/]+)/backgrounds");
    static final Pattern BY_USER = Pattern.compile("users/([^/]+)/backgrounds");

    private final File root;
    private final Map<String, List<Long>> downloads = new ConcurrentHashMap<>();
    private final Map<String, Integer> views = new ConcurrentHashMap<>();
    private HttpServer server;
    private String base;

    /** One image of the folder. */
    static class Wallpaper {
        File file;
        String path; // relative to the root, with '/'
        String user;
        List<String> tags = new ArrayList<>();
    }

    public WallpaperServer(File root) {
        this.root = root;
    }

    /** Starts on 127.0.0.1 (port 0: any free port) and returns the API's base URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", this::handle);
        server.start();
        return base + "api/v4/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        WallpaperServer server = new WallpaperServer(new File(args[0]));
        System.out.println(server.start(args.length > 1 ? Integer.parseInt(args[1]) : 8089));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        List<Wallpaper> all = index();
        if (path.startsWith("/files/")) {
            serveFile(exchange, path.substring("/files/".length()), query.get("size"));
            return;
        }
        String route = path.startsWith("/api/v4/") ? path.substring("/api/v4/".length()) : "";
        List<Wallpaper> list = new ArrayList<>(all);
        Matcher m;
        if (route.equals("backgrounds/recent")) {
            list.sort(newestFirst());
        } else if (route.equals("backgrounds/popular/daily")) {
            list.sort(newestFirst());
            list.sort(Comparator.comparingInt((Wallpaper w) -> -downloadsSince(w, System.currentTimeMillis() - DAY)));
        } else if (route.equals("backgrounds/shuffle")) {
            Collections.shuffle(list);
            list = list.subList(0, Math.min(PAGE, list.size()));
        } else if ((m = SIMILAR.matcher(route)).matches()) {
            Wallpaper of = null;
            for (Wallpaper w : all) if (id(w) == Integer.parseInt(m.group(1))) of = w;
            if (of == null) {
                send(exchange, 404, "text/plain", "no such wallpaper".getBytes(StandardCharsets.UTF_8));
                return;
            }
            list.clear();
            for (Wallpaper w : all) if (w != of && shared(w, of) > 0) list.add(w);
            final Wallpaper similarTo = of;
            list.sort(Comparator.comparingInt((Wallpaper w) -> -shared(w, similarTo)));
        } else if ((m = BY_TAG.matcher(route)).matches()) {
            list.clear();
            for (Wallpaper w : all) if (w.tags.contains(m.group(1).toLowerCase())) list.add(w);
            list.sort(newestFirst());
        } else if ((m = BY_USER.matcher(route)).matches()) {
            list.clear();
            for (Wallpaper w : all) if (w.user.equals(m.group(1))) list.add(w);
            list.sort(newestFirst());
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int from = 0;
        try {
            from = Math.max(0, Integer.parseInt(query.getOrDefault("last_pos", "0")));
        } catch (NumberFormatException ignored) {
        }
        int to = Math.min(list.size(), from + PAGE);
        List<Object> results = new ArrayList<>();
        for (Wallpaper w : list.subList(Math.min(from, to), to)) results.add(json(w));
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("results", results);
        page.put("next", base + "api/v4/" + encodePath(route) + "?last_pos=" + to);
        send(exchange, 200, "application/json", new Gson().toJson(page).getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange exchange, String path, String size) throws IOException {
        File file = new File(root, path);
        boolean known = false;
        for (Wallpaper w : index()) {
            if (w.path.equals(path)) {
                known = true;
                if (size == null) { // the full file, which the app fetches only to save or share it
                    downloads.computeIfAbsent(path, k -> Collections.synchronizedList(new ArrayList<>()))
                            .add(System.currentTimeMillis());
                } else if (size.equals("preview")) {
                    views.merge(path, 1, Integer::sum);
                }
            } else if (path.equals(sibling(w, "mp4")) || path.equals(avatar(w))) {
                known = true;
            }
        }
        if (!known || !file.isFile()) {
            send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
    }

    /** The folder's images, read anew on every request. */
    List<Wallpaper> index() {
        List<Wallpaper> list = new ArrayList<>();
        File[] top = root.listFiles();
        if (top == null) return list;
        for (File f : top) {
            File[] files = f.isDirectory() ? f.listFiles() : new File[]{f};
            String user = f.isDirectory() ? f.getName() : root.getName();
            for (File file : files == null ? new File[0] : files) {
                String name = file.getName();
                String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
                if (!file.isFile() || !IMAGE_TYPES.contains(ext) || name.startsWith("avatar.")) continue;
                Wallpaper w = new Wallpaper();
                w.file = file;
                w.path = f.isDirectory() ? user + "/" + name : name;
                w.user = user;
                for (String word : baseName(w).toLowerCase().split("[-_ ]+")) {
                    if (!word.isEmpty() && !w.tags.contains(word)) w.tags.add(word);
                }
                list.add(w);
            }
        }
        return list;
    }

    private Map<String, Object> json(Wallpaper w) {
        Properties about = properties(new File(w.file.getParentFile(), baseName(w) + ".properties"));
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", id(w));
        item.put("uuid", id(w));
        item.put("title", baseName(w).replaceAll("[-_]+", " "));
        item.put("description", about.getProperty("description", ""));
        item.put("license", Collections.singletonMap("type", about.getProperty("license", "")));
        item.put("views_count", views.getOrDefault(w.path, 0));
        item.put("likes_count", 0);
        item.put("comments_count", 0);
        item.put("downloads_count", downloadsSince(w, 0));
        Properties user = properties(new File(w.file.getParentFile(), "user.properties"));
        Map<String, Object> author = new LinkedHashMap<>();
        author.put("name", w.user);
        author.put("avatar", Collections.singletonMap("url", avatar(w) == null ? null : url(avatar(w), null)));
        author.put("homepage", user.getProperty("homepage", ""));
        author.put("description", user.getProperty("description", ""));
        author.put("location", user.getProperty("location", ""));
        item.put("user", author);
        List<Object> tags = new ArrayList<>();
        for (String tag : w.tags) tags.add(Collections.singletonMap("tag", tag));
        item.put("tags", tags);
        Map<String, Object> images = new LinkedHashMap<>();
        for (String size : new String[]{"thumbnail", "preview", "image"}) {
            images.put(size, Collections.singletonMap("url", url(w.path, size)));
        }
        images.put("max", Collections.singletonMap("url", url(w.path, null)));
        item.put("images", images);
        if (new File(root, sibling(w, "mp4")).isFile()) {
            item.put("live_screen", Collections.singletonMap("preview", url(sibling(w, "mp4"), null)));
        }
        item.put("pubdate", w.file.lastModified());
        return item;
    }

    static int id(Wallpaper w) {
        return w.path.hashCode() & 0x7fffffff;
    }

    private int downloadsSince(Wallpaper w, long since) {
        int count = 0;
        for (long time : new ArrayList<>(downloads.getOrDefault(w.path, Collections.<Long>emptyList()))) {
            if (time >= since) count++;
        }
        return count;
    }

    static int shared(Wallpaper a, Wallpaper b) {
        int count = 0;
        for (String tag : a.tags) if (b.tags.contains(tag)) count++;
        return count;
    }

    static Comparator<Wallpaper> newestFirst() {
        return Comparator.comparingLong((Wallpaper w) -> -w.file.lastModified()).thenComparing(w -> w.path);
    }

    static String baseName(Wallpaper w) {
        String name = w.file.getName();
        return name.substring(0, name.lastIndexOf('.'));
    }

    static String sibling(Wallpaper w, String ext) {
        return w.path.substring(0, w.path.lastIndexOf('.') + 1) + ext;
    }

    private String avatar(Wallpaper w) {
        for (String ext : IMAGE_TYPES) {
            if (!w.path.contains("/")) return null;
            String path = w.user + "/avatar." + ext;
            if (new File(root, path).isFile()) return path;
        }
        return null;
    }

    private String url(String path, String size) {
        return base + "files/" + encodePath(path) + (size == null ? "" : "?size=" + size);
    }

    static String encodePath(String path) {
        StringBuilder out = new StringBuilder();
        try {
            for (String segment : path.split("/")) {
                if (out.length() > 0) out.append('/');
                out.append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return out.toString();
    }

    static Properties properties(File file) {
        Properties properties = new Properties();
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (IOException ignored) {
            }
        }
        return properties;
    }

    static Map<String, String> parseQuery(String query) throws UnsupportedEncodingException {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
