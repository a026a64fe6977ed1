/*
 * Stand-in for the app's cloud server: the v1.0 REST service that data/net (ApiConnection,
 * WebAPI, the *ApiImpl classes) talks to. For tests and manual runs only. It listens on 127.0.0.1,
 * is reached as an HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=N), routes on the path
 * after "/v1.0/" whatever the host, keeps everything in memory and builds every reply from what
 * the app stored or sent. Replies are HTTP 200 with {"error_id":..,"error_msg":..} in the body, as
 * the app's parsers read the status there (ErrorCode: 0 success, 1 unsupported, 2 required params,
 * 5 invalid, 6 not found, 7 exist, 9 internal error, 10 unauthorized, 11 forbidden); only a failed
 * file download (fs/{fid}) answers 404 or 401, since the app saves a download's body as the file.
 */
package com.cyrero.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CloudStandIn {

    static final int SUCCESS = 0, UNSUPPORTED = 1, REQUIRED_PARAMS = 2, INVALID = 5, NOT_FOUND = 6,
            EXIST = 7, INTERNAL_ERROR = 9, UNAUTHORIZED = 10, FORBIDDEN = 11;
    private static final Map<Integer, String> MESSAGES = Map.of(UNSUPPORTED, "unsupported",
            REQUIRED_PARAMS, "required params", INVALID, "Wrong password or code", NOT_FOUND, "not found", EXIST, "exist",
            INTERNAL_ERROR, "internal error", UNAUTHORIZED, "unauthorized", FORBIDDEN, "forbidden");

    /** Time series the app uploads as {"<key>":[...]} and downloads page by page: resource → key. */
    private static final Map<String, String> SERIES = Map.of("activity", "activity", "sleep", "sleep",
            "devicedata", "originialDataList", "health", "health", "healthsummary", "healthsummary",
            "workout", "workout", "timeline", "timeline");
    /** The first of these an item has is its time: series items are kept ordered and keyed by it. */
    private static final String[] TIME_KEYS = {"dateHour", "start_time", "timestamp", "time", "saveTime", "created_timestamp"};
    /** account/{name} calls made before login, so without a token. */
    private static final Set<String> OPEN_ACCOUNT_CALLS = Set.of("register", "login", "tplogin", "modifypassword");
    private static final Set<String> DEVICE_CALLS = Set.of("registered", "force", "master");
    private static final String[] IDENTITY = {"email", "phone", "username"};
    private static final String[] STATUS = {"error_id", "error_msg"};
    private static final String[] ACCOUNT_ONLY_SERVER = {"uid", "access_token", "expired_at", "expired_time", "sid", "vcode",
            "new_password", "password", "error_id", "error_msg"};

    private static final Pattern TOKEN = Pattern.compile("(?:^|[;\\s])token=([^;\\s]*)");
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern PART_TYPE = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)");

    /** A file of the file service (fs). */
    static final class StoredFile {
        final byte[] data;
        final String type;

        StoredFile(byte[] data, String type) {
            this.data = data;
            this.type = type;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();

    private final Map<String, JsonObject> accounts = new LinkedHashMap<>();        // uid → account
    private final Map<String, String> tokens = new HashMap<>();                    // access_token → uid
    private final Map<String, JsonObject> vcs = new HashMap<>();                   // sid → {to,type,language,vcode}
    private final Map<String, String> lastCodes = new HashMap<>();                 // to → last code sent
    private final Map<String, String> owners = new LinkedHashMap<>();              // device id → uid it is bound to
    private final Map<String, JsonObject> docs = new HashMap<>();                  // path → one JSON object
    private final Map<String, TreeMap<Long, JsonObject>> series = new HashMap<>(); // "activity/{device}" → time → item
    private final Map<String, LinkedHashMap<String, JsonObject>> lists = new HashMap<>(); // list path → id → item
    private final Map<String, StoredFile> files = new HashMap<>();                 // fid → file

    private CloudStandIn(HttpServer server) {
        this.server = server;
    }

    public static CloudStandIn start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        CloudStandIn standIn = new CloudStandIn(server);
        server.createContext("/", standIn::handle);
        server.setExecutor(standIn.executor);
        server.start();
        return standIn;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        CloudStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("cloud stand-in listening on 127.0.0.1:" + standIn.port());
    }

    // ---- what tests read ----

    /** uid → a copy of the stored account (with its password). */
    public synchronized Map<String, JsonObject> accounts() {
        Map<String, JsonObject> copy = new LinkedHashMap<>();
        for (Map.Entry<String, JsonObject> e : accounts.entrySet()) copy.put(e.getKey(), e.getValue().deepCopy());
        return copy;
    }

    /**
     * Copies of what is stored under a path without "/v1.0/": the items of a series
     * ("activity/{device}", "devicedata/{device}"), of a list ("badge/{id}",
     * "device/{id}/contacts", "cms/{uid}/messages") or the one object at any other path
     * ("device/{id}", "dailyrecord/{uid}", "timestamp/{device}"); empty when nothing is there.
     */
    public synchronized List<JsonObject> records(String path) {
        List<JsonObject> out = new ArrayList<>();
        if (series.containsKey(path)) {
            for (JsonObject o : series.get(path).values()) out.add(o.deepCopy());
        } else if (lists.containsKey(path)) {
            for (JsonObject o : lists.get(path).values()) out.add(o.deepCopy());
        } else if (docs.containsKey(path)) {
            out.add(docs.get(path).deepCopy());
        }
        return out;
    }

    public synchronized String lastVcsCode(String to) {
        return lastCodes.get(to);
    }

    /** Forgets every access token issued so far: later calls with them get error 10. */
    public synchronized void revokeTokens() {
        tokens.clear();
    }

    /** uid of the account the device is bound to, or null. */
    public synchronized String deviceOwner(String deviceId) {
        return owners.get(deviceId);
    }

    public synchronized byte[] file(String fid) {
        StoredFile f = files.get(fid);
        return f == null ? null : f.data.clone();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] raw = ex.getRequestBody().readAllBytes();
            URI uri = ex.getRequestURI();
            String path = uri.getPath() == null ? "" : uri.getPath();
            int v = path.indexOf("/v1.0/");
            String[] s = (v >= 0 ? path.substring(v + 6) : path.replaceFirst("^/", "")).split("/", -1);
            String method = ex.getRequestMethod().toUpperCase();
            Object reply;
            synchronized (this) {
                try {
                    reply = route(method, s, query(uri.getRawQuery()), parse(raw),
                            token(ex.getRequestHeaders().getFirst("Authorization")), raw,
                            ex.getRequestHeaders().getFirst("Content-Type"));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    reply = error(INTERNAL_ERROR);
                }
            }
            if (reply instanceof StoredFile) {
                send(ex, 200, ((StoredFile) reply).type, ((StoredFile) reply).data);
            } else {
                JsonObject r = (JsonObject) reply;
                int code = 200;
                // The app saves a download's body as the file and only a non-2xx status tells it
                // that the download failed, so a failed fs/{fid} GET does not answer 200.
                if (s[0].equals("fs") && s.length == 2 && method.equals("GET") && r.get("error_id").getAsInt() != SUCCESS) {
                    code = r.get("error_id").getAsInt() == UNAUTHORIZED ? 401 : 404;
                }
                send(ex, code, "application/json; charset=utf-8", gson.toJson(r).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static JsonElement parse(byte[] raw) {
        try {
            JsonElement e = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
            return e == null ? JsonNull.INSTANCE : e;
        } catch (RuntimeException notJson) {
            return JsonNull.INSTANCE;
        }
    }

    /** The token of an Authorization header "key=...;clientid=3; token=<access_token>". */
    private static String token(String header) {
        Matcher m = TOKEN.matcher(header == null ? "" : header);
        return m.find() ? m.group(1) : null;
    }

    // ---- routing ----

    private Object route(String method, String[] s, Map<String, String> q, JsonElement body, String token,
                         byte[] raw, String contentType) {
        String uid = token == null ? null : tokens.get(token);
        boolean open = s[0].equals("vcs")
                || (s.length == 3 && s[2].equals("registered"))
                || (s.length == 2 && s[0].equals("account") && OPEN_ACCOUNT_CALLS.contains(s[1]));
        if (!open && uid == null) return error(UNAUTHORIZED);
        JsonObject in = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        switch (s[0]) {
            case "account":
                return account(method, s, in, token, uid);
            case "vcs":
                return vcs(method, s.length > 1 ? s[1] : "", in);
            case "device":
                if (s.length == 2 || (s.length == 3 && DEVICE_CALLS.contains(s[2]))) return device(method, s, in, uid);
                break;
            case "fs":
                if (s.length <= 2) return fs(method, s.length > 1 ? s[1] : "", q, raw, contentType);
                break;
            case "cms":
                if (s.length == 1) return sendCms(in, uid);
                break;
            case "sleep":
                if (s.length == 3 && s[2].equals("modifytime")) return modifySleepTime(s[1], in);
                break;
        }
        if (SERIES.containsKey(s[0]) && s.length <= 2) return series(method, s[0], s.length > 1 ? s[1] : "", q, body);
        String[] list = listOf(s);
        if (list != null) return list(method, list, body);
        return document(method, String.join("/", s), in);
    }

    // ---- account ----

    private JsonObject account(String method, String[] s, JsonObject in, String token, String uid) {
        if (s.length == 3 && s[2].equals("registered")) {
            // GET account/{email or phone}/registered
            JsonObject found = findAccount(s[1]);
            JsonObject r = ok();
            r.addProperty("registered", found != null);
            r.addProperty("isme", found != null && str(found, "uid").equals(uid));
            return r;
        }
        if (s.length != 2) return error(UNSUPPORTED);
        switch (s[1]) {
            case "register":
                return register(in);
            case "login": {
                JsonObject a = findAccount(str(in, "username"), str(in, "email"), str(in, "phone"));
                if (a == null) return error(NOT_FOUND);
                if (!str(a, "password").equals(str(in, "password"))) return error(INVALID);
                return withToken(a, issueToken(str(a, "uid")));
            }
            case "tplogin":
                return loginByPlatform(in);
            case "logininfo":
                return withToken(accounts.get(uid), token);
            case "logout":
                tokens.remove(token);
                return ok();
            case "refresh_token":
                tokens.remove(token);
                return withToken(accounts.get(uid), issueToken(uid));
            case "modifypassword":
                return modifyPassword(in);
        }
        // account/{uid}
        JsonObject a = accounts.get(s[1]);
        if (a == null) return error(NOT_FOUND);
        switch (method) {
            case "GET":
                if (s[1].equals(uid)) return withToken(a, token);
                JsonObject other = okCopy(a);
                other.remove("password");
                return other;
            case "PUT":
            case "PATCH":
                if (!s[1].equals(uid)) return error(FORBIDDEN);
                merge(a, in, ACCOUNT_ONLY_SERVER);
                if (!str(in, "new_password").isEmpty()) a.addProperty("password", str(in, "new_password"));
                a.addProperty("mtime", now());
                return ok();
        }
        return error(UNSUPPORTED);
    }

    private JsonObject register(JsonObject in) {
        String email = str(in, "email"), phone = str(in, "phone"), username = str(in, "username");
        if (str(in, "password").isEmpty() || (email + phone + username).isEmpty()) return error(REQUIRED_PARAMS);
        if (findAccount(email, phone, username) != null) return error(EXIST);
        JsonObject a = newAccount(in);
        a.addProperty("password", str(in, "password"));
        return withToken(a, issueToken(str(a, "uid")));
    }

    private JsonObject newAccount(JsonObject in) {
        JsonObject a = new JsonObject();
        merge(a, in, ACCOUNT_ONLY_SERVER);
        a.addProperty("uid", newId());
        a.addProperty("mtime", now());
        accounts.put(str(a, "uid"), a);
        return a;
    }

    /** Third-party login: the account of that platform and openid, made on first use. */
    private JsonObject loginByPlatform(JsonObject in) {
        String platform = str(in, "platform"), openid = str(in, "openid");
        if (platform.isEmpty() || openid.isEmpty()) return error(REQUIRED_PARAMS);
        for (JsonObject a : accounts.values()) {
            if (platform.equals(str(a, "platform")) && openid.equals(str(a, "openid"))) {
                return withToken(a, issueToken(str(a, "uid")));
            }
        }
        JsonObject a = newAccount(in);
        return withToken(a, issueToken(str(a, "uid")));
    }

    /** Find password: a new "password" for the account, allowed by a vcs code sent to it. */
    private JsonObject modifyPassword(JsonObject in) {
        JsonObject a = findAccount(str(in, "username"), str(in, "email"), str(in, "phone"));
        if (a == null) return error(NOT_FOUND);
        JsonObject code = vcs.get(str(in, "sid"));
        if (code == null || !str(code, "vcode").equals(str(in, "vcode")) || findAccount(str(code, "to")) != a) {
            return error(INVALID);
        }
        String password = str(in, "new_password").isEmpty() ? str(in, "password") : str(in, "new_password");
        if (password.isEmpty()) return error(REQUIRED_PARAMS);
        a.addProperty("password", password);
        a.addProperty("mtime", now());
        return okCopy(a);
    }

    /** The account whose email, phone or username is one of the given names. */
    private JsonObject findAccount(String... names) {
        for (JsonObject a : accounts.values()) {
            for (String key : IDENTITY) {
                String value = str(a, key);
                if (value.isEmpty()) continue;
                for (String name : names) {
                    if (value.equalsIgnoreCase(name)) return a;
                }
            }
        }
        return null;
    }

    private String issueToken(String uid) {
        String token = newId();
        tokens.put(token, uid);
        return token;
    }

    private static JsonObject withToken(JsonObject account, String token) {
        JsonObject r = okCopy(account);
        r.addProperty("access_token", token);
        return r;
    }

    // ---- verification codes ----

    private JsonObject vcs(String method, String sid, JsonObject in) {
        if (sid.isEmpty()) {
            // POST vcs/ {"to","type","language"}: send a code, answer its sid
            String to = str(in, "to");
            if (to.isEmpty()) return error(REQUIRED_PARAMS);
            String code = String.format("%06d", random.nextInt(1_000_000));
            JsonObject request = new JsonObject();
            merge(request, in, "sid", "vcode", "error_id", "error_msg");
            sid = newId();
            JsonObject r = okCopy(request);
            r.addProperty("sid", sid);
            request.addProperty("vcode", code);
            vcs.put(sid, request);
            lastCodes.put(to, code);
            System.out.println("vcs code for " + to + ": " + code);
            return r;
        }
        JsonObject sent = vcs.get(sid);
        if (sent == null) return error(NOT_FOUND);
        if (method.equals("DELETE")) {
            vcs.remove(sid);
            return ok();
        }
        // POST vcs/{sid} {"vcode"}: check the code
        return str(sent, "vcode").equals(str(in, "vcode")) ? ok() : error(INVALID);
    }

    // ---- devices ----

    private JsonObject device(String method, String[] s, JsonObject in, String uid) {
        String id = s[1], path = "device/" + id, owner = owners.get(id);
        if (s.length == 2 && id.equals("list")) {
            JsonArray devices = new JsonArray();
            for (Map.Entry<String, String> e : owners.entrySet()) {
                JsonObject doc = docs.get("device/" + e.getKey());
                if (e.getValue().equals(uid) && doc != null) devices.add(doc.deepCopy());
            }
            JsonObject r = ok();
            r.add("devices", devices);
            return r;
        }
        if (s.length == 3) {
            switch (s[2]) {
                case "registered": {
                    JsonObject r = ok();
                    r.addProperty("registered", owner != null);
                    r.addProperty("isme", owner != null && owner.equals(uid));
                    return r;
                }
                case "force": // unbind whoever holds it
                    if (owner == null) return error(NOT_FOUND);
                    owners.remove(id);
                    docs.remove(path);
                    return ok();
                default: // master: the caller becomes the one the device is bound to
                    if (!docs.containsKey(path)) return error(NOT_FOUND);
                    owners.put(id, uid);
                    merge(docs.get(path), in, STATUS);
                    return ok();
            }
        }
        switch (method) {
            case "POST": // bind to the caller
                if (owner != null && !owner.equals(uid)) return error(EXIST);
                owners.put(id, uid);
                store(path, in).addProperty("device_id", id);
                return ok();
            case "GET":
                return docs.containsKey(path) ? okCopy(docs.get(path)) : error(NOT_FOUND);
            case "PUT":
            case "PATCH":
                if (!docs.containsKey(path)) return error(NOT_FOUND);
                store(path, in);
                return ok();
            case "DELETE": // unbind from the caller
                if (owner == null || !owner.equals(uid)) return error(NOT_FOUND);
                owners.remove(id);
                docs.remove(path);
                return ok();
        }
        return error(UNSUPPORTED);
    }

    // ---- time series: activity, sleep, devicedata, health, healthsummary, workout, timeline ----

    private JsonObject series(String method, String resource, String id, Map<String, String> q, JsonElement body) {
        String key = SERIES.get(resource);
        if (method.equals("GET")) {
            // ?start_time=&end_time=&page_size=&page_token= ; the page token is the offset of the page
            TreeMap<Long, JsonObject> items = series.getOrDefault(resource + "/" + id, new TreeMap<>());
            long start = num(q.get("start_time")), end = num(q.get("end_time"));
            List<JsonObject> hits = new ArrayList<>();
            for (Map.Entry<Long, JsonObject> e : items.entrySet()) {
                if (e.getKey() >= start && (end <= 0 || e.getKey() <= end)) hits.add(e.getValue());
            }
            int from = (int) Math.max(0, Math.min(num(q.get("page_token")), hits.size()));
            int size = (int) num(q.get("page_size"));
            int to = size > 0 ? Math.min(hits.size(), from + size) : hits.size();
            JsonArray page = new JsonArray();
            for (JsonObject o : hits.subList(from, to)) page.add(o.deepCopy());
            JsonObject r = ok();
            r.addProperty("device_id", id);
            r.add(key, page);
            // Items from this page on: the app asks for the next page while total > page size.
            r.addProperty("total", hits.size() - from);
            r.addProperty("new_page_token", to < hits.size() ? String.valueOf(to) : "");
            return r;
        }
        JsonObject in = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        if (method.equals("DELETE")) {
            // body {"delete_check_times":[...]} removes those items, without it all of the device's
            TreeMap<Long, JsonObject> items = series.get(resource + "/" + id);
            if (items == null) return error(NOT_FOUND);
            JsonElement times = in.get("delete_check_times");
            if (times == null || !times.isJsonArray() || times.getAsJsonArray().size() == 0) {
                items.clear();
            } else {
                for (JsonElement t : times.getAsJsonArray()) items.remove(t.getAsLong());
            }
            return ok();
        }
        // POST (or PUT) {"<key>":[items]}; items of the same time replace each other. The device is
        // the one in the path, or the item's own device_id when the path has none (devicedata/).
        JsonElement items = body.isJsonArray() ? body : in.get(key);
        if (items == null || !items.isJsonArray()) return error(REQUIRED_PARAMS);
        int stored = 0;
        for (JsonElement e : items.getAsJsonArray()) {
            if (!e.isJsonObject()) continue;
            JsonObject item = e.getAsJsonObject();
            String device = id.isEmpty() ? str(item, "device_id") : id;
            series.computeIfAbsent(resource + "/" + device, k -> new TreeMap<>()).put(time(item), item.deepCopy());
            stored++;
        }
        JsonObject r = ok();
        r.addProperty("total", stored);
        return r;
    }

    /**
     * POST sleep/{device}/modifytime with a sleep item: its corrected times (start_time_adjust,
     * end_time_adjust) go to the night of that start_time, or of that date (the app sends the
     * night's date with the corrected times and zeros in the rest); the segment keeps the others.
     */
    private JsonObject modifySleepTime(String device, JsonObject in) {
        TreeMap<Long, JsonObject> items = series.get("sleep/" + device);
        JsonObject item = items == null ? null : items.get(time(in));
        if (item == null && items != null && in.has("date")) {
            for (JsonObject night : items.values()) {
                if (str(night, "date").equals(str(in, "date"))) item = night;
            }
        }
        if (item == null) return error(NOT_FOUND);
        for (String key : new String[]{"start_time_adjust", "end_time_adjust"}) {
            if (in.has(key)) item.add(key, in.get(key).deepCopy());
        }
        return ok();
    }

    // ---- lists: badges, contacts, agendas, fences, cms messages and notifications ----

    /** {list path, reply key, id field, item id or null for the list itself}, or null. */
    private static String[] listOf(String[] s) {
        if (s[0].equals("badge") && s.length == 2) return new String[]{"badge/" + s[1], "badge", "badgeId", null};
        if (s.length < 3 || s.length > 4) return null;
        String item = s.length == 4 ? s[3] : null;
        if (s[0].equals("device")) {
            switch (s[2]) {
                case "contacts":
                case "contact":
                    return new String[]{"device/" + s[1] + "/contacts", "contacts", "contact_id", item};
                case "agendas":
                case "agenda":
                    return new String[]{"device/" + s[1] + "/agendas", "agendas", "id", item};
                case "fences":
                    return new String[]{"device/" + s[1] + "/fences", "fences", "fence_id", item};
            }
        }
        if (s[0].equals("cms") && (s[2].equals("messages") || s[2].equals("notifications"))) {
            return new String[]{"cms/" + s[1] + "/" + s[2], s[2], "msg_id", item};
        }
        return null;
    }

    private JsonObject list(String method, String[] list, JsonElement body) {
        String key = list[1], idField = list[2];
        LinkedHashMap<String, JsonObject> items = lists.computeIfAbsent(list[0], k -> new LinkedHashMap<>());
        boolean wholeList = list[3] == null;
        // An item segment left as "{$2}" by the app's URL templates names no item.
        String itemId = wholeList || list[3].startsWith("{") ? "" : list[3];
        switch (method) {
            case "GET":
                if (!wholeList) return items.containsKey(itemId) ? okCopy(items.get(itemId)) : error(NOT_FOUND);
                JsonArray all = new JsonArray();
                for (JsonObject o : items.values()) all.add(o.deepCopy());
                JsonObject r = ok();
                r.add(key, all);
                r.addProperty("count", all.size());
                return r;
            case "DELETE":
                if (wholeList) {
                    items.clear();
                    return ok();
                }
                return items.remove(itemId) != null ? ok() : error(NOT_FOUND);
            case "POST":
            case "PUT":
            case "PATCH":
                JsonArray sent = new JsonArray();
                if (body.isJsonArray()) sent = body.getAsJsonArray();
                else if (body.isJsonObject()) sent.add(body);
                JsonObject last = null;
                for (JsonElement e : sent) {
                    if (!e.isJsonObject()) continue;
                    String id = itemId.isEmpty() ? str(e.getAsJsonObject(), idField) : itemId;
                    if (id.isEmpty()) id = newId();
                    last = items.computeIfAbsent(id, k -> new JsonObject());
                    merge(last, e.getAsJsonObject(), STATUS);
                    if (!last.has(idField)) last.addProperty(idField, id);
                }
                return last == null ? error(REQUIRED_PARAMS) : okCopy(last);
        }
        return error(UNSUPPORTED);
    }

    /** POST cms: puts the message into the messages (or notifications) of each recipient. */
    private JsonObject sendCms(JsonObject in, String uid) {
        List<String> recipients = new ArrayList<>();
        if (in.has("to_ids") && in.get("to_ids").isJsonArray()) {
            for (JsonElement e : in.getAsJsonArray("to_ids")) recipients.add(e.getAsString());
        }
        if (recipients.isEmpty() && !str(in, "to").isEmpty()) recipients.add(str(in, "to"));
        if (recipients.isEmpty()) return error(REQUIRED_PARAMS);
        JsonObject message = new JsonObject();
        merge(message, in, STATUS);
        message.addProperty("msg_id", newId());
        if (str(message, "from").isEmpty()) message.addProperty("from", uid);
        if (num(str(message, "time")) == 0) message.addProperty("time", now());
        String box = in.has("notification") ? "notifications" : "messages";
        for (String to : recipients) {
            lists.computeIfAbsent("cms/" + to + "/" + box, k -> new LinkedHashMap<>())
                    .put(str(message, "msg_id"), message.deepCopy());
        }
        return okCopy(message);
    }

    // ---- files ----

    private Object fs(String method, String fid, Map<String, String> q, byte[] raw, String contentType) {
        if (fid.isEmpty() && method.equals("POST")) {
            // POST fs/?type=&duration= with a multipart "file" part
            StoredFile file = multipartFile(raw, contentType);
            if (file == null) return error(REQUIRED_PARAMS);
            fid = newId();
            files.put(fid, file);
            JsonObject r = ok();
            r.addProperty("fid", fid);
            r.addProperty("type", q.getOrDefault("type", ""));
            r.addProperty("duration", num(q.get("duration")));
            return r;
        }
        StoredFile file = files.get(fid);
        if (file == null) return error(NOT_FOUND);
        switch (method) {
            case "GET":
                return file;
            case "DELETE":
                files.remove(fid);
                JsonObject r = ok();
                r.addProperty("fid", fid);
                return r;
        }
        return error(UNSUPPORTED);
    }

    private static StoredFile multipartFile(byte[] raw, String contentType) {
        String body = new String(raw, StandardCharsets.ISO_8859_1);
        Matcher m = BOUNDARY.matcher(contentType == null ? "" : contentType);
        int firstLineEnd = body.indexOf("\r\n");
        String boundary = m.find() ? m.group(1) : body.startsWith("--") && firstLineEnd > 2 ? body.substring(2, firstLineEnd) : null;
        if (boundary == null) return null;
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0 || !part.substring(0, headEnd).contains("name=\"file\"")) continue;
            String data = part.substring(headEnd + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            Matcher type = PART_TYPE.matcher(part.substring(0, headEnd));
            return new StoredFile(data.getBytes(StandardCharsets.ISO_8859_1),
                    type.find() ? type.group(1).trim() : "application/octet-stream");
        }
        return null;
    }

    // ---- one object per path: device settings, dailyrecord, timestamp, lbs and the rest ----

    private JsonObject document(String method, String path, JsonObject in) {
        JsonObject doc = docs.get(path);
        switch (method) {
            case "GET":
                if (doc != null) return okCopy(doc);
                if (path.startsWith("timestamp/")) {
                    // a device that never sent its latest upload times has none: all 0
                    JsonObject r = ok();
                    r.addProperty("device_id", path.substring("timestamp/".length()));
                    return r;
                }
                return error(NOT_FOUND);
            case "POST":
            case "PUT":
            case "PATCH":
                return okCopy(store(path, in));
            case "DELETE":
                return docs.remove(path) != null ? ok() : error(NOT_FOUND);
        }
        return error(UNSUPPORTED);
    }

    private JsonObject store(String path, JsonObject in) {
        JsonObject doc = docs.computeIfAbsent(path, k -> new JsonObject());
        merge(doc, in, STATUS);
        return doc;
    }

    // ---- helpers ----

    private static JsonObject ok() {
        JsonObject r = new JsonObject();
        r.addProperty("error_id", SUCCESS);
        return r;
    }

    private static JsonObject okCopy(JsonObject o) {
        JsonObject r = o.deepCopy();
        r.addProperty("error_id", SUCCESS);
        return r;
    }

    private static JsonObject error(int id) {
        JsonObject r = new JsonObject();
        r.addProperty("error_id", id);
        r.addProperty("error_msg", MESSAGES.get(id));
        return r;
    }

    /** Copies the non-null members of from into into, except the skipped keys. */
    private static void merge(JsonObject into, JsonObject from, String... skip) {
        List<String> skipped = Arrays.asList(skip);
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            if (!skipped.contains(e.getKey()) && !e.getValue().isJsonNull()) into.add(e.getKey(), e.getValue().deepCopy());
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    private static long num(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException notNumber) {
            return 0;
        }
    }

    private static long time(JsonObject item) {
        for (String key : TIME_KEYS) {
            if (item.has(key)) return num(str(item, key));
        }
        return 0;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
