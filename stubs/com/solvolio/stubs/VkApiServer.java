package com.solvolio.stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the VK API server (https://api.vk.com), which can't be reached here. An HTTPS
 * server on the loopback address, port 443, that keeps one account's tracks and albums in memory
 * and computes the answers of the audio methods that the app calls from them, in VK's envelope
 * ({"response": ...}, or {"error": {"error_code", "error_msg", "request_params"}}). Each track's
 * file is served at the track's "url".
 * Its certificate is the keystore named by javax.net.ssl.trustStore (made by the build), and
 * jdk.net.hosts.file maps api.vk.com to this machine, so the app's code is left as it is.
 */
public class VkApiServer {

    public static class Track {
        public int id;
        public int owner_id;
        public String artist;
        public String title;
        public int duration;
        public String url;
        public int album_id;
        public transient byte[] data;
    }

    public final List<Track> tracks = new CopyOnWriteArrayList<>();
    /** Album titles by id. */
    public final Map<Integer, String> albums = new ConcurrentSkipListMap<>();

    private final Gson gson = new Gson();
    private HttpsServer server;
    private int lastId;

    public void start() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(KeyStore.getInstance(new File(System.getProperty("javax.net.ssl.trustStore")), password), password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/method/", this::method);
        server.createContext("/audio/", this::file);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized Track addTrack(int ownerId, String artist, String title, int duration, int albumId, byte[] data) {
        Track track = new Track();
        track.id = ++lastId;
        track.owner_id = ownerId;
        track.artist = artist;
        track.title = title;
        track.duration = duration;
        track.album_id = albumId;
        track.url = "https://api.vk.com/audio/" + track.id + ".mp3";
        track.data = data;
        tracks.add(track);
        return track;
    }

    public synchronized int addAlbum(String title) {
        albums.put(++lastId, title);
        return lastId;
    }

    private synchronized Object answer(String method, Map<String, String> params) {
        switch (method) {
            case "audio.getPopular":
                return tracks;
            case "audio.get": {
                int ownerId = Integer.parseInt(params.get("owner_id"));
                Integer albumId = params.containsKey("album_id") ? Integer.valueOf(params.get("album_id")) : null;
                List<Track> items = new ArrayList<>();
                for (Track track : tracks) {
                    if (track.owner_id == ownerId && (albumId == null || track.album_id == albumId)) {
                        items.add(track);
                    }
                }
                return list(items.size(), items);
            }
            case "audio.getAlbums": {
                // Only count is read. owner_id and offset are ignored, so every stored album is
                // listed from the start. VK's audio.getAlbums lists the given owner's albums from
                // the given offset.
                int count = Integer.parseInt(params.get("count"));
                List<Map<String, Object>> items = new ArrayList<>();
                for (Map.Entry<Integer, String> album : albums.entrySet()) {
                    if (items.size() == count) {
                        break;
                    }
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("id", album.getKey());
                    item.put("title", album.getValue());
                    items.add(item);
                }
                return list(albums.size(), items);
            }
            case "audio.addAlbum":
                return Map.of("album_id", addAlbum(params.get("title")));
            case "audio.editAlbum":
                albums.replace(knownAlbum(params), params.get("title"));
                return 1;
            case "audio.deleteAlbum":
                albums.remove(knownAlbum(params));
                return 1;
            default:
                throw new UnsupportedOperationException("Unknown method passed");
        }
    }

    private int knownAlbum(Map<String, String> params) {
        int albumId = Integer.parseInt(params.get("album_id"));
        if (!albums.containsKey(albumId)) {
            throw new IllegalArgumentException("album_id is invalid");
        }
        return albumId;
    }

    private static Map<String, Object> list(int count, List<?> items) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("count", count);
        result.put("items", items);
        return result;
    }

    /**
     * No access_token or version parameter is checked, so every request is answered. VK rejects
     * audio method calls made without a valid user token.
     */
    private void method(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) {
                params.put(URLDecoder.decode(parts[0], "UTF-8"), URLDecoder.decode(parts[1], "UTF-8"));
            }
        }
        Map<String, Object> envelope = new HashMap<>();
        try {
            envelope.put("response", answer(exchange.getRequestURI().getPath().substring("/method/".length()), params));
        } catch (RuntimeException e) {
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("error_code", e instanceof UnsupportedOperationException ? 3 : 100);
            error.put("error_msg", e.getMessage() == null ? e.toString() : e.getMessage());
            List<Map<String, String>> requestParams = new ArrayList<>();
            for (Map.Entry<String, String> param : params.entrySet()) {
                requestParams.add(Map.of("key", param.getKey(), "value", param.getValue()));
            }
            error.put("request_params", requestParams);
            envelope.put("error", error);
        }
        send(exchange, "application/json", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange exchange) throws IOException {
        for (Track track : tracks) {
            if (exchange.getRequestURI().getPath().equals("/audio/" + track.id + ".mp3")) {
                send(exchange, "audio/mpeg", track.data);
                return;
            }
        }
        exchange.sendResponseHeaders(404, -1);
        exchange.close();
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
