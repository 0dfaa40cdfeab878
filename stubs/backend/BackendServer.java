// Stand-in for the app's backend server: answers POST /Webservice/<endpoint> form posts from its
// in-memory state (seeded from /backend/seed.json) and serves generated media under /media/.
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?");
    private static final Gson GSON = new Gson();
    /** Pause after each 16 KB video piece; a test may raise it to act while a download runs. */
    public static volatile int pieceDelayMs = 10;

    static class User { String id, name, email = "", mobile, device, cat, otp, pic; boolean verified; }

    static class Pay { String user, cat, amount; LocalDate date = LocalDate.now(), expiry; }

    private final JsonObject seed;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<Pay> pays = new ArrayList<>();
    private final Map<String, List<String>> outbox = new HashMap<>();
    private final Map<String, byte[]> media = new ConcurrentHashMap<>();
    private final Random rnd = new Random();
    private final ExecutorService pool = Executors.newFixedThreadPool(8);
    private final HttpServer http;
    private int seq;

    private BackendServer(int port) throws IOException {
        try (Reader r = new InputStreamReader(BackendServer.class.getResourceAsStream("/backend/seed.json"), UTF_8)) {
            seed = JsonParser.parseReader(r).getAsJsonObject();
        }
        for (JsonObject c : list(seed, "courses")) {
            addMedia("c" + s(c, "category_id"), true);
            for (JsonObject sub : list(c, "subs")) for (JsonObject v : list(sub, "videos")) addMedia("v" + s(v, "sv_id"), true);
        }
        for (JsonObject d : list(seed, "demo")) addMedia("d" + s(d, "video_id"), true);
        for (int i = 1; i <= seed.getAsJsonArray("notifications").size(); i++) addMedia("n" + i, false);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/Webservice/", this::service);
        http.createContext("/media/", this::serveMedia);
        http.setExecutor(pool);
        http.start();
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        System.out.println("Backend stand-in at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Adds a payment made today for a course, valid through the expiry day. */
    public synchronized void addPayment(String userId, String categoryId, String amount, LocalDate expiry) {
        Pay p = new Pay();
        p.user = userId;
        p.cat = categoryId;
        p.amount = amount;
        p.expiry = expiry;
        pays.add(p);
    }

    /** The last SMS text sent to a mobile, or null. */
    public synchronized String lastSms(String mobile) {
        List<String> l = outbox.get(mobile);
        return l == null ? null : l.get(l.size() - 1);
    }

    private Pay payment(String userId, String cat) {
        Pay p = null;
        for (Pay q : pays) {
            if (q.user.equals(userId) && (cat == null || q.cat.equals(cat)) && !q.expiry.isBefore(LocalDate.now())) p = q;
        }
        return p;
    }

    private User user(String id) {
        for (User u : users.values()) if (u.id.equals(id)) return u;
        return null;
    }

    private User onDevice(String device) {
        for (User u : users.values()) if (u.device.equals(device)) return u;
        return null;
    }

    private String courseName(String id) {
        for (JsonObject c : list(seed, "courses")) if (s(c, "category_id").equals(id)) return s(c, "category_name");
        return "";
    }

    private String url(String name) {
        return baseUrl() + "/media/" + name;
    }

    /** A copy of a seed item with its video/image URLs (an image the seed gives stays) and extra key/value pairs. */
    private JsonObject item(JsonObject src, String media, Object... kv) {
        JsonObject o = src.deepCopy();
        o.addProperty("video", url(media + ".mp4"));
        if (!src.has("image")) o.addProperty("image", url(media + ".png"));
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private synchronized Object answer(String ep, Map<String, String> f, Map<String, byte[]> files) {
        User u = user(f.get("user_id"));
        Pay paid = u == null ? null : payment(u.id, null);
        List<Object> d = new ArrayList<>();
        switch (ep) {
            case "categories":
                for (JsonObject c : list(seed, "courses")) {
                    d.add(m("category_id", s(c, "category_id"), "category_name", s(c, "category_name"), "price", s(c, "price")));
                }
                return m("success", true, "data", d);
            case "login_new":
                return login(f);
            case "verify_mobile": {
                if (u == null) return m("success", false, "is_verify", false);
                String otp = f.get("otp");
                // without otp the phone sign-in service has already checked the number
                boolean ok = otp == null || otp.equals(u.otp);
                u.verified |= ok;
                return m("success", true, "is_verify", ok);
            }
            case "update_mobile": {
                User dev = onDevice(f.get("device_id"));
                String mob = f.getOrDefault("mobile_no", "");
                if (dev == null) return m("success", true, "is_device", false, "msg", "No user on this device");
                User other = users.get(mob);
                boolean taken = other != null && other != dev;
                if (!taken) {
                    users.remove(dev.mobile);
                    dev.mobile = mob;
                    dev.verified = false;
                    users.put(mob, dev);
                }
                return m("success", true, "is_device", true, "is_mobile_already_registered", taken, "is_mobile_updated", !taken,
                        "user_id", dev.id, "mobile_no", dev.mobile, "msg", taken ? "Mobile number already registered" : "Mobile number updated");
            }
            case "dashboard": {
                if (u == null) return m("success", true, "is_user_available", false, "payment_info", m("is_paid", false));
                List<Object> full = new ArrayList<>();
                for (JsonObject v : list(seed, "demo")) d.add(item(v, "d" + s(v, "video_id")));
                for (JsonObject c : list(seed, "courses")) {
                    String id = s(c, "category_id");
                    JsonObject o = item(c, "c" + id, "video_id", id, "is_subscription", payment(u.id, id) != null);
                    o.remove("subs");
                    full.add(o);
                }
                return m("success", true, "is_user_available", true, "payment_info", m("is_paid", paid != null), "demo_video", d, "full_video", full);
            }
            case "sub_categories":
            case "video_list":
                // lessons only for a user with an unexpired payment for that course
                for (JsonObject c : list(seed, "courses")) {
                    if (u == null || payment(u.id, s(c, "category_id")) == null) continue;
                    for (JsonObject sub : list(c, "subs")) {
                        if (ep.equals("sub_categories") && s(c, "category_id").equals(f.get("video_id"))) {
                            d.add(m("subcategory_id", s(sub, "subcategory_id"), "subcategory_name", s(sub, "subcategory_name")));
                        } else if (ep.equals("video_list") && s(sub, "subcategory_id").equals(f.get("subcategory_id"))) {
                            for (JsonObject v : list(sub, "videos")) {
                                String n = "v" + s(v, "sv_id");
                                d.add(item(v, n, "video_download_url", url(n + ".mp4"), "video_size", media.get(n + ".mp4").length / 1024 + " KB"));
                            }
                        }
                    }
                }
                return m("success", true, "is_list", !d.isEmpty(), "data", d);
            case "get_notification": {
                int i = 0;
                for (JsonObject n : list(seed, "notifications")) {
                    JsonObject o = n.deepCopy();
                    i++;
                    o.addProperty("image_url", n.get("is_image").getAsBoolean() ? url("n" + i + ".png") : "");
                    d.add(o);
                }
                return m("success", true, "data", d);
            }
            case "edit_profile": {
                if (u == null) return m("success", true, "is_user_found", false);
                boolean p = paid != null;
                return m("success", true, "is_user_found", true, "data", m("user_id", u.id, "full_name", u.name, "email_id", u.email,
                        "mobile_no", u.mobile, "profile_pic", u.pic == null ? "" : url(u.pic), "is_payment", p,
                        "payment_amount", p ? paid.amount : "", "cource_name", p ? courseName(paid.cat) : "",
                        "payment_date", p ? paid.date.toString() : "", "expire_date", p ? paid.expiry.toString() : ""));
            }
            case "update_profile":
                if (u != null) {
                    u.name = f.getOrDefault("full_name", u.name);
                    u.email = f.getOrDefault("email_id", u.email);
                }
                return m("success", u != null);
            case "logout":
                return m("success", u != null);
            case "update_profile_pic": {
                byte[] pic = files.get("profile_pic");
                if (u == null || pic == null) return m("success", false);
                String fn = f.get("profile_pic");
                u.pic = "p" + u.id + "_" + media.size() + (fn.matches(".*\\.\\w{1,5}") ? fn.substring(fn.lastIndexOf('.')).toLowerCase() : ".jpg");
                media.put(u.pic, pic);
                return m("success", true, "profile_pic", url(u.pic));
            }
            case "test_list":
            case "test_question_list":
                // practice tests only for a paid user
                for (JsonObject t : list(seed, "tests")) {
                    if (paid == null) break;
                    if (ep.equals("test_list")) {
                        d.add(m("id", s(t, "id"), "name", s(t, "name"), "total_questions", String.valueOf(t.getAsJsonArray("questions").size())));
                    } else if (s(t, "id").equals(f.get("test_id"))) {
                        d.addAll(list(t, "questions"));
                    }
                }
                return m("success", true, "data", ep.equals("test_list") ? d : m("questions", d));
            default:
                return null;
        }
    }

    private Object login(Map<String, String> f) {
        String mob = f.getOrDefault("mobileno", ""), dev = f.getOrDefault("device_id", "");
        Map<String, Object> r = m("success", !mob.isEmpty(), "is_blocked_user", false, "can_login", false, "is_device", false,
                "user_id", "", "mobile_no", mob, "is_user_verify", false);
        if (seed.getAsJsonArray("blocked").contains(new JsonPrimitive(mob))) {
            r.put("is_blocked_user", true);
            return r;
        }
        User u = users.get(mob);
        if (u == null) {
            // one account per device: a new mobile from a device that holds another one is refused
            if (mob.isEmpty() || onDevice(dev) != null) return r;
            u = new User();
            u.id = String.valueOf(++seq);
            u.mobile = mob;
            u.device = dev;
            u.name = f.getOrDefault("first_name", "");
            u.cat = f.get("category_id");
            users.put(mob, u);
        } else if (!u.device.equals(dev)) {
            r.put("is_device", true);
            return r;
        }
        u.otp = String.format("%04d", rnd.nextInt(10000));
        String text = "Your verification code is " + u.otp;
        outbox.computeIfAbsent(mob, k -> new ArrayList<>()).add(text);
        System.out.println("SMS to " + mob + ": " + text);
        r.put("can_login", true);
        r.put("user_id", u.id);
        r.put("is_user_verify", u.verified);
        return r;
    }

    private void service(HttpExchange ex) throws IOException {
        Map<String, String> f = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        Object res;
        try {
            parse(ex, f, files);
            res = answer(ex.getRequestURI().getPath().substring("/Webservice/".length()), f, files);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8), false);
            return;
        }
        if (res == null) send(ex, 404, "text/plain", "Unknown endpoint".getBytes(UTF_8), false);
        else send(ex, 200, "application/json; charset=utf-8", GSON.toJson(res).getBytes(UTF_8), false);
    }

    private void serveMedia(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/media/".length());
        byte[] b = media.get(name);
        if (b == null) {
            send(ex, 404, "text/plain", new byte[0], false);
            return;
        }
        String type = name.endsWith(".mp4") ? "video/mp4"
                : Objects.requireNonNullElse(URLConnection.guessContentTypeFromName(name), "application/octet-stream");
        int from = 0, to = b.length - 1, code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher mt = RANGE.matcher(range == null ? "" : range);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (mt.matches()) {
            from = Integer.parseInt(mt.group(1));
            if (!mt.group(2).isEmpty()) to = Math.min(to, Integer.parseInt(mt.group(2)));
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
                send(ex, 416, type, new byte[0], false);
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
        }
        send(ex, code, type, Arrays.copyOfRange(b, from, to + 1), type.startsWith("video"));
    }

    /** Writes the answer; videos go out in 16 KB steps with a short pause so a downloader sees progress. */
    private static void send(HttpExchange ex, int code, String type, byte[] b, boolean paced) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) {
            for (int i = 0; i < b.length; i += 16384) {
                o.write(b, i, Math.min(16384, b.length - i));
                if (paced) {
                    o.flush();
                    try {
                        Thread.sleep(pieceDelayMs);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
    }

    /** Reads url-encoded or multipart form fields; a file part puts its file name in f and its bytes in files. */
    private static void parse(HttpExchange ex, Map<String, String> f, Map<String, byte[]> files) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "");
        int bi = ct.indexOf("boundary=");
        if (ct.startsWith("multipart/form-data") && bi > 0) {
            String boundary = "--" + ct.substring(bi + 9).split(";")[0].replace("\"", "").trim();
            for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
                int h = part.indexOf("\r\n\r\n");
                Matcher n = NAME.matcher(part);
                if (h < 0 || !n.find() || n.start() > h) continue;
                byte[] v = part.substring(h + 4, Math.max(h + 4, part.length() - 2)).getBytes(ISO_8859_1);
                f.put(n.group(1), n.group(2) != null ? n.group(2) : new String(v, UTF_8));
                if (n.group(2) != null) files.put(n.group(1), v);
            }
        } else {
            for (String kv : new String(body, UTF_8).split("&")) {
                int e = kv.indexOf('=');
                if (e > 0) f.put(URLDecoder.decode(kv.substring(0, e), UTF_8), URLDecoder.decode(kv.substring(e + 1), UTF_8));
            }
        }
    }

    /** Registers a generated image (and video) under name.png (name.mp4). */
    private void addMedia(String name, boolean video) throws IOException {
        Random r = new Random(name.hashCode());
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int colour = r.nextInt(0x1000000);
        for (int i = 0; i < 64 * 64; i++) img.setRGB(i % 64, i / 64, colour);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        media.put(name + ".png", png.toByteArray());
        if (video) {
            byte[] b = new byte[(200 + r.nextInt(100)) * 1024];
            r.nextBytes(b);
            media.put(name + ".mp4", b);
        }
    }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray(key)) l.add(e.getAsJsonObject());
        return l;
    }

    private static String s(JsonObject o, String key) {
        return o.get(key).getAsString();
    }
}
