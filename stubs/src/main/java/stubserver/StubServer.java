/*
 * Stand-in for the internet: a local HTTP server that serves the anime sites, video hosts and other
 * servers the app reads, from data files. Tests call StubServer.start() (once per JVM); the start
 * command runs main(). Both set the system property "animefree.server" to the base URL
 * (http://127.0.0.1:PORT), which AppConfig.serverUrl(url) uses to rewrite https://host/rest into
 * http://127.0.0.1:PORT/host/rest.
 *
 * A request /<host>/<rest> is answered from <data>/<host>/routes.txt, where <data> is the system
 * property "stubs.data" or else the first existing of stubs/data, ../stubs/data. One route a line,
 * '#' comments, first match wins, no match gives 404:
 *   METHOD  REGEX  FILE  [options...]       (METHOD may be *; a HEAD request matches GET routes)
 * REGEX must match the whole rest after /<host> (path plus ?query when there is one, raw, undecoded;
 * an empty rest is "/"). FILE is relative to <data>/<host>/, or to <data>/ when it starts with '/' (pages
 * shared by several hosts, e.g. /_shapes/gogo/search.html; a dir starting with '_' or '.' is no host);
 * it may not leave that dir. $1..$9 are replaced by the URL-decoded regex groups, a missing file gives
 * 404, "-" means no body. Options:
 *   filter        keyword = group 1 (or the body: group 1); blocks between a line containing
 *                 "#item <title>" and a line containing "#end" are kept only when the title contains
 *                 the keyword (ignoring case). Marker lines are always removed; then in JSON a ','
 *                 before ']' or '}' is dropped.
 *   body:REGEX    the request body must contain a match, else 400; its group 1 is the keyword
 *   need:Header   403 when the request lacks that header
 *   status:N      status code;  redirect:URL  302 with Location;  type:ct  content type
 *   cookie:n=v    a Set-Cookie header with that value
 * In every served text file (and in redirect URLs) {{base}} is replaced by the base URL and {{host}}
 * by the host whose routes answer.
 * A root-relative request (no <data>/<first segment>/) with a Referer on this server is answered from
 * the Referer's host dir, the whole request path being the rest. lastHeaders(prefix) gives the headers
 * of the latest request to a path.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

    public static final String SETTING = "animefree.server";
    private static final String RUNNING = "stubserver.url";

    private static final Map<String, Map<String, String>> SEEN = new LinkedHashMap<>();

    private final File dataDir;
    private final String base;

    private StubServer(File dataDir, String base) {
        this.dataDir = dataDir;
        this.base = base;
    }

    /** Starts the server once per JVM on a free port, sets the setting and returns the base URL. */
    public static synchronized String start() {
        return start(0);
    }

    public static synchronized String start(int port) {
        String running = System.getProperty(RUNNING);
        if (running == null) {
            try {
                InetAddress loopback = InetAddress.getLoopbackAddress();
                HttpServer http = HttpServer.create(new InetSocketAddress(loopback, port), 50);
                running = "http://127.0.0.1:" + http.getAddress().getPort();
                StubServer stub = new StubServer(dataDir(), running);
                http.createContext("/", stub::handle);
                http.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }));
                http.start();
            } catch (IOException e) {
                throw new IllegalStateException("stub server: " + e, e);
            }
            System.setProperty(RUNNING, running);
        }
        System.setProperty(SETTING, running);
        return running;
    }

    /** Starts the server (optional argument: the port) and blocks. */
    public static void main(String[] args) throws InterruptedException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
        Thread.currentThread().join();
    }

    /** Headers (first value each; names ignore case) of the latest request whose path starts with pathPrefix. */
    public static Map<String, String> lastHeaders(String pathPrefix) {
        Map<String, String> last = Map.of();
        synchronized (SEEN) {
            for (Map.Entry<String, Map<String, String>> e : SEEN.entrySet()) {
                if (e.getKey().startsWith(pathPrefix)) last = e.getValue();
            }
        }
        return last;
    }

    static File dataDir() {
        String dir = System.getProperty("stubs.data");
        if (dir != null) return new File(dir);
        File local = new File("stubs/data");
        return local.isDirectory() ? local : new File("../stubs/data");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k, v.isEmpty() ? "" : v.get(0)));
            String uri = ex.getRequestURI().toString();
            synchronized (SEEN) {
                SEEN.remove(uri);
                SEEN.put(uri, headers);
                if (SEEN.size() > 500) SEEN.remove(SEEN.keySet().iterator().next());
            }
            Reply reply = answer(ex);
            String method = ex.getRequestMethod();
            if (reply.status == HttpURLConnection.HTTP_NOT_FOUND) System.err.println("stub server: no data for " + method + " " + ex.getRequestURI());
            if (reply.type != null) ex.getResponseHeaders().set("Content-Type", reply.type);
            if (reply.location != null) ex.getResponseHeaders().set("Location", reply.location);
            if (reply.cookie != null) ex.getResponseHeaders().set("Set-Cookie", reply.cookie);
            boolean empty = reply.body.length == 0 || method.equals("HEAD");
            ex.sendResponseHeaders(reply.status, empty ? -1 : reply.body.length);
            if (!empty) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(HttpURLConnection.HTTP_INTERNAL_ERROR, -1);
        } finally {
            ex.close();
        }
    }

    private Reply answer(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        int slash = path.indexOf('/', 1);
        String host = slash < 0 ? path.substring(1) : path.substring(1, slash);
        String query = ex.getRequestURI().getRawQuery();
        query = query == null ? "" : "?" + query;
        String rest = (slash < 0 ? "/" : path.substring(slash)) + query;
        String referer = ex.getRequestHeaders().getFirst("Referer");
        if (!new File(dataDir, host).isDirectory() && referer != null && referer.startsWith(base + "/")) {
            host = referer.substring(base.length() + 1).replaceAll("[/?#].*", "");
            rest = path + query;
        }
        File hostDir = new File(dataDir, host);
        File routes = new File(hostDir, "routes.txt");
        if (host.isEmpty() || host.startsWith(".") || host.startsWith("_") || !routes.isFile()) return new Reply(HttpURLConnection.HTTP_NOT_FOUND);
        String method = ex.getRequestMethod().equals("HEAD") ? "GET" : ex.getRequestMethod();

        for (String line : Files.readAllLines(routes.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\s+");
            if (f.length < 3 || !(f[0].equals("*") || f[0].equalsIgnoreCase(method))) continue;
            Matcher m = Pattern.compile(f[1]).matcher(rest);
            if (!m.matches()) continue;
            return serve(ex, hostDir, m, f);
        }
        return new Reply(HttpURLConnection.HTTP_NOT_FOUND);
    }

    private Reply serve(HttpExchange ex, File hostDir, Matcher m, String[] f) throws IOException {
        String keyword = m.groupCount() > 0 && m.group(1) != null ? decode(m.group(1)) : "";
        String host = hostDir.getName();
        Reply reply = new Reply(HttpURLConnection.HTTP_OK);
        boolean filter = false;
        for (int i = 3; i < f.length; i++) {
            String opt = f[i];
            if (opt.equals("filter")) {
                filter = true;
            } else if (opt.startsWith("need:")) {
                if (ex.getRequestHeaders().getFirst(opt.substring(5)) == null) return new Reply(HttpURLConnection.HTTP_FORBIDDEN);
            } else if (opt.startsWith("body:")) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Matcher b = Pattern.compile(opt.substring(5)).matcher(body);
                if (!b.find()) return new Reply(HttpURLConnection.HTTP_BAD_REQUEST);
                if (b.groupCount() > 0 && b.group(1) != null) keyword = decode(b.group(1));
            } else if (opt.startsWith("status:")) {
                reply.status = Integer.parseInt(opt.substring(7));
            } else if (opt.startsWith("redirect:")) {
                reply.location = groups(opt.substring(9), m).replace("{{base}}", base).replace("{{host}}", host);
                if (reply.status == HttpURLConnection.HTTP_OK) reply.status = HttpURLConnection.HTTP_MOVED_TEMP;
            } else if (opt.startsWith("type:")) {
                reply.type = opt.substring(5);
            } else if (opt.startsWith("cookie:")) {
                reply.cookie = opt.substring(7);
            }
        }
        if (f[2].equals("-")) return reply;

        String name = groups(f[2], m);
        File root = f[2].startsWith("/") ? dataDir : hostDir;
        File file = new File(root, name);
        if (!file.isFile() || !file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
            return new Reply(HttpURLConnection.HTTP_NOT_FOUND);
        }
        if (reply.type == null) reply.type = typeOf(file.getName());
        byte[] bytes = Files.readAllBytes(file.toPath());
        if (reply.type.startsWith("video/") || reply.type.startsWith("image/") || reply.type.endsWith("octet-stream")) {
            reply.body = bytes;
            return reply;
        }
        String text = markers(new String(bytes, StandardCharsets.UTF_8), filter ? keyword : "");
        if (reply.type.contains("json")) text = text.replaceAll(",(\\s*[\\]}])", "$1");
        reply.body = text.replace("{{base}}", base).replace("{{host}}", host).getBytes(StandardCharsets.UTF_8);
        return reply;
    }

    /** Removes the #item/#end marker lines, and the blocks whose title lacks the keyword. */
    static String markers(String text, String keyword) {
        StringBuilder out = new StringBuilder();
        String key = keyword.toLowerCase(Locale.ROOT);
        boolean keep = true;
        for (String line : text.split("\n", -1)) {
            int item = line.indexOf("#item ");
            if (item >= 0) {
                String title = line.substring(item + 6).replaceAll("\\s*(-->|\\*/)?\\s*$", "");
                keep = title.toLowerCase(Locale.ROOT).contains(key);
            } else if (line.contains("#end")) {
                keep = true;
            } else if (keep) {
                out.append(line).append('\n');
            }
        }
        return out.length() > 0 && !text.endsWith("\n") ? out.substring(0, out.length() - 1) : out.toString();
    }

    private static String groups(String s, Matcher m) {
        for (int g = Math.min(9, m.groupCount()); g >= 1; g--) {
            s = s.replace("$" + g, m.group(g) == null ? "" : decode(m.group(g)));
        }
        return s;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return s;
        }
    }

    private static final Map<String, String> TYPES = Map.of(
            "html", "text/html; charset=utf-8", "json", "application/json; charset=utf-8",
            "m3u8", "application/vnd.apple.mpegurl", "js", "application/javascript",
            "srt", "text/plain; charset=utf-8", "txt", "text/plain; charset=utf-8",
            "xml", "text/xml; charset=utf-8", "mp4", "video/mp4");

    private static String typeOf(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        return TYPES.getOrDefault(ext, "application/octet-stream");
    }

    private static final class Reply {
        int status;
        String type;
        String location;
        String cookie;
        byte[] body = new byte[0];

        Reply(int status) {
            this.status = status;
        }
    }
}
