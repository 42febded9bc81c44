/*
 * Stand-in for the project's web-API servers (api.example, ranking.example, analytics.example),
 * which can't be had here. It answers rest/wapi/... in the JSON shape that AWapiResponseParser reads
 * ({"ret":0, ...}), checks the basic auth that the code sends, and keeps its own state in the plain
 * fields below (registered users, uploaded images, scores, analyzers, analytics reports). On
 * ranking.example it also serves the ranking web pages under /ranking/ in their plainest form:
 * agreement (first/), welcome, game list, board list, leader boards (a board URL with reg=1 and a
 * score records that score), the profile edit page with the uploaded image, and the image itself.
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import org.json.JSONObject;

public final class WebApiSite {
    private static WebApiSite instance;

    /** Registered ranking users: user id -> app id. */
    public final Map<String, String> users = new HashMap<String, String>();
    /** Uploaded ranking images: user id -> bytes. */
    public final Map<String, byte[]> images = new HashMap<String, byte[]>();
    /** Ranking scores: leader board id -> (user id -> score). */
    public final Map<String, Map<String, Long>> scores = new HashMap<String, Map<String, Long>>();
    /** Registered analyzers: analyze id -> the device details sent. */
    public final Map<String, Map<String, String>> analyzers = new HashMap<String, Map<String, String>>();
    /** Analytics reports received, one map of the form fields each. */
    public final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();
    /** Basic auth each host expects (user:password); a host not listed takes any or none. */
    public final Map<String, String> auth = new HashMap<String, String>();

    private int nextId = 1;

    /** The site, registered on the shared stand-in server on first use. */
    public static synchronized WebApiSite get() {
        if (instance == null) {
            instance = new WebApiSite();
            StandInServer server = StandInServer.get();
            for (String host : new String[] {"api.example", "ranking.example", "analytics.example"}) {
                server.site(host, instance::serve);
            }
        }
        return instance;
    }

    private WebApiSite() {
        auth.put("api.example", "YOUR_BASIC_AUTH_USER:YOUR_BASIC_AUTH_PASSWD");
        auth.put("ranking.example", "YOUR_BASIC_AUTH_USER:YOUR_BASIC_AUTH_PASSWORD");
    }

    private synchronized MockResponse serve(StandInServer.Call call) throws Exception {
        String expected = auth.get(call.url.host());
        if (expected != null) {
            int colon = expected.indexOf(':');
            String header = Credentials.basic(expected.substring(0, colon), expected.substring(colon + 1));
            if (!header.equals(call.request.getHeader("Authorization"))) {
                return new MockResponse().setResponseCode(401).setHeader("WWW-Authenticate", "Basic realm=\"wapi\"");
            }
        }
        String path = call.url.encodedPath();
        if (path.startsWith("/ranking/")) return page(call.url);
        if (!path.startsWith("/rest/wapi/")) return null;
        Map<String, String> form = new HashMap<String, String>();
        Map<String, byte[]> files = new HashMap<String, byte[]>();
        readForm(call, form, files);
        JSONObject reply = new JSONObject();
        switch (path.substring("/rest/wapi/".length())) {
            case "ranking/@regist_user/": {
                if (form.get("app_id") == null || form.get("app_id").isEmpty()) {
                    reply.put("ret", 1);
                    break;
                }
                String userId = "u" + (nextId++);
                users.put(userId, form.get("app_id"));
                reply.put("ret", 0).put("userId", userId);
                break;
            }
            case "ranking/@regist_image/": {
                byte[] image = files.get("image_file");
                boolean ok = users.containsKey(form.get("user_id")) && image != null;
                if (ok) images.put(form.get("user_id"), image);
                reply.put("ret", ok ? 0 : 1);
                break;
            }
            case "analyze/@sequence/": {
                // a known analyze_id sends its details again (a new dataset version)
                String analyzeId = analyzers.containsKey(form.get("analyze_id")) ? form.get("analyze_id") : "a" + (nextId++);
                analyzers.put(analyzeId, form);
                reply.put("ret", 0).put("analyzeId", analyzeId);
                break;
            }
            case "analyze/@multi_report/": {
                boolean ok = analyzers.containsKey(form.get("analyze_id")) && form.get("json") != null;
                if (ok) {
                    new org.json.JSONArray(form.get("json"));
                    reports.add(form);
                }
                reply.put("ret", ok ? 0 : 1);
                break;
            }
            default:
                return null;
        }
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(reply.toString());
    }

    /**
     * The ranking pages: /ranking/image/<user>.png, else /ranking/<lang>/<user>/... with
     * <app>/<board>/first/ (the agreement), <app>/<board>/welcome/, 1/game_list/, <app>/board_list/,
     * <board>/<kind>/leader_board/ and profile_edit/. Links between pages are the ones the app
     * catches: app://image/upload/, app://close, and board links with /1/leader_board/.
     */
    private MockResponse page(HttpUrl url) {
        List<String> seg = url.pathSegments();
        if (seg.size() == 3 && seg.get(1).equals("image") && seg.get(2).endsWith(".png")) {
            byte[] image = images.get(seg.get(2).substring(0, seg.get(2).length() - 4));
            if (image == null) return null;
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(image));
        }
        if (seg.size() < 4 || !users.containsKey(seg.get(2))) return null;
        String base = "/ranking/" + seg.get(1) + "/" + seg.get(2) + "/";
        String user = seg.get(2);
        String kind = seg.get(seg.size() - 2);
        StringBuilder body = new StringBuilder();
        String title;
        if (kind.equals("first") && seg.size() == 7) {
            title = "Agreement";
            body.append("<p>Your name, image and scores are shown to other players.</p>")
                    .append(link(base + seg.get(3) + "/" + seg.get(4) + "/welcome/", "Agree"))
                    .append(link("app://close", "Disagree"));
        } else if (kind.equals("welcome") && seg.size() == 7) {
            title = "Welcome";
            body.append(link(base + seg.get(4) + "/1/leader_board/", "Ranking"));
        } else if (kind.equals("game_list") && seg.size() == 6) {
            title = "Games";
            for (String app : new java.util.TreeSet<String>(users.values())) {
                body.append(link(base + app + "/board_list/", "Game " + app));
            }
        } else if (kind.equals("board_list") && seg.size() == 6) {
            title = "Boards";
            for (String board : new java.util.TreeSet<String>(scores.keySet())) {
                body.append(link(base + board + "/1/leader_board/", "Board " + board));
            }
        } else if (kind.equals("leader_board") && seg.size() == 7) {
            String board = seg.get(3);
            String score = url.queryParameter("score");
            // a board is listed once it has been shown
            if (!scores.containsKey(board)) scores.put(board, new HashMap<String, Long>());
            if ("1".equals(url.queryParameter("reg")) && score != null) {
                long value;
                try {
                    value = Long.parseLong(score);
                } catch (NumberFormatException e) {
                    return new MockResponse().setResponseCode(400);
                }
                scores.get(board).put(user, value);
            }
            title = "Board " + board;
            List<Map.Entry<String, Long>> rows = new ArrayList<Map.Entry<String, Long>>();
            if (scores.containsKey(board)) rows.addAll(scores.get(board).entrySet());
            rows.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
            body.append("<ol>");
            for (Map.Entry<String, Long> row : rows) {
                body.append("<li>");
                if (images.containsKey(row.getKey())) body.append("<img src=\"/ranking/image/" + row.getKey() + ".png\">");
                body.append(row.getKey()).append(' ').append(row.getValue()).append("</li>");
            }
            body.append("</ol>");
        } else if (kind.equals("profile_edit") && seg.size() == 5) {
            title = "Profile";
            if (images.containsKey(user)) body.append("<img src=\"/ranking/image/" + user + ".png\">");
            body.append(link("app://image/upload/", "Change image")).append(link("app://close", "Close"));
        } else {
            return null;
        }
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<!DOCTYPE html><html><head><title>" + title + "</title></head><body>" + body + "</body></html>");
    }

    private static String link(String href, String text) {
        return "<p><a href=\"" + href + "\">" + text + "</a></p>";
    }

    private static void readForm(StandInServer.Call call, Map<String, String> form, Map<String, byte[]> files)
            throws Exception {
        String type = call.request.getHeader("Content-Type");
        if (type == null) return;
        MediaType mediaType = MediaType.get(type);
        if ("multipart".equals(mediaType.type())) {
            MultipartReader reader = new MultipartReader(call.request.getBody().clone(), mediaType.parameter("boundary"));
            MultipartReader.Part part;
            while ((part = reader.nextPart()) != null) {
                String disposition = part.headers().get("Content-Disposition");
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?:^|;\\s*)name=\"([^\"]*)\"").matcher(disposition);
                String name = m.find() ? m.group(1) : "";
                byte[] data = part.body().readByteArray();
                if (disposition.contains("filename=")) {
                    files.put(name, data);
                } else {
                    form.put(name, new String(data, "UTF-8"));
                }
            }
            reader.close();
        } else {
            HttpUrl url = HttpUrl.get("http://form/?" + call.body());
            for (String name : url.queryParameterNames()) {
                form.put(name, url.queryParameter(name));
            }
        }
    }
}
