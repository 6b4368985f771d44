/*
 * Replacement shop server. The app's real backend cannot be had here, so this small HTTP server
 * on loopback answers the paths and parameters of api/Api.java that the app's jobs call. Every
 * answer is computed from stored data: the seed file seed.json beside this class, plus what users
 * create while it runs (accounts, verification codes, ...), kept in memory. It takes the token and
 * appName parameters as sent. Several Api methods share one path; they are told apart by their
 * parameters.
 *
 * Alone: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=shopserver.ShopServer [-Dexec.args=PORT]
 */
package shopserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShopServer {

    /** One endpoint: the request's parameters in, the object to send as JSON out. */
    public interface Handler {
        Object handle(Request request);
    }

    /** Query, form and multipart parameters of one call, merged. */
    public static class Request {
        public final Map<String, String> params = new HashMap<>();
        /** Uploaded files by part name, in the order sent. */
        public final Map<String, List<byte[]>> files = new HashMap<>();

        public String get(String name) {
            return params.get(name);
        }

        public int getInt(String name) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
        }
    }

    public final Store store;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final HttpServer http;

    public ShopServer(int port) throws IOException {
        try (InputStream seed = ShopServer.class.getResourceAsStream("seed.json")) {
            store = new Store(new JsonParser().parse(new InputStreamReader(seed, StandardCharsets.UTF_8)).getAsJsonObject());
        }
        LoginApi.register(this);
        CouponApi.register(this);
        AddressApi.register(this);
        OrderApi.register(this);
        CatalogueApi.register(this);
        MeApi.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
    }

    /** Serves path with handler; returns the handler it replaces. */
    public Handler on(String path, Handler handler) {
        return handlers.put(path, handler);
    }

    public ShopServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** The base URL for the app's kaclient.server setting. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Handler handler = handlers.get(path);
        byte[] body;
        int status = 200;
        byte[] picture = store.pictures.get(path);
        if (picture != null && "GET".equals(exchange.getRequestMethod())) {
            String type = java.net.URLConnection.guessContentTypeFromStream(new java.io.ByteArrayInputStream(picture));
            exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
            exchange.sendResponseHeaders(200, picture.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(picture);
            }
            return;
        }
        if (handler == null) {
            status = 404;
            body = "{}".getBytes(StandardCharsets.UTF_8);
        } else {
            Request request = new Request();
            parse(exchange.getRequestURI().getRawQuery(), request.params);
            byte[] content = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(content, StandardCharsets.UTF_8), request.params);
            } else if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(content, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), request);
            }
            try {
                body = new Gson().toJson(handler.handle(request)).getBytes(StandardCharsets.UTF_8);
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                body = "{}".getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String encoded, Map<String, String> into) throws IOException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Text parts go to params, parts with a file name to files. */
    private static void parseMultipart(byte[] content, String boundary, Request into) {
        String all = new String(content, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0 || !part.endsWith("\r\n")) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile(" name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            byte[] body = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                into.files.computeIfAbsent(name.group(1), k -> new ArrayList<>()).add(body);
            } else {
                into.params.put(name.group(1), new String(body, StandardCharsets.UTF_8));
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** {"jsonResult":{"success":..,"msg":..,"data":..,"extra":..}}, leaving out null parts. */
    static Map<String, Object> jsonResult(boolean success, String msg, Object data, Object extra) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", success);
        if (msg != null) result.put("msg", msg);
        if (data != null) result.put("data", data);
        if (extra != null) result.put("extra", extra);
        Map<String, Object> wrapper = new LinkedHashMap<>();
        wrapper.put("jsonResult", result);
        return wrapper;
    }

    static JsonObject copy(JsonObject object) {
        return new JsonParser().parse(object.toString()).getAsJsonObject();
    }

    static final int PAGE_SIZE = 10;

    /** Page currentPage (0-based) of the rows. */
    static <T> List<T> page(List<T> rows, int currentPage) {
        int from = Math.min(rows.size(), Math.max(0, currentPage) * PAGE_SIZE);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE)));
    }

    /** A flat {"state":..,"message":..} answer. */
    static Map<String, Object> state(int state, String message) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("state", state);
        result.put("message", message);
        return result;
    }

    public static void main(String[] args) throws IOException {
        ShopServer server = new ShopServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("Shop server at " + server.url() + " (set -Dkaclient.server to this)");
    }
}
