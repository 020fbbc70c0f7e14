// Stand-in for the SDK's own server, which can't be had here: a small HTTP server on loopback, JDK only.
// POST /checkToken checks an access token issued by the 360 stand-in; POST /getToken issues a game token.
// Run: java stubs/server/com/dralato/release/server/ReleaseServer.java 18360
package com.dralato.release.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReleaseServer {
    private static final Pattern ACCESS_TOKEN = Pattern.compile("360\\.(\\d+)\\.[0-9a-f]{16}");

    private final HttpServer server;
    /** The last form that getToken was given. */
    public volatile Map<String, String> lastGetToken;

    public ReleaseServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/checkToken", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Matcher matcher = ACCESS_TOKEN.matcher(String.valueOf(form(exchange).get("access_token")));
                reply(exchange, matcher.matches()
                        ? "{\"code\":0,\"userid\":\"" + matcher.group(1) + "\"}"
                        : "{\"code\":1,\"msg\":\"access_token invalid\"}");
            }
        });
        server.createContext("/getToken", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                lastGetToken = form(exchange);
                String uid = lastGetToken.get("uid");
                reply(exchange, uid == null || uid.isEmpty()
                        ? "{\"code\":2,\"msg\":\"uid missing\"}"
                        : "{\"code\":0,\"token\":\"" + UUID.randomUUID() + "\"}");
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        new ReleaseServer(Integer.parseInt(args[0]));
    }
}
