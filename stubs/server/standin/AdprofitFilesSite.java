/*
 * Stand-in for the ad-mediation package's two file hosts: the settings host adconfig.example, which
 * serves each profile's settings as /ad/<appId>.tsv (https), and the house-ad host ads.example, which
 * serves /housead/<name>.html. It serves the files it is given, by path, to GET requests; any other
 * path is 404.
 */
package standin;

import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockResponse;

public final class AdprofitFilesSite implements StandInServer.Site {
    private final ConcurrentHashMap<String, String> files = new ConcurrentHashMap<String, String>();
    private final String contentType;

    private AdprofitFilesSite(String contentType) {
        this.contentType = contentType;
    }

    /** The settings host, registered on the running stand-in server. */
    public static AdprofitFilesSite settings() {
        AdprofitFilesSite site = new AdprofitFilesSite("text/tab-separated-values; charset=utf-8");
        StandInServer.get().site("adconfig.example", site);
        return site;
    }

    /** The house-ad host, registered on the running stand-in server. */
    public static AdprofitFilesSite houseAds() {
        AdprofitFilesSite site = new AdprofitFilesSite("text/html; charset=utf-8");
        StandInServer.get().site("ads.example", site);
        return site;
    }

    /** Serves body at path (such as "/ad/APPID.tsv") from now on; a null body removes it. */
    public void put(String path, String body) {
        if (body == null) files.remove(path);
        else files.put(path, body);
    }

    @Override
    public MockResponse serve(StandInServer.Call call) {
        if (!"GET".equals(call.request.getMethod())) return new MockResponse().setResponseCode(405);
        String body = files.get(call.url.encodedPath());
        if (body == null) return new MockResponse().setResponseCode(404);
        return new MockResponse().setHeader("Content-Type", contentType).setBody(body);
    }
}
