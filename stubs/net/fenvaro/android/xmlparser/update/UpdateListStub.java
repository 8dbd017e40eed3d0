/*
 * Stand-in for the update server (https://updates.example/), which can't be reached here. It serves
 * the list files of one folder on this machine, by default the updatelistV2 files it ships (a
 * resource beside this class), each with its file time as Last-Modified; setting the system
 * property "update.server" to url() points the app at it.
 */
package net.fenvaro.android.xmlparser.update;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class UpdateListStub {
    private final HttpServer server;
    private final File root;

    private UpdateListStub(HttpServer server, File root) {
        this.server = server;
        this.root = root;
    }

    /** Serves the shipped list files on a free port of 127.0.0.1. */
    public static UpdateListStub start() throws IOException {
        try {
            return start(new File(UpdateListStub.class.getResource("updatelistV2").toURI()).getParentFile());
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    /** Serves the files under root (root/updatelistV2/NAME.json) on a free port of 127.0.0.1. */
    public static UpdateListStub start(File root) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        UpdateListStub stub = new UpdateListStub(server, root);
        server.createContext("/updatelistV2/", stub::serve);
        server.start();
        return stub;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    // GET /updatelistV2/NAME.json: the file with its time as Last-Modified; 404 when there is none.
    private void serve(HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath());
        byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
        if (file.isFile()) {
            SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            http.setTimeZone(TimeZone.getTimeZone("GMT"));
            exchange.getResponseHeaders().set("Last-Modified", http.format(new Date(file.lastModified())));
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
