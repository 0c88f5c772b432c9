/*
 * Backend stand-in for the tests and the start class; it is not part of the app. One small HTTP
 * server that plays the Bmob REST backend (paths 1/ and 2/), the picture API (search/, favorite/),
 * the Unsplash API (photos/, collections/) and the image hosts, working on data held in memory and
 * loaded at start from the seed files stubdata/{bmob,pictures,unsplash}.json on the class path.
 * Seed arrays may hold a template row {"_repeat": n, ..., "_cycle": {field: [values]},
 * "_set": {"k": {overrides}}} that expands to n rows; "{i}" in its strings is the row number
 * (1..n, "{i:2}" zero-padded; a string that is only "{i}" becomes a number), "{base}" is this
 * server's base URL.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StubServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Object LOCK = new Object();
    private static final Pattern VAR = Pattern.compile("\\{i(?::(\\d+))?\\}");
    private static HttpServer server;
    private static String base;
    /** Bmob tables: name -> objectId -> row. Relation fields hold {"__type":"Relation",...}. */
    private static final Map<String, Map<String, JsonObject>> tables = new HashMap<>();
    /** Relation members: "table/objectId/field" -> related objectIds. */
    private static final Map<String, Set<String>> relations = new HashMap<>();
    /** Session token -> user objectId. */
    private static final Map<String, String> sessions = new HashMap<>();
    /** Stored files by path ("files/..."). */
    private static final Map<String, byte[]> files = new HashMap<>();
    /** Password reset mails sent, one line each. */
    public static final List<String> mails = new ArrayList<>();
    private static List<JsonObject> pictures, photos, collections;
    private static long clock;
    private static boolean seeding;

    public static void main(String[] args) {
        System.out.println("stub server at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8089));
    }

    /** Starts on the port (0 = a free one) with fresh seed data; returns "http://127.0.0.1:PORT/". */
    public static synchronized String start(int port) {
        stop();
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        synchronized (LOCK) {
            load();
        }
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return base;
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** An error as Bmob sends it: HTTP status and {"code": n, "error": text}. */
    private static class Err extends RuntimeException {
        final int status, code;

        Err(int status, int code, String text) {
            super(text);
            this.status = status;
            this.code = code;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object res;
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            Map<String, String> q = new HashMap<>();
            if (uri.getRawQuery() != null) for (String kv : uri.getRawQuery().split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) q.put(kv.substring(0, i), decode(kv.substring(i + 1)));
            }
            byte[] body = readAll(ex.getRequestBody());
            synchronized (LOCK) {
                // Only the session token header is read. The application id and REST key headers
                // that the Bmob REST API requires are never checked, so calls without them succeed
                // here.
                res = route(ex.getRequestMethod(), host, uri.getRawPath().substring(1), q, body,
                        ex.getRequestHeaders().getFirst("X-Bmob-Session-Token"));
            }
        } catch (Err e) {
            status = e.status;
            JsonObject o = new JsonObject();
            o.addProperty("code", e.code);
            o.addProperty("error", e.getMessage());
            res = o;
        } catch (RuntimeException e) {
            status = 500;
            res = new JsonPrimitive(String.valueOf(e));
        }
        byte[] out;
        if (res instanceof Object[]) {
            ex.getResponseHeaders().set("Content-Type", (String) ((Object[]) res)[0]);
            out = (byte[]) ((Object[]) res)[1];
        } else {
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            out = GSON.toJson((JsonElement) res).getBytes(StandardCharsets.UTF_8);
        }
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static Object route(String method, String host, String path, Map<String, String> q, byte[] body, String token) {
        String[] p = path.split("/");
        String m = method + " " + p[0] + (p[0].matches("[12]") ? "/" + p[1] : "");
        JsonObject json = body.length > 0 && !path.startsWith("2/")
                ? new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
        boolean own = host.equals("127.0.0.1") || host.equals("localhost");
        // Any other host gets a generated 32x32 single-colour PNG for any path, where a real image
        // host sends the stored picture.
        if (!own && !p[0].equals("search") && !p[0].equals("favorite")) return png(path);
        switch (m) {
            case "POST 1/users": return register(json);
            case "GET 1/users": return out("_User", row("_User", p[2]));
            case "PUT 1/users": return update("_User", p[2], json, token);
            case "GET 1/login": return login(q.get("username"), q.get("password"));
            case "PUT 1/updateUserPassword": return changePassword(p[2], json, token);
            case "POST 1/requestPasswordReset": return resetPassword(json);
            case "GET 1/checkSession": checkSession(p[2], token, "invalid session token"); return ok();
            case "GET 1/classes": return query(p[2], q);
            case "POST 1/classes": return stamps(create(p[2], json), "objectId", "createdAt");
            case "PUT 1/classes": return update(p[2], p[3], json, null);
            case "DELETE 1/classes": row(p[2], p[3]); table(p[2]).remove(p[3]); return ok();
            case "POST 2/files": return upload(p[2], body);
            case "GET search": return page(filter(pictures, "raw_text", q.get("q")), q);
            case "GET favorite": return favorites(decode(p[1]), q);
            case "GET photos": return page(sortPhotos(photos, q.get("order_by")), q);
            case "GET img": return png(path.substring(4));
            case "GET files": if (files.containsKey(path)) return new Object[]{type(path), files.get(path)}; break;
            case "GET collections":
                if (p[1].equals("featured")) {
                    JsonArray a = page(collections, q);
                    for (JsonElement c : a) c.getAsJsonObject().add("cover_photo", collectionPhotos(c.getAsJsonObject()).get(0));
                    return a;
                }
                for (JsonObject c : collections)
                    if (p.length > 2 && p[2].equals("photos") && str(c, "id").equals(p[1])) return page(sortPhotos(collectionPhotos(c), q.get("order_by")), q);
        }
        throw new Err(404, 404, "not found: " + method + " " + path);
    }

    // ---- Bmob users ----

    private static JsonObject register(JsonObject body) {
        String name = str(body, "username"), email = str(body, "email");
        if (name.isEmpty() || str(body, "password").isEmpty()) throw new Err(400, 109, "username and password required.");
        for (JsonObject u : table("_User").values()) {
            if (str(u, "username").equals(name)) throw new Err(400, 202, "username '" + name + "' already taken.");
            if (!email.isEmpty() && str(u, "email").equals(email)) throw new Err(400, 203, "email '" + email + "' already taken.");
        }
        JsonObject u = create("_User", body);
        JsonObject res = stamps(u, "objectId", "createdAt");
        res.addProperty("sessionToken", newSession(str(u, "objectId")));
        return res;
    }

    private static JsonObject login(String name, String password) {
        for (JsonObject u : table("_User").values()) {
            if (str(u, "username").equals(name) && str(u, "password").equals(password)) {
                JsonObject res = out("_User", u);
                res.addProperty("sessionToken", newSession(str(u, "objectId")));
                return res;
            }
        }
        throw new Err(400, 101, "username or password incorrect.");
    }

    private static JsonObject changePassword(String id, JsonObject body, String token) {
        checkSession(id, token, "User cannot be altered without sessionToken Error.");
        JsonObject u = row("_User", id);
        if (!str(u, "password").equals(str(body, "oldPassword"))) throw new Err(400, 210, "old password incorrect.");
        u.addProperty("password", str(body, "newPassword"));
        u.addProperty("updatedAt", stamp());
        return ok();
    }

    private static JsonObject resetPassword(JsonObject body) {
        String email = str(body, "email");
        for (JsonObject u : table("_User").values()) {
            if (!email.isEmpty() && str(u, "email").equals(email)) {
                String mail = "to " + email + ": password reset for " + str(u, "username");
                // The reset mail is only recorded in mails and printed, whereas Bmob sends a real
                // reset email to the address.
                mails.add(mail);
                System.out.println("[stub server] mail " + mail);
                return ok();
            }
        }
        throw new Err(400, 205, "no user found with email '" + email + "'.");
    }

    private static void checkSession(String id, String token, String error) {
        if (token == null || !id.equals(sessions.get(token))) throw new Err(400, 206, error);
    }

    private static String newSession(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, userId);
        return token;
    }

    // ---- Bmob tables ----

    private static Map<String, JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    private static JsonObject row(String table, String id) {
        JsonObject r = table(table).get(id);
        if (r == null) throw new Err(404, 101, "object not found for " + id + ".");
        return r;
    }

    private static JsonObject create(String table, JsonObject body) {
        JsonObject r = new JsonObject();
        String id = seeding && body.has("objectId") ? str(body, "objectId") : UUID.randomUUID().toString().substring(0, 10).replace("-", "0");
        r.addProperty("objectId", id);
        r.addProperty("createdAt", stamp());
        r.addProperty("updatedAt", str(r, "createdAt"));
        table(table).put(id, r);
        apply(table, r, body);
        return r;
    }

    private static JsonObject update(String table, String id, JsonObject body, String token) {
        if (table.equals("_User")) checkSession(id, token, "User cannot be altered without sessionToken Error.");
        JsonObject r = row(table, id);
        apply(table, r, body);
        r.addProperty("updatedAt", stamp());
        return stamps(r, "updatedAt");
    }

    /** Plain fields are set; {"__op": AddRelation|RemoveRelation} fields are applied. */
    private static void apply(String table, JsonObject r, JsonObject body) {
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            String k = e.getKey();
            JsonElement v = e.getValue();
            if (k.equals("objectId") || k.equals("createdAt") || k.equals("updatedAt") || k.equals("sessionToken")) continue;
            String op = v.isJsonObject() ? str(v.getAsJsonObject(), "__op") : "";
            if (op.endsWith("Relation")) {
                Set<String> set = relations.computeIfAbsent(table + "/" + str(r, "objectId") + "/" + k, x -> new LinkedHashSet<>());
                for (JsonElement o : v.getAsJsonObject().getAsJsonArray("objects")) {
                    JsonObject ptr = o.getAsJsonObject();
                    if (op.equals("AddRelation")) set.add(str(ptr, "objectId")); else set.remove(str(ptr, "objectId"));
                    JsonObject rel = new JsonObject();
                    rel.addProperty("__type", "Relation");
                    rel.addProperty("className", str(ptr, "className"));
                    r.add(k, rel);
                }
            } else {
                r.add(k, v);
            }
        }
    }

    /** where (field equality, $relatedTo), order, skip, limit and include, answered as {"results": [...]}. */
    private static JsonObject query(String table, Map<String, String> q) {
        JsonObject where = q.containsKey("where") ? new JsonParser().parse(q.get("where")).getAsJsonObject() : new JsonObject();
        List<JsonObject> rows = new ArrayList<>();
        next:
        for (JsonObject r : table(table).values()) {
            for (Map.Entry<String, JsonElement> w : where.entrySet()) {
                if (w.getKey().equals("$relatedTo")) {
                    JsonObject rel = w.getValue().getAsJsonObject(), obj = rel.getAsJsonObject("object");
                    Set<String> set = relations.get(str(obj, "className") + "/" + str(obj, "objectId") + "/" + str(rel, "key"));
                    if (set == null || !set.contains(str(r, "objectId"))) continue next;
                } else if (!w.getValue().equals(r.get(w.getKey()))) {
                    continue next;
                }
            }
            rows.add(r);
        }
        if (q.get("order") != null && !q.get("order").isEmpty()) rows.sort(order(q.get("order")));
        int skip = num(q.get("skip"), 0), limit = num(q.get("limit"), 100);
        JsonArray results = new JsonArray();
        for (int i = Math.max(skip, 0); i < rows.size() && i < skip + limit; i++) {
            JsonObject o = out(table, rows.get(i));
            if (q.get("include") != null) for (String f : q.get("include").split(",")) {
                JsonElement ptr = o.get(f);
                if (ptr != null && ptr.isJsonObject() && "Pointer".equals(str(ptr.getAsJsonObject(), "__type"))) {
                    JsonObject target = table(str(ptr.getAsJsonObject(), "className")).get(str(ptr.getAsJsonObject(), "objectId"));
                    if (target != null) o.add(f, out(str(ptr.getAsJsonObject(), "className"), target));
                }
            }
            results.add(o);
        }
        JsonObject res = new JsonObject();
        res.add("results", results);
        return res;
    }

    /** A comma list of fields, "-" for descending; numbers compare as numbers. */
    private static Comparator<JsonObject> order(String order) {
        Comparator<JsonObject> c = (a, b) -> 0;
        for (String f : order.split(",")) {
            String k = f.startsWith("-") ? f.substring(1) : f;
            Comparator<JsonObject> one = (a, b) -> compare(a.get(k), b.get(k));
            c = c.thenComparing(f.startsWith("-") ? one.reversed() : one);
        }
        return c;
    }

    private static int compare(JsonElement a, JsonElement b) {
        if (a == null || a.isJsonNull() || b == null || b.isJsonNull()) return (a == null || a.isJsonNull() ? 0 : 1) - (b == null || b.isJsonNull() ? 0 : 1);
        if (a.isJsonPrimitive() && a.getAsJsonPrimitive().isNumber() && b.isJsonPrimitive() && b.getAsJsonPrimitive().isNumber())
            return Double.compare(a.getAsDouble(), b.getAsDouble());
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    /** A copy for answers; users never show their password. */
    private static JsonObject out(String table, JsonObject r) {
        JsonObject o = r.deepCopy();
        if (table.equals("_User")) o.remove("password");
        return o;
    }

    private static JsonObject upload(String name, byte[] bytes) {
        String path = "files/" + UUID.randomUUID().toString().substring(0, 8) + "/" + name;
        files.put(path, bytes);
        JsonObject o = new JsonObject();
        o.addProperty("filename", decode(name));
        o.addProperty("url", base + path);
        o.addProperty("cdn", "stub");
        return o;
    }

    // ---- picture API and Unsplash ----

    private static JsonArray favorites(String tag, Map<String, String> q) {
        List<JsonObject> list = filter(pictures, "tag", null);
        list.removeIf(o -> !str(o, "tag").equals(tag) || (q.get("max") != null && !q.get("max").isEmpty()
                && o.get("pin_id").getAsLong() >= Long.parseLong(q.get("max"))));
        JsonArray a = new JsonArray();
        for (int i = 0; i < list.size() && i < num(q.get("limit"), 20); i++) a.add(list.get(i).deepCopy());
        return a;
    }

    /** Pictures whose field contains the text (all when null), newest pin_id first. */
    private static List<JsonObject> filter(List<JsonObject> rows, String field, String text) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : rows) if (text == null || str(o, field).toLowerCase().contains(text.toLowerCase())) list.add(o);
        list.sort(order("-pin_id"));
        return list;
    }

    private static List<JsonObject> sortPhotos(List<JsonObject> rows, String orderBy) {
        List<JsonObject> list = new ArrayList<>(rows);
        list.sort(order("oldest".equals(orderBy) ? "created_at" : "popular".equals(orderBy) ? "-likes" : "-created_at"));
        return list;
    }

    /** The n-th collection (from 0) holds total_photos photos, starting at photo 7 * n, wrapping round. */
    private static List<JsonObject> collectionPhotos(JsonObject c) {
        List<JsonObject> list = new ArrayList<>();
        int n = collections.indexOf(c);
        for (int k = 0; k < c.get("total_photos").getAsInt(); k++) list.add(photos.get((7 * n + k) % photos.size()));
        return list;
    }

    /** Pages from 1. */
    private static JsonArray page(List<JsonObject> rows, Map<String, String> q) {
        // per_page has no upper bound here, unlike the Unsplash API, which caps it at 30.
        int size = num(q.get("per_page"), 10), from = (Math.max(num(q.get("page"), 1), 1) - 1) * size;
        JsonArray a = new JsonArray();
        for (int i = from; i < rows.size() && i < from + size; i++) a.add(rows.get(i).deepCopy());
        return a;
    }

    /** A plain 32x32 PNG whose colour comes from the key's first path part. */
    private static Object[] png(String key) {
        int c = key.split("/")[0].hashCode() | 0x303030, w = 32;
        byte[] raw = new byte[w * (1 + 3 * w)];
        for (int i = 0; i < raw.length; i++) {
            int x = i % (1 + 3 * w);
            raw[i] = x == 0 ? 0 : (byte) (c >> (8 * (2 - (x - 1) % 3)));
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(), z = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(bytes);
            o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(o, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0});
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
                d.write(raw);
            }
            chunk(o, "IDAT", z.toByteArray());
            chunk(o, "IEND", new byte[0]);
            return new Object[]{"image/png", bytes.toByteArray()};
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        o.writeInt(data.length);
        o.writeBytes(type);
        o.write(data);
        o.writeInt((int) crc.getValue());
    }

    // ---- seed ----

    private static void load() {
        tables.clear();
        relations.clear();
        sessions.clear();
        files.clear();
        mails.clear();
        clock = System.currentTimeMillis() / 1000 - 86400;
        seeding = true;
        JsonObject bmob = seed("bmob");
        for (Map.Entry<String, JsonElement> t : bmob.getAsJsonObject("tables").entrySet())
            for (JsonObject r : rows(t.getValue())) create(t.getKey(), r);
        for (Map.Entry<String, JsonElement> f : bmob.getAsJsonObject("files").entrySet())
            files.put("files/" + f.getKey(), f.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
        seeding = false;
        pictures = rows(seed("pictures").get("pictures"));
        JsonObject unsplash = seed("unsplash");
        photos = rows(unsplash.get("photos"));
        collections = rows(unsplash.get("collections"));
    }

    private static JsonObject seed(String name) {
        InputStream in = StubServer.class.getClassLoader().getResourceAsStream("stubdata/" + name + ".json");
        if (in == null) throw new IllegalStateException("no stubdata/" + name + ".json on the class path");
        return new JsonParser().parse(new String(readAll(in), StandardCharsets.UTF_8).replace("{base}", base)).getAsJsonObject();
    }

    private static List<JsonObject> rows(JsonElement array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array.getAsJsonArray()) {
            JsonObject t = e.getAsJsonObject();
            if (!t.has("_repeat")) {
                list.add(t);
                continue;
            }
            JsonObject cycle = t.has("_cycle") ? t.getAsJsonObject("_cycle") : new JsonObject();
            JsonObject set = t.has("_set") ? t.getAsJsonObject("_set") : new JsonObject();
            for (int i = 1; i <= t.get("_repeat").getAsInt(); i++) {
                JsonObject r = fill(t, i).getAsJsonObject();
                r.remove("_repeat");
                r.remove("_cycle");
                r.remove("_set");
                for (Map.Entry<String, JsonElement> c : cycle.entrySet()) {
                    JsonArray values = c.getValue().getAsJsonArray();
                    r.add(c.getKey(), fill(values.get((i - 1) % values.size()), i));
                }
                if (set.has("" + i)) for (Map.Entry<String, JsonElement> s : set.getAsJsonObject("" + i).entrySet())
                    r.add(s.getKey(), s.getValue());
                list.add(r);
            }
        }
        return list;
    }

    private static JsonElement fill(JsonElement e, int i) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) o.add(x.getKey(), fill(x.getValue(), i));
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(fill(x, i));
            return a;
        }
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isString()) return e;
        String s = e.getAsString();
        if (s.equals("{i}")) return new JsonPrimitive(i);
        Matcher m = VAR.matcher(s);
        StringBuffer b = new StringBuffer();
        while (m.find()) m.appendReplacement(b, String.format(m.group(1) == null ? "%d" : "%0" + m.group(1) + "d", i));
        m.appendTail(b);
        return new JsonPrimitive(b.toString());
    }

    // ---- small helpers ----

    private static String stamp() {
        clock = Math.max(clock + 1, seeding ? 0 : System.currentTimeMillis() / 1000);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(clock * 1000));
    }

    private static JsonObject stamps(JsonObject r, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.add(k, r.get(k));
        return o;
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("msg", "ok");
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int num(String s, int def) {
        return s == null || s.isEmpty() ? def : Integer.parseInt(s);
    }

    private static String type(String path) {
        String t = URLConnection.guessContentTypeFromName(path);
        return t != null ? t : "application/octet-stream";
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static byte[] readAll(InputStream in) {
        try (InputStream i = in) {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = i.read(buf)) > 0; ) o.write(buf, 0, n);
            return o.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
