package com.syrodex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestLoopers.waitFor;
import static testsupport.TestViews.find;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.syrodex.sdk.ui.mediator.MRDCreativeView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import standin.DisplayAdSite;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RFMAdsTest {
    /**
     * Set in setUp before each test; tests read its tracked counts as baselines and compare them
     * after acting.
     */
    private DisplayAdSite site;

    /** Records what the SDK tells the app, in order. */
    static class Events implements RFMInterstitialAdViewListener {
        /**
         * Each callback appends exactly one line, so list positions follow call order; the banner
         * test relies on index 0 being the request, 1 received and 2 displayed.
         */
        final List<String> seen = new ArrayList<String>();

        /**
         * Prefix match, so "requested true" matches the request line whatever info text follows
         * it; an empty log gives false.
         */
        boolean has(String prefix) {
            for (String s : seen) if (s.startsWith(prefix)) return true;
            return false;
        }

        /**
         * Logs "requested <success> <info>", which is why tests check success by prefix and the
         * info message by suffix.
         */
        @Override public void onAdRequested(String info, boolean success) { seen.add("requested " + success + " " + info); }
        @Override public void onAdReceived(RFMAdView view) { seen.add("received"); }
        @Override public void onAdFailed(RFMAdView view) { seen.add("failed"); }
        /**
         * The event goes in through string concatenation, so this line holds whatever the event's
         * toString gives.
         */
        @Override public void onAdStateChangeEvent(RFMAdView view, RFMAdViewEvent event) { seen.add("event " + event); }
        @Override public void onAdResized(RFMAdView view, int width, int height) { seen.add("resized"); }
        @Override public void didDisplayAd(RFMAdView view) { seen.add("displayed"); }
        @Override public void didFailedToDisplayAd(RFMAdView view, String reason) { seen.add("display failed"); }
        @Override public void onInterstitialAdWillDismiss(RFMAdView view) { seen.add("will dismiss"); }
        @Override public void onInterstitialAdDismissed(RFMAdView view) { seen.add("dismissed"); }
    }

    @Before
    public void setUp() {
        site = DisplayAdSite.register();
    }

    /**
     * Banner request: the server URL, the fixed publisher and app ids, and the ad's width and
     * height; the failure test passes unusual servers and widths through here.
     */
    private static RFMAdRequest request(String server, int w, int h) {
        RFMAdRequest request = new RFMAdRequest();
        request.setRFMParams(server, "pub-1", "app-1");
        request.setAdDimensionParams(w, h);
        return request;
    }

    /** What the browser engine does when the page has loaded. */
    private static void finishLoading(WebView webView) {
        ShadowWebView shadow = shadowOf(webView);
        // Calls onPageFinished on the client the SDK installed, because the shadow WebView runs no
        // browser engine; the tests only wait for "displayed" after this call.
        shadow.getWebViewClient().onPageFinished(webView, null);
    }

    @Test
    public void bannerRequestShowsTheServersMraidCreativeInTheView() throws Exception {
        // setup() takes the activity through create, start and resume, so views added below belong
        // to a live window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        final RFMAdView view = new RFMAdView(activity);
        final Events events = new Events();
        view.setRFMAdViewListener(events);
        container.addView(view);
        // Baseline read before the request, so the wait below looks only for an impression this
        // test caused.
        int impressions = site.trackedCount("impression");

        // The "requested true" line must already be logged when requestRFMAd returns, because the
        // next line checks it without waiting.
        assertTrue(view.requestRFMAd(request(DisplayAdSite.SERVER, 320, 50)));
        assertTrue(events.has("requested true"));
        // The WebView appears later among the ad view's descendants, so the test waits for it
        // before reading it.
        waitFor(() -> find(view, WebView.class) != null);
        WebView webView = find(view, WebView.class);
        // The creative is loaded as data with a base URL; the page must carry both the creative's
        // name and the injected MRAID object.
        String page = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("banner-320x50"));
        assertTrue(page.contains("window.mraid"));

        finishLoading(webView);
        // Both conditions are awaited together, since "displayed" and the impression hit can
        // arrive in either order.
        waitFor(() -> events.has("displayed") && site.trackedCount("impression") > impressions);
        // Index 0 is the request line, so received and displayed must be the next two callbacks
        // with nothing in between.
        assertEquals("received", events.seen.get(1));
        assertEquals("displayed", events.seen.get(2));
        assertEquals(View.VISIBLE, find(view, MRDCreativeView.class).getVisibility());

        // the creative opens its landing page through mraid.open
        Object bridge = shadowOf(webView).getJavascriptInterface(MRDCreativeView.BRIDGE_NAME);
        // The URL points at the site's landing page for this creative.
        callBridge(bridge, "open", new Class<?>[] {String.class}, DisplayAdSite.SERVER + "landing/banner-320x50");
        // Idling the main looper runs the work the bridge posted, after which the browser intent
        // must have been started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // While the landing page is out, the handler's state reads BROWSER.
        assertEquals(AdState.AdViewState.BROWSER, view.getAdHandler().getAdStateRO().getCurrentState());

        // the creative resizes: the next layout pass gives the view its new size, and close brings back the old one
        MRDCreativeView creative = find(view, MRDCreativeView.class);
        // Height before resizing, kept so the check after close can compare against it.
        int height = creative.getLayoutParams().height;
        // resize takes width and height as ints, here 320 by 400.
        callBridge(bridge, "resize", new Class<?>[] {int.class, int.class}, 320, 400);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.has("resized"));
        // The new size takes effect only on a measure and layout pass.
        layOut(container);
        // 400 is in density-independent units: at density 2.0 the creative must measure round(400
        // × 2.0) = 800 pixels tall.
        assertEquals(Math.round(400 * activity.getResources().getDisplayMetrics().density), creative.getHeight());
        callBridge(bridge, "close", new Class<?>[0]);
        shadowOf(Looper.getMainLooper()).idle();
        // A second pass after close, so the restored layout params are compared once layout has
        // run.
        layOut(container);
        assertEquals(height, creative.getLayoutParams().height);

        // Destroy must leave the ad view with no children.
        view.rfmAdViewDestroy();
        assertEquals(0, view.getChildCount());
    }

    /** What the creative's script does: a call on the MRAID bridge (its class is private to the view). */
    private static void callBridge(Object bridge, String name, Class<?>[] types, Object... args) throws Exception {
        // getMethod finds public methods even when their class is private; setAccessible is what
        // then lets invoke reach them from outside that class.
        Method method = bridge.getClass().getMethod(name, types);
        method.setAccessible(true);
        // An exception thrown inside the bridge comes back wrapped in InvocationTargetException
        // and fails the test.
        method.invoke(bridge, args);
    }

    private static void layOut(View root) {
        // Measures the root at exactly 2000 by 2000 so children take up their current layout
        // params; the size is large enough that the 400 dp height is not capped by the container
        // at low densities.
        root.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        // Layout must follow measure, or getHeight keeps the previous size.
        root.layout(0, 0, 2000, 2000);
    }

    @Test
    public void interstitialIsShownInRFMActivityAndItsEventsComeBack() throws Exception {
        // The interstitial is built on the application context, so the activity it starts is read
        // from the application's shadow.
        Context app = RuntimeEnvironment.getApplication();
        RFMInterstitialAd ad = new RFMInterstitialAd(app);
        final Events events = new Events();
        ad.setRFMInterstitialAdListener(events);
        RFMAdRequest request = new RFMAdRequest();
        request.setRFMParams(DisplayAdSite.SERVER, "pub-1", "app-1");
        // Marked as interstitial; no dimensions are given, unlike the banner requests.
        request.setRFMAdAsInterstitial(true);

        assertTrue(ad.requestRFMAd(request));
        waitFor(() -> events.has("received"));
        // show() starts RFMActivity with the creative carried in intent extras.
        assertTrue(ad.show());

        Intent intent = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(RFMActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("MRAID", intent.getStringExtra("creativeType"));
        assertTrue(intent.getStringExtra("html").contains("interstitial-320x480"));
        // Robolectric does not launch started activities, so the test builds RFMActivity from that
        // intent itself.
        Activity activity = Robolectric.buildActivity(RFMActivity.class, intent).setup().get();
        assertFalse(activity.isFinishing());

        // The activity's own WebView must report its page finished before "displayed" is sent.
        finishLoading(find(activity.getWindow().getDecorView(), WebView.class));
        waitFor(() -> events.has("displayed"));

        // The first Button found in the activity is clicked as the close control.
        find(activity.getWindow().getDecorView(), Button.class).performClick();
        waitFor(() -> events.has("dismissed"));
        // "will dismiss" must come immediately before "dismissed", the last two lines of the log.
        assertEquals("will dismiss", events.seen.get(events.seen.size() - 2));
        // Dismissal also finishes the activity.
        assertTrue(activity.isFinishing());

        // the next one is left with the back key
        events.seen.clear();
        // The same ad object and request are used again after a dismissal.
        assertTrue(ad.requestRFMAd(request));
        waitFor(() -> events.has("received"));
        assertTrue(ad.show());
        ActivityController<RFMActivity> second = Robolectric.buildActivity(RFMActivity.class,
                shadowOf((Application) app).getNextStartedActivity()).setup();
        finishLoading(find(second.get().getWindow().getDecorView(), WebView.class));
        waitFor(() -> events.has("displayed"));
        // Back press followed by the full teardown must still deliver "dismissed".
        second.get().onBackPressed();
        second.pause().stop().destroy();
        waitFor(() -> events.has("dismissed"));
    }

    @Test
    public void failuresReachTheListener() throws Exception {
        // A host whose answer is an HTML page rather than an ad response.
        StandInServer.get().site("broken.adserver.example", call -> new MockResponse().setBody("<html>not an ad</html>"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] servers = {DisplayAdSite.SERVER, "http://down.adserver.example/", "http://broken.adserver.example/"};
        int[] widths = {10, 320, 320}; // no ad of that size; the server answers 404; the answer is not JSON
        // Each case gets a new view and listener, so one case's failure cannot satisfy the next
        // case's wait.
        for (int i = 0; i < servers.length; i++) {
            RFMAdView view = new RFMAdView(activity);
            final Events events = new Events();
            view.setRFMAdViewListener(events);
            assertTrue(view.requestRFMAd(request(servers[i], widths[i], 50)));
            waitFor(() -> events.has("failed"));
            // The server URL is the assertion message, naming the case that went wrong.
            assertFalse(servers[i], events.has("received"));
            assertNotNull(view.getAdHandler().getAdStateRO());
            // After a failure, the ad state must be back in init, ready for another request.
            assertTrue(servers[i], view.getAdHandler().getAdStateRO().isAdInInit());
        }
    }

    @Test
    public void requestsThatCannotGoAreRefused() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RFMAdView view = new RFMAdView(activity);
        Events events = new Events();
        view.setRFMAdViewListener(events);

        assertTrue(view.requestRFMAd(request(DisplayAdSite.SERVER, 320, 50)));
        // A second request while the first is still in flight is refused and returns false.
        assertFalse(view.requestRFMAd(request(DisplayAdSite.SERVER, 320, 50)));
        // Index 0 holds the accepted request, so the denial must be the very next line.
        assertTrue(events.seen.get(1).startsWith("requested false Ad Request Denied: Ad View is busy"));

        RFMAdView other = new RFMAdView(activity);
        other.setRFMAdViewListener(events);
        // A null server URL is refused; the index 3 check below counts on this refusal logging one
        // line at index 2.
        assertFalse(other.requestRFMAd(request(null, 320, 50)));
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, a request with a valid server is refused with a message
        // ending "Network not available".
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(other.requestRFMAd(request(DisplayAdSite.SERVER, 320, 50)));
        assertTrue(events.seen.get(3).endsWith("Network not available"));
    }

    @Test
    public void anEmptyAnswerWithoutAListenerEndsTheRequest() throws Exception {
        // A host answering with an empty body.
        StandInServer.get().site("empty.adserver.example", call -> new MockResponse().setBody(""));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final RFMAdView view = new RFMAdView(activity);
        // No listener is set, so the end of the request is seen only through AdManager and the
        // handler's state.
        assertTrue(view.requestRFMAd(request("http://empty.adserver.example/", 320, 50)));
        // The wait ends once AdManager returns null for the key built from the handler's hashCode.
        waitFor(() -> AdManager.getInstance().getAdState(view.getAdHandler().hashCode()) == null);
        // The handler's state is back in init afterwards.
        assertTrue(view.getAdHandler().getAdStateRO().isAdInInit());
    }

    @Test
    public void rfmActivityWithoutItsAdFinishesEmpty() throws Exception {
        // The intent carries html but no creativeType or ad info.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RFMActivity.class).putExtra("html", "<html></html>");
        RFMActivity activity = Robolectric.buildActivity(RFMActivity.class, intent).setup().get();
        // The activity finishes during setup and builds no WebView.
        assertTrue(activity.isFinishing());
        assertEquals(null, find(activity.getWindow().getDecorView(), WebView.class));
        // A back key sent to the finishing activity must not throw.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
