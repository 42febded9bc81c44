/*
 * Drives an RFMInterstitialAd from request to display, then long-presses its WebView so the
 * creative is reported through AdIssueReportProgressDialog. The test checks that the dialog
 * reaches SUCCESS_TYPE titled "Report Sent" and that DisplayAdSite receives one report with the
 * app id and creative API. A second long press must add one more report and exactly one more
 * dialog.
 */
package com.syrodex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestLoopers.waitFor;
import static testsupport.TestViews.find;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.syrodex.sdk.adissue.AdIssueReportProgressDialog;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.DisplayAdSite;

@RunWith(RobolectricTestRunner.class)
public class AdIssueReportTest {
    @Test
    public void aReportedCreativeIsUploadedToTheServerItsAnswerNames() throws Exception {
        final DisplayAdSite site = DisplayAdSite.register();
        // Reports the site already holds are counted, so only this test's reports are checked.
        final int reports = site.issueReports().size();
        Context app = RuntimeEnvironment.getApplication();
        RFMInterstitialAd ad = new RFMInterstitialAd(app);
        final RFMAdsTest.Events events = new RFMAdsTest.Events();
        ad.setRFMInterstitialAdListener(events);
        RFMAdRequest request = new RFMAdRequest();
        request.setRFMParams(DisplayAdSite.SERVER, "pub-1", "issue-app");
        assertTrue(ad.requestRFMAd(request));
        waitFor(() -> events.has("received"));
        assertTrue(ad.show());
        // show starts RFMActivity from the application, and the test builds that activity from the
        // recorded intent.
        Intent intent = shadowOf((Application) app).getNextStartedActivity();
        RFMActivity activity = Robolectric.buildActivity(RFMActivity.class, intent).setup().get();
        WebView webView = find(activity.getWindow().getDecorView(), WebView.class);
        // The WebViewClient's onPageFinished is called by hand, and "displayed" is awaited after
        // it.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, null);
        waitFor(() -> events.has("displayed"));

        // the user's gesture on the creative reports it; the dialog shows the upload's progress
        long down = android.os.SystemClock.uptimeMillis();
        webView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        webView.dispatchTouchEvent(MotionEvent.obtain(down, down + 1500, MotionEvent.ACTION_UP, 100, 100, 0));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AdIssueReportProgressDialog);
        final AdIssueReportProgressDialog dialog = (AdIssueReportProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        waitFor(() -> dialog.getAlertType() == AdIssueReportProgressDialog.SUCCESS_TYPE);
        assertEquals("Report Sent", dialog.getTitleText().toString());
        assertEquals(reports + 1, site.issueReports().size());
        String report = site.issueReports().get(reports);
        assertTrue(report, report.contains("app_id=issue-app"));
        assertTrue(report, report.contains("creative_api=mraid"));

        // a second report shows one dialog more, not one for each gesture so far
        final int dialogs = ShadowDialog.getShownDialogs().size();
        down = android.os.SystemClock.uptimeMillis();
        webView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        webView.dispatchTouchEvent(MotionEvent.obtain(down, down + 1500, MotionEvent.ACTION_UP, 100, 100, 0));
        waitFor(() -> site.issueReports().size() == reports + 2
                && ((AdIssueReportProgressDialog) ShadowDialog.getLatestDialog()).getAlertType() == AdIssueReportProgressDialog.SUCCESS_TYPE);
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
    }
}
