/*
 * Stand-in for the app's backend API server, which can't be had. It answers every call the app's
 * screens make (HttpClientApi + model/Impl) from state kept in memory, plus the categories,
 * topics, themes, banners and top searches of seed.json next to this file. Uploaded files and
 * theme packages are served back by URL. Runs on the JDK's HTTP server on 127.0.0.1.
 *
 * Settings (system properties): stub.port (default 8087, the port AppConfig.BASE_URL names; 0 picks
 * a free one), stub.dir (folder holding seed.json and files/, default the source folder of this
 * class, relative to the project root).
 */
package com.ralnoro.imlz_ishow.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {
    /** Files every face folder of a theme package holds, and the package's root files. */
    private static final String[] FACE_FILES = {"icon.png", "facedeco.png", "facemask.png", "facebg.png"};
    private static final String[] ROOT_FILES = {"maskblue.png", "video.mp4"};

    private final HttpServer http;
    private final StubApi api;
    /** Seed placeholder files, served under seed/. */
    private final Path seedFiles;
    /** Uploads (served under files/) and built theme packages (served under theme/). */
    private final Path store;

    public StubServer(int port) throws IOException {
        Path dir = Paths.get(System.getProperty("stub.dir", "stubs/com/ralnoro/imlz_ishow/stubserver"));
        seedFiles = dir.resolve("files");
        store = Files.createTempDirectory("stubserver");
        Files.createDirectories(store.resolve("files"));
        JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(dir.resolve("seed.json")), StandardCharsets.UTF_8));
        api = new StubApi(seed);
        buildThemePackages(seed.getJSONArray("themes"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** Root URL ending in "/", as AppConfig.BASE_URL wants it. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** The verification code that User/sendCode last texted to mobile. */
    public String sentCode(String mobile) {
        return api.sentCode(mobile);
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(Integer.getInteger("stub.port", 8087));
        System.out.println("Stand-in API server at " + s.getBaseUrl());
    }

    /** theme/<theme_id>.zip: face0..face<faces-1>/ with the face files, plus the root files. */
    private void buildThemePackages(JSONArray themes) throws IOException {
        Files.createDirectories(store.resolve("theme"));
        for (int i = 0; i < themes.size(); i++) {
            JSONObject t = themes.getJSONObject(i);
            try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(
                    store.resolve("theme/" + t.getString("theme_id") + ".zip")))) {
                for (int f = 0; f < t.getIntValue("faces"); f++) {
                    zip.putNextEntry(new ZipEntry("face" + f + "/"));
                    for (String name : FACE_FILES) {
                        addEntry(zip, "face" + f + "/" + name, seedFiles.resolve(name));
                    }
                }
                for (String name : ROOT_FILES) {
                    addEntry(zip, name, seedFiles.resolve(name));
                }
            }
        }
    }

    private static void addEntry(ZipOutputStream zip, String name, Path file) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(Files.readAllBytes(file));
        zip.closeEntry();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            int slash = path.indexOf('/');
            String top = slash < 0 ? "" : path.substring(0, slash);
            String name = path.substring(slash + 1);
            if (top.equals("seed") || top.equals("files") || top.equals("theme")) {
                Path root = top.equals("seed") ? seedFiles : store.resolve(top);
                Path file = root.resolve(name).normalize();
                if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    send(ex, 200, name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4"
                            : "application/octet-stream", Files.readAllBytes(file));
                }
                return;
            }
            Map<String, String> params = new HashMap<>();
            Map<String, String> files = new HashMap<>();
            readBody(ex, params, files);
            String reply = api.call(path, params, files, ex.getRequestHeaders().getFirst("token"), base);
            if (reply == null) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                send(ex, 200, "application/json;charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0]);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Form fields go to params; multipart file parts are saved under files/ and their stored names go to files. */
    private void readBody(HttpExchange ex, Map<String, String> params, Map<String, String> files) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, params);
        }
        if (type != null && type.startsWith("multipart/form-data")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            parseMultipart(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), params, files);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
    }

    private static void parseForm(String form, Map<String, String> params) {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private void parseMultipart(byte[] body, byte[] boundary, Map<String, String> params, Map<String, String> files)
            throws IOException {
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0) {
            int start = pos + boundary.length + 2; // past the boundary and its CRLF ("--" after the last one)
            int next = indexOf(body, boundary, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2); // drop the CRLF before the boundary
            String name = headerParam(head, "name");
            String fileName = headerParam(head, "filename");
            if (name != null && fileName != null) {
                String stored = System.nanoTime() + "_" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
                Files.write(store.resolve("files/" + stored), content);
                files.put(name, stored);
            } else if (name != null) {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerParam(String head, String key) {
        int i = head.indexOf("; " + key + "=\"");
        if (i < 0) {
            return null;
        }
        int from = i + key.length() + 4;
        return head.substring(from, head.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = from; i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
