package jp.co.ixvomex.analyze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import jp.co.ixvomex.ad.util.MyHelpers;

import org.cocos2dx.cpp.NativeCallLog;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import standin.WebApiSite;

@RunWith(RobolectricTestRunner.class)
public class AdprofitAnalyzerTest {
    private WebApiSite site;
    private Context ctx;

    @Before
    public void setUp() {
        site = WebApiSite.get();
        ctx = RuntimeEnvironment.getApplication();
        // a screen is up, as when the game records its events (the data is saved through it)
        jp.co.ixvomex.util.MyHelpers.currentActivity = Robolectric.setupActivity(android.app.Activity.class);
        StandInServer.get().clearRequests();
    }

    /**
     * Polls every 10 ms for up to ten seconds, idling the main looper on each round; the final
     * assert fails the test if the condition never held.
     */
    private static void until(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /**
     * One stored event entry: its count under "val" and its slot key under "client_time".
     */
    private static HashMap<String, String> record(String val, String slot) {
        HashMap<String, String> r = new HashMap<String, String>();
        r.put("val", val);
        r.put("client_time", slot);
        return r;
    }

    /**
     * Returns the first log entry whose "key5", the event name such as PLAY_GAME, matches, or null
     * if none does.
     */
    private static JSONObject find(JSONArray logs, String name) throws Exception {
        for (int i = 0; i < logs.length(); i++) {
            if (name.equals(logs.getJSONObject(i).getString("key5"))) return logs.getJSONObject(i);
        }
        return null;
    }

    @Test
    public void gameEventsAreCountedThenTheDeviceRegistersAndTheSlotIsPosted() throws Exception {
        final AdprofitAnalyzer analyzer = AAnalyze.analyzer;
        // Taken before the action, because the shared site may already hold reports from other
        // tests.
        final int reports = site.reports.size();
        AAnalyze.logPlayGame(3, 10, 20);
        AAnalyze.logPlayGame(3, 10, 20);

        // lastSendTime is set only once a report has been accepted, so this waits for the whole
        // register-then-post sequence.
        until(() -> analyzer.lastSendTime != null);

        // registered with the device's details, kept for the next runs
        assertNotNull(analyzer.analyzeId);
        Map<String, String> device = site.analyzers.get(analyzer.analyzeId);
        assertEquals(NativeCallLog.appId(), device.get("appli_id"));
        assertNotNull(device.get("screen_inch"));
        assertEquals(analyzer.analyzeId, PreferenceManager.getDefaultSharedPreferences(ctx).getString("adprofitAnalyze.Id", null));

        // one report with the counted slot: the two games, the day's first use and the install
        assertEquals(reports + 1, site.reports.size());
        Map<String, String> report = site.reports.get(reports);
        assertEquals(analyzer.analyzeId, report.get("analyze_id"));
        JSONArray logs = new JSONArray(report.get("json"));
        JSONObject game = find(logs, "PLAY_GAME");
        // The two identical calls merge into one entry counted 2; key2 and key4 carry
        // logPlayGame's first and third arguments.
        assertEquals("2", game.getString("val"));
        assertEquals("4", game.getString("key1"));
        assertEquals("3", game.getString("key2"));
        assertEquals("20", game.getString("key4"));
        assertNotNull(find(logs, "APP_ACTIVE_DAY"));
        assertEquals("1", find(logs, "INSTALL").getString("val"));
    }

    @Test
    public void afterFourHoursOnlyFinishedSlotsArePostedAndRemoved() throws Exception {
        final AdprofitAnalyzer analyzer = AAnalyze.analyzer;
        analyzer.analyzeId = "a-known";
        site.analyzers.put("a-known", new HashMap<String, String>());
        // Five hours back is past the four-hour limit and always falls in an earlier four-hour
        // slot than now.
        final Date before = new Date(System.currentTimeMillis() - 5 * 3600 * 1000L);
        analyzer.lastSendTime = before;
        // The slot key is the date plus the hour rounded down to a multiple of four, e.g. 14h
        // gives 14/4*4 = 12, so the key ends "120000".
        String oldSlot = MyHelpers.formatDate(before, "yyyyMMdd") + String.format("%02d0000", before.getHours() / 4 * 4);
        HashMap<String, HashMap<String, String>> old = new HashMap<String, HashMap<String, String>>();
        old.put("4,1,1,1,PLAY_GAME", record("5", oldSlot));
        analyzer.eventData.put(oldSlot, old);
        final int reports = site.reports.size();

        AAnalyze.logPlayGame(2, 0, 0);
        // Compares references, so this waits until a new Date has replaced the one set above.
        until(() -> analyzer.lastSendTime != before);

        JSONArray logs = new JSONArray(site.reports.get(reports).get("json"));
        // Only the finished old slot is posted; the game just logged sits in the current slot and
        // is not sent.
        assertEquals(1, logs.length());
        assertEquals("5", logs.getJSONObject(0).getString("val"));
        assertEquals(oldSlot, logs.getJSONObject(0).getString("client_time"));
        // the posted slot is gone; the current one stays to be counted on
        assertFalse(analyzer.eventData.containsKey(oldSlot));
        assertEquals(1, analyzer.eventData.size());
    }

    @Test
    public void aGameCountedWhileTheSlotIsPostedIsKept() throws Exception {
        final AdprofitAnalyzer analyzer = AAnalyze.analyzer;
        analyzer.analyzeId = "a-known";
        site.analyzers.put("a-known", new HashMap<String, String>());
        AAnalyze.logPlayGame(5, 0, 0);
        // counted before the report's answer is handled on the main looper
        AAnalyze.logPlayGame(5, 0, 0);
        // The first send posts the current slot holding only the first game; the second game is
        // counted before that answer is handled.
        until(() -> analyzer.lastSendTime != null);

        assertEquals(1, analyzer.eventData.size());
        HashMap<String, HashMap<String, String>> slot = analyzer.eventData.values().iterator().next();
        // Only the later game's count of 1 remains, so handling the answer takes off what was
        // posted instead of clearing the slot.
        assertEquals("1", slot.get("4,5,0,0,PLAY_GAME").get("val"));
        assertEquals(1, slot.size());
    }

    @Test
    public void aRefusedReportKeepsTheData() throws Exception {
        final AdprofitAnalyzer analyzer = AAnalyze.analyzer;
        analyzer.analyzeId = "a-unknown-to-the-server";
        AAnalyze.logPlayGame(1, 0, 0);
        until(() -> StandInServer.get().count("http://analytics.example/rest/wapi/analyze/@multi_report/") == 1);
        // Extra idling gives any late answer time to run before the asserts check that nothing
        // changed.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A refused report leaves lastSendTime unset and the counted slot in place for a later
        // attempt.
        assertNull(analyzer.lastSendTime);
        assertEquals(1, analyzer.eventData.size());
    }

    @Test
    public void aNewRunTakesUpTheSavedDataAndSendsANewDatasetVersion() throws Exception {
        AdprofitAnalyzer first = AAnalyze.analyzer;
        HashMap<String, HashMap<String, String>> slot = new HashMap<String, HashMap<String, String>>();
        slot.put("4,1,1,1,PLAY_GAME", record("3", "20260101000000"));
        first.eventData.put("20260101000000", slot);
        // Writes the first analyzer's data so that the instance built below loads it.
        AAnalyze.save(ctx);
        site.analyzers.put("a-old", new HashMap<String, String>());
        // Stores the id and dataset version 1, as an earlier run would have left them.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putString("adprofitAnalyze.Id", "a-old").putString("adprofitAnalyze.datasetVersion", "1").commit();

        final AdprofitAnalyzer next = new AdprofitAnalyzer(ctx, "7");

        assertEquals("a-old", next.analyzeId);
        assertEquals("3", next.eventData.get("20260101000000").get("4,1,1,1,PLAY_GAME").get("val"));
        // The new instance re-registers the stored id rather than making a new one, raising the
        // saved dataset version to 2 and sending its app id "7".
        until(() -> "2".equals(next.savedDatasetVersion));
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(ctx).getString("adprofitAnalyze.datasetVersion", null));
        assertEquals("7", site.analyzers.get("a-old").get("appli_id"));
    }
}
