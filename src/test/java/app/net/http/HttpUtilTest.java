/*
 * Checks HttpUtil's JSON, token and GET helpers, and TrackService.postForm, against a local
 * MockWebServer. Each call answers asynchronously. The shared callback records each answer and
 * asserts that it arrives on the main looper. answer(n) waits until n answers exist, so requests
 * go out one at a time and in a known order. setUp stores the work and track tokens that the token
 * variants are expected to send in a "token" header.
 */
package app.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import app.core.prefs.AppPrefs;
import app.track.TrackService;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Answers in arrival order. Successes are stored as the raw body, errors as "code:body".
     */
    private final List<String> answers = new ArrayList<>();

    private final HttpCallback callback = new HttpCallback() {
        @Override
        public void onSuccess(String resultsJson) {
            // Fails the test if a result is delivered on a background thread.
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            answers.add(resultsJson);
        }

        @Override
        public void onError(String resultsJson, int errorCode) {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            answers.add(errorCode + ":" + resultsJson);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port on loopback for each test.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        AppPrefs.getInstance().getStorage().putString("worktoken", "work-1");
        AppPrefs.getInstance().getStore().putString("trackToken", "track-1");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void answer(int count) throws InterruptedException {
        // Delegates to MainLooperWait, which idles the paused main looper until the count is
        // reached or it times out.
        MainLooperWait.until(() -> answers.size() == count);
    }

    @Test
    public void jsonPostsCarryTheirTokenAndAnswerOnTheMainThread() throws Exception {
        String url = server.url("/api").toString();
        server.enqueue(new MockResponse().setBody("{\"a\":1}"));
        server.enqueue(new MockResponse().setBody("{\"b\":2}"));
        server.enqueue(new MockResponse().setBody("{\"c\":3}"));
        // A bare 500 with an empty body, which the error callback records as "500:".
        server.enqueue(new MockResponse().setResponseCode(500));

        HttpUtil.postJsonWithToken(url, "{\"x\":1}", callback);
        answer(1);
        HttpUtil.postJsonWithTrackToken(url, "{\"y\":2}", callback);
        answer(2);
        HttpUtil.postJson(url, "{\"z\":3}", callback);
        answer(3);
        HttpUtil.postJson(url, "{}", callback);
        answer(4);

        assertEquals("[{\"a\":1}, {\"b\":2}, {\"c\":3}, 500:]", answers.toString());
        // takeRequest returns requests in the order the server received them. This matches call
        // order because each call waited for its answer before the next one started.
        RecordedRequest work = server.takeRequest();
        assertEquals("work-1", work.getHeader("token"));
        assertEquals("{\"x\":1}", work.getBody().readUtf8());
        assertEquals("track-1", server.takeRequest().getHeader("token"));
        // Plain postJson sends no token header at all.
        assertEquals(null, server.takeRequest().getHeader("token"));
    }

    @Test
    public void getAndFormPostAnswerAndReportNetworkFailure() throws Exception {
        server.enqueue(new MockResponse().setBody("got"));
        server.enqueue(new MockResponse().setBody("posted"));
        HttpUtil.httpGet(server.url("/get?k=v").toString(), callback);
        answer(1);
        TrackService.postForm(server.url("/form").toString(), new FormBody.Builder().add("k", "v").build(), callback);
        answer(2);
        assertEquals("GET /get?k=v", server.takeRequest().getRequestLine().replace(" HTTP/1.1", ""));
        assertEquals("k=v", server.takeRequest().getBody().readUtf8());

        // The URL is taken before shutdown, so the later calls hit a port nothing listens on. All
        // three helpers report that connection failure to onError with code 0 and the same fixed
        // message.
        String gone = server.url("/gone").toString();
        server.shutdown();
        HttpUtil.httpGet(gone, callback);
        answer(3);
        HttpUtil.postJsonWithToken(gone, "{}", callback);
        answer(4);
        TrackService.postForm(gone, new FormBody.Builder().build(), callback);
        answer(5);
        assertEquals("[got, posted, 0:网络异常, 0:网络异常, 0:网络异常]", answers.toString());
    }
}
