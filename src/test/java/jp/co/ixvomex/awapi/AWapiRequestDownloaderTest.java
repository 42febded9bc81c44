package jp.co.ixvomex.awapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import standin.WebApiSite;

@RunWith(RobolectricTestRunner.class)
public class AWapiRequestDownloaderTest {
    private WebApiSite site;

    /** What a listener was given. */
    static class Got<T> implements AWapiOnRequestResultListener<T> {
        /**
         * Volatile so that a callback on another thread is seen by the polling loop.
         */
        volatile boolean done;
        /**
         * -1 marks a value whose callback never ran.
         */
        int status = -1;
        T result;
        int errCode = -1;
        int responseCode = -1;

        @Override
        public void onResponse(int status, T result) {
            this.status = status;
            this.result = result;
            done = true;
        }

        @Override
        public void onError(int errCode, int responseCode) {
            this.errCode = errCode;
            this.responseCode = responseCode;
            done = true;
        }
    }

    /**
     * Polls for up to ten seconds, idling the main looper so that callbacks posted there run, and
     * fails if neither callback came.
     */
    static <T> Got<T> await(Got<T> got) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!got.done && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("listener called", got.done);
        return got;
    }

    /**
     * The shared settings the downloader is built from: the base URL and the basic-auth
     * credentials.
     */
    private static HashMap<String, String> config(String baseUrl, String password) {
        HashMap<String, String> p = new HashMap<String, String>();
        p.put("BASE_URL", baseUrl);
        p.put("BASIC_AUTH_USER", "YOUR_BASIC_AUTH_USER");
        p.put("BASIC_AUTH_PASSWD", password);
        return p;
    }

    /**
     * Takes alternating keys and values; an odd number of arguments throws
     * ArrayIndexOutOfBoundsException.
     */
    private static HashMap<String, String> params(String... kv) {
        HashMap<String, String> p = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        return p;
    }

    @Before
    public void setUp() {
        site = WebApiSite.get();
    }

    @Test
    public void requestMapRegistersARankingUserAndMapsTheReply() throws Exception {
        AWapiRequestDownloader r = new AWapiRequestDownloader(config("http://ranking.example/rest/wapi/", "YOUR_BASIC_AUTH_PASSWORD"));
        Got<HashMap<String, String>> got = new Got<HashMap<String, String>>();
        // The empty result key leaves the reply's own fields in the map, where "ret" "0" marks
        // success.
        r.requestMap("ranking/@regist_user/", params("app_id", "7"), "", got);
        await(got);

        assertEquals(200, got.status);
        assertEquals("0", got.result.get("ret"));
        String userId = got.result.get("userId");
        // The site maps each registered user id to the app id it came with.
        assertEquals("7", site.users.get(userId));
    }

    @Test
    public void requestBooleanUploadsTheFileAndReadsRet() throws Exception {
        site.users.put("u-up", "7");
        File image = File.createTempFile("rank", ".png");
        byte[] bytes = new byte[] {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, (byte) 0xff};
        Files.write(image.toPath(), bytes);
        AWapiRequestDownloader r = new AWapiRequestDownloader(config("http://api.example/rest/wapi/", "YOUR_BASIC_AUTH_PASSWD"));

        Got<Boolean> ok = new Got<Boolean>();
        r.requestBoolean("ranking/@regist_image/", params("user_id", "u-up", "image_file", "file://" + image.getPath()), "", ok);
        assertTrue(await(ok).result);
        assertArrayEquals(bytes, site.images.get("u-up"));

        // with the result key "ret", "ret":1 (an unknown user) is false, a reply and not an error
        Got<Boolean> refused = new Got<Boolean>();
        r.requestBoolean("ranking/@regist_image/", params("user_id", "nobody", "image_file", "file://" + image.getPath()), "ret", refused);
        assertFalse(await(refused).result);
        assertFalse(site.images.containsKey("nobody"));
    }

    @Test
    public void requestStringSavesTheBodyToThePath() throws Exception {
        File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "reply.json");
        // Built without a config, so the full URL below is used as given and the credentials are
        // set directly on the fields.
        AWapiRequestDownloader r = new AWapiRequestDownloader();
        r.authUser = "YOUR_BASIC_AUTH_USER";
        r.authPassword = "YOUR_BASIC_AUTH_PASSWORD";

        Got<String> got = new Got<String>();
        // The third argument is the path that the reply body is written to, and the same text is
        // passed to onResponse.
        r.requestString("http://ranking.example/rest/wapi/ranking/@regist_user/", params("app_id", "9"), target.getPath(), got);
        await(got);

        assertEquals(200, got.status);
        assertTrue(got.result.contains("\"userId\""));
        assertEquals(got.result, new String(Files.readAllBytes(target.toPath()), "UTF-8"));
    }

    @Test
    public void credentialsSetOnTheDownloaderGoWithMapAndBooleanRequestsToo() throws Exception {
        // the shared config's password is wrong; the downloader's own credentials are right
        AWapiRequestDownloader r = new AWapiRequestDownloader(config("http://ranking.example/rest/wapi/", "wrong"));
        r.authUser = "YOUR_BASIC_AUTH_USER";
        r.authPassword = "YOUR_BASIC_AUTH_PASSWORD";

        Got<HashMap<String, String>> map = new Got<HashMap<String, String>>();
        r.requestMap("ranking/@regist_user/", params("app_id", "7"), "", map);
        assertEquals(200, await(map).status);
        Got<Boolean> ok = new Got<Boolean>();
        r.requestBoolean("ranking/@regist_user/", params("app_id", "7"), "", ok);
        assertTrue(await(ok).result);
    }

    @Test
    public void errorsReachOnErrorWithTheirKindAndStatus() throws Exception {
        // refused auth: the wrong password gets 401 and registers nobody
        int users = site.users.size();
        AWapiRequestDownloader wrong = new AWapiRequestDownloader(config("http://ranking.example/rest/wapi/", "wrong"));
        Got<HashMap<String, String>> refused = new Got<HashMap<String, String>>();
        wrong.requestMap("ranking/@regist_user/", params("app_id", "7"), "", refused);
        await(refused);
        assertEquals(AWapiRequestDownloaderImpl.ERROR_HTTP, refused.errCode);
        assertEquals(401, refused.responseCode);
        // onResponse never ran, so no result was set.
        assertNull(refused.result);
        assertEquals(users, site.users.size());

        // HTTP error: an unknown call
        AWapiRequestDownloader r = new AWapiRequestDownloader(config("http://api.example/rest/wapi/", "YOUR_BASIC_AUTH_PASSWD"));
        Got<Boolean> missing = new Got<Boolean>();
        r.requestBoolean("ranking/@no_such_call/", params("user_id", "x"), "", missing);
        await(missing);
        assertEquals(AWapiRequestDownloaderImpl.ERROR_HTTP, missing.errCode);
        assertEquals(404, missing.responseCode);

        // bad JSON: a 200 reply that the parser can't read
        StandInServer.get().site("broken.example", call -> new MockResponse().setBody("<html>maintenance</html>"));
        Got<HashMap<String, String>> bad = new Got<HashMap<String, String>>();
        // The absolute URL reaches broken.example despite this downloader's base URL; otherwise
        // the unknown path would give 404 instead of a parse error.
        r.requestMap("http://broken.example/rest/wapi/any/", params("a", "b"), "", bad);
        await(bad);
        assertEquals(AWapiRequestDownloaderImpl.ERROR_PARSE, bad.errCode);
        assertEquals(200, bad.responseCode);
    }
}
