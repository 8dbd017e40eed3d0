/*
 * Stand-in for the lyric site that LyricRepository asks (song search with album covers, lyric by
 * song id), which can't be reached here. It serves the songs of lyric-site.json (a resource beside
 * this class) on this machine; setting the system property "lyric.server" to url() points the app
 * at it.
 */
package com.fenvaro.music.base.netease.lyric.script;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public final class LyricSiteStub {
    private final HttpServer server;
    private final JsonArray songs;

    private LyricSiteStub(HttpServer server, JsonArray songs) {
        this.server = server;
        this.songs = songs;
    }

    /** Starts the stand-in on a free port of 127.0.0.1. */
    public static LyricSiteStub start() throws IOException {
        JsonArray songs;
        try (InputStreamReader in = new InputStreamReader(
                LyricSiteStub.class.getResourceAsStream("lyric-site.json"), StandardCharsets.UTF_8)) {
            songs = JsonParser.parseReader(in).getAsJsonArray();
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        LyricSiteStub stub = new LyricSiteStub(server, songs);
        server.createContext("/api/search/get", stub::search);
        server.createContext("/api/song/lyric", stub::lyric);
        server.start();
        return stub;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    // s=words: the songs whose "name artist" holds every word (any case), as {"songs": [...]}.
    private void search(HttpExchange exchange) throws IOException {
        String[] words = param(exchange, "s").toLowerCase(Locale.ROOT).split("\\s+");
        JsonArray hits = new JsonArray();
        for (JsonElement element : songs) {
            JsonObject song = element.getAsJsonObject();
            String text = (song.get("name").getAsString() + " " + song.get("artist").getAsString()).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : words) {
                all &= text.contains(word);
            }
            if (all) {
                hits.add(siteSong(song));
            }
        }
        JsonObject body = new JsonObject();
        body.add("songs", hits);
        send(exchange, 200, body.toString());
    }

    // id=N: {"lrc": {"lyric": "..."}} of that song; 404 for an unknown id.
    private void lyric(HttpExchange exchange) throws IOException {
        String id = param(exchange, "id");
        for (JsonElement element : songs) {
            JsonObject song = element.getAsJsonObject();
            if (song.get("id").getAsString().equals(id)) {
                JsonObject lrc = new JsonObject();
                lrc.addProperty("lyric", song.get("lyric").getAsString());
                JsonObject body = new JsonObject();
                body.add("lrc", lrc);
                send(exchange, 200, body.toString());
                return;
            }
        }
        send(exchange, 404, "{}");
    }

    // A data entry in the site's song shape; the cover path becomes a URL on this stand-in.
    private JsonObject siteSong(JsonObject song) {
        JsonObject artist = new JsonObject();
        artist.addProperty("id", 0);
        artist.addProperty("name", song.get("artist").getAsString());
        JsonArray artists = new JsonArray();
        artists.add(artist);
        JsonObject album = new JsonObject();
        album.addProperty("id", 0);
        album.addProperty("name", song.get("album").getAsString());
        album.addProperty("blurPicUrl", url() + song.get("cover").getAsString());
        JsonObject out = new JsonObject();
        out.addProperty("id", song.get("id").getAsLong());
        out.addProperty("name", song.get("name").getAsString());
        out.add("artists", artists);
        out.add("ar", artists);
        out.add("album", album);
        out.addProperty("duration", song.get("duration").getAsInt());
        return out;
    }

    /** The decoded value of a query parameter, "" when absent; the other stand-ins use it too. */
    public static String param(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    /** Sends a JSON body with the status code. */
    public static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
