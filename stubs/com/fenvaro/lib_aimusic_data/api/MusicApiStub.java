/*
 * Stand-in for the online music API that CooService talks to (base https://api.example/), which
 * can't be reached here. It answers the song detail call (GET /music/getsongdetail?song_id=...)
 * from the songs of music-api.json (a resource beside this class) on this machine; setting the
 * system property "music.api.server" to url() points the app at it.
 */
package com.fenvaro.lib_aimusic_data.api;

import com.fenvaro.music.base.netease.lyric.script.LyricSiteStub;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class MusicApiStub {
    private final HttpServer server;
    private final JsonObject songs;

    private MusicApiStub(HttpServer server, JsonObject songs) {
        this.server = server;
        this.songs = songs;
    }

    /** Starts the stand-in on a free port of 127.0.0.1. */
    public static MusicApiStub start() throws IOException {
        return start(0);
    }

    /** Starts the stand-in on the given port of 127.0.0.1 (0: a free one). */
    public static MusicApiStub start(int port) throws IOException {
        JsonObject songs = new JsonObject();
        try (InputStreamReader in = new InputStreamReader(
                MusicApiStub.class.getResourceAsStream("music-api.json"), StandardCharsets.UTF_8)) {
            for (JsonElement element : JsonParser.parseReader(in).getAsJsonArray()) {
                songs.add(element.getAsJsonObject().get("song_id").getAsString(), element);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        MusicApiStub stub = new MusicApiStub(server, songs);
        server.createContext("/music/getsongdetail", stub::songDetail);
        server.start();
        return stub;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    // song_id=X: {"head": {...}, "data": {lyrics, lyrics_parts, descriptions, style fields}} of that
    // song; an unknown id gets head code 404 and no data.
    private void songDetail(HttpExchange exchange) throws IOException {
        JsonObject song = songs.getAsJsonObject(LyricSiteStub.param(exchange, "song_id"));
        JsonObject head = new JsonObject();
        JsonObject body = new JsonObject();
        if (song == null) {
            head.addProperty("code", 404);
            head.addProperty("msg", "song not found");
            body.add("head", head);
            body.add("data", null);
        } else {
            head.addProperty("code", 200);
            head.addProperty("msg", "ok");
            JsonObject data = song.deepCopy();
            data.remove("song_id");
            body.add("head", head);
            body.add("data", data);
        }
        LyricSiteStub.send(exchange, 200, body.toString());
    }
}
