/*
 * Stands in for both back-end servers of the app, on http://127.0.0.1:18089 (the port of the app's
 * config.xml): the app server under /app/ (feedback, update config, the agreement pages under
 * /app/pages/) and the content server under /content/ (video categories and lists, ring columns,
 * lists, search and hot words), plus the media files their data points at under /files/.
 * All data comes from stubs/server/data.json, all files from stubs/server/files/ (paths relative to
 * the working directory, the project root when Maven runs).
 */
package com.cytaria.callshow.omnipotent.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {
    public static final int PORT = 18089;
    public static final String BASE = "http://127.0.0.1:" + PORT;
    private static final File DIR = new File("stubs/server");
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final Map<String, String> TYPES = Map.of("mp4", "video/mp4", "mp3", "audio/mpeg", "png", "image/png",
            "apk", "application/vnd.android.package-archive", "html", "text/html; charset=utf-8");
    private static StandInServer running;

    private final JsonObject data;
    private final HttpServer server;
    private final List<String> feedback = Collections.synchronizedList(new ArrayList<>());

    private StandInServer() throws IOException {
        try (Reader r = new InputStreamReader(Files.newInputStream(new File(DIR, "data.json").toPath()), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(r, JsonObject.class);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server, or returns the one already running in this JVM. */
    public static synchronized StandInServer start() {
        try {
            if (running == null) running = new StandInServer();
            return running;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        synchronized (StandInServer.class) {
            server.stop(0);
            if (running == this) running = null;
        }
    }

    /** The JSON bodies of the accepted feedback posts, oldest first. */
    public List<String> feedback() {
        return new ArrayList<>(feedback);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/files/")) serve(ex, path.substring(7));
            else if (path.startsWith("/app/pages/")) serve(ex, path.substring(11));
            else if (path.equals("/content/video/cols")) json(ex, wrap(cols(videoCols(data.getAsJsonArray("videoCols")))));
            else if (path.equals("/content/video/list")) json(ex, wrap(page(videos(q.get("id")), q)));
            else if (path.equals("/content/ring/cols")) json(ex, wrap(cols(ringCols())));
            else if (path.equals("/content/ring/list")) json(ex, wrap(page(rings(q.get("id")), q)));
            else if (path.equals("/content/ring/search")) json(ex, wrap(page(search(q.get("kw")), q)));
            else if (path.equals("/content/ring/hot")) json(ex, wrap(data.get("hot")));
            else if (path.equals("/app/feedback")) json(ex, feedback(read(ex)));
            else if (path.equals("/app/config")) json(ex, config(GSON.fromJson(read(ex), JsonObject.class)));
            else send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JsonObject feedback(String body) {
        JsonObject bean = GSON.fromJson(body, JsonObject.class);
        if (blank(bean, "content") || blank(bean, "contactInformation")) {
            return reply(400, "反馈内容不能为空", null);
        }
        feedback.add(body);
        return reply(200, "ok", GSON.toJsonTree("反馈成功"));
    }

    private JsonObject config(JsonObject request) {
        JsonElement key = request.get("configKey");
        JsonObject config = key == null || key.isJsonNull() ? null
                : data.getAsJsonObject("configs").getAsJsonObject(key.getAsString());
        if (config == null) return reply(404, "no such config", null);
        JsonObject value = config.getAsJsonObject("configValue").deepCopy();
        value.addProperty("downloadUrl", BASE + value.get("downloadUrl").getAsString());
        JsonObject bean = new JsonObject();
        bean.addProperty("configValue", GSON.toJson(value));
        bean.add("status", config.get("status"));
        return reply(200, "ok", bean);
    }

    /** Video categories; a category's own "cols" become its sub-categories. */
    private JsonArray videoCols(JsonArray source) {
        JsonArray out = new JsonArray();
        for (JsonElement e : source) {
            JsonObject c = e.getAsJsonObject(), col = new JsonObject();
            col.add("id", c.get("id"));
            col.add("name", c.get("name"));
            col.addProperty("simg", BASE + data.get("image").getAsString());
            if (c.has("cols")) col.add("cols", videoCols(c.getAsJsonArray("cols")));
            out.add(col);
        }
        return out;
    }

    /** The videos of a category or sub-category: ids "<category>-<n>", names "<category name> <n>". */
    private JsonArray videos(String id) {
        JsonArray out = new JsonArray();
        JsonObject c = find(data.getAsJsonArray("videoCols"), id);
        for (int n = 1; c != null && n <= c.get("videos").getAsInt(); n++) {
            JsonObject v = new JsonObject();
            v.addProperty("id", id + "-" + n);
            v.addProperty("nm", c.get("name").getAsString() + " " + n);
            v.addProperty("url", BASE + String.format(data.get("video").getAsString(), id + "-" + n));
            v.addProperty("pvurl", BASE + data.get("preview").getAsString());
            out.add(v);
        }
        return out;
    }

    private JsonObject find(JsonArray cols, String id) {
        for (JsonElement e : cols) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("id").getAsString().equals(id)) return c;
            JsonObject sub = c.has("cols") ? find(c.getAsJsonArray("cols"), id) : null;
            if (sub != null) return sub;
        }
        return null;
    }

    /** The ring columns, {id, name} each. */
    private JsonArray ringCols() {
        JsonArray out = data.getAsJsonArray("ringCols").deepCopy();
        out.forEach(c -> c.getAsJsonObject().remove("rings"));
        return out;
    }

    /**
     * The rings of a column: ring n has id "<column>-<n>", title "<titles[(n-1)%len]> <n>", singer
     * singers[(n-1)%len] and aword "<column name>铃声 <n>".
     */
    private JsonArray rings(String id) {
        JsonArray out = new JsonArray();
        JsonArray titles = data.getAsJsonArray("titles"), singers = data.getAsJsonArray("singers");
        JsonObject c = find(data.getAsJsonArray("ringCols"), id);
        for (int n = 1; c != null && n <= c.get("rings").getAsInt(); n++) {
            JsonObject r = new JsonObject();
            r.addProperty("id", id + "-" + n);
            r.addProperty("title", titles.get((n - 1) % titles.size()).getAsString() + " " + n);
            r.addProperty("aword", c.get("name").getAsString() + "铃声 " + n);
            r.add("singer", singers.get((n - 1) % singers.size()));
            r.addProperty("audiourl", BASE + String.format(data.get("audio").getAsString(), id + "-" + n));
            out.add(r);
        }
        return out;
    }

    /** Rings of all columns, in column order, whose title or singer contains the keyword. */
    private JsonArray search(String kw) {
        JsonArray out = new JsonArray();
        if (kw == null || kw.trim().isEmpty()) return out;
        for (JsonElement col : data.getAsJsonArray("ringCols")) {
            for (JsonElement e : rings(col.getAsJsonObject().get("id").getAsString())) {
                JsonObject r = e.getAsJsonObject();
                if (r.get("title").getAsString().contains(kw) || r.get("singer").getAsString().contains(kw)) out.add(r);
            }
        }
        return out;
    }

    /** Page px (0-based) of size ps. */
    private static JsonArray page(JsonArray all, Map<String, String> q) {
        int ps = Integer.parseInt(q.getOrDefault("ps", "10")), from = Integer.parseInt(q.getOrDefault("px", "0")) * ps;
        JsonArray out = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + ps); i++) out.add(all.get(i));
        return out;
    }

    /** A file of stubs/server/files/; "<alias>/<anything>" names the file data.json's aliases give. */
    private void serve(HttpExchange ex, String name) throws IOException {
        int slash = name.indexOf('/');
        JsonElement alias = slash < 0 ? null : data.getAsJsonObject("aliases").get(name.substring(0, slash));
        File file = new File(DIR, "files/" + (slash < 0 ? name : alias == null ? "-" : alias.getAsString()));
        String ext = name.substring(name.lastIndexOf('.') + 1);
        if (!file.isFile()) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, TYPES.getOrDefault(ext, "application/octet-stream"), Files.readAllBytes(file.toPath()));
    }

    private static JsonObject cols(JsonArray cols) {
        JsonObject o = new JsonObject();
        o.add("cols", cols);
        return o;
    }

    private static JsonObject wrap(JsonElement data) {
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    private static JsonObject reply(int code, String message, JsonElement data) {
        JsonObject o = wrap(data);
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    private static boolean blank(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || e.getAsString().trim().isEmpty();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length < 2 ? "" : URLDecoder.decode(kv[1], "UTF-8"));
        }
        return q;
    }

    private static String read(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void json(HttpExchange ex, JsonObject body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
