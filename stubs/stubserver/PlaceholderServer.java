package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the app's servers behind the placeholder hosts (*.example): the music catalogue
 * (getGroupAudioNew), the editor's music store (getGroupAudio), the online magic effects
 * (getGroupMagic), the GIF stickers (getGroupGif), the photo-effect catalogue (POST
 * getGroupMattingNews; its encrypted form field is read and not decrypted) and the policy pages.
 * Every answer is built from what is in the data folder, in the JSON its client reads; the files
 * the answers point to are served from the same folder ({@code /files/<path>}), and folders as
 * zips built on the fly ({@code /zip/<path>.zip}). Urls in answers use the Host the request came
 * on.
 *
 * <pre>
 * music/&lt;category&gt;/icon.png, *.wav|*.mp3   picker categories and the store's groups
 * magic/&lt;name&gt;/icon.png + effect files        online magic effects (zipped per folder)
 * gif/&lt;group&gt;/*.gif                          GIF stickers (icon = the GIF, zip = the GIF zipped)
 * effects/&lt;group&gt;/&lt;name&gt;/icon.png + files   photo effects (main_fg.mp4 present = "Video")
 * policy/*.html                               policy pages, at the root path
 * &lt;item&gt;.json beside an item                 keys merged into that item's answer
 * </pre>
 *
 * The app reaches it when the system property {@code example.hosts} holds its "host:port"
 * ({@code app.cache.HostInterceptor}); {@link #startForApp()} does both.
 */
public class PlaceholderServer {

    /** The data folder used when none is given (relative to the project directory). */
    public static final String DEFAULT_DATA = "stubs/stubserver/data";

    private static PlaceholderServer shared;

    private final HttpServer server;
    private final File dataDir;

    private PlaceholderServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "placeholder-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /**
     * Starts a server on the loopback address answering from dataDir; port 0 takes a free one.
     */
    public static PlaceholderServer start(File dataDir, int port) throws IOException {
        return new PlaceholderServer(dataDir, port);
    }

    /**
     * Starts (once per process) a server on a free port with the default data folder (or the
     * system property "example.data") and points the app's placeholder hosts at it.
     */
    public static synchronized PlaceholderServer startForApp() throws IOException {
        if (shared == null) {
            shared = start(new File(System.getProperty("example.data", DEFAULT_DATA)), 0);
        }
        System.setProperty("example.hosts", shared.hostAndPort());
        return shared;
    }

