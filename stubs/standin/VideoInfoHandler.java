/*
 * Stand-in for the video-info endpoint the in-app browser asks (app.quality.InfoService,
 * GET /api/info?url=PAGE): reads the given page and answers the videos it plays (the src of its
 * <video> and <source> tags, and an og:video meta tag) as {"info":{"description","formats":[{"format_id","url"}]}},
 * the shape app.video.info.VideoInfo parses.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VideoInfoHandler implements HttpHandler {
    private static final Pattern TITLE = Pattern.compile("<title>([^<]*)</title>", Pattern.CASE_INSENSITIVE);
    private static final Pattern TAG = Pattern.compile("<(video|source|meta)\\b[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTR = Pattern.compile("([\\w:-]+)\\s*=\\s*[\"']([^\"']*)[\"']");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String pageUrl = StandInServer.params(exchange.getRequestURI().getRawQuery()).get("url");
        String page;
        try (InputStream in = new URL(pageUrl).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            StandInServer.reply(exchange, 400, "{\"error\":\"cannot read " + pageUrl + "\"}");
            return;
        }
        Set<String> videos = new LinkedHashSet<>();
        Matcher tag = TAG.matcher(page);
        while (tag.find()) {
            JsonObject attrs = new JsonObject();
            Matcher attr = ATTR.matcher(tag.group());
            while (attr.find()) {
                attrs.addProperty(attr.group(1).toLowerCase(), attr.group(2));
            }
            boolean meta = tag.group(1).equalsIgnoreCase("meta");
            String src = meta ? (attrs.has("property") && attrs.get("property").getAsString().startsWith("og:video")
                    && attrs.has("content") ? attrs.get("content").getAsString() : null)
                    : attrs.has("src") ? attrs.get("src").getAsString() : null;
            if (src != null && !src.isEmpty()) {
                videos.add(URI.create(pageUrl).resolve(src).toString());
            }
        }
        JsonArray formats = new JsonArray();
        for (String video : videos) {
            String name = video.replaceAll("[?#].*", "");
            JsonObject format = new JsonObject();
            format.addProperty("format_id", name.substring(name.lastIndexOf('/') + 1));
            format.addProperty("url", video);
            formats.add(format);
        }
        Matcher title = TITLE.matcher(page);
        JsonObject info = new JsonObject();
        info.addProperty("description", title.find() ? title.group(1).trim() : pageUrl);
        info.add("formats", formats);
        JsonObject answer = new JsonObject();
        answer.add("info", info);
        StandInServer.reply(exchange, 200, answer.toString());
    }
}
