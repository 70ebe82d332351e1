/*
 * Stand-in for the ad server at ExternalAdJSON.URL: a small HTTP server on 127.0.0.1 (a free port)
 * that answers the app's GET ?package=<package>&language=<language> with one ad for that package
 * and language, read from ad.json beside it.
 */
package adserver;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public final class AdServer {
    private final HttpServer server;

    private AdServer(final String ad) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/appad.php", exchange -> {
            byte[] body = answer(ad, exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** Serves the ad of ad.json. */
    public static AdServer start() throws IOException {
        try (InputStream in = AdServer.class.getResourceAsStream("ad.json")) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            in.transferTo(text);
            return start(text.toString(StandardCharsets.UTF_8));
        }
    }

    /** Serves the given ad; a text that is not JSON is served as it is. */
    public static AdServer start(String ad) throws IOException {
        return new AdServer(ad);
    }

    /** The ad with the package and language that the query asks for. */
    private static String answer(String ad, String query) {
        try {
            JSONObject json = new JSONObject(ad);
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] keyValue = pair.split("=", 2);
                if (keyValue.length == 2 && json.has(keyValue[0])) {
                    json.put(keyValue[0], URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
                }
            }
            return json.toString();
        } catch (JSONException e) {
            return ad;
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/appad.php";
    }

    public void stop() {
        server.stop(0);
    }
}
