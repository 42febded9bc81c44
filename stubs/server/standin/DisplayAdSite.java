/*
 * Stand-in for the display-ad server of the com.syrodex SDK (ads.adserver.example), which can't be
 * had here. It answers "ad_request" from its own small inventory of MRAID HTML creatives: the first
 * one whose size fits the request's w and h (an interstitial one for interstitial=1), in the JSON
 * format that com.syrodex.sdk.AdResponse reads, or no fill ("ads": []) when nothing fits. It counts
 * the tracking URLs (/track/...) it is sent, and serves placeholder media files (/media/name-SIZE.mp4).
 */
package standin;

import java.util.ArrayList;
import java.util.List;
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

    private static DisplayAdSite instance;

    private DisplayAdSite() {
        inventory.add(new Creative("banner-320x50", 320, 50, false));
        inventory.add(new Creative("banner-300x250", 300, 250, false));
        inventory.add(new Creative("banner-728x90", 728, 90, false));
        inventory.add(new Creative("interstitial-320x480", 320, 480, true));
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
            return json(answer(intParam(form, "w"), intParam(form, "h"), "1".equals(form.queryParameter("interstitial"))));
        }
        if (path.startsWith("/track/")) {
            String kind = path.substring("/track/".length());
            if (kind.indexOf('/') > 0) kind = kind.substring(0, kind.indexOf('/'));
            tracked.computeIfAbsent(kind, k -> new AtomicInteger()).incrementAndGet();
            return new MockResponse().setResponseCode(200);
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
