/*
 * Stand-in for the video-ad server of the com.nordelin SDK (ad.videoads.example) and its CDN
 * (cdn.videoads.example), which can't be had here. It is a site of StandInServer: it answers the
 * SDK's placement request from its own inventory of placements and ads, serves each ad's VAST
 * document (with tracking URLs back to itself, which it counts), the ads' media (one plain
 * placeholder video, videoads/video.mp4) and the player's control images (plain placeholder images,
 * videoads/*.png). It can be taken offline: then it answers every request with 503 (Service Unavailable).
 */
package standin;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

public final class VideoAdSite {
    public static final String AD_HOST = "ad.videoads.example";
    public static final String CDN_HOST = "cdn.videoads.example";
    static final String[] EVENTS = {"start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "pause",
            "resume", "mute", "unmute", "rewind", "fullscreen"};

    /** One ad of the inventory with the settings of its placement. */
    public static final class Ad {
        public final String id;
        public String title = "Placeholder ad";
        public String description = "A plain placeholder video.";
        /** VAST skipoffset in ms; negative for none. */
        public int skipOffset = 2000;
        /** The placement's skip offset: negative when the close button is never shown early. */
        public int placementSkipOffset = 0;
        public boolean soundEnabled = false;
        public boolean fullscreen = false;
        public String linkText = "Learn more";
        public boolean endCard = true;
        /** Media files as {type, width, height}. */
        public final List<Object[]> media = new ArrayList<Object[]>();

        public Ad(String id) {
            this.id = id;
        }

        public Ad media(String type, int width, int height) {
            media.add(new Object[]{type, width, height});
            return this;
        }

        public String mediaUrl(int width, int height, String type) {
            return "http://" + CDN_HOST + "/media/" + id + "/" + width + "x" + height + "." + type.substring(type.indexOf('/') + 1);
        }
    }

    private static VideoAdSite instance;

    private final File files;
    private final Map<String, Ad> placements = new ConcurrentHashMap<String, Ad>();
    private final Map<String, Ad> ads = new ConcurrentHashMap<String, Ad>();
    private final Map<String, Integer> tracked = new LinkedHashMap<String, Integer>();
    private volatile boolean online = true;

    /** The site, registered on StandInServer.get() at the first call. */
    public static synchronized VideoAdSite get() {
        if (instance == null) {
            instance = new VideoAdSite();
            StandInServer server = StandInServer.get();
            server.site(AD_HOST, instance::serveAds);
            server.site(CDN_HOST, instance::serveCdn);
        }
        return instance;
    }

    private VideoAdSite() {
        String base = System.getProperty("basedir", System.getProperty("user.dir"));
        files = new File(base, "stubs/server/standin/videoads");
        put("nordelin-demo", new Ad("demo-1")
                .media("video/mp4", 1280, 720)
                .media("video/mp4", 640, 360)
                .media("video/webm", 640, 360)
                .media("video/3gpp", 176, 144));
    }

    /** Places ad on the placement of pubId; a null ad leaves the placement without one. */
    public void put(String pubId, Ad ad) {
        if (ad == null) {
            placements.remove(pubId);
        } else {
            placements.put(pubId, ad);
            ads.put(ad.id, ad);
        }
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    /** How many times the tracking URL of event of the ad was called. */
    public synchronized int tracked(String adId, String event) {
        Integer n = tracked.get(adId + "/" + event);
        return n == null ? 0 : n;
    }

    public synchronized void clearTracked() {
        tracked.clear();
    }

    private MockResponse serveAds(StandInServer.Call call) {
        if (!online) return new MockResponse().setResponseCode(503);
        String path = call.url.encodedPath();
        if (path.equals("/placement")) {
            Ad ad = placements.get(String.valueOf(call.url.queryParameter("pub")));
            if (ad == null) return xml("<Placement skipOffset=\"-1\" soundEnabled=\"false\"/>");
            return xml("<Placement skipOffset=\"" + ad.placementSkipOffset + "\" soundEnabled=\"" + ad.soundEnabled
                    + "\"><VASTAdTagURI>https://" + AD_HOST + "/vast?ad=" + ad.id + "</VASTAdTagURI></Placement>");
        }
        if (path.equals("/vast")) {
            Ad ad = ads.get(String.valueOf(call.url.queryParameter("ad")));
            return xml(ad == null ? "<VAST version=\"3.0\"/>" : vast(ad));
        }
        if (path.equals("/track")) {
            synchronized (this) {
                String key = call.url.queryParameter("ad") + "/" + call.url.queryParameter("event");
                tracked.put(key, tracked(call.url.queryParameter("ad"), call.url.queryParameter("event")) + 1);
            }
            return new MockResponse().setResponseCode(200);
        }
        return new MockResponse().setResponseCode(404);
    }

    private MockResponse serveCdn(StandInServer.Call call) throws Exception {
        if (!online) return new MockResponse().setResponseCode(503);
        String path = call.url.encodedPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/ui/uvat-2.x/") || path.startsWith("/endcard/")) {
            return file(path.startsWith("/endcard/") ? "endcard.png" : name, "image/png");
        }
        if (path.startsWith("/media/") && ads.containsKey(path.split("/")[2])) {
            return file("video.mp4", name.endsWith(".mp4") ? "video/mp4" : "video/" + name.substring(name.indexOf('.') + 1));
        }
        return new MockResponse().setResponseCode(404);
    }