    /** "127.0.0.1:port", the value for the app's example.hosts setting. */
    public String hostAndPort() {
        return server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs the server alone: [dataDir] [port]; prints the example.hosts value. */
    public static void main(String[] args) throws Exception {
        File dir = new File(args.length > 0 ? args[0] : DEFAULT_DATA);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
        PlaceholderServer s = start(dir, port);
        System.out.println("example.hosts=" + s.hostAndPort() + " data=" + s.dataDir);
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            drain(ex.getRequestBody());
            String path = ex.getRequestURI().getPath();
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");
            if (path.endsWith("/getGroupAudioNew")) {
                sendJson(ex, musicCategories(base));
            } else if (path.endsWith("/getGroupAudio")) {
                sendJson(ex, musicStore(base));
            } else if (path.endsWith("/getGroupMagic")) {
                sendJson(ex, confGroups(base, "magic", false));
            } else if (path.endsWith("/getGroupGif")) {
                sendJson(ex, confGroups(base, "gif", true));
            } else if (path.endsWith("/getGroupMattingNews")) {
                sendJson(ex, effects(base));
            } else if (path.startsWith("/files/")) {
                File f = inData(path.substring("/files/".length()));
                if (f == null || !f.isFile()) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    send(ex, 200, contentType(f.getName()), Files.readAllBytes(f.toPath()));
                }
            } else if (path.startsWith("/zip/") && path.endsWith(".zip")) {
                File d = inData(path.substring("/zip/".length(), path.length() - 4));
                if (d == null || !d.exists()) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    send(ex, 200, "application/zip", zip(d));
                }
            } else {
                File page = inData("policy" + path);
                if (page != null && page.isFile()) {
                    send(ex, 200, contentType(page.getName()), Files.readAllBytes(page.toPath()));
                } else {
                    send(ex, 404, "text/plain", new byte[0]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- answers ----

    /** Picker catalogue (Gson by field name): one category per folder of music/. */
    private JSONObject musicCategories(String base) throws Exception {
        JSONArray categories = new JSONArray();
        List<File> dirs = dirs(new File(dataDir, "music"));
        for (int i = 0; i < dirs.size(); i++) {
            File dir = dirs.get(i);
            String icon = fileUrl(base, new File(dir, "icon.png"));
            JSONObject category = new JSONObject();
            category.put("id", i + 1);
            category.put("name", dir.getName());
            category.put("sortOrder", i);
            category.put("icon", icon);
            category.put("title", dir.getName());
            JSONArray tracks = new JSONArray();
            List<File> files = audio(dir);
            for (int j = 0; j < files.size(); j++) {
                File f = files.get(j);
                String cover = cover(base, f, icon);
                JSONObject info = new JSONObject();
                info.put("cover", cover);
                info.put("artist", fileUrl(base, f));
                info.put("duration", durationSeconds(f));
                info.put("icon", cover);
                info.put("title", baseName(f));
                JSONObject track = new JSONObject();
                track.put("order", j);
                track.put("lyrics", dir.getName() + "_" + baseName(f));
                track.put("rank", i + 1);
                track.put("selected", false);
                track.put("icon", cover);
                track.put("title", baseName(f));
                track.put("info", info);
                tracks.put(merge(track, f));
            }
            category.put("tracks", tracks);
            categories.put(merge(category, dir));
        }
        return new JSONObject().put("categories", categories);
    }

    /** Editor store: {status, data:[{conf:[{material:{id, album, name, time, data_url}}]}]}. */
    private JSONObject musicStore(String base) throws Exception {
        JSONArray data = new JSONArray();
        int id = 0;
        for (File dir : dirs(new File(dataDir, "music"))) {
            String icon = fileUrl(base, new File(dir, "icon.png"));
            JSONArray conf = new JSONArray();
            for (File f : audio(dir)) {
                JSONObject material = new JSONObject();
                material.put("id", ++id);
                material.put("album", cover(base, f, icon));
                material.put("name", baseName(f));
                material.put("time", String.valueOf(durationSeconds(f)));
                material.put("data_url", fileUrl(base, f));
                conf.put(new JSONObject().put("material", merge(material, f)));
            }
            data.put(new JSONObject().put("name", dir.getName()).put("conf", conf));
        }
        return new JSONObject().put("status", 1).put("data", data);
    }

    /**
     * Magic and GIF lists: {status, data:[{conf:[{is_rec, material:{icon, name, data_zip}}]}]}.
     * Magic: one entry per folder of magic/; GIF: one group per folder of gif/, one entry per GIF.
     */
    private JSONObject confGroups(String base, String root, boolean gifs) throws Exception {
        JSONArray data = new JSONArray();
        List<List<File>> groups = new ArrayList<>();
        if (gifs) {
            for (File dir : dirs(new File(dataDir, root))) {
                groups.add(files(dir, ".gif"));
            }
        } else {
            groups.add(dirs(new File(dataDir, root)));
        }
        for (List<File> items : groups) {
            JSONArray conf = new JSONArray();
            for (File item : items) {
                JSONObject material = new JSONObject();
                material.put("icon", fileUrl(base, gifs ? item : new File(item, "icon.png")));
                material.put("name", gifs ? baseName(item) : item.getName());
                material.put("data_zip", zipUrl(base, item));
                JSONObject entry = new JSONObject().put("is_rec", 1).put("material", material);
                conf.put(merge(entry, item));
            }
            data.put(new JSONObject().put("conf", conf));
        }
        return new JSONObject().put("status", 1).put("data", data);
    }

    /** Photo-effect catalogue: one group per folder of effects/, one material per effect folder. */
    private JSONObject effects(String base) throws Exception {
        JSONArray data = new JSONArray();
        List<File> groups = dirs(new File(dataDir, "effects"));
        int id = 0;
        for (int i = 0; i < groups.size(); i++) {
            File group = groups.get(i);
            JSONArray materials = new JSONArray();
            List<File> items = dirs(group);
            for (int j = 0; j < items.size(); j++) {
                File item = items.get(j);
                File icon = new File(item, "icon.png");
                boolean video = new File(item, "main_fg.mp4").isFile();
                JSONObject m = new JSONObject();
                m.put("uniqid", group.getName() + "_" + item.getName());
                m.put("name", item.getName());
                m.put("image", fileUrl(base, icon));
                m.put("rawimg", fileUrl(base, video ? new File(item, "main_bg.png") : icon));
                m.put("image_w_h", pngSize(icon));
                m.put("data_zip", zipUrl(base, item));
                m.put("type", video ? "Video" : "Img");
                m.put("position", String.valueOf(j));
                m.put("is_hot", 0);
                m.put("is_lock", 0);
                m.put("is_new", 0);
                m.put("is_rec", 1);
                m.put("is_paid", 0);
                m.put("country_code", "");
                m.put("data_number", item.list().length);
                m.put("data_size", zip(item).length);
                m.put("desc", "");
                m.put("id", ++id);
                m.put("max_version", "");
                m.put("min_version", "");
                m.put("statue", 2);
                materials.put(merge(m, item));
            }
            JSONObject g = new JSONObject();
            g.put("id", i + 1);
            g.put("name", group.getName());
            g.put("desc", "");
            g.put("icon", fileUrl(base, new File(group, "icon.png")));
            g.put("sort_num", i);
            g.put("statue", 2);
            g.put("material", materials);
            data.put(merge(g, group));
        }
        return new JSONObject().put("status", 1).put("server_time", System.currentTimeMillis() / 1000)
                .put("data", data);
    }

    // ---- data folder ----

    private List<File> dirs(File dir) {
        List<File> out = new ArrayList<>();
        File[] list = dir.listFiles(File::isDirectory);
        if (list != null) {
            out.addAll(Arrays.asList(list));
            out.sort((a, b) -> a.getName().compareTo(b.getName()));
        }
        return out;
    }

    private List<File> files(File dir, String... suffixes) {
        List<File> out = new ArrayList<>();
        File[] list = dir.listFiles(f -> {
            for (String s : suffixes) {
                if (f.isFile() && f.getName().toLowerCase().endsWith(s)) {
                    return true;
                }
            }
            return false;
        });
        if (list != null) {
            out.addAll(Arrays.asList(list));
            out.sort((a, b) -> a.getName().compareTo(b.getName()));
        }
        return out;
    }

    private List<File> audio(File dir) {
        return files(dir, ".wav", ".mp3");
    }

    /** A track's own cover (same name, .png) or its folder's icon. */
    private String cover(String base, File track, String folderIcon) throws Exception {
        File own = new File(track.getParentFile(), baseName(track) + ".png");
        return own.isFile() ? fileUrl(base, own) : folderIcon;
    }

    /** Keys of the optional "<item>.json" beside an item, put over the built answer. */
    private JSONObject merge(JSONObject answer, File item) throws Exception {
        File extra = new File(item.getParentFile(), baseName(item) + ".json");
        if (extra.isFile() && !extra.equals(item)) {
            JSONObject o = new JSONObject(new String(Files.readAllBytes(extra.toPath()), StandardCharsets.UTF_8));
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                answer.put(k, o.get(k));
            }
        }
        return answer;
    }

    private File inData(String relative) throws IOException {
        File f = new File(dataDir, java.net.URLDecoder.decode(relative, "UTF-8")).getCanonicalFile();
        return f.getPath().startsWith(dataDir.getPath()) ? f : null;
    }

    private String relative(File f) {
        return dataDir.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
    }

    private String encodePath(String relative) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (String part : relative.split("/")) {
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(URLEncoder.encode(part, "UTF-8").replace("+", "%20"));
        }
        return sb.toString();
    }

    /** Url of a file in the data folder, or "" when it is not there. */
    private String fileUrl(String base, File f) throws Exception {
        return f.isFile() ? base + "/files/" + encodePath(relative(f)) : "";
    }

    private String zipUrl(String base, File item) throws Exception {
        return base + "/zip/" + encodePath(relative(item)) + ".zip";
    }

    private static String baseName(File f) {
        String n = f.getName();
        int dot = n.lastIndexOf('.');
        return dot > 0 && f.isFile() ? n.substring(0, dot) : n;
    }

    /** Length of a WAV file in whole seconds, from its fmt and data chunks (0 for other files). */
    static int durationSeconds(File f) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            byte[] head = new byte[12];
            if (in.read(head) != 12 || !new String(head, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")) {
                return 0;
            }
            long byteRate = 0;
            byte[] chunk = new byte[8];
            while (in.read(chunk) == 8) {
                String id = new String(chunk, 0, 4, StandardCharsets.US_ASCII);
                long size = le(chunk, 4);
                if (id.equals("fmt ")) {
                    byte[] fmt = new byte[(int) size];
                    in.readFully(fmt);
                    byteRate = le(fmt, 8);
                } else if (id.equals("data")) {
                    return byteRate == 0 ? 0 : (int) Math.round((double) size / byteRate);
                } else {
                    in.seek(in.getFilePointer() + size);
                }
            }
            return 0;
        }
    }

