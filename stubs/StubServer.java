/*
 * Stand-in servers for local runs and tests (plain JDK 17, no libraries). Run from the checkout root:
 *   java stubs/StubServer.java [dataDir]        (dataDir defaults to stubs/data)
 * It stands in for:
 *  - the IPTV panel at the saved DNS: player_api.php (login and action= lists/info/EPG), stream files
 *    /live|/movie|/series/{user}/{pass}/{id}.{ext} (a generated PCM WAV), play.php?kind=series (redirect to the
 *    episode file), index.php?rb_mobile_catalog=1 (series mover: capabilities, categories, move), /img/*.png;
 *  - the app's own backend: api.php?action=register|startup|link|mac_auth|get_prefs|check_version|block_status|
 *    send_feedback|get_resolved_feedbacks|get_games, and /games/{id}.html (the play page of a retro game).
 * Everything is computed from stubs/data/*.txt and from earlier requests (links, moves, reports).
 * Listens on 127.0.0.1:18080 (HTTP) and 127.0.0.1:18443 (HTTPS, self-signed key made at start with keytool).
 * Test aids: GET /__log lists the requests received since the last reset; POST /__reset reloads the data.
 */
import com.sun.net.httpserver.*;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;

public class StubServer {
    static final int HTTP_PORT = 18080, HTTPS_PORT = 18443;
    static Path dir;
    static Map<String, String> config;
    static List<String[]> accounts, categories, live, vod, series, episodes, epg, games, devices, resellers, feedbacks;
    static final List<String> log = Collections.synchronizedList(new ArrayList<>());
    static final Map<String, String> moved = new ConcurrentHashMap<>();       // series_id -> category_id
    static final Map<String, String> links = new ConcurrentHashMap<>();       // MAC -> username (or "" pending)
    static int catalogVersion = 1;

    record Req(String method, String path, Map<String, String> p, String base) {
        String get(String k) { return p.getOrDefault(k, ""); }
    }

    public static void main(String[] args) throws Exception {
        dir = Path.of(args.length > 0 ? args[0] : Files.isDirectory(Path.of("stubs/data")) ? "stubs/data" : "data");
        load();
        ExecutorService pool = Executors.newCachedThreadPool();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
        http.createContext("/", StubServer::handle);
        http.setExecutor(pool);
        http.start();
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", HTTPS_PORT), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(selfSigned()));
        https.createContext("/", StubServer::handle);
        https.setExecutor(pool);
        https.start();
        System.out.println("stubs: panel + backend on http://127.0.0.1:" + HTTP_PORT + " and https://127.0.0.1:" + HTTPS_PORT
                + " (data " + dir.toAbsolutePath().normalize() + ")");
    }

