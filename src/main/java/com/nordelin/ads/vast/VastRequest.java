/*
 * Loads one ad in two network steps. load runs AdRequestTask on the placement URL.
 * placementDidLoad reads the Placement attributes and the VASTAdTagURI, has the listener build the
 * VAST URL, and runs HttpGetTask on it. vastDidLoad parses that answer with parseVast. A result
 * that gets past the cancelled checks ends in exactly one listener call: vastAdDidLoaded, or
 * failedToLoadVastAd with NETWORK_ERROR, NO_AD or UNSPECIFIED. cancelled is never reset, so after
 * cancel this request reports nothing more.
 */
package com.nordelin.ads.vast;

import android.util.Xml;

import com.nordelin.ads.AdRequestTask;
import com.nordelin.ads.ErrorCode;
import com.nordelin.ads.PlacementInfo;
import com.nordelin.common.AsyncTasks;
import com.nordelin.common.HttpGetTask;
import com.nordelin.common.Log;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.net.URL;
import java.util.Map;

/**
 * Loads one ad in two steps, on the UI thread's callbacks: the placement request (AdRequestTask)
 * answers a Placement document with the placement's settings and its VAST tag URL; the VAST
 * document of that URL (HttpGetTask) gives the VastAd.
 * <pre>
 * &lt;Placement skipOffset="5000" soundEnabled="false"&gt;&lt;VASTAdTagURI&gt;...&lt;/VASTAdTagURI&gt;&lt;/Placement&gt;
 * </pre>
 * The ad's own extras come from its Extension: EndCard, LinkText, Fullscreen and the inView and
 * outView Tracking.
 */
public class VastRequest {
    /**
     * buildVastAdTagUrl may return null or throw; vastDidLoad is then never reached, and the
     * listener gets UNSPECIFIED.
     */
    public interface VastRequestListener {
        URL buildVastAdTagUrl(URL mediaUrl);

        void vastAdDidLoaded(PlacementInfo placementInfo, VastAd vastAd);

        void failedToLoadVastAd(ErrorCode errorCode);
    }

    private final VastRequestListener listener;
    private AdRequestTask adRequestTask;
    private HttpGetTask vastTask;
    private boolean cancelled;

    public VastRequest(VastRequestListener listener) {
        this.listener = listener;
    }

    public void load(URL adRequestUrl) {
        adRequestTask = new AdRequestTask(new AdRequestTask.AdRequestTaskListener() {
            @Override
            public void onPostExecute(Map headers, String body) {
                // A result that was already on its way when cancel ran is dropped here, so the
                // listener hears nothing after cancel.
                if (!cancelled) {
                    placementDidLoad(body);
                }
            }

            // A cancelled task reports nothing to the listener.
            @Override
            public void onCancelled() {}
        });
        AsyncTasks.safeExecuteOnExecutor(adRequestTask, adRequestUrl);
    }

    public void cancel() {
        // The flag is set before the tasks are cancelled, so both onPostExecute checks see it.
        cancelled = true;
        if (adRequestTask != null) {
            adRequestTask.cancel(true);
        }
        if (vastTask != null) {
            vastTask.cancel(true);
        }
    }

