/*
 * Checks DownloadStreamTask, run through AsyncTaskExecutor against DisplayAdSite. A download
 * within maxSize is stored in the cache under its key and reported as a map from key to file path.
 * A download over maxSize, or one whose file cannot be written, reports no data. download resets
 * done, and the callback fills the three fields that each test then reads.
 */
package com.syrodex.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.DisplayAdSite;
import testsupport.TestLoopers;

@RunWith(RobolectricTestRunner.class)
public class DownloadStreamTaskTest {
    /**
     * Set by the callback; data is overwritten on every run, with null when a download fails.
     */
    private Object data;
    private String error;
    private boolean done;

    private void download(String url, String key, long maxSize, int cacheType) throws Exception {
        DownloadConfig config = new DownloadConfig();
        config.key = key;
        config.cacheType = cacheType;
        config.maxSize = maxSize;
        Context context = RuntimeEnvironment.getApplication();
        // Reset before each run so the wait below ends only on this download's callback.
        done = false;
        AsyncTaskExecutor.execute(new DownloadStreamTask(url, new WeakReference<Context>(context), config,
                new ResponseHandler() {
                    @Override
                    public void onTaskCompleted(String url, Object result, String message) {
                        data = result;
                        error = message;
                        done = true;
                    }
                }));
        // The return value is ignored; the assert below fails when the wait ran out.
        TestLoopers.runUntil(10000, Duration.ofMillis(20), 10, () -> done);
        assertTrue("download finished", done);
    }

    @Test
    public void aVideoIsDownloadedIntoTheCacheUnderItsKeyUnlessTooLarge() throws Exception {
        DisplayAdSite.register();
        download(DisplayAdSite.SERVER + "media/clip-3000.mp4", "video-app-1", 5 * 1024 * 1024, 1);
        assertNull(error);
        String path = (String) ((Map) data).get("video-app-1");
        byte[] bytes = Files.readAllBytes(new File(path).toPath());
        assertEquals(3000, bytes.length);
        // The last byte is checked along with the length, so the whole body reached the file.
        assertEquals((byte) 2999, bytes[2999]);

        // A 4000-byte clip against a maxSize of 1000 must fail and leave no cache file behind.
        download(DisplayAdSite.SERVER + "media/clip-4000.mp4", "video-app-2", 1000, 1);
        assertNull(data);
        assertTrue(error, error.contains("exceeds Max Size 1000"));
        assertFalse(new File(CacheManager.getInstance(RuntimeEnvironment.getApplication()).getFilePath("video-app-2")).exists());
    }

    @Test
    public void aDownloadThatCannotBeWrittenToDiskFails() throws Exception {
        DisplayAdSite.register();
        CacheManager cache = CacheManager.getInstance(RuntimeEnvironment.getApplication());
        for (int cacheType = 0; cacheType <= 1; cacheType++) {
            // a folder stands where the file goes, so the write can't be finished (image, then video)
            assertTrue(new File(cache.getFilePath("blocked-" + cacheType)).mkdirs());
            download(DisplayAdSite.SERVER + "media/clip-3000.mp4", "blocked-" + cacheType, 5 * 1024 * 1024, cacheType);
            assertNull("type " + cacheType, data);
        }
    }
}
