/*
 * Stand-in for the online music API that CooService talks to (base https://api.example/), which
 * can't be reached here. It answers from the songs and playlists of music-api.json (a resource
 * beside this class) on this machine: the explore home (GET v2/music/explorelist4), the songs of
 * a section or chart (GET v2/music/songlist), the song search (GET music/search) and the song
 * detail (GET /music/getsongdetail); it also serves the songs' covers (a PNG) and audio (a short
 * WAV tone). Setting the system property "music.api.server" to url() points the app at it.
 */
package com.fenvaro.lib_aimusic_data.api;

import com.fenvaro.music.base.netease.lyric.script.LyricSiteStub;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

public final class MusicApiStub {
    private static final String[] CHARTS = {"trending", "hotSongs", "popularSongs", "newSongs", "recommended"};
    private static final String[] GROUPS = {"genres", "emotions", "instruments", "global"};

    private final HttpServer server;
    private final JsonObject songs;
    private final JsonObject playlists;

    private MusicApiStub(HttpServer server, JsonObject songs, JsonObject playlists) {
        this.server = server;
        this.songs = songs;
        this.playlists = playlists;
    }

    /** Starts the stand-in on a free port of 127.0.0.1. */
    public static MusicApiStub start() throws IOException {
        return start(0);
    }

    /** Starts the stand-in on the given port of 127.0.0.1 (0: a free one). */
    public static MusicApiStub start(int port) throws IOException {
        JsonObject songs = new JsonObject();
        JsonObject catalogue;
        try (InputStreamReader in = new InputStreamReader(
                MusicApiStub.class.getResourceAsStream("music-api.json"), StandardCharsets.UTF_8)) {
            catalogue = JsonParser.parseReader(in).getAsJsonObject();
        }
        for (JsonElement element : catalogue.getAsJsonArray("songs")) {
            songs.add(element.getAsJsonObject().get("song_id").getAsString(), element);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        MusicApiStub stub = new MusicApiStub(server, songs, catalogue.getAsJsonObject("playlists"));
        server.createContext("/music/getsongdetail", stub::songDetail);
        server.createContext("/v2/music/explorelist4", stub::exploreList);
        server.createContext("/v2/music/songlist", stub::songList);
        server.createContext("/music/search", stub::search);
        server.createContext("/cover/", stub::cover);
        server.createContext("/audio/", stub::audio);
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
        if (song == null) {
            reply(exchange, 404, "song not found", null);
        } else {
            JsonObject data = song.deepCopy();
            data.remove("song_id");
            reply(exchange, 200, "ok", data);
        }
    }

    // The explore home: each chart's songs and each group's playlists (with a cover on this
    // stand-in), in catalogue order.
    private void exploreList(HttpExchange exchange) throws IOException {
        JsonObject data = new JsonObject();
        for (String chart : CHARTS) {
            data.add(chart, listed(tagged(chart)));
        }
        for (String group : GROUPS) {
            JsonArray list = new JsonArray();
            for (JsonElement element : playlists.getAsJsonArray(group)) {
                JsonObject playlist = element.getAsJsonObject().deepCopy();
                playlist.addProperty("cover", url() + "cover/" + encode(playlist.get("type").getAsString()) + ".png");
                list.add(playlist);
            }
            data.add(group, list);
        }
        reply(exchange, 200, "ok", data);
    }

    // ranktype=T, sortorder=S, skip, limit: the songs of section or chart T, newest first for
    // date_added, most first for listen_num and fav_num, catalogue order otherwise.
    private void songList(HttpExchange exchange) throws IOException {
        List<JsonObject> list = tagged(LyricSiteStub.param(exchange, "ranktype"));
        String order = LyricSiteStub.param(exchange, "sortorder");
        if (order.equals("date_added") || order.equals("listen_num") || order.equals("fav_num")) {
            list.sort(Comparator.comparingLong((JsonObject song) -> song.get(order).getAsLong()).reversed());
        }
        reply(exchange, 200, "ok", listed(page(exchange, list)));
    }

    // word=W, skip, limit: the songs whose title or author holds W (any case).
    private void search(HttpExchange exchange) throws IOException {
        String word = LyricSiteStub.param(exchange, "word").toLowerCase(Locale.ROOT);
        List<JsonObject> hits = new ArrayList<>();
        for (String id : songs.keySet()) {
            JsonObject song = songs.getAsJsonObject(id);
            String text = song.get("title").getAsString() + " " + song.get("author_name").getAsString();
            if (text.toLowerCase(Locale.ROOT).contains(word)) {
                hits.add(song);
            }
        }
        reply(exchange, 200, "ok", listed(page(exchange, hits)));
    }

    // /cover/NAME.png: a 64 x 64 picture in one colour made from the name.
    private void cover(HttpExchange exchange) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((exchange.getRequestURI().getPath().hashCode() & 0xff) / 255f, 0.5f, 0.6f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        sendBytes(exchange, "image/png", png.toByteArray());
    }

    // /audio/ID.wav: one second of a tone (8 kHz, 8 bit, mono) for a song of the catalogue.
    private void audio(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/audio/".length());
        if (!name.endsWith(".wav") || !songs.has(name.substring(0, name.length() - 4))) {
            LyricSiteStub.send(exchange, 404, "{}");
            return;
        }
        int samples = 8000;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        for (int i = 0; i < samples; i++) {
            wav.put((byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / 8000.0)));
        }
        sendBytes(exchange, "audio/wav", wav.array());
    }

    // The catalogue's songs that carry this tag, in catalogue order.
    private List<JsonObject> tagged(String tag) {
        List<JsonObject> list = new ArrayList<>();
        for (String id : songs.keySet()) {
            JsonObject song = songs.getAsJsonObject(id);
            for (JsonElement element : song.getAsJsonArray("tags")) {
                if (element.getAsString().equals(tag)) {
                    list.add(song);
                }
            }
        }
        return list;
    }

    // The part of the list that skip and limit ask for.
    private static List<JsonObject> page(HttpExchange exchange, List<JsonObject> list) {
        String skip = LyricSiteStub.param(exchange, "skip");
        String limit = LyricSiteStub.param(exchange, "limit");
        int from = Math.min(list.size(), skip.isEmpty() ? 0 : Integer.parseInt(skip));
        int to = limit.isEmpty() ? list.size() : Math.min(list.size(), from + Integer.parseInt(limit));
        return list.subList(from, to);
    }

    // The songs as the list calls send them: with the cover and audio URLs on this stand-in.
    private JsonArray listed(List<JsonObject> list) {
        JsonArray out = new JsonArray();
        for (JsonObject song : list) {
            JsonObject item = song.deepCopy();
            String id = song.get("song_id").getAsString();
            item.addProperty("cover", url() + "cover/" + encode(id) + ".png");
            item.addProperty("url", url() + "audio/" + encode(id) + ".wav");
            out.add(item);
        }
        return out;
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static void reply(HttpExchange exchange, int code, String msg, JsonElement data) throws IOException {
        JsonObject head = new JsonObject();
        head.addProperty("code", code);
        head.addProperty("msg", msg);
        JsonObject body = new JsonObject();
        body.add("head", head);
        body.add("data", data);
        LyricSiteStub.send(exchange, 200, body.toString());
    }

    private static void sendBytes(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
