/*
 * Stand-in for the Instagram API (i.instagram.com/api/v1) and the site's post JSON (www.instagram.com/p/CODE?__a=1):
 * the story tray, one user's stories (feed/reels_media), one user's feed pages with max_id and profile
 * (users/PK/full_detail_info) and one post by its code. Every request needs the cookie "ds_user_id=PK; sessionid=S"
 * of an account whose file holds that sessionid, else 403 login_required, as the site answers.
 * Data folder: instagram/PK.properties (username, full_name, profile_pic, sessionid, following = PKs),
 * instagram/PK.stories and instagram/PK.feed (one item a line, newest first: "ID CODE IMAGE [VIDEO]"; a line
 * "+ ID IMAGE [VIDEO]" under a feed item adds a carousel child). Media paths starting with "/" are files of the
 * data folder, served by the host.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public final class InstagramHandler implements HttpHandler {
    static final int PAGE_SIZE = 12;
    private final File dir;

    public InstagramHandler(File dataDir) {
        dir = new File(dataDir, "instagram");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String viewer = account(exchange.getRequestHeaders().getFirst("Cookie"));
        if (viewer == null) {
            StandInServer.reply(exchange, 403, "{\"message\":\"login_required\",\"status\":\"fail\"}");
            return;
        }
        java.util.Map<String, String> query = StandInServer.params(exchange.getRequestURI().getRawQuery());
        String json = null;
        if (path.startsWith("/api/v1/feed/reels_tray")) {
            StringBuilder tray = new StringBuilder();
            for (String pk : user(viewer).getProperty("following", "").trim().split("\\s+")) {
                List<String[]> stories = items(pk, "stories");
                if (user(pk) != null && !stories.isEmpty()) {
                    tray.append(tray.length() == 0 ? "" : ",").append(reel(pk, stories, host));
                }
            }
            json = "{\"tray\":[" + tray + "],\"status\":\"ok\"}";
        } else if (path.startsWith("/api/v1/feed/reels_media") && user(query.get("reel_ids")) != null) {
            String pk = query.get("reel_ids");
            json = "{\"reels_media\":[" + reel(pk, items(pk, "stories"), host) + "],\"status\":\"ok\"}";
        } else if (path.matches("/api/v1/users/[^/]+/full_detail_info/?") && user(path.split("/")[4]) != null) {
            String pk = path.split("/")[4];
            List<String[]> feed = items(pk, "feed");
            int from = 0;
            while (query.get("max_id") != null && from < feed.size() && !feed.get(from++)[0].equals(query.get("max_id"))) {
            }
            List<String[]> page = feed.subList(from, Math.min(from + PAGE_SIZE, feed.size()));
            boolean more = from + page.size() < feed.size();
            json = "{\"feed\":{\"items\":[" + itemList(page, host) + "],\"num_results\":" + page.size()
                    + ",\"more_available\":" + more + ",\"next_max_id\":"
                    + (more ? str(page.get(page.size() - 1)[0]) : "null") + "},\"user_detail\":{\"user\":"
                    + userJson(pk, host) + "},\"status\":\"ok\"}";
        } else if (path.startsWith("/p/")) {
            // The __a=1 query is not required here; without it, the site answers with its HTML
            // page.
            String code = path.substring(3).replace("/", "");
            for (File file : files()) {
                for (String[] item : items(file.getName().replaceAll("\\..*", ""), file.getName().replaceAll(".*\\.", ""))) {
                    if (item[1].equals(code)) {
                        json = "{\"graphql\":{\"shortcode_media\":" + node(item, host) + "}}";
                    }
                }
            }
        }
        if (json == null) {
            StandInServer.reply(exchange, 404, "{\"message\":\"Page not found\",\"status\":\"fail\"}");
        } else {
            StandInServer.reply(exchange, 200, json);
        }
    }

    /** The account pk the cookie logs in, or null when its sessionid is not that account's. */
    private String account(String cookie) {
        java.util.Map<String, String> values = StandInServer.params(cookie == null ? null : cookie.replace("; ", "&"));
        Properties user = user(values.get("ds_user_id"));
        String session = user == null ? null : user.getProperty("sessionid");
        return session != null && session.equals(values.get("sessionid")) ? values.get("ds_user_id") : null;
    }

    private Properties user(String pk) {
        File file = new File(dir, pk + ".properties");
        if (pk == null || !pk.matches("\\w+") || !file.isFile()) {
            return null;
        }
        Properties properties = new Properties();
        try (Reader in = new FileReader(file, java.nio.charset.StandardCharsets.UTF_8)) {
            properties.load(in);
        } catch (IOException e) {
            return null;
        }
        return properties;
    }

    private File[] files() {
        File[] files = dir.listFiles((d, name) -> name.endsWith(".feed") || name.endsWith(".stories"));
        return files == null ? new File[0] : files;
    }

    /** The items of a user's list; a carousel item holds its children after its own four fields. */
    private List<String[]> items(String pk, String list) throws IOException {
        List<String[]> items = new ArrayList<>();
        File file = new File(dir, pk + "." + list);
        for (String line : file.isFile() ? Files.readAllLines(file.toPath()) : new ArrayList<String>()) {
            String[] f = line.trim().split("\\s+");
            if (f[0].equals("+") && !items.isEmpty()) {
                String[] parent = items.get(items.size() - 1);
                String[] joined = java.util.Arrays.copyOf(parent, Math.max(parent.length, 4) + 3);
                joined[joined.length - 3] = f[1];
                joined[joined.length - 2] = f[2];
                joined[joined.length - 1] = f.length > 3 ? f[3] : null;
                items.set(items.size() - 1, joined);
            } else if (f.length >= 3) {
                items.add(f.length > 3 ? f : new String[]{f[0], f[1], f[2], null});
            }
        }
        return items;
    }

    private String reel(String pk, List<String[]> stories, String host) {
        return "{\"id\":" + str(pk) + ",\"user\":" + userJson(pk, host) + ",\"items\":[" + itemList(stories, host) + "]}";
    }

    private String userJson(String pk, String host) {
        Properties user = user(pk);
        return "{\"pk\":" + str(pk) + ",\"username\":" + str(user.getProperty("username")) + ",\"full_name\":"
                + str(user.getProperty("full_name")) + ",\"profile_pic_url\":" + str(url(user.getProperty("profile_pic"), host))
                + ",\"hd_profile_pic_url_info\":{\"url\":" + str(url(user.getProperty("profile_pic"), host)) + "}}";
    }

    /** Items in the API's form: media_type 1 image, 2 video, 8 carousel (with carousel_media). */
    private String itemList(List<String[]> items, String host) {
        StringBuilder out = new StringBuilder();
        for (String[] item : items) {
            StringBuilder children = new StringBuilder();
            for (int i = 4; i + 2 < item.length; i += 3) {
                children.append(children.length() == 0 ? "" : ",").append(media(item[i], null, item[i + 1], item[i + 2], "", host));
            }
            out.append(out.length() == 0 ? "" : ",").append(media(item[0], item[1], item[2], item[3], children.toString(), host));
        }
        return out.toString();
    }

    private String media(String id, String code, String image, String video, String children, String host) {
        return "{\"id\":" + str(id) + (code == null ? "" : ",\"code\":" + str(code)) + ",\"media_type\":"
                + (!children.isEmpty() ? 8 : video == null ? 1 : 2) + ",\"image_versions2\":{\"candidates\":[{\"url\":"
                + str(url(image, host)) + "}]}" + (video == null ? "" : ",\"video_versions\":[{\"url\":" + str(url(video, host)) + "}]")
                + (children.isEmpty() ? "" : ",\"carousel_media\":[" + children + "]") + "}";
    }

    /** A post in the site's graphql form; a carousel lists its children in edge_sidecar_to_children. */
    private String node(String[] item, String host) {
        StringBuilder edges = new StringBuilder();
        for (int i = 4; i + 2 < item.length; i += 3) {
            edges.append(edges.length() == 0 ? "" : ",").append("{\"node\":")
                    .append(node(new String[]{item[i], item[1], item[i + 1], item[i + 2]}, host)).append("}");
        }
        return "{\"id\":" + item[0] + ",\"shortcode\":" + str(item[1]) + ",\"is_video\":" + (item[3] != null)
                + (item[3] == null ? "" : ",\"video_url\":" + str(url(item[3], host))) + ",\"display_url\":"
                + str(url(item[2], host)) + ",\"display_resources\":[{\"src\":" + str(url(item[2], host))
                + ",\"config_width\":1080,\"config_height\":1080}]"
                + (edges.length() == 0 ? "" : ",\"edge_sidecar_to_children\":{\"edges\":[" + edges + "]}") + "}";
    }

    private static String url(String path, String host) {
        return path != null && path.startsWith("/") ? host + path : path;
    }

    private static String str(String s) {
        return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