    private void placementDidLoad(String body) {
        // A null body is treated as a network failure; a body that parses but names no ad gives
        // NO_AD instead.
        if (body == null) {
            listener.failedToLoadVastAd(ErrorCode.NETWORK_ERROR);
            return;
        }
        final PlacementInfo placementInfo;
        String adTagUri = null;
        try {
            XmlPullParser parser = newParser(body);
            // These defaults hold when there is no Placement element or an attribute is missing.
            // Example: skipOffset=" 5000 " gives 5000, and soundEnabled="TRUE" gives false, since
            // only the exact string "true" counts.
            int skipOffset = -1;
            boolean soundEnabled = false;
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("Placement".equals(parser.getName())) {
                    String skip = parser.getAttributeValue(null, "skipOffset");
                    // A skipOffset that is not an integer throws NumberFormatException, which the
                    // catch below reports as NO_AD.
                    skipOffset = skip == null ? -1 : Integer.parseInt(skip.trim());
                    soundEnabled = "true".equals(parser.getAttributeValue(null, "soundEnabled"));
                } else if ("VASTAdTagURI".equals(parser.getName())) {
                    // When several Placement or VASTAdTagURI elements appear, the last one read
                    // wins.
                    adTagUri = parser.nextText().trim();
                }
            }
            placementInfo = new PlacementInfo(skipOffset, soundEnabled);
        } catch (Exception e) {
            Log.e(ErrorCode.NO_AD, e);
            listener.failedToLoadVastAd(ErrorCode.NO_AD);
            return;
        }
        // A missing or blank tag URI means the placement has no ad to load.
        if (adTagUri == null || adTagUri.length() == 0) {
            listener.failedToLoadVastAd(ErrorCode.NO_AD);
            return;
        }
        URL vastUrl;
        try {
            // A malformed tag URI makes new URL throw; that, and any exception from the listener,
            // end as UNSPECIFIED below.
            vastUrl = listener.buildVastAdTagUrl(new URL(adTagUri));
        } catch (Exception e) {
            vastUrl = null;
        }
        if (vastUrl == null) {
            listener.failedToLoadVastAd(ErrorCode.UNSPECIFIED);
            return;
        }
        // placementInfo is final so this anonymous listener can capture it and pass it on with the
        // VastAd.
        vastTask = new HttpGetTask(new HttpGetTask.HttpGetTaskListener() {
            @Override
            public void onPostExecute(String data) {
                if (!cancelled) {
                    vastDidLoad(placementInfo, data);
                }
            }

            @Override
            public void onCancelled() {}
        });
        AsyncTasks.safeExecuteOnExecutor(vastTask, vastUrl);
    }

    private void vastDidLoad(PlacementInfo placementInfo, String data) {
        // A null answer is a network failure, as in the placement step.
        if (data == null) {
            listener.failedToLoadVastAd(ErrorCode.NETWORK_ERROR);
            return;
        }
        VastAd vastAd;
        try {
            // Parse exceptions are logged and, like a document without an InLine, end as NO_AD.
            vastAd = parseVast(data);
        } catch (Exception e) {
            Log.e(ErrorCode.NO_AD, e);
            vastAd = null;
        }
        if (vastAd == null) {
            listener.failedToLoadVastAd(ErrorCode.NO_AD);
            return;
        }
        listener.vastAdDidLoaded(placementInfo, vastAd);
    }

    private static XmlPullParser newParser(String body) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(body));
        return parser;
    }

    /**
     * The first InLine ad of the document, or null when it holds none. A MediaFile without a URL
     * is left out.
     */
    static VastAd parseVast(String data) throws Exception {
        XmlPullParser parser = newParser(data);
        VastAd vastAd = null;
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            // The loop stops at the end of the first Ad that held an InLine. Ad elements before
            // it, such as a Wrapper, are passed over because vastAd is still null.
            if (parser.getEventType() == XmlPullParser.END_TAG && "Ad".equals(parser.getName()) && vastAd != null) {
                break;
            }
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ("InLine".equals(name)) {
                // A second InLine would start a fresh VastAd, dropping what was read before it.
                vastAd = new VastAd();
            } else if (vastAd == null) {
                // Every element before the first InLine is ignored.
                continue;
            } else if ("AdTitle".equals(name)) {
                vastAd.setAdTitle(parser.nextText().trim());
            } else if ("Description".equals(name)) {
                vastAd.setDescription(parser.nextText().trim());
            } else if ("Impression".equals(name)) {
                vastAd.addTrackingUrl("impression", parser.nextText().trim());
            } else if ("Linear".equals(name)) {
                String skip = parser.getAttributeValue(null, "skipoffset");
                if (skip != null) {
                    // Example: "00:00:05.000" gives 5000. A value that is not colon-separated
                    // numbers, such as a percentage, throws, and the ad is reported as NO_AD.
                    vastAd.setSkipOffset(parseTime(skip));
                }
            } else if ("Tracking".equals(name)) {
                // A Tracking without an event attribute is stored under a null key, which no event
                // method of VastAd looks up.
                vastAd.addTrackingUrl(parser.getAttributeValue(null, "event"), parser.nextText().trim());
            } else if ("ClickThrough".equals(name)) {
                vastAd.setClickThrough(parser.nextText().trim());
            } else if ("ClickTracking".equals(name)) {
                vastAd.addTrackingUrl("click", parser.nextText().trim());
            } else if ("MediaFile".equals(name)) {
                String type = parser.getAttributeValue(null, "type");
                int width = parseInt(parser.getAttributeValue(null, "width"));
                int height = parseInt(parser.getAttributeValue(null, "height"));
                // The attributes are read first because nextText moves the parser on to the
                // element's end tag.
                String url = parser.nextText().trim();
                if (url.length() > 0) {
                    vastAd.addMediaFile(new MediaFile(type, width, height, url));
                }
            } else if ("EndCard".equals(name)) {
                vastAd.setEndCreditImageUrl(parser.nextText().trim());
            } else if ("LinkText".equals(name)) {
                vastAd.setLinkText(parser.nextText().trim());
            } else if ("Fullscreen".equals(name)) {
                // Only the exact text "true" turns fullscreen on.
                vastAd.setFullscreenEnabled("true".equals(parser.nextText().trim()));
            }
        }
        return vastAd;
    }

    private static int parseInt(String s) {
        try {
            // A null, blank or non-numeric value gives 0.
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** "HH:MM:SS(.mmm)" to milliseconds. */
    private static int parseTime(String time) {
        // Each part multiplies the running total by 60. Example: "01:02:03.5" gives ((1 × 60) + 2)
        // × 60 + 3.5 = 3723.5 s, which is 3723500 ms; a lone "7.25" gives 7250.
        String[] parts = time.trim().split(":");
        double seconds = 0;
        for (String part : parts) {
            seconds = seconds * 60 + Double.parseDouble(part);
        }
        return (int) Math.round(seconds * 1000);
    }
}