    /** A throw-away RSA key for 127.0.0.1, made with the JDK's keytool into a temp PKCS12 store. */
    static SSLContext selfSigned() throws Exception {
        Path store = Files.createTempDirectory("stubs").resolve("stub.p12");
        char[] pw = "changeit".toCharArray();
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                "-keystore", store.toString(), "-storepass", "changeit", "-keypass", "changeit")
                .redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) { ks.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---------------------------------------------------------------- data

    static synchronized void load() throws IOException {
        config = new HashMap<>();
        for (String[] kv : table("config", "=")) config.put(kv[0].trim(), kv.length > 1 ? kv[1].trim() : "");
        accounts = table("accounts"); categories = table("categories"); live = table("live"); vod = table("vod");
        series = table("series"); episodes = table("episodes"); epg = table("epg"); games = table("games");
        devices = table("devices"); resellers = table("resellers"); feedbacks = new CopyOnWriteArrayList<>(table("feedbacks"));
        log.clear(); moved.clear(); links.clear(); catalogVersion = 1;
        for (String[] d : devices) if (!d[1].isEmpty()) links.put(d[0].toUpperCase(Locale.ROOT), d[1]);
    }

    static List<String[]> table(String name) throws IOException { return table(name, "\\|"); }

    static List<String[]> table(String name, String sep) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(dir.resolve(name + ".txt"), StandardCharsets.UTF_8))
            if (!line.isBlank() && !line.startsWith("#")) rows.add(line.split(sep, -1));
        return rows;
    }

    static String[] find(List<String[]> rows, int col, String value) {
        for (String[] r : rows) if (r[col].equalsIgnoreCase(value)) return r;
        return null;
    }

    static String[] account(String user, String pass) {
        String[] a = find(accounts, 0, user);
        return a != null && a[1].equals(pass) ? a : null;
    }

    /** Active unless the panel row says otherwise; an Active account past its exp_date is "Expired". */
    static String status(String[] a) {
        return "Active".equals(a[2]) && !a[3].isEmpty() && Long.parseLong(a[3]) < now() ? "Expired" : a[2];
    }

    static long now() { return System.currentTimeMillis() / 1000; }

    static String seriesCategory(String[] s) { return moved.getOrDefault(s[0], s[2]); }

    static String[] device(String key) { return key.isEmpty() ? null : find(devices, 0, key); }

    // ---------------------------------------------------------------- routing

    static void handle(HttpExchange ex) throws IOException {
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> p = new LinkedHashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            form(body, p);
            String scheme = ex instanceof HttpsExchange ? "https" : "http";
            String host = Optional.ofNullable(ex.getRequestHeaders().getFirst("Host")).orElse("127.0.0.1");
            Req r = new Req(ex.getRequestMethod(), ex.getRequestURI().getPath(), p, scheme + "://" + host);
            if (!r.path.startsWith("/__")) log.add(r.method + " " + ex.getRequestURI() + (body.isEmpty() ? "" : " " + body));
            String path = r.path;
            if (path.equals("/__log")) send(ex, 200, "text/plain; charset=utf-8", String.join("\n", log).getBytes(StandardCharsets.UTF_8));
            else if (path.equals("/__reset")) { load(); send(ex, 200, "text/plain", "ok".getBytes()); }
            else if (path.equals("/player_api.php")) json(ex, 200, panel(r));
            else if (path.equals("/play.php")) play(ex, r);
            else if (path.equals("/index.php") && p.containsKey("rb_mobile_catalog")) editor(ex, r);
            else if (path.equals("/api.php")) json(ex, 200, backend(r));
            else if (path.matches("/(live|movie|series)/[^/]+/[^/]+/[^/]+\\.\\w+")) file(ex, r);
            else if (path.startsWith("/img/")) send(ex, 200, "image/png", png(path));
            else if (path.matches("/games/\\d+\\.html")) game(ex, path.replaceAll("\\D", ""));
            else json(ex, 404, Map.of("error", "not found"));
        } catch (Exception e) {
            e.printStackTrace();
            json(ex, 500, Map.of("error", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    static void form(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- panel: player_api.php

    static Object panel(Req r) {
        String[] a = account(r.get("username"), r.get("password"));
        if (a == null) return map("user_info", map("auth", 0));
        String action = r.get("action");
        if (action.isEmpty()) return login(a);
        if (!"Active".equals(status(a))) return List.of();
        String cat = r.get("category_id");
        switch (action) {
            case "get_live_categories": return cats("live");
            case "get_vod_categories": return cats("vod");
            case "get_series_categories": return cats("series");
            case "get_live_streams": {
                List<Object> out = new ArrayList<>();
                for (String[] s : live) if (cat.isEmpty() || cat.equals(s[2]))
                    out.add(map("name", s[1], "stream_id", num(s[0]), "stream_icon", r.base + "/img/live" + s[0] + ".png",
                            "category_id", s[2]));
                return out;
            }
            case "get_vod_streams": {
                List<Object> out = new ArrayList<>();
                for (String[] v : vod) if (cat.isEmpty() || cat.equals(v[2]))
                    out.add(map("name", v[1], "stream_id", num(v[0]), "stream_icon", r.base + "/img/vod" + v[0] + ".png",
                            "category_id", v[2], "backdropPath", List.of(r.base + "/img/vod" + v[0] + "b.png"),
                            "container_extension", v[3]));
                return out;
            }
            case "get_series": {
                List<Object> out = new ArrayList<>();
                for (String[] s : series) if (cat.isEmpty() || cat.equals(seriesCategory(s))) out.add(seriesInfo(s, r));
                return out;
            }
            case "get_series_info": return seriesDetails(r);
            case "get_vod_info": {
                String[] v = find(vod, 0, r.get("vod_id"));
                if (v == null) return map("info", map());
                String img = r.base + "/img/vod" + v[0] + ".png";
                return map("info", map("name", v[1], "cover_big", img, "backdrop_path", List.of(img), "plot", v[7],
                        "cast", v[9], "director", v[8], "genre", v[6], "releasedate", v[5] + "-01-01", "rating", v[4],
                        "duration", v[10]));
            }
            case "get_short_epg": return map("epg_listings", epg(r.get("stream_id"), num(r.p.getOrDefault("limit", "4"))));
            default: return List.of();
        }
    }

    /**
     * Login answers with user_info alone here, while an Xtream Codes panel's player_api.php login
     * also returns a server_info object.
     */
    static Object login(String[] a) {
        return map("user_info", map("auth", 1, "status", status(a), "exp_date", a[3].isEmpty() ? null : a[3]));
    }

    static List<Object> cats(String kind) {
        List<Object> out = new ArrayList<>();
        for (String[] c : categories)
            if (c[0].equals(kind)) out.add(map("category_id", c[1], "category_name", c[2]));
        return out;
    }

    static Map<String, Object> seriesInfo(String[] s, Req r) {
        String img = r.base + "/img/series" + s[0] + ".png";
        return map("name", s[1], "series_id", num(s[0]), "cover", img, "plot", s[6], "cast", s[8],
                "director", s[7], "genre", s[3], "releaseDate", s[5] + "-01-01", "last_modified", added(s[0]),
                "rating", s[4], "category_id", seriesCategory(s));
    }

    static Object seriesDetails(Req r) {
        String[] s = find(series, 0, r.get("series_id"));
        if (s == null) return map("info", map(), "episodes", map());
        Map<String, Object> eps = new LinkedHashMap<>();
        for (String[] e : episodes) {
            if (!e[0].equals(s[0])) continue;
            int first = num(e[2]), count = num(e[3]);
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < count; i++)
                list.add(map("id", String.valueOf(first + i), "episode_num", i + 1, "title",
                        s[1] + " - T" + e[1] + "E" + (i + 1), "container_extension", e[4], "direct_source", "",
                        "info", map("plot", "Episódio " + (i + 1) + " de " + s[1] + ".", "duration", e[5])));
            eps.put(e[1], list);
        }
        return map("info", seriesInfo(s, r), "episodes", eps);
    }

    /** Rolling schedule: each channel repeats its epg.txt rows in one-hour slots counted from the epoch. */
    static List<Object> epg(String streamId, int count) {
        List<String[]> rows = new ArrayList<>();
        for (String[] e : epg) if (e[0].equals(streamId)) rows.add(e);
        List<Object> out = new ArrayList<>();
        if (rows.isEmpty()) return out;
        long hour = now() / 3600;
        Base64.Encoder b64 = Base64.getEncoder();
        for (long h = hour; h < hour + count; h++) {
            String[] e = rows.get((int) (h % rows.size()));
            long start = h * 3600, stop = start + 3600;
            out.add(map("title", b64.encodeToString(e[1].getBytes(StandardCharsets.UTF_8)), "start", time(start), "end", time(stop),
                    "description", b64.encodeToString(e[2].getBytes(StandardCharsets.UTF_8)),
                    "start_timestamp", String.valueOf(start), "stop_timestamp", String.valueOf(stop)));
        }
        return out;
    }

    // ---------------------------------------------------------------- panel: files, play.php, series mover

    static void file(HttpExchange ex, Req r) throws IOException {
        String[] part = r.path.split("/");   // "", kind, user, pass, id.ext
        String[] a = account(part[2], part[3]);
        if (a == null || !"Active".equals(status(a))) { send(ex, 401, "text/plain", "unauthorized".getBytes()); return; }
        String id = part[4].substring(0, part[4].lastIndexOf('.'));
        boolean known = switch (part[1]) {
            case "live" -> find(live, 0, id) != null;
            case "movie" -> find(vod, 0, id) != null;
            default -> episodeExt(id) != null;
        };
        if (!known) { send(ex, 404, "text/plain", "not found".getBytes()); return; }
        if (part[1].equals("live") && id.equals(config.get("failing_stream"))) {
            send(ex, 503, "text/plain", "stream offline".getBytes()); return;
        }
        byte[] wav = wav(Integer.parseInt(id));
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range != null && range.startsWith("bytes=")) {
            String[] se = range.substring(6).split("-", -1);
            int start = se[0].isEmpty() ? 0 : Integer.parseInt(se[0]);
            int end = se.length > 1 && !se[1].isEmpty() ? Math.min(Integer.parseInt(se[1]), wav.length - 1) : wav.length - 1;
            if (start >= wav.length) { send(ex, 416, "text/plain", new byte[0]); return; }
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + wav.length);
            send(ex, 206, "audio/wav", Arrays.copyOfRange(wav, start, end + 1));
        } else send(ex, 200, "audio/wav", wav);
    }

    static String episodeExt(String id) {
        int n;
        try { n = Integer.parseInt(id); } catch (NumberFormatException e) { return null; }
        for (String[] e : episodes) if (n >= num(e[2]) && n < num(e[2]) + num(e[3])) return e[4];
        return null;
    }

    /** One second of 8 kHz mono 16-bit PCM, a sine whose pitch follows the id. */
    static byte[] wav(int id) {
        int rate = 8000, n = rate;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        try {
            d.writeBytes("RIFF"); d.writeInt(Integer.reverseBytes(36 + n * 2)); d.writeBytes("WAVEfmt ");
            d.writeInt(Integer.reverseBytes(16)); d.writeShort(Short.reverseBytes((short) 1)); d.writeShort(Short.reverseBytes((short) 1));
            d.writeInt(Integer.reverseBytes(rate)); d.writeInt(Integer.reverseBytes(rate * 2));
            d.writeShort(Short.reverseBytes((short) 2)); d.writeShort(Short.reverseBytes((short) 16));
            d.writeBytes("data"); d.writeInt(Integer.reverseBytes(n * 2));
            double hz = 220 + id % 50 * 10;
            for (int i = 0; i < n; i++) d.writeShort(Short.reverseBytes((short) (Math.sin(2 * Math.PI * hz * i / rate) * 8000)));
        } catch (IOException impossible) { throw new UncheckedIOException(impossible); }
        return b.toByteArray();
    }

    static void play(HttpExchange ex, Req r) throws IOException {
        String[] a = account(r.get("username"), r.get("password"));
        if (a == null || !"Active".equals(status(a))) { send(ex, 401, "text/plain", "unauthorized".getBytes()); return; }
        String ext = "series".equals(r.get("kind")) ? episodeExt(r.get("id")) : null;
        if (ext == null) { send(ex, 404, "text/plain", "not found".getBytes()); return; }
        ex.getResponseHeaders().set("Location", r.base + "/series/" + a[0] + "/" + a[1] + "/" + r.get("id") + "." + ext);
        send(ex, 302, "text/plain", new byte[0]);
    }

    static void editor(HttpExchange ex, Req r) throws IOException {
        String[] a = account(r.get("username"), r.get("password"));
        if (a == null || !"Active".equals(status(a))) { json(ex, 401, map("ok", false, "message", "Usuário ou senha inválidos.")); return; }
        boolean allowed = "yes".equals(a[4]);
        String action = r.get("mobile_action");
        if (action.equals("capabilities")) { json(ex, 200, map("ok", true, "allowed", allowed)); return; }
        if (!allowed) { json(ex, 403, map("ok", false, "message", "Esta conta não pode organizar o catálogo.")); return; }
        String[] s = find(series, 0, r.get("series_id"));
        if (s == null) { json(ex, 404, map("ok", false, "message", "Série não encontrada.")); return; }
        synchronized (StubServer.class) {
            if (action.equals("categories")) {
                List<Object> list = new ArrayList<>();
                for (String[] c : categories) if (c[0].equals("series")) list.add(map("id", num(c[1]), "name", c[2]));
                json(ex, 200, map("ok", true, "series_name", s[1],
                        "current_category", num(seriesCategory(s)), "version", String.valueOf(catalogVersion), "categories", list));
            } else if (action.equals("move")) {
                String[] c = find(categories, 1, r.get("category_id"));
                if (c == null || !c[0].equals("series")) { json(ex, 400, map("ok", false, "message", "Categoria inválida.")); return; }
                if (!r.get("version").equals(String.valueOf(catalogVersion))) {
                    json(ex, 409, map("ok", false, "message", "O catálogo mudou. Abra a série novamente.")); return;
                }
                moved.put(s[0], c[1]);
                catalogVersion++;
                json(ex, 200, map("ok", true, "category_id", c[1], "category_name", c[2]));
            } else json(ex, 400, map("ok", false, "message", "Ação desconhecida."));
        }
    }

    // ---------------------------------------------------------------- backend: api.php

    static Object backend(Req r) {
        String deviceId = r.get("device_id"), mac = r.get("mac").toUpperCase(Locale.ROOT);
        String[] dev = device(!mac.isEmpty() ? mac : deviceId);
        boolean blocked = dev != null && "blocked".equals(dev[2]);
        String blockMsg = blocked ? "Dispositivo bloqueado. Fale com o suporte." : "";
        String code = r.get("reseller_code");
        String[] reseller = code.isEmpty() ? null : find(resellers, 0, code);
        if (!code.isEmpty() && reseller == null && (r.get("action").equals("register") || r.get("action").equals("startup")))
            return map("success", false, "message", "Código de revenda inválido.");
        switch (r.get("action")) {
            case "register": {
                if (deviceId.isEmpty()) return map("success", false, "message", "device_id ausente.");
                return map("success", true, "device_id", deviceId);
            }
            case "startup":
                return map("success", true, "dns", reseller != null ? reseller[1] : config.get("dns"),
                        "app_name", reseller != null ? reseller[2] : config.get("app_name"),
                        "logo_url", config.get("logo_url"),
                        "background_url", config.get("background_url"), "retro_enabled", num(config.get("retro_enabled")),
                        "notification", config.get("notification"), "message", blockMsg);
            case "link": {   // the reseller panel's activation of a MAC for an account
                String[] a = account(r.get("username"), r.get("password"));
                if (mac.isEmpty() || a == null) return map("success", false, "message", "MAC ou conta inválidos.");
                links.put(mac, a[0]);
                return map("success", true, "mac", mac, "username", a[0]);
            }
            case "mac_auth": {
                if (mac.isEmpty()) return map("success", false, "message", "MAC ausente.");
                if (blocked) return map("success", false, "message", blockMsg);
                String user = links.getOrDefault(mac, "");
                String[] a = user.isEmpty() ? null : find(accounts, 0, user);
                if (a == null) {
                    links.putIfAbsent(mac, "");
                    return map("success", false, "message", "MAC " + mac + " aguardando ativação.");
                }
                return map("success", true, "dns", config.get("dns"), "username", a[0], "password", a[1]);
            }
            case "get_prefs":
                return map("success", true, "parental_pin", config.get("parental_pin"),
                        "show_adult_channels", Boolean.parseBoolean(dev != null ? dev[3] : config.get("show_adult_channels")),
                        "group_duplicates", Boolean.parseBoolean(dev != null ? dev[4] : config.get("group_duplicates")));
            case "check_version":
                return map("success", true, "version_code", num(config.get("version_code")), "version_name", config.get("version_name"),
                        "apk_url", config.get("apk_url"), "message", blockMsg);
            case "block_status":
                return map("success", true, "blocked", blocked, "message", blockMsg);
            case "send_feedback": {   // kept beside the file's rows with no response (unresolved), then type|item_id|episode_id
                String name = r.get("item_name"), episode = r.get("episode_name");
                if (deviceId.isEmpty() || r.get("item_id").isEmpty() || name.isEmpty()) return map("success", false, "message", "Relato incompleto.");
                feedbacks.add(new String[]{deviceId, episode.isEmpty() ? name : name + " - " + episode, "",
                        r.get("type"), r.get("item_id"), r.get("episode_id")});
                return map("success", true);
            }
            case "get_resolved_feedbacks": {
                List<Object> out = new ArrayList<>();
                for (String[] f : feedbacks) if (f[0].equals(deviceId) && !f[2].isEmpty())
                    out.add(map("subject", f[1], "response", f[2]));
                return map("success", true, "feedbacks", out);
            }
            case "get_games": {
                int page = Math.max(1, num(r.p.getOrDefault("page", "1"))), size = 20;
                List<Object> out = new ArrayList<>();
                for (int i = (page - 1) * size; i < Math.min(games.size(), page * size); i++) {
                    String[] g = games.get(i);
                    out.add(map("id", num(g[0]), "nome", g[1], "categoria", g[2], "capa", r.base + "/img/game" + g[0] + ".png",
                            "url", "yes".equals(g[3]) ? r.base + "/games/" + g[0] + ".html" : ""));
                }
                return map("success", true, "games", out);
            }
            default:
                return map("success", false, "message", "Ação desconhecida.");
        }
    }

    /** The play page of a playable game (stand-in for the backend's web emulator page). */
    static void game(HttpExchange ex, String id) throws IOException {
        String[] g = find(games, 0, id);
        if (g == null || !"yes".equals(g[3])) { send(ex, 404, "text/plain", "not found".getBytes()); return; }
        send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><title>" + g[1] + "</title></head><body><h1>"
                + g[1] + "</h1><p>" + g[2] + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- output helpers

    static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(60, 90, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (path.hashCode() & 0x7F7F7F);
        for (int x = 0; x < 60; x++) for (int y = 0; y < 90; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static int num(String s) { return Integer.parseInt(s.trim()); }

    /** Higher ids were added later, so "recent" orderings follow the data files. */
    static String added(String id) { return String.valueOf(1700000000L + num(id) * 3600L); }

    static String time(long t) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(t * 1000));
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static void json(HttpExchange ex, int code, Object o) throws IOException {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        send(ex, code, "application/json; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void write(StringBuilder sb, Object o) {
        if (o == null || o instanceof Number || o instanceof Boolean) sb.append(o);
        else if (o instanceof Map<?, ?> m) {
            sb.append('{');
            for (Map.Entry<?, ?> e : m.entrySet()) {
                if (sb.charAt(sb.length() - 1) != '{') sb.append(',');
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof List<?> l) {
            sb.append('[');
            for (int i = 0; i < l.size(); i++) { if (i > 0) sb.append(','); write(sb, l.get(i)); }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else if (c == '/') sb.append("\\/");
                else sb.append(c);
            }
            sb.append('"');
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }
}
