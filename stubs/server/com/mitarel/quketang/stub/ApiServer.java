/*
 * Stand-in for the school's API server, which can't be had here: a small HTTP server on this
 * machine that answers the paths the app posts to (/mapi_v2/<Controller>/<action>) from the data
 * files in stubs/server/data, does each path's work on them and keeps what is written until it
 * stops. It also serves the images of stubs/server/files under /files/ and the school's pages.
 */
package com.mitarel.quketang.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class ApiServer {
    public static final String API = "/mapi_v2/";
    private static ApiServer running;
    /**
     * The system property that holds how to stop the running server: each Robolectric sandbox (one
     * per drawing mode) loads its own copy of this class, and a server of one holds the port.
     */
    private static final String RUNNING = "quketang.stub.running";

    public final Gson gson = new Gson();
    public final String host;
    /** The data of each file of stubs/server/data, by file name without ".json". */
    public final Map<String, JsonObject> data = new HashMap<>();
    /** Login tokens and the user id each stands for. */
    public final Map<String, Integer> tokens = new HashMap<>();
    /** What each path was last sent, for a run to read (e.g. an SMS code from the log). */
    public final List<String> log = new CopyOnWriteArrayList<>();
    private final Map<String, Handler> routes = new HashMap<>();
    private final HttpServer server;
    private final Runnable stopper;

    /** Answers one path: returns an object written as JSON, or a String written as it is. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** The areas of the API; each registers its paths. */
    private static final Area[] AREAS = {new AccountApi(), new CourseApi(), new VideoApi(), new ProfileApi(), new WorkApi(), new OrderApi(), new MineApi()};

    public interface Area {
        void register(ApiServer server);
    }

    /**
     * The server at the app's host setting (quketang.host), started on first use with the data
     * files as they are.
     */
    public static synchronized ApiServer get() {
        if (running == null || System.getProperties().get(RUNNING) != running.stopper) {
            stop();
            running = start(System.getProperty("quketang.host", "http://127.0.0.1:18089"));
            System.getProperties().put(RUNNING, running.stopper);
        }
        return running;
    }

    /**
     * Stops the running server and starts one with the data files as they are.
     */
    public static synchronized ApiServer restart() {
        stop();
        return get();
    }

    /** Stops the running server, as when the app's server can't be reached. */
    public static synchronized void stop() {
        Object stopper = System.getProperties().remove(RUNNING);
        if (stopper instanceof Runnable) {
            ((Runnable) stopper).run();
        }
        running = null;
    }

    private static ApiServer start(String host) {
        try {
            return new ApiServer(host);
        } catch (IOException e) {
            throw new IllegalStateException("can't start the API stand-in at " + host, e);
        }
    }

    private ApiServer(String host) throws IOException {
        this.host = host;
        File dir = new File(baseDir(), "data");
        for (File file : dir.listFiles()) {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("{host}", host);
            data.put(file.getName().replace(".json", ""), new JsonParser().parse(text).getAsJsonObject());
        }
        File[] uploads = uploadDir().listFiles();
        for (File file : uploads == null ? new File[0] : uploads) {
            file.delete();
        }
        for (Area area : AREAS) {
            area.register(this);
        }
        URI uri = URI.create(host);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        stopper = () -> server.stop(0);
    }

    static File baseDir() {
        File dir = new File("stubs/server");
        return dir.isDirectory() ? dir : new File(System.getProperty("user.dir"), "stubs/server");
    }

    private static File uploadDir() {
        return new File(baseDir(), "files/uploads");
    }

    /** Keeps an uploaded image (under files/uploads, emptied at each start) and returns its url. */
    public String store(String name, byte[] bytes) throws IOException {
        uploadDir().mkdirs();
        String file = name + "_" + System.nanoTime() + ".jpg";
        Files.write(new File(uploadDir(), file).toPath(), bytes);
        return host + "/files/uploads/" + file;
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** The array of a data file, e.g. array("course", "courses"). */
    public JsonArray array(String file, String name) {
        return data.get(file).getAsJsonArray(name);
    }

    /** The account of the user id, or null. */
    public JsonObject user(int id) {
        return find(array("account", "users"), "id", id);
    }

    /**
     * The user as the app sees it: the account without its password, with the counts of its
     * courses, of the challenges it has handed a work in for and of its medals.
     */
    public JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        int id = user.get("id").getAsInt();
        Set<Integer> challenges = new HashSet<>();
        for (JsonElement e : array("work", "works")) {
            if (e.getAsJsonObject().get("userId").getAsInt() == id && MineApi.handedIn(e.getAsJsonObject())) {
                challenges.add(e.getAsJsonObject().get("challengeId").getAsInt());
            }
        }
        int medals = 0;
        for (JsonElement e : array("mine", "medals")) {
            medals += e.getAsJsonObject().get("userId").getAsInt() == id ? 1 : 0;
        }
        copy.addProperty("learningCoursesCount", MineApi.courseIdsOf(this, "members", id).size());
        copy.addProperty("finishedChallengesCount", challenges.size());
        copy.addProperty("gotMedalsCount", medals);
        return copy;
    }

    /** The user as an Author (id, name, nickname, truename, title, avatar, age, city), or null. */
    public JsonObject author(int userId) {
        JsonObject user = user(userId);
        if (user == null) {
            return null;
        }
        JsonObject author = new JsonObject();
        for (String field : new String[]{"id", "name", "nickname", "truename", "title", "avatar", "age", "city"}) {
            author.add(field, user.get(field));
        }
        return author;
    }

    /** The element of the array whose field has the value, or null. */
    public static JsonObject find(JsonArray array, String field, Object value) {
        for (JsonElement e : array) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(String.valueOf(value))) {
                return o;
            }
        }
        return null;
    }

    /** The id after the largest id of the array (1 for an empty one). */
    public static int nextId(JsonArray array) {
        int id = 0;
        for (JsonElement e : array) {
            id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
        }
        return id + 1;
    }

    /** A page of the list: limit items from start. */
    public static JsonArray page(List<JsonObject> list, int start, int limit) {
        JsonArray page = new JsonArray();
        for (int i = Math.max(start, 0); i < Math.min(start + limit, list.size()); i++) {
            page.add(list.get(i));
        }
        return page;
    }

    /** {start, limit, total, <key>: limit items of the list from start}, a page as the app reads it. */
    public static JsonObject listResult(List<JsonObject> list, int start, int limit, String key) {
        JsonObject result = new JsonObject();
        result.addProperty("start", start);
        result.addProperty("limit", limit);
        result.addProperty("total", list.size());
        result.add(key, page(list, start, limit));
        return result;
    }

    /** The page of the list that the request asks for with start and limit (10 when not sent). */
    public static JsonObject listResult(Request request, List<JsonObject> list, String key) {
        return listResult(list, request.intParam("start", 0), request.intParam("limit", 10), key);
    }

    /** The reply the app reads as an error: {"error":{"name":..,"message":..}}. */
    public static JsonObject error(String name, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("name", name);
        error.addProperty("message", message);
        JsonObject reply = new JsonObject();
        reply.add("error", error);
        return reply;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json; charset=utf-8";
        int code = 200;
        try {
            if (path.startsWith("/files/")) {
                File file = new File(new File(baseDir(), "files"), path.substring("/files/".length()).replace("..", ""));
                if (file.isFile()) {
                    body = Files.readAllBytes(file.toPath());
                    type = path.endsWith(".png") ? "image/png" : path.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
                } else {
                    code = 404;
                    body = new byte[0];
                }
            } else if (path.startsWith(API) && routes.containsKey(path.substring(API.length()))) {
                Request request = new Request(this, exchange);
                synchronized (this) {
                    log.add(path.substring(API.length()) + " " + request.params);
                    Object reply = routes.get(path.substring(API.length())).handle(request);
                    body = (reply instanceof String ? (String) reply : gson.toJson(reply)).getBytes(StandardCharsets.UTF_8);
                }
            } else if (routes.containsKey(path)) {
                body = ((String) routes.get(path).handle(new Request(this, exchange))).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                code = 404;
                body = ("no path " + path).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** What the app sent: form or multipart fields, uploaded files and the login token. */
    public static class Request {
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public final String token;
        private final ApiServer server;

        Request(ApiServer server, HttpExchange exchange) throws IOException {
            this.server = server;
            this.token = exchange.getRequestHeaders().getFirst("token");
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (contentType.startsWith("multipart/form-data")) {
                parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", ""));
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
            parseForm(exchange.getRequestURI().getRawQuery());
        }

        private void parseForm(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        private void parseMultipart(byte[] body, String boundary) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split(java.util.regex.Pattern.quote("--" + boundary))) {
                int headEnd = part.indexOf("\r\n\r\n");
                if (headEnd < 0) {
                    continue;
                }
                String head = part.substring(0, headEnd);
                String content = part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2));
                String name = field(head, "name");
                if (name == null) {
                    continue;
                }
                if (field(head, "filename") != null) {
                    files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }

        private static String field(String head, String name) {
            int at = head.indexOf(" " + name + "=\"");
            if (at < 0) {
                at = head.indexOf(";" + name + "=\"");
            }
            if (at < 0) {
                return null;
            }
            int start = at + name.length() + 3;
            return head.substring(start, head.indexOf('"', start));
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }

        public String param(String name, String fallback) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? fallback : value;
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(params.get(name).trim());
            } catch (Exception e) {
                return fallback;
            }
        }

        /** The id of the logged-in user, or 0 when the token is missing or unknown. */
        public int userId() {
            Integer id = token == null ? null : server.tokens.get(token);
            return id == null ? 0 : id;
        }
    }
}
