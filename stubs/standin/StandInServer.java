/*
 * Stand-in for the outside web services the app calls (the downloader API, the video-details API, the tweet
 * service, the video-info endpoint and the Instagram API): one small HTTP server on this machine. Each service
 * registers its paths in start(); the app's service addresses are settings that a run points here.
 * Any other path answers the file of that path under the data folder (web pages, media), or 404.
 * Start: java -cp target/classes standin.StandInServer PORT DATA_DIR
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class StandInServer {
    private StandInServer() {
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port), serving from dataDir. */
    public static HttpServer start(int port, File dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            File file = new File(dataDir, exchange.getRequestURI().getPath());
            if (file.isFile() && file.getCanonicalPath().startsWith(dataDir.getCanonicalPath())) {
                String type = java.net.URLConnection.guessContentTypeFromName(file.getName());
                reply(exchange, 200, type == null ? "text/html" : type, java.nio.file.Files.readAllBytes(file.toPath()));
            } else {
                reply(exchange, 404, "text/plain", new byte[0]);
            }
        });
        server.createContext("/services/downloader_api.php", new VideoServices.DownloaderApi(dataDir));
        server.createContext("/tiktokapi/api.php/api.php", new VideoServices.VideoDetailsApi(dataDir));
        server.createContext("/twittervideodownloadv2/index.php", new VideoServices.TweetService(dataDir));
        server.createContext("/api/v1/", new InstagramHandler(dataDir));
        server.createContext("/p/", new InstagramHandler(dataDir));
        server.createContext("/api/info", new VideoInfoHandler());
        // One thread per exchange: a handler may read a page that this same server serves.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Stand-in services on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** The name=value pairs of a query string or a form body. */
    public static Map<String, String> params(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded == null) {
            return params;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    public static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    public static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void reply(HttpExchange exchange, int status, String json) throws IOException {
        reply(exchange, status, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }
}
