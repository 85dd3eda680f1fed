// Stand-in for the game's servers (the /paint/v1 API, the restful API, the A/B config server, the
// ad config server and the picture CDN), which can't be had: a small HTTP server on 127.0.0.1 that
// answers from the JSON and picture files kept in stubs/server/.
package com.minovex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * How a request is answered:
 * <ul>
 * <li>GET {path}: the file stubs/server/api/{path}.json. With an offset or page above 0 in the
 * query the file {path}.more.json is used (an empty page), so paging ends. "$HOST" in a file is
 * replaced by this server's base URL, so pictures point back here.</li>
 * <li>/img/{file} and /img/{w}/{h}/{file} (the sized copies of the CDN): stubs/server/img/{file}.</li>
 * <li>/paint/v1/misc/timestamp: the current time in seconds.</li>
 * <li>POST /restful/v1/user/login: the login answer with a new session in the "X-Session" header.
 * The other /restful/v1/user/ calls need that session and answer 401 without it; logout ends
 * it.</li>
 * <li>Other POSTs: {path}.json when there is one, else a plain success envelope.</li>
 * <li>Anything else: 404 with the error envelope {"status":{"code":404,...},"data":null}.</li>
 * </ul>
 * The port is fixed (property stub.server.port, default 18231) so the app's base URL is a
 * constant; when the port is already taken by another copy of this server, that copy serves.
 */
public final class StubGameServer {
    public static final int DEFAULT_PORT = 18231;

    private static HttpServer server;
    private static final Set<String> sessions = Collections.synchronizedSet(new HashSet<String>());
    /** The requests served, oldest first: "METHOD /path?query", then " " and the body if any. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private StubGameServer() {
    }

    /**
     * Base URL of the server, without a trailing slash, e.g. "http://127.0.0.1:18231". Starts the
     * server when it is not running yet.
     */
    public static String url() {
        start();
        return "http://127.0.0.1:" + port();
    }

    public static int port() {
        return Integer.getInteger("stub.server.port", DEFAULT_PORT);
    }

    public static synchronized String start() {
        if (server == null) {
            try {
                HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port()), 0);
                s.createContext("/", StubGameServer::handle);
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "StubGameServer");
                    t.setDaemon(true);
                    return t;
                }));
                s.start();
                server = s;
            } catch (BindException e) {
                // another copy already serves this port
            } catch (IOException e) {
                throw new IllegalStateException("stub server could not start", e);
            }
        }
        return "http://127.0.0.1:" + port();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        sessions.clear();
    }

    /**
     * The folder with the answers: property stub.server.dir, else stubs/server below the working
     * directory or one of its parents.
     */
    static File dataDir() {
        String dir = System.getProperty("stub.server.dir");
        if (dir != null) {
            return new File(dir);
        }
        File cur = new File("").getAbsoluteFile();
        while (cur != null) {
            File candidate = new File(cur, "stubs/server");
            if (candidate.isDirectory()) {
                return candidate;
            }
            cur = cur.getParentFile();
        }
        return new File("stubs/server");
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath();
            String query = uri.getRawQuery();
            String method = ex.getRequestMethod();
            byte[] body = readAll(ex.getRequestBody());
            requests.add(method + " " + uri + (body.length > 0 ? " " + new String(body, StandardCharsets.UTF_8) : ""));
            String base = "http://127.0.0.1:" + ex.getLocalAddress().getPort();

            if (path.startsWith("/img/")) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                File file = new File(dataDir(), "img/" + name);
                if (file.isFile() && !name.isEmpty()) {
                    send(ex, 200, contentType(name), Files.readAllBytes(file.toPath()), null);
                } else {
                    sendError(ex, 404, "no picture " + name);
                }
                return;
            }
            if (path.equals("/paint/v1/misc/timestamp")) {
                sendJson(ex, 200, "{\"status\":{\"code\":0,\"message\":\"ok\"},\"data\":{\"timestamp\":"
                        + System.currentTimeMillis() / 1000 + "}}", null);
                return;
            }
            if (path.startsWith("/restful/v1/user/")) {
                String action = path.substring("/restful/v1/user/".length());
                String session = ex.getRequestHeaders().getFirst("X-Session");
                if (action.equals("login") && method.equals("POST")) {
                    String newSession = UUID.randomUUID().toString();
                    sessions.add(newSession);
                    sendFile(ex, "restful/v1/user/login", base, newSession);
                    return;
                }
                if (session == null || !sessions.contains(session)) {
                    sendError(ex, 401, "session expired");
                    return;
                }
                if (action.equals("logout")) {
                    sessions.remove(session);
                }
            }
            String name = path.replaceAll("^/+|/+$", "");
            if (isLaterPage(query) && new File(dataDir(), "api/" + name + ".more.json").isFile()) {
                name = name + ".more";
            } else if (isLaterPage(query) && !method.equals("POST")) {
                sendError(ex, 404, "no page for " + path + "?" + query);
                return;
            }
            if (new File(dataDir(), "api/" + name + ".json").isFile()) {
                sendFile(ex, name, base, null);
            } else if (method.equals("POST")) {
                sendJson(ex, 200, "{\"status\":{\"code\":0,\"message\":\"ok\"},\"data\":null}", null);
            } else {
                sendError(ex, 404, "not found " + path);
            }
        } catch (Exception e) {
            sendError(ex, 500, String.valueOf(e));
        }
    }

    private static boolean isLaterPage(String query) {
        if (query == null) {
            return false;
        }
        for (String part : query.split("&")) {
            String[] kv = part.split("=", 2);
            if (kv.length == 2 && (kv[0].equals("offset") || kv[0].equals("page"))) {
                try {
                    if (Integer.parseInt(kv[1]) > 0) {
                        return true;
                    }
                } catch (NumberFormatException ignored) {
                    // not a number: first page
                }
            }
        }
        return false;
    }

    private static void sendFile(HttpExchange ex, String name, String base, String session) throws IOException {
        File file = new File(dataDir(), "api/" + name + ".json");
        String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("$HOST", base);
        sendJson(ex, 200, json, session);
    }

    private static void sendError(HttpExchange ex, int code, String message) throws IOException {
        sendJson(ex, code, "{\"status\":{\"code\":" + code + ",\"message\":\"" + message.replace("\"", "'")
                + "\"},\"data\":null}", null);
    }

    private static void sendJson(HttpExchange ex, int code, String json, String session) throws IOException {
        send(ex, code, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8), session);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body, String session) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (session != null) {
            ex.getResponseHeaders().set("X-Session", session);
        }
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) {
            return "image/png";
        }
        if (name.endsWith(".pdf")) {
            return "application/pdf";
        }
        if (name.endsWith(".json")) {
            return "application/json";
        }
        return "application/octet-stream";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
