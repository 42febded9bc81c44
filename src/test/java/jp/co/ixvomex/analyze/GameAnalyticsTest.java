/*
 * Tests that the game's analytics helpers, called on the game's own thread through TheGame.call,
 * reach both the analyzer's event counts and the analytics tracker's recorded hits.
 */
package jp.co.ixvomex.analyze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.ixvomex.TheGame;
import jp.co.ixvomex.util.AnalyzeServiceHelpers;
import jp.co.ixvomex.util.GoogleAnalyticsServiceHelpers;
import standin.WebApiSite;

@RunWith(RobolectricTestRunner.class)
public class GameAnalyticsTest {

    /** The events of this run, over all slots that the analyzer holds. */
    private static Map<String, String> counts(AdprofitAnalyzer analyzer) {
        // A key present in several slots keeps only the value from the slot iterated last; counts
        // are not summed.
        Map<String, String> counts = new HashMap<String, String>();
        for (HashMap<String, HashMap<String, String>> slot : analyzer.eventData.values()) {
            for (Map.Entry<String, HashMap<String, String>> e : slot.entrySet()) {
                counts.put(e.getKey(), e.getValue().get("val"));
            }
        }
        return counts;
    }

    @Test
    public void theGamesAnalyzeEntriesAreCountedAndSavedForTheNextRun() throws Exception {
        WebApiSite.get();
        // TheGame.call runs its work on the game's thread, so the game is started first.
        TheGame.start(null);
        TheGame.call(new Runnable() {
            @Override
            public void run() {
                AnalyzeServiceHelpers.addEventViewChange("title");
                AnalyzeServiceHelpers.addEventButton("title", "start");
                AnalyzeServiceHelpers.addEventButton("title", "start");
                // Writes the counts so that the analyzer built below can take them up.
                AnalyzeServiceHelpers.save();
            }
        });

        Map<String, String> counts = counts(AAnalyze.analyzer);
        // Keys list the kind code, the arguments padded with 0 and then the event name; the
        // repeated button press is counted 2.
        assertEquals("1", counts.get("5,title,0,0,VIEW_CHANGE"));
        assertEquals("2", counts.get("6,title,start,0,BUTTON"));
        // the next run takes up what save() wrote
        AdprofitAnalyzer next = new AdprofitAnalyzer(RuntimeEnvironment.getApplication(), "1");
        assertEquals("2", counts(next).get("6,title,start,0,BUTTON"));
    }

    @Test
    public void theGamesAnalyticsEntriesReachTheTracker() {
        TheGame.start(null);
        // Hits are kept across tests, so the new ones are found from this index on.
        final int before = GoogleAnalytics.hits().size();
        TheGame.call(new Runnable() {
            @Override
            public void run() {
                GoogleAnalyticsServiceHelpers.sendScreenName("title");
                GoogleAnalyticsServiceHelpers.sendEvent("game", "clear", "level3");
            }
        });

        List<Map<String, String>> hits = GoogleAnalytics.hits();
        assertEquals(before + 2, hits.size());
        Map<String, String> screen = hits.get(before);
        // These are measurement-protocol parameters: hit type, screen name, event category, action
        // and label, and the tracking id.
        assertEquals("screenview", screen.get("&t"));
        assertEquals("title", screen.get("&cd"));
        Map<String, String> event = hits.get(before + 1);
        assertEquals("event", event.get("&t"));
        assertEquals("game", event.get("&ec"));
        assertEquals("clear", event.get("&ea"));
        assertEquals("level3", event.get("&el"));
        assertTrue(event.get("&tid") != null);
    }
}
