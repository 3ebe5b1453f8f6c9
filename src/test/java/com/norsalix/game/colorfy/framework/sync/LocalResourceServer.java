package com.norsalix.game.colorfy.framework.sync;

import com.ihs.commons.config.AppConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * A resource server on 127.0.0.1 (ephemeral port) for the sync tests: serves the files of a
 * folder the test writes with Date and a strong ETag, answers 304 when If-None-Match matches and
 * 500 for the paths in failing, and logs each answer as "status path".
 */
final class LocalResourceServer {
    final List<String> log = Collections.synchronizedList(new ArrayList<>());
    final Set<String> failing = ConcurrentHashMap.newKeySet();
    private final File root;
    private final HttpServer server;

    LocalResourceServer() throws IOException {
        root = Files.createTempDirectory("resource-server").toFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    void write(String path, byte[] data) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    void write(String path, String text) throws IOException {
        write(path, text.getBytes("UTF-8"));
    }

    /** Sets the app's Application/ResourceSync/BaseUrl to this server, as an edited app_config.json would. */
    void pointAppAtIt() throws Exception {
        Field field = AppConfig.class.getDeclaredField("config");
        field.setAccessible(true);
        JSONObject config = (JSONObject) field.get(null);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        config.getJSONObject("Application").getJSONObject("ResourceSync").put("BaseUrl", url);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        File file = new File(root, path);
        byte[] body = null;
        int status = 404;
        if (failing.contains(path)) {
            status = 500;
        } else if (file.isFile()) {
            body = Files.readAllBytes(file.toPath());
            String etag = "\"" + Integer.toHexString(Arrays.hashCode(body)) + "\"";
            exchange.getResponseHeaders().set("ETag", etag);
            status = etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match")) ? 304 : 200;
        }
        exchange.getResponseHeaders().set("Date", DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)));
        // logged before the answer, so the log is complete once the app has the answer
        log.add(status + " " + path);
        if (status == 200) {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } else {
            exchange.sendResponseHeaders(status, -1);
        }
        exchange.close();
    }
}
