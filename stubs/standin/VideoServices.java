/*
 * Stand-in for the three link-resolving services the platform pages call: the downloader API
 * (POST url -> /services/downloader_api.php), the video-details API (GET /tiktokapi/api.php/api.php?url=)
 * and the tweet service (POST id -> /twittervideodownloadv2/index.php). Each takes the id of the link it
 * is given (its last path segment, or the tweet id) and looks for media/<id>.mp4 in the data folder;
 * it answers that file's address on this server in the reply shape the app parses, or a failure.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.net.URI;

public final class VideoServices {
    private VideoServices() {
    }

    /** The address of media/<id>.mp4 on this server, or null when the data folder has no such video. */
    static String videoFor(HttpExchange exchange, File dataDir, String id) {
        if (id == null || id.isEmpty() || !new File(dataDir, "media/" + id + ".mp4").isFile()) {
            return null;
        }
        return "http://" + exchange.getRequestHeaders().getFirst("Host") + "/media/" + id + ".mp4";
    }

    /** The last non-empty path segment of a link, e.g. "x81dgpx" of https://www.dailymotion.com/video/x81dgpx. */
    static String idOf(String link) {
        try {
            String path = URI.create(link.trim()).getPath();
            String[] parts = path.replaceAll("/+$", "").split("/");
            return parts[parts.length - 1];
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String json(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** Downloader API: form field "url"; replies Status, InternalDownload and a VideoResult list. */
    public static final class DownloaderApi implements HttpHandler {
        private final File dataDir;

        public DownloaderApi(File dataDir) {
            this.dataDir = dataDir;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String link = StandInServer.params(StandInServer.body(exchange)).getOrDefault("url", "");
            String video = videoFor(exchange, dataDir, idOf(link));
            if (video == null) {
                StandInServer.reply(exchange, 404, "{\"Status\":\"failed\",\"VideoResult\":[]}");
                return;
            }
            long size = new File(dataDir, "media/" + idOf(link) + ".mp4").length();
            StandInServer.reply(exchange, 200, "{\"Status\":\"success\",\"InternalDownload\":false,\"VideoResult\":[{"
                    + "\"ServiceName\":" + json(URI.create(link.trim()).getHost()) + ",\"Title\":" + json(idOf(link))
                    + ",\"VideoUrl\":" + json(video) + ",\"thumbnil\":\"\",\"AudioUrl\":\"\",\"FileSize\":\"" + size
                    + "\",\"Quality\":\"hd\"}]}");
        }
    }

    /** Video-details API: query "url"; replies status and data.mainvideo, or 404. */
    public static final class VideoDetailsApi implements HttpHandler {
        private final File dataDir;

        public VideoDetailsApi(File dataDir) {
            this.dataDir = dataDir;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String link = StandInServer.params(exchange.getRequestURI().getRawQuery()).getOrDefault("url", "");
            String video = videoFor(exchange, dataDir, idOf(link));
            if (video == null) {
                StandInServer.reply(exchange, 404, "{\"status\":\"failed\",\"message\":\"video not found\"}");
                return;
            }
            StandInServer.reply(exchange, 200, "{\"status\":\"success\",\"responsecode\":\"200\",\"message\":\"\","
                    + "\"data\":{\"mainvideo\":" + json(video) + ",\"videowithoutWaterMark\":" + json(video) + "}}");
        }
    }

    /** Tweet service: form field "id"; replies the video's url with escaped slashes, or a failure. */
    public static final class TweetService implements HttpHandler {
        private final File dataDir;

        public TweetService(File dataDir) {
            this.dataDir = dataDir;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String id = StandInServer.params(StandInServer.body(exchange)).get("id");
            String video = videoFor(exchange, dataDir, id);
            StandInServer.reply(exchange, 200, video == null ? "{\"status\":\"failed\"}"
                    : "{\"status\":\"ok\",\"url\":" + json(video).replace("/", "\\/") + "}");
        }
    }
}
