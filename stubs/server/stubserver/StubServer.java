/*
 * Serves the app's HTTP calls on the loopback address. Each request body becomes text fields plus
 * uploaded files: multipart parts are saved in a temporary folder, and any other body is read as
 * URL-encoded pairs. An optional /gov-partner prefix is cut from the path, and the path is
 * dispatched to Api, Sync or Reports while the store's lock is held, which also counts requests.
 * Byte-array replies go out as octet-stream and all others as JSON, both with status 200, while an
 * exception thrown before the reply gives a 500 with no body.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the app's backend server (the gov-partner API): a small HTTP server on the loopback
 * interface that answers every URL in PreferencesClass from an in-memory {@link Store}.
 * Point the app at it with -Dgovpartner.server=&lt;baseUrl()&gt;.
 * Seeded user: mobile 9876543210, password pass1234 (user 101); second user 9123456780 / pass5678 (user 102).
 */
public class StubServer {
    private final HttpServer http;
    private final Store store;
    private File uploads;

    private StubServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
    }

    /** Starts a server with a freshly seeded store; port 0 picks a free port. */
    public static StubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final StubServer server = new StubServer(http, Store.load());
        http.createContext("/", exchange -> server.handle(exchange));
        http.start();
        return server;
    }

    public String baseUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            Map<String, String> form = new HashMap<>();
            Map<String, File> files = new HashMap<>();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) {
                multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), form, files);
            } else {
                urlencoded(new String(body, StandardCharsets.UTF_8), form);
            }
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/gov-partner")) path = path.substring("/gov-partner".length());
            Object reply;
            synchronized (store) {
                store.request++;
                reply = route(path, form, files);
            }
            byte[] bytes = reply instanceof byte[] ? (byte[]) reply : reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "application/octet-stream" : "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private Object route(String path, Map<String, String> form, Map<String, File> files) throws Exception {
        switch (path) {
            case "/2.0/api/user/v2.1/login":
                return Api.login(store, form);
            case "/2.0/api/user/v2.1/register":
                return Api.register(store, form);
            case "/2.0/api/sync/v2.4/user":
                return Sync.user(store, form);
            case "/2.0/api/sync/v2.4/background":
                return Sync.background(store, form, files);
            case "/2.0/api/school/list-all":
            case "/api/school/list-all":
                return Api.schoolList(store, form);
            case "/api/user/info":
                return Api.userInfo(store, form);
            case "/api/user/forgot-password":
                return Api.forgotPassword(store, form);
            case "/api/issue/log-track.php":
                return Api.logTrack(store, form);
            case "/api/ownership/check":
            case "/api/ownership/request":
            case "/api/ownership/transfer":
                return Api.ownership(store, path.substring(path.lastIndexOf('/') + 1), form);
        }
        JSONObject report = Reports.handle(path, form, store);
        return report != null ? report : Api.fail("Unknown request " + path);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
        return bytes.toByteArray();
    }

    private static void urlencoded(String body, Map<String, String> form) throws IOException {
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Text parts go to form, file parts are saved under a temporary folder and listed by file name. */
    private void multipart(byte[] body, String boundary, Map<String, String> form, Map<String, File> files) throws IOException {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, headerEnd);
            if (headerEnd < 0 || next < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int contentEnd = next - 2; // the CRLF before the delimiter
            String name = headers.replaceAll("(?s).*[; ]name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=\"")) {
                String fileName = new File(headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1")).getName();
                if (uploads == null) uploads = Files.createTempDirectory("stubserver-uploads").toFile();
                File file = new File(uploads, store.newId() + "_" + fileName);
                FileOutputStream out = new FileOutputStream(file);
                out.write(body, headerEnd + 4, contentEnd - headerEnd - 4);
                out.close();
                files.put(fileName, file);
            } else {
                form.put(name, new String(body, headerEnd + 4, contentEnd - headerEnd - 4, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