    private MockResponse file(String name, String type) throws Exception {
        File file = new File(files, name);
        if (!file.isFile()) return new MockResponse().setResponseCode(404);
        return new MockResponse().setHeader("Content-Type", type)
                .setBody(new Buffer().write(Files.readAllBytes(file.toPath())));
    }

    private static MockResponse xml(String body) {
        return new MockResponse().setHeader("Content-Type", "application/xml; charset=utf-8")
                .setBody("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body);
    }

    private static String track(Ad ad, String event) {
        return "https://" + AD_HOST + "/track?ad=" + ad.id + "&amp;event=" + event;
    }

    private static String vast(Ad ad) {
        StringBuilder b = new StringBuilder();
        b.append("<VAST version=\"3.0\">\n<Ad id=\"").append(ad.id).append("\">\n<InLine>\n")
                .append("<AdSystem>VideoAdSite</AdSystem>\n")
                .append("<AdTitle>").append(ad.title).append("</AdTitle>\n")
                .append("<Description>").append(ad.description).append("</Description>\n")
                .append("<Impression><![CDATA[").append(track(ad, "impression").replace("&amp;", "&")).append("]]></Impression>\n")
                .append("<Creatives><Creative><Linear");
        if (ad.skipOffset >= 0) {
            b.append(String.format(" skipoffset=\"00:00:%02d.%03d\"", ad.skipOffset / 1000, ad.skipOffset % 1000));
        }
        b.append(">\n<Duration>00:00:04</Duration>\n<TrackingEvents>\n");
        for (String event : EVENTS) {
            b.append("<Tracking event=\"").append(event).append("\">").append(track(ad, event)).append("</Tracking>\n");
        }
        b.append("</TrackingEvents>\n<VideoClicks>\n<ClickThrough>https://www.videoads.example/landing/").append(ad.id)
                .append("</ClickThrough>\n<ClickTracking>").append(track(ad, "click")).append("</ClickTracking>\n</VideoClicks>\n<MediaFiles>\n");
        for (Object[] m : ad.media) {
            b.append("<MediaFile delivery=\"progressive\" type=\"").append(m[0]).append("\" width=\"").append(m[1])
                    .append("\" height=\"").append(m[2]).append("\">")
                    .append(ad.mediaUrl((Integer) m[1], (Integer) m[2], (String) m[0])).append("</MediaFile>\n");
        }
        b.append("</MediaFiles>\n</Linear></Creative></Creatives>\n<Extensions><Extension type=\"nordelin\">\n");
        if (ad.endCard) {
            b.append("<EndCard>http://" + CDN_HOST + "/endcard/").append(ad.id).append(".png</EndCard>\n");
        }
        if (ad.linkText != null) {
            b.append("<LinkText>").append(ad.linkText).append("</LinkText>\n");
        }
        b.append("<Fullscreen>").append(ad.fullscreen).append("</Fullscreen>\n")
                .append("<Tracking event=\"inView\">").append(track(ad, "inView")).append("</Tracking>\n")
                .append("<Tracking event=\"outView\">").append(track(ad, "outView")).append("</Tracking>\n")
                .append("</Extension></Extensions>\n</InLine>\n</Ad>\n</VAST>\n");
        return b.toString();
    }
}
