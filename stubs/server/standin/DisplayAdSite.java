/*
 * Stand-in for the display-ad server of the com.syrodex SDK (ads.adserver.example), which can't be
 * had here. It answers "ad_request" from its own small inventory of MRAID HTML creatives: the first
 * one whose size fits the request's w and h (an interstitial one for interstitial=1), in the JSON
 * format that com.syrodex.sdk.AdResponse reads, or no fill ("ads": []) when nothing fits. It counts
 * the tracking URLs (/track/...) it is sent, and serves placeholder media files (/media/name-SIZE.mp4).
 * Some app ids have placements of their own: VAST video ads (inline, or behind wrappers), native ads
 * (with or without a video, or one whose video document comes too slowly), an ad whose answer turns
 * ad-issue reports on, and the publisher player's video ads. It serves the VAST documents
 * (/vast/inline/ID, /vast/wrapper/N/ID, /vast/nomedia/ID, /vast/broken, /vast/slow/ID), the plain
 * placeholder video and images of com.nordelin's stand-in (/media/video-WxH.mp4, /media/NAME.png),
 * and keeps the ad-issue reports uploaded to /adissue.
 */
package standin;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DisplayAdSite implements StandInServer.Site {
    public static final String HOST = "ads.adserver.example";
    /** The server URL as the app's settings give it to RFMAdRequest.setRFMParams. */
    public static final String SERVER = "http://" + HOST + "/";

    private static final class Creative {
        final String id;
        final int width;
        final int height;
        final boolean interstitial;

        Creative(String id, int width, int height, boolean interstitial) {
            this.id = id;
            this.width = width;
            this.height = height;
            this.interstitial = interstitial;
        }

        String html() {
            return "<html><head><title>" + id + "</title></head><body style=\"margin:0\">"
                    + "<div id=\"ad\" style=\"width:" + width + "px;height:" + height + "px;background:#2a6\">" + id + "</div>"
                    + "<script>mraid.addEventListener('ready',function(){});"
                    + "document.getElementById('ad').onclick=function(){mraid.open('http://" + HOST + "/landing/" + id + "');};"
                    + "</script></body></html>";
        }
    }

    private final List<Creative> inventory = new ArrayList<Creative>();
    private final ConcurrentHashMap<String, AtomicInteger> tracked = new ConcurrentHashMap<String, AtomicInteger>();
    private final AtomicInteger adRequests = new AtomicInteger();
    private final List<String> issueReports = Collections.synchronizedList(new ArrayList<String>());
    private final File files;

    private static DisplayAdSite instance;

    private DisplayAdSite() {
        inventory.add(new Creative("banner-320x50", 320, 50, false));
        inventory.add(new Creative("banner-300x250", 300, 250, false));
        inventory.add(new Creative("banner-728x90", 728, 90, false));
        inventory.add(new Creative("interstitial-320x480", 320, 480, true));
        String base = System.getProperty("basedir", System.getProperty("user.dir"));
        files = new File(base, "stubs/server/standin/videoads");
    }

    /** The site, registered on the stand-in server on the first call. */
    public static synchronized DisplayAdSite register() {
        if (instance == null) {
            instance = new DisplayAdSite();
            StandInServer.get().site(HOST, instance);
        }
        return instance;
    }

    @Override
    public MockResponse serve(StandInServer.Call call) throws Exception {
        String path = call.url.encodedPath();
        if (path.equals("/ad_request") && "POST".equals(call.request.getMethod())) {
            adRequests.incrementAndGet();
            HttpUrl form = HttpUrl.parse("http://form/?" + call.body());
            JSONObject placement = placement(form.queryParameter("app_id"), form.queryParameter("video_pos"));
            if (placement != null) return json(placement);
            return json(answer(intParam(form, "w"), intParam(form, "h"), "1".equals(form.queryParameter("interstitial"))));
        }
        if (path.startsWith("/track/")) {
            String kind = path.substring("/track/".length());
            if (kind.indexOf('/') > 0) kind = kind.substring(0, kind.indexOf('/'));
            tracked.computeIfAbsent(kind, k -> new AtomicInteger()).incrementAndGet();
            return new MockResponse().setResponseCode(200);
        }
        if (path.startsWith("/vast/")) {
            return vast(path.substring("/vast/".length()));
        }
        if (path.equals("/adissue") && "POST".equals(call.request.getMethod())) {
            issueReports.add(call.body());
            return new MockResponse().setResponseCode(200).setBody("{\"status\":\"ok\"}");
        }
        if (path.startsWith("/media/") && !path.matches("^.*-\\d+\\..*$")) {
            // the plain placeholder video (any "/media/video-WxH.mp4") and images ("/media/play.png")
            String name = path.substring("/media/".length());
            File file = new File(files, name.endsWith(".mp4") ? "video.mp4" : name);
            if (!file.isFile()) return new MockResponse().setResponseCode(404);
            return new MockResponse().setHeader("Content-Type", name.endsWith(".mp4") ? "video/mp4" : "image/png")
                    .setBody(new okio.Buffer().write(Files.readAllBytes(file.toPath())));
        }
        if (path.startsWith("/media/")) {
            // a creative's media file: placeholder bytes of the size the name gives ("/media/clip-2048.mp4")
            String name = path.substring("/media/".length());
            int size = Integer.parseInt(name.replaceAll("^.*-(\\d+)\\..*$", "$1"));
            byte[] bytes = new byte[size];
            for (int i = 0; i < size; i++) bytes[i] = (byte) i;
            return new MockResponse().setHeader("Content-Type", "video/mp4").setBody(new okio.Buffer().write(bytes));
        }
        if (path.startsWith("/landing/")) {
            return new MockResponse().setBody("<html><body>Landing page</body></html>");
        }
        return null;
    }

    private static int intParam(HttpUrl form, String name) {
        try {
            return Integer.parseInt(form.queryParameter(name));
        } catch (Exception e) {
            return 0;
        }
    }

    private JSONObject answer(int width, int height, boolean interstitial) throws Exception {
        JSONArray ads = new JSONArray();
        for (Creative c : inventory) {
            boolean fits = interstitial ? c.interstitial
                    : !c.interstitial && c.width <= width && c.height <= height && c.width * 2 > width;
            if (!fits) continue;
            JSONObject ad = new JSONObject();
            ad.put("status", "ok");
            ad.put("creativeApi", "mraid");
            ad.put("creativeCode", c.html());
            ad.put("width", Integer.toString(c.width));
            ad.put("height", Integer.toString(c.height));
            ad.put("trackingUrl", SERVER + "track/impression/" + c.id);
            ad.put("failTrackingUrl", SERVER + "track/fail/" + c.id);
            ad.put("fastLaneKey", "rfm_creative");
            ad.put("fastLaneValue", c.id);
            ad.put("adTimeout", 10000);
            ad.put("responseTimeout", 30000);
            ads.put(ad);
            break;
        }
        JSONObject root = new JSONObject();
        root.put("status", ads.length() > 0 ? "ok" : "nofill");
        root.put("ads", ads);
        return root;
    }

    /** The answer for an app id that has a placement of its own, or null. */
    private JSONObject placement(String appId, String videoPosition) throws Exception {
        if (appId == null) return null;
        JSONArray ads = new JSONArray();
        switch (appId) {
            case "video-app":
                ads.put(ad("vast2", inlineVast("clip-1"), "clip-1"));
                break;
            case "video-nomedia":
                ads.put(ad("vast2", noMediaVast("clip-3"), "clip-3"));
                break;
            case "native-app":
                ads.put(ad("native", nativeAd("native-1", null), "native-1"));
                break;
            case "native-video":
                ads.put(ad("native", nativeAd("native-2", inlineVast("native-clip-2")), "native-2"));
                break;
            case "native-slow": // the first ad's video document comes too late for its ad timeout
                ads.put(ad("native", nativeAd("native-3", slowWrapperVast("native-clip-3")), "native-3").put("adTimeout", 500));
                ads.put(ad("native", nativeAd("native-4", null), "native-4"));
                break;
            case "native-hang": // nothing comes in time for the whole answer's timeout
                ads.put(ad("native", nativeAd("native-5", slowWrapperVast("native-clip-5")), "native-5")
                        .put("adTimeout", 5000).put("responseTimeout", 700));
                break;
            case "native-error": // the server has an error for this placement
                ads.put(new JSONObject().put("status", "error").put("creativeApi", "native"));
                break;
            case "issue-app": {
                JSONObject ad = ad("mraid", inventory.get(3).html(), "issue-1");
                ad.put("forensics", new JSONObject().put("enabled", true).put("server", SERVER + "adissue")
                        .put("autoRedirectBlocked", false));
                ads.put(ad);
                break;
            }
            case "player-app": {
                String id = "player-" + (videoPosition == null ? "pre" : videoPosition.toLowerCase());
                ads.put(ad("vast2", inlineVast(id), id).put("vast", new JSONObject().put("skipEnabled", "1")
                        .put("skipOffset", "1").put("playback", "1").put("maxduration", "30")));
                break;
            }
            default:
                return null;
        }
        return new JSONObject().put("status", "ok").put("ads", ads);
    }

    private static JSONObject ad(String api, String code, String id) throws Exception {
        JSONObject ad = new JSONObject();
        ad.put("status", "ok");
        ad.put("creativeApi", api);
        ad.put("creativeCode", code);
        ad.put("trackingUrl", SERVER + "track/impression/" + id);
        ad.put("failTrackingUrl", SERVER + "track/fail/" + id);
        ad.put("adTimeout", 10000);
        ad.put("responseTimeout", 30000);
        return ad;
    }

    private static String nativeAd(String id, String vast) throws Exception {
        JSONArray assets = new JSONArray();
        assets.put(new JSONObject().put("title", new JSONObject().put("text", "Native " + id)));
        assets.put(new JSONObject().put("data", new JSONObject().put("value", "The ad " + id).put("type", "2")));
        assets.put(new JSONObject().put("img", new JSONObject().put("url", SERVER + "media/play.png").put("w", "64").put("h", "64").put("type", "1")));
        assets.put(new JSONObject().put("img", new JSONObject().put("url", SERVER + "media/endcard.png").put("w", "320").put("h", "180").put("type", "3")));
        if (vast != null) assets.put(new JSONObject().put("video", new JSONObject().put("vasttag", vast)));
        JSONObject link = new JSONObject().put("url", SERVER + "landing/" + id)
                .put("clicktrackers", new JSONArray().put(SERVER + "track/click/" + id));
        JSONObject nat = new JSONObject().put("link", link)
                .put("imptrackers", new JSONArray().put(SERVER + "track/imptracker/" + id))
                .put("assets", assets);
        return new JSONObject().put("native", nat).toString();
    }

    private MockResponse vast(String rest) {
        String[] parts = rest.split("/");
        String body;
        if (parts[0].equals("inline") && parts.length == 2) {
            body = inlineVast(parts[1]);
        } else if (parts[0].equals("wrapper") && parts.length == 3) {
            body = wrapperVast(Integer.parseInt(parts[1]), parts[2]);
        } else if (parts[0].equals("nomedia") && parts.length == 2) {
            body = noMediaVast(parts[1]);
        } else if (parts[0].equals("broken")) {
            body = "<VAST version=\"2.0\"><Ad id=\"broken\"><InLine><Impression>";
        } else if (parts[0].equals("slow") && parts.length == 2) {
            return new MockResponse().setHeader("Content-Type", "application/xml").setBody(inlineVast(parts[1]))
                    .setHeadersDelay(3, TimeUnit.SECONDS);
        } else {
            return new MockResponse().setResponseCode(404);
        }
        return new MockResponse().setHeader("Content-Type", "application/xml").setBody(body);
    }

    /** A VAST 2.0 inline ad: a 4 s video in three renditions (one streamed), its tracking and its click. */
    public static String inlineVast(String id) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<VAST version=\"2.0\"><Ad id=\"" + id + "\"><InLine>"
                + "<AdSystem>standin</AdSystem><AdTitle>" + id + "</AdTitle>"
                + "<Impression><![CDATA[" + SERVER + "track/vast-impression/" + id + "]]></Impression>"
                + "<Creatives><Creative><Linear><Duration>00:00:04</Duration>"
                + tracking("vast-", id)
                + "<VideoClicks><ClickThrough><![CDATA[" + SERVER + "landing/" + id + "]]></ClickThrough>"
                + "<ClickTracking><![CDATA[" + SERVER + "track/vast-click/" + id + "]]></ClickTracking></VideoClicks>"
                + "<MediaFiles>"
                + "<MediaFile delivery=\"streaming\" type=\"video/mp4\" width=\"1280\" height=\"720\" bitrate=\"2000\">"
                + SERVER + "media/video-1280x720.mp4</MediaFile>"
                + "<MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\" bitrate=\"500\">"
                + SERVER + "media/video-640x360.mp4</MediaFile>"
                + "<MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"480\" height=\"800\" bitrate=\"500\">"
                + SERVER + "media/video-480x800.mp4</MediaFile>"
                + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    /** A wrapper that leads through n - 1 more wrappers to the inline ad, with tracking of its own. */
    public static String wrapperVast(int n, String id) {
        String next = n > 1 ? SERVER + "vast/wrapper/" + (n - 1) + "/" + id : SERVER + "vast/inline/" + id;
        return "<VAST version=\"2.0\"><Ad id=\"w" + n + "\"><Wrapper><AdSystem>standin</AdSystem>"
                + "<VASTAdTagURI><![CDATA[" + next + "]]></VASTAdTagURI>"
                + "<Impression><![CDATA[" + SERVER + "track/wrapper-impression/" + id + "/" + n + "]]></Impression>"
                + "<Creatives><Creative><Linear>" + tracking("wrapper-", id + "/" + n) + "</Linear></Creative></Creatives>"
                + "</Wrapper></Ad></VAST>";
    }

    private static String slowWrapperVast(String id) {
        return "<VAST version=\"2.0\"><Ad><Wrapper><VASTAdTagURI>" + SERVER + "vast/slow/" + id
                + "</VASTAdTagURI></Wrapper></Ad></VAST>";
    }

    /** An inline ad with no media file that can be played (a stream, and a format no player takes). */
    public static String noMediaVast(String id) {
        return "<VAST version=\"2.0\"><Ad id=\"" + id + "\"><InLine><Impression>" + SERVER + "track/vast-impression/" + id
                + "</Impression><Creatives><Creative><Linear><MediaFiles>"
                + "<MediaFile delivery=\"streaming\" type=\"video/mp4\" width=\"640\" height=\"360\">" + SERVER + "media/video-640x360.mp4</MediaFile>"
                + "<MediaFile delivery=\"progressive\" type=\"video/x-flv\" width=\"640\" height=\"360\">" + SERVER + "media/video-640x360.flv</MediaFile>"
                + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    private static String tracking(String prefix, String id) {
        StringBuilder b = new StringBuilder("<TrackingEvents>");
        for (String event : new String[]{"creativeView", "start", "firstQuartile", "midpoint", "thirdQuartile",
                "complete", "pause", "resume", "skip", "close"}) {
            b.append("<Tracking event=\"").append(event).append("\"><![CDATA[").append(SERVER).append("track/")
                    .append(prefix).append(event).append("/").append(id).append("]]></Tracking>");
        }
        return b.append("</TrackingEvents>").toString();
    }

    /** The ad-issue reports uploaded so far (each as its request body). */
    public List<String> issueReports() {
        synchronized (issueReports) {
            return new ArrayList<String>(issueReports);
        }
    }

    private static MockResponse json(JSONObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    /** How many times a tracking URL of this kind ("impression", "fail") was sent. */
    public int trackedCount(String kind) {
        AtomicInteger n = tracked.get(kind);
        return n == null ? 0 : n.get();
    }

    public int adRequestCount() {
        return adRequests.get();
    }
}
