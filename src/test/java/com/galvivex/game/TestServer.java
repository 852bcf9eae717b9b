/*
 * Runs a JDK HttpServer on the loopback address, on a port the system picks, and points the app at
 * it through the "api.url" system property, which is set once the server has started. One handler
 * serves every path. It records the request with the "/api/" prefix removed and the query decoded,
 * then answers with the entry stored for that part. Answers are stored as {status, body,
 * Set-Cookie} arrays. The request list and the answer map are concurrent collections because the
 * handler runs on server threads while tests read them and change them.
 */
package com.galvivex.game;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test server on 127.0.0.1: answers the JSON given per API part ("home", "home/hot-games?page=2")
 * and records every request it gets.
 */
public class TestServer {

    /** One request as the server saw it. */
    public static class Request {
        public String method;
        public String part;
        public String body;
        public String cookie;

        /** A form or query parameter of this request, or null. */
        public String param(String name) {
            // Joins body and query into one '&' list; the regex drops everything up to and
            // including '?', or the whole part if there is none. For body "code=1" and part
            // "gift/exchange?id=7" the list is "code=1&id=7", and param("id") gives "7". The first
            // match wins, so a body value comes before a query value of the same name.
            for (String pair : (body + "&" + part.replaceFirst("^[^?]*\\??", "")).split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return method + " " + part + " " + body;
        }
    }

    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Map<String, Object[]> answers = new ConcurrentHashMap<>();
    private final HttpServer server;

    public TestServer() throws IOException {
        // Port 0 lets the system choose a free port; a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            Request request = new Request();
            request.method = exchange.getRequestMethod();
            String query = exchange.getRequestURI().getRawQuery();
            request.part = exchange.getRequestURI().getPath().replaceFirst("^/api/", "")
                    + (query == null ? "" : "?" + URLDecoder.decode(query, "UTF-8"));
            request.body = URLDecoder.decode(read(exchange.getRequestBody()), "UTF-8");
            request.cookie = exchange.getRequestHeaders().getFirst("Cookie");
            requests.add(request);
            // The exact part is tried first, then the part without its query. For example,
            // "home/hot-games?page=3" falls back to "home/hot-games" when only that is set.
            Object[] answer = answers.get(request.part);
            if (answer == null) {
                answer = answers.get(request.part.replaceFirst("\\?.*", ""));
            }
            if (answer == null) {
                // An unmatched request still gets recorded and is answered 404 with an error JSON
                // body.
                answer = new Object[]{404, "{\"errcode\":404,\"errmsg\":\"no answer\"}", null};
            }
            if (answer[2] != null) {
                exchange.getResponseHeaders().add("Set-Cookie", (String) answer[2]);
            }
            byte[] bytes = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the character count, which differs for
            // Chinese text.
            exchange.sendResponseHeaders((Integer) answer[0], bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.setProperty("api.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/");
    }

    /** Answers part with errcode 0 and the given data JSON. */
    public TestServer ok(String part, String data) {
        // data goes in unquoted, so it must already be JSON, such as "[]" or an object.
        return answer(part, 200, "{\"errcode\":0,\"errmsg\":\"\",\"data\":" + data + "}", null);
    }

    /** Answers part with a failure errcode and errmsg. */
    public TestServer error(String part, String errmsg) {
        return answer(part, 200, "{\"errcode\":2,\"errmsg\":\"" + errmsg + "\",\"data\":null}", null);
    }

    public TestServer answer(String part, int status, String body, String setCookie) {
        // A later answer for the same part replaces the earlier one, which lets a test change a
        // response mid-way.
        answers.put(part, new Object[]{status, body, setCookie});
        return this;
    }

    /** The last request made for part (query included when given), or null. */
    public Request last(String part) {
        // Searches from newest to oldest. "game/search" matches "game/search?name=仙侠" but not
        // "game/searchx".
        for (int i = requests.size() - 1; i >= 0; i--) {
            Request request = requests.get(i);
            if (request.part.equals(part) || request.part.startsWith(part + "?")) {
                return request;
            }
        }
        return null;
    }

    public void stop() {
        server.stop(0);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies in 4 KB chunks until the end of the stream; an empty body gives "".
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
