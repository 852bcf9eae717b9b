// PlatformServer: a stand-in for the app's game platform server (the real one can't be had here).
// It answers every endpoint of ../shared/API.md under http://127.0.0.1:<port>/api/ from state
// kept in memory: accounts and cookie sessions, SMS codes (printed on stdout instead of sent),
// gift codes, played games and trades. It also draws a one-colour PNG for every image URL it hands
// out (/img/<name>.png?c=RRGGBB), serves the update apk (/download/...) and tiny web pages (/page/...).
// Seed data: seed.txt next to this file (games, categories, gifts, articles, servers, banners).
// Seeded account: phone 13800000000, password "abc12345" (user_id 10001), with played games and
// trades (paid, failed, pending).
// Run from the project root (JDK 17 only): java stubs/server/PlatformServer.java <port> [seed file]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

public class PlatformServer {
    static final SecureRandom RND = new SecureRandom();
    static final Pattern PHONE = Pattern.compile("^1[3-8]\\d{9}$"), NAME = Pattern.compile("^\\w{6,21}$"),
            MD5 = Pattern.compile("^[0-9a-fA-F]{32}$"), COLOR = Pattern.compile("^[0-9a-fA-F]{6}$");
    static final int PAGE_SIZE = 5, SPLASH_SECONDS = 24 * 60 * 60;

    /** A failure answered as {errcode, errmsg}; errmsg is shown to the user. */
    static class ApiError extends RuntimeException {
        final int code;
        ApiError(int code, String msg) { super(msg); this.code = code; }
    }
    static ApiError fail(String msg) { return new ApiError(2, msg); }

    record Game(int id, String name, String shortTitle, String color, String userCnt, double star, int category, String flags) {}
    record Claim(int zid, int giftId, String code) {}
    static class Gift { int id; String title, color, body; final Deque<String> codes = new ArrayDeque<>(); }
    static class User {
        final long id; final String name; String pwdMd5;
        final Map<Integer, String> played = new HashMap<>();          // game id -> last play time
        final List<Map<String, Object>> trades = new ArrayList<>();
        final List<Claim> gifts = new ArrayList<>();                  // newest first
        User(long id, String name, String pwdMd5) { this.id = id; this.name = name; this.pwdMd5 = pwdMd5; }
    }
    /** Data with a note in errmsg (errcode 0), e.g. the end of the hot-games pages. */
    record Noted(Object data, String msg) {}
    /** An endpoint: params and the session's user (null when none) -> data; a User means "log in as". */
    interface Api { Object call(Map<String, String> p, User u); }

    final String base;
    final Map<Integer, String> categories = new LinkedHashMap<>();
    final Map<Integer, Game> games = new LinkedHashMap<>();
    final Map<Integer, Gift> gifts = new LinkedHashMap<>();
    final List<Object> articles = new ArrayList<>(), servers = new ArrayList<>(), homeBanners = new ArrayList<>(), splashBanners = new ArrayList<>();
    final Map<String, User> users = new HashMap<>();        // user name -> user
    final Map<String, User> sessions = new HashMap<>();     // sid -> user
    final Map<String, String> smsCodes = new HashMap<>();   // "register:" or "reset:" + phone -> code
    final Map<String, User> wechat = new HashMap<>();       // WeChat ticket -> user
    final Map<String, Api> routes = new HashMap<>();
    final Set<String> loginOnly = Set.of("gift/exchange", "gift/user", "user/games", "user/trades", "user/update-password");
    final Map<String, byte[]> pngs = new ConcurrentHashMap<>();
    long nextUserId = 10001;
    int nextZid = 1;
    String[] version;
    final byte[] apk;

