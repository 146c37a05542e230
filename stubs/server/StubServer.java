// Stand-in for the site's backend (sign-in, verification, update, push token and
// notification-read endpoints), used for local runs and tests. Not the real server.
// Run: java stubs/server/StubServer.java [path/to/data.properties]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

public class StubServer {
    public final Properties data;
    public final List<String> tokens = Collections.synchronizedList(new ArrayList<>());
    public final List<String> readNotifications = Collections.synchronizedList(new ArrayList<>());
    private final Path dir;
    private HttpServer server;

    public StubServer(Properties data, Path dir) {
        this.data = data;
        this.dir = dir;
    }

    public static Properties load(Path file) throws IOException {
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            p.load(r);
        }
        return p;
    }

    public void start() throws IOException {
        int port = Integer.parseInt(data.getProperty("port", "8765").trim());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            if (method.equals("GET") && path.equals("/api/version")) {
                json(ex, 200, "{\"versionCode\": " + Integer.parseInt(data.getProperty("build.versionCode", "0").trim())
                        + ", \"storeOnly\": " + Boolean.parseBoolean(data.getProperty("build.storeOnly", "false").trim()) + "}");
            } else if (method.equals("GET") && path.equals("/api/apk")) {
                byte[] apk = Files.readAllBytes(dir.resolve(data.getProperty("build.apk", "update.apk").trim()));
                send(ex, 200, "application/vnd.android.package-archive", apk);
            } else if (method.equals("POST") && (path.equals("/api/login") || path.equals("/api/verify"))) {
                Map<String, String> f = form(ex);
                String user = f.getOrDefault("username", ""), pass = f.getOrDefault("password", "");
                if (user.isEmpty() || pass.isEmpty()) {
                    message(ex, 400, "Username and password are required");
                } else if (!pass.equals(data.getProperty("user." + user + ".password"))) {
                    message(ex, 403, "Wrong username or password");
                } else {
                    String code = data.getProperty("user." + user + ".code", "");
                    if (path.equals("/api/login") && !code.isEmpty()) {
                        System.out.println("Verification code for " + user + " sent: " + code);
                        json(ex, 200, "{\"verify\":true}");
                    } else if (path.equals("/api/verify") && !code.equals(f.getOrDefault("code", ""))) {
                        message(ex, 403, "Wrong verification code");
                    } else {
                        System.out.println("Signed in " + user + " (" + f.getOrDefault("userAgent", "") + ")");
                        json(ex, 200, "{\"id\":\"" + esc(data.getProperty("user." + user + ".id", "")) + "\",\"redirectUrl\":\""
                                + esc(data.getProperty("user." + user + ".redirectUrl", "")) + "\"}");
                    }
                }
            } else if (method.equals("POST") && path.equals("/api/token")) {
                String token = form(ex).getOrDefault("token", "");
                if (token.isEmpty()) {
                    message(ex, 400, "Token is required");
                } else {
                    tokens.add(token);
                    System.out.println("Push token: " + token);
                    json(ex, 200, "{}");
                }
            } else if (method.equals("POST") && path.equals("/api/notifications/read")) {
                Map<String, String> f = form(ex);
                String entry = f.getOrDefault("notificationId", "") + ":" + f.getOrDefault("clientId", "");
                readNotifications.add(entry);
                System.out.println("Notification read: " + entry);
                json(ex, 200, "{}");
            } else if (method.equals("GET")) {
                String p = html(ex.getRequestURI().toString());
                send(ex, 200, "text/html; charset=utf-8", ("<!doctype html><html><head><title>Stand-in site</title></head><body>"
                        + "<h1>Stand-in site</h1><p>Page: " + p + "</p>"
                        + "<p><a href=\"/Login\">Login</a> | <a href=\"?action=logout\">Logout</a></p></body></html>")
                        .getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 405, "text/plain; charset=utf-8", "Method not allowed".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            message(ex, 500, "Server error: " + e);
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> m = new HashMap<>();
        try (InputStream in = ex.getRequestBody()) {
            for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                if (pair.isEmpty()) continue;
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
                m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    private static String esc(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.toString();
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void message(HttpExchange ex, int status, String msg) throws IOException {
        json(ex, status, "{\"message\":\"" + esc(msg) + "\"}");
    }

    private static void json(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        Path file = Path.of(args.length > 0 ? args[0] : "stubs/server/data.properties").toAbsolutePath();
        Path parent = file.getParent();
        StubServer s = new StubServer(load(file), parent);
        s.start();
        System.out.println("Stand-in backend listening on http://127.0.0.1:" + s.data.getProperty("port", "8765").trim()
                + "/ (data: " + file + ")");
    }
}