    private static long le(byte[] b, int off) {
        return (b[off] & 0xFFL) | (b[off + 1] & 0xFFL) << 8 | (b[off + 2] & 0xFFL) << 16 | (b[off + 3] & 0xFFL) << 24;
    }

    /** "W_H" of a PNG from its IHDR chunk ("" when absent). */
    private static String pngSize(File png) throws IOException {
        if (!png.isFile()) {
            return "";
        }
        byte[] h = new byte[24];
        try (InputStream in = new FileInputStream(png)) {
            if (in.read(h) != 24) {
                return "";
            }
        }
        long w = (h[16] & 0xFFL) << 24 | (h[17] & 0xFFL) << 16 | (h[18] & 0xFFL) << 8 | (h[19] & 0xFFL);
        long ht = (h[20] & 0xFFL) << 24 | (h[21] & 0xFFL) << 16 | (h[22] & 0xFFL) << 8 | (h[23] & 0xFFL);
        return w + "_" + ht;
    }

    /** A zip of a folder's files (paths inside it kept), or of one file. */
    private static byte[] zip(File item) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            if (item.isFile()) {
                addEntry(zip, item, item.getName());
            } else {
                addTree(zip, item, "");
            }
        }
        return bytes.toByteArray();
    }

    private static void addTree(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] list = dir.listFiles();
        if (list == null) {
            return;
        }
        Arrays.sort(list);
        for (File f : list) {
            if (f.isDirectory()) {
                addTree(zip, f, prefix + f.getName() + "/");
            } else {
                addEntry(zip, f, prefix + f.getName());
            }
        }
    }

    private static void addEntry(ZipOutputStream zip, File f, String name) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(Files.readAllBytes(f.toPath()));
        zip.closeEntry();
    }

    // ---- http ----

    private static void drain(InputStream in) throws IOException {
        byte[] buf = new byte[4096];
        while (in.read(buf) != -1) {
            // the request body (e.g. the effect catalogue's encrypted "data" field) is not needed
        }
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".wav")) return "audio/wav";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".json")) return "application/json";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    private static void sendJson(HttpExchange ex, JSONObject json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