    PlatformServer(String base, Path seed) throws IOException {
        this.base = base;
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\s*\\|\\s*", -1);
            switch (f[0]) {
                case "category" -> categories.put(num(f[1]), f[2]);
                case "game" -> games.put(num(f[1]), new Game(num(f[1]), f[2], f[3], f[4], f[5], Double.parseDouble(f[6]), num(f[7]), f[8]));
                case "gift" -> {
                    Gift g = new Gift();
                    g.id = num(f[1]); g.title = f[2]; g.color = f[3]; g.body = f[4];
                    for (int i = num(f[5]); i > 0; i--) g.codes.add(String.format("GC%02d-%s", g.id, token(4).toUpperCase()));
                    gifts.put(g.id, g);
                }
                case "article" -> articles.add(obj("title", f[1], "info", f[2], "image", img("article" + articles.size(), f[3]), "url", url(f[4])));
                case "server" -> servers.add(obj("name", f[1], "game", game(game(num(f[2])))));
                case "banner" -> {
                    List<Object> list = f[1].equals("splash") ? splashBanners : homeBanners;
                    Map<String, Object> params = new LinkedHashMap<>();
                    for (String kv : f[4].split(",")) if (kv.contains("=")) params.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
                    list.add(obj("image", img(f[1] + "-banner" + list.size(), f[2]) + (list == splashBanners ? "&w=360&h=640" : "&w=480&h=200"), "target", url(f[3]), "params", params));
                }
                case "version" -> version = f;
                case "user" -> {
                    users.put(f[2], new User(Long.parseLong(f[1]), f[2], md5(f[3])));
                    nextUserId = Math.max(nextUserId, Long.parseLong(f[1]) + 1);
                }
                case "played" -> user(f[1]).played.put(game(num(f[2])).id(), f[3]);
                case "trade" -> user(f[1]).trades.add(obj("trade_no", f[2], "amount", f[3], "trade_status", num(f[4]),
                        "status_text", switch (num(f[4])) { case 12 -> "支付成功"; case 11 -> "支付失败"; default -> "待支付"; }, "created_at", f[5]));
                default -> throw new IllegalArgumentException("seed: unknown record: " + line);
            }
        }
        apk = buildApk();
        routes();
    }

    // ---- endpoints (run one at a time under the server's lock) ----
    void routes() {
        routes.put("apk/splash-v2", (p, u) -> obj("list", splashBanners, "timeout", SPLASH_SECONDS));
        routes.put("apk/version", (p, u) -> obj("version_code", num(version[1]), "version_name", version[2],
                "force_version_code", num(version[3]), "download", base + "download/gamecentre-" + version[2] + ".apk",
                "size", apk.length >= 1 << 20 ? String.format("%.1fM", apk.length / 1048576.0) : String.format("%.1fK", apk.length / 1024.0)));
        routes.put("home", (p, u) -> obj("banner", homeBanners, "games", flagged('r'),
                "history_games", u == null ? List.of() : userGames(u).stream().map(g -> ((Map<?, ?>) g).get("game")).toList()));
        routes.put("home/hot-games", (p, u) -> {
            int page = intParam(p, "page", "页码不正确");
            if (page < 1) throw fail("页码不正确");
            List<Object> hot = flagged('h');
            long from = (long) (page - 1) * PAGE_SIZE;
            return from >= hot.size() ? new Noted(List.of(), "没有更多游戏了") : hot.subList((int) from, (int) Math.min(hot.size(), from + PAGE_SIZE));
        });
        routes.put("home/opend-games", (p, u) -> flagged('n'));
        routes.put("article", (p, u) -> articles);
        routes.put("server", (p, u) -> servers);
        routes.put("game/category", (p, u) -> categories.entrySet().stream().map(e -> obj("id", e.getKey(), "title", e.getValue())).toList());
        routes.put("game/list", (p, u) -> {
            int id = intParam(p, "category_id", "请选择游戏分类");
            if (!categories.containsKey(id)) throw fail("游戏分类不存在");
            return games.values().stream().filter(g -> g.category() == id).map(this::game).toList();
        });
        routes.put("game/search", (p, u) -> {
            String name = p.getOrDefault("name", "").strip().toLowerCase();
            if (name.isEmpty()) throw fail("请输入要搜索的游戏名称");
            return games.values().stream().filter(g -> g.name().toLowerCase().contains(name)).map(this::game).toList();
        });
        routes.put("gift", (p, u) -> gifts.values().stream().map(this::gift).toList());
        routes.put("gift/exchange", (p, u) -> {
            Gift g = gifts.get(p.getOrDefault("id", "").matches("\\d{1,9}") ? Integer.parseInt(p.get("id")) : -1);
            if (g == null) throw fail("礼包不存在");
            if (u.gifts.stream().anyMatch(c -> c.giftId() == g.id)) throw fail("您已领取过该礼包");
            if (g.codes.isEmpty()) throw fail("礼包已领完");
            u.gifts.add(0, new Claim(nextZid++, g.id, g.codes.poll()));
            return null;
        });
        routes.put("gift/user", (p, u) -> u.gifts.stream().map(c -> obj("zid", c.zid(), "gift", gift(gifts.get(c.giftId())), "code", c.code())).toList());
        routes.put("user/games", (p, u) -> userGames(u));
        routes.put("user/trades", (p, u) -> u.trades);
        routes.put("user/update-password", (p, u) -> {
            if (!p.getOrDefault("origin", "").equalsIgnoreCase(u.pwdMd5)) throw fail("原密码错误");
            String pw = md5Param(p, "password");
            if (!pw.equalsIgnoreCase(p.getOrDefault("repeat", ""))) throw fail("两次输入的新密码不一致");
            u.pwdMd5 = pw.toLowerCase();
            return null;
        });
        routes.put("register/sms", (p, u) -> {
            String phone = phoneParam(p);
            if (users.containsKey(phone)) throw fail("该手机号已注册，请直接登录");
            return sendSms("register:", phone);
        });
        routes.put("register/index", (p, u) -> {
            String name = p.getOrDefault("username", "").strip(), pw = p.getOrDefault("password", "");
            if (name.isEmpty()) throw fail("请输入用户名");
            if (PHONE.matcher(name).matches()) {
                if (users.containsKey(name)) throw fail("该手机号已注册，请直接登录");
                String code = smsCodes.get("register:" + name);
                if (code == null || !code.equals(p.getOrDefault("smsCode", "").strip())) throw fail("短信验证码错误");
                smsCodes.remove("register:" + name);
            } else if (!NAME.matcher(name).matches()) {
                throw fail("用户名须为6-21位字母、数字或下划线，或11位手机号");
            } else if (users.containsKey(name)) throw fail("该用户名已被注册");
            if (pw.length() < 6 || pw.length() > 20) throw fail("密码长度须为6-20位");
            return newUser(name, md5(pw));
        });
        routes.put("login/index", (p, u) -> {
            User found = users.get(p.getOrDefault("username", "").strip());
            if (found == null || found.pwdMd5 == null || !found.pwdMd5.equalsIgnoreCase(p.getOrDefault("password", "")))
                throw fail("用户名或密码错误");
            return found;
        });
        routes.put("reset-password/send-sms", (p, u) -> {
            String phone = phoneParam(p);
            if (!users.containsKey(phone)) throw fail("该手机号未注册");
            return sendSms("reset:", phone);
        });
        routes.put("reset-password/phone", (p, u) -> {
            String phone = phoneParam(p), code = smsCodes.get("reset:" + phone);
            if (!users.containsKey(phone)) throw fail("该手机号未注册");
            if (code == null || !code.equals(p.getOrDefault("code", "").strip())) throw fail("短信验证码错误");
            users.get(phone).pwdMd5 = md5Param(p, "password").toLowerCase();
            smsCodes.remove("reset:" + phone);
            return null;
        });
        routes.put("login/app", (p, u) -> {
            String ticket = p.getOrDefault("ticket", "").strip();
            if (ticket.isEmpty()) throw fail("微信登录凭证无效，请重新登录");
            return wechat.computeIfAbsent(ticket, t -> newUser("wx_" + md5(t).substring(0, 10), null));
        });
    }

    User newUser(String name, String pwdMd5) {
        User n = new User(nextUserId++, name, pwdMd5);
        users.put(name, n);
        return n;
    }
    Object sendSms(String purpose, String phone) {
        String code = String.format("%06d", RND.nextInt(1_000_000));
        smsCodes.put(purpose + phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return null;
    }
    List<Object> userGames(User u) {
        return u.played.entrySet().stream().sorted(Map.Entry.<Integer, String>comparingByValue().reversed())
                .map(e -> (Object) obj("game_id", e.getKey(), "game", game(games.get(e.getKey())), "last_play_time", e.getValue())).toList();
    }
    List<Object> flagged(char flag) {
        return games.values().stream().filter(g -> g.flags().indexOf(flag) >= 0).map(g -> (Object) game(g)).toList();
    }
    Map<String, Object> game(Game g) {
        return obj("id", g.id(), "name", g.name(), "short_title", g.shortTitle(), "icon", img("game" + g.id(), g.color()), "user_cnt", g.userCnt(), "star", g.star());
    }
    Map<String, Object> gift(Gift g) {
        return obj("id", g.id, "title", g.title, "icon", img("gift" + g.id, g.color), "body", g.body, "remain_cnt", g.codes.size());
    }
    Game game(int id) { return Objects.requireNonNull(games.get(id), "seed: no game " + id); }
    User user(String name) { return Objects.requireNonNull(users.get(name), "seed: no user " + name); }
    String img(String name, String color) { return base + "img/" + name + ".png?c=" + color; }
    String url(String s) { return s.startsWith("/") ? base + s.substring(1) : s; }

    static int num(String s) { return Integer.parseInt(s.strip()); }
    static int intParam(Map<String, String> p, String key, String msg) {
        String v = p.getOrDefault(key, "").strip();
        if (!v.matches("-?\\d{1,9}")) throw fail(msg);
        return Integer.parseInt(v);
    }
    static String phoneParam(Map<String, String> p) {
        String phone = p.getOrDefault("phone", "").strip();
        if (!PHONE.matcher(phone).matches()) throw fail("请输入正确的11位手机号");
        return phone;
    }
    static String md5Param(Map<String, String> p, String key) {
        String v = p.getOrDefault(key, "");
        if (!MD5.matcher(v).matches()) throw fail("新密码格式不正确");
        return v;
    }

    // ---- HTTP ----
    void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/")) api(ex, path.substring(5));
            else if (path.startsWith("/img/") && path.endsWith(".png")) image(ex);
            else if (path.startsWith("/download/") && path.endsWith(".apk")) send(ex, 200, "application/vnd.android.package-archive", apk);
            else if (path.startsWith("/page/")) send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                    + "<title>" + path.substring(6).replaceAll("[^\\w-]", "") + "</title></head><body><h3>游戏中心</h3><p>"
                    + path.substring(6).replaceAll("[^\\w-]", "") + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
            else send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    void api(HttpExchange ex, String part) throws IOException {
        Map<String, String> p = form(ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod())) p.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String sid = null, setCookie = null, msg = "";
        for (String c : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String kv : c.split(";")) if (kv.strip().startsWith("sid=")) sid = kv.strip().substring(4);
        int status = 200, code = 0;
        Object data = null;
        byte[] body;
        synchronized (this) {
            try {
                Api api = routes.get(part);
                User u = sid == null ? null : sessions.get(sid);
                if (api == null) { status = 404; throw new ApiError(404, "接口不存在"); }
                if (u == null && loginOnly.contains(part)) throw new ApiError(1, "请先登录");
                data = api.call(p, u);
                if (data instanceof Noted n) { msg = n.msg(); data = n.data(); }
                if (data instanceof User n) {
                    sid = token(16);
                    sessions.put(sid, n);
                    setCookie = "sid=" + sid + "; Path=/";
                    data = obj("user_id", n.id, "user_name", n.name);
                }
            } catch (ApiError e) {
                code = e.code; msg = e.getMessage(); data = null;
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500; code = 500; msg = "服务器繁忙，请稍后再试"; data = null;
            }
            // Serialize under the lock: data may be live state (lists) other requests change.
            body = json(obj("errcode", code, "errmsg", msg, "data", data), new StringBuilder()).toString().getBytes(StandardCharsets.UTF_8);
        }
        System.out.println(ex.getRequestMethod() + " /api/" + part + " -> " + code + (msg.isEmpty() ? "" : " " + msg));
        if (setCookie != null) ex.getResponseHeaders().add("Set-Cookie", setCookie);
        send(ex, status, "application/json; charset=utf-8", body);
    }

    void image(HttpExchange ex) throws IOException {
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        String c = q.getOrDefault("c", "");
        int rgb = COLOR.matcher(c).matches() ? Integer.parseInt(c, 16) : 0x9E9E9E;
        int w = size(q.get("w")), h = size(q.get("h"));
        if (pngs.size() > 500) pngs.clear();  // a cache, kept small
        byte[] png = pngs.computeIfAbsent(rgb + ":" + w + "x" + h, k -> {
            BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            int[] row = new int[w];
            Arrays.fill(row, rgb);
            for (int y = 0; y < h; y++) im.setRGB(0, y, w, 1, row, 0, w);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try { ImageIO.write(im, "png", out); } catch (IOException e) { throw new UncheckedIOException(e); }
            return out.toByteArray();
        });
        ex.getResponseHeaders().add("Cache-Control", "max-age=86400");
        send(ex, 200, "image/png", png);
    }
    static int size(String s) { return s != null && s.matches("\\d{1,3}") ? Math.max(1, Math.min(800, Integer.parseInt(s))) : 96; }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head) ex.getResponseBody().write(body);
    }

    static Map<String, String> form(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    // ---- small helpers: JSON writer, md5, tokens, the apk ----
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
    static StringBuilder json(Object v, StringBuilder sb) {
        if (v == null) sb.append("null");
        else if (v instanceof Number || v instanceof Boolean) sb.append(v);
        else if (v instanceof Map<?, ?> m) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : m.entrySet()) {
                if (!first) sb.append(',');
                first = false;
                json(e.getValue(), json(String.valueOf(e.getKey()), sb).append(':'));
            }
            sb.append('}');
        } else if (v instanceof Collection<?> c) {
            sb.append('[');
            boolean first = true;
            for (Object o : c) { if (!first) sb.append(','); first = false; json(o, sb); }
            sb.append(']');
        } else {
            sb.append('"');
            for (char ch : v.toString().toCharArray()) {
                switch (ch) {
                    case '"' -> sb.append("\\\"");
                    case '\\' -> sb.append("\\\\");
                    case '\n' -> sb.append("\\n");
                    case '\r' -> sb.append("\\r");
                    case '\t' -> sb.append("\\t");
                    default -> { if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch)); else sb.append(ch); }
                }
            }
            sb.append('"');
        }
        return sb;
    }
    static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) { throw new IllegalStateException(e); }
    }
    static String token(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }
    byte[] buildApk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write(("Stand-in update package " + version[2] + " served by PlatformServer.\n").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("assets/filler.bin"));
            byte[] filler = new byte[48 * 1024];
            RND.nextBytes(filler);
            zip.write(filler);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        Path seed = args.length > 1 ? Path.of(args[1]) : ProcessHandle.current().info().arguments().stream().flatMap(Arrays::stream)
                .filter(a -> a.endsWith("PlatformServer.java")).map(a -> Path.of(a).toAbsolutePath().resolveSibling("seed.txt"))
                .filter(Files::exists).findFirst().orElse(Path.of("stubs/server/seed.txt"));
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 64);
        int real = http.getAddress().getPort();
        PlatformServer server = new PlatformServer("http://127.0.0.1:" + real + "/", seed);
        http.createContext("/", server::handle);
        http.setExecutor(Executors.newFixedThreadPool(8));
        http.start();
        System.out.println("PlatformServer listening on http://127.0.0.1:" + real + "/api/");
    }
}
