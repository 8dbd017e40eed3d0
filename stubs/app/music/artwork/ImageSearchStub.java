/*
 * Stand-in for the image-search pages that ArtworkFetcher (when the lyric site has no cover) and
 * the cover search screen InternetArtWorkActivity read, which can't be reached here. It answers
 * /images/search?q=... on this machine with a result page of the images in image-search.json (a
 * resource beside this class) whose "title-artist" holds every word of q, in both shapes: a list
 * of class "dgControl_list" whose links carry JSON with "murl" in their "m" attribute, and
 * thumbnails (img src) in divs of class "GpQGbf". It serves each image under /images/ as a small
 * picture of one colour made from its name. Setting the system property "image.search.url" to
 * url() points the app at it.
 */
package app.music.artwork;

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
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.imageio.ImageIO;

public final class ImageSearchStub {
    private final HttpServer server;
    private final JsonArray images;

    private ImageSearchStub(HttpServer server, JsonArray images) {
        this.server = server;
        this.images = images;
    }

    /** Starts the stand-in on a free port of 127.0.0.1. */
    public static ImageSearchStub start() throws IOException {
        JsonArray images;
        try (InputStreamReader in = new InputStreamReader(
                ImageSearchStub.class.getResourceAsStream("image-search.json"), StandardCharsets.UTF_8)) {
            images = JsonParser.parseReader(in).getAsJsonArray();
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        ImageSearchStub stub = new ImageSearchStub(server, images);
        server.createContext("/images/search", stub::search);
        server.createContext("/images/", stub::image);
        server.start();
        return stub;
    }

    /** The search page's address (what "image.search.url" takes). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/images/search";
    }

    public void stop() {
        server.stop(0);
    }

    private void search(HttpExchange exchange) throws IOException {
        String[] words = LyricSiteStub.param(exchange, "q").toLowerCase(Locale.ROOT).split("[\\s-]+");
        StringBuilder page = new StringBuilder("<html><body><ul class=\"dgControl_list\">");
        StringBuilder thumbnails = new StringBuilder();
        for (JsonElement element : images) {
            JsonObject image = element.getAsJsonObject();
            String text = (image.get("title").getAsString() + "-" + image.get("artist").getAsString()).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : words) {
                all &= text.contains(word);
            }
            if (all) {
                String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + image.get("image").getAsString();
                page.append("<li><a class=\"iusc\" href=\"#\" m=\"{&quot;murl&quot;:&quot;")
                        .append(url).append("&quot;}\">").append("</a></li>");
                thumbnails.append("<div class=\"GpQGbf\"><img src=\"").append(url).append("\"></div>");
            }
        }
        page.append("</ul>").append(thumbnails).append("</body></html>");
        byte[] bytes = page.toString().getBytes(StandardCharsets.UTF_8);
        // The page sets a cookie, as the real one does for the first request.
        exchange.getResponseHeaders().add("Set-Cookie", "SRCHD=AF=NOFORM; Path=/");
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** An image of the list: a 64 x 64 picture in one colour made from its name, as JPEG or PNG. */
    private void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath();
        BufferedImage picture = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D graphics = picture.createGraphics();
        graphics.setColor(new Color(name.hashCode() & 0xffffff));
        graphics.fillRect(0, 0, 64, 64);
        graphics.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        boolean png = name.endsWith(".png");
        ImageIO.write(picture, png ? "png" : "jpg", bytes);
        exchange.getResponseHeaders().set("Content-Type", png ? "image/png" : "image/jpeg");
        exchange.sendResponseHeaders(200, bytes.size());
        try (OutputStream out = exchange.getResponseBody()) {
            bytes.writeTo(out);
        }
    }
}
