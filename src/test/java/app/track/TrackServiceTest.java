/*
 * Runs MyLocalService and TrackService against a MockWebServer whose dispatcher answers by path.
 * Terminal create reports an existing terminal, query returns sid 11 and tid 22, order and save
 * return fixed bodies, and any other path gets trackAnswer. setUp points the AppConstants URLs at
 * the server, clears the TrackService singleton and stores user u1. Each request is logged as its
 * path without the query, followed by its body. The cases cover tracking a waiting order through
 * start, stop and a restart, a start with no waiting order, and which latest point counts as live.
 */
package app.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.amap.api.track.query.entity.Point;
import com.dorvotro.yuxin.services.MyLocalService;

import app.core.main.config.AppConstants;
import app.core.prefs.AppPrefs;
import app.net.http.MainLooperWait;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class TrackServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /**
     * Synchronised because the dispatcher adds entries on the server's threads while the test
     * thread reads the list.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /**
     * The body returned for unmatched paths, which here is only the track query. Each case sets it
     * before querying.
     */
    private String trackAnswer;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // Dropping the query string keeps the service key out of the logged entries they
                // are compared against.
                requests.add(path.replaceAll("\\?.*", "") + " " + request.getBody().readUtf8());
                if (path.startsWith("/terminal/create")) {
                    // Create fails with "exists", and the log shows the service going on to query
                    // the terminal.
                    return new MockResponse().setBody("{\"code\":500,\"message\":\"exists\"}");
                } else if (path.startsWith("/terminal/query")) {
                    return new MockResponse().setBody("{\"code\":200,\"data\":{\"sid\":11,\"tid\":22}}");
                } else if (path.startsWith("/order")) {
                    return new MockResponse().setBody("{\"data\":{}}");
                } else if (path.startsWith("/save")) {
                    return new MockResponse().setBody("{\"message\":\"ok\"}");
                }
                return new MockResponse().setBody(trackAnswer);
            }
        });
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        AppConstants.CREATE_TERMINAL_URL = server.url("/terminal/create").toString();
        AppConstants.QUERY_TERMINAL_URL = server.url("/terminal/query").toString();
        AppConstants.ORDER_TRACK_URL = server.url("/order").toString();
        AppConstants.SAVE_TRACK_URL = server.url("/save").toString();
        AppConstants.TRACK_QUERY_URL = server.url("/trsearch").toString();
        AppConstants.TRACK_SERVICE_KEY = "key-1";
        // Clears the singleton so the next getInstance builds a fresh TrackService that uses these
        // URLs.
        TrackService.instance = null;
        AppPrefs.getInstance().getStorage().putString("userid", "u1");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * MyLocalService.start only records an intent. The controller builds the service from it and
     * runs onCreate, then onStartCommand with flags 0 and startId 1.
     */
    private ServiceController<MyLocalService> startService() {
        MyLocalService.start(app);
        Intent intent = shadowOf(app).getNextStartedService();
        return Robolectric.buildService(MyLocalService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void waitingOrderIsTrackedUntilStopAndResumedAfterARestart() throws Exception {
        // The key is "waitnoSet" followed by the user id. The set holds one waiting order, NO1.
        AppPrefs.getInstance().getStorage().putStringSet("waitnoSet" + "u1", new HashSet<>(Collections.singleton("NO1")));
        ServiceController<MyLocalService> controller = startService();
        TrackService track = TrackService.getInstance();
        // Gathering starts only after the network round trips, so the test idles the main looper
        // until it does.
        MainLooperWait.until(() -> track.trackClient.isGathering());

        assertEquals("[/terminal/create {\"request\":\"u1\"}, /terminal/query {\"request\":\"u1\"},"
                + " /order {\"request\":{\"orderNo\":\"NO1\"}}]", requests.subList(0, 3).toString());
        long trid = track.trackClient.getRunningTrackId();
        assertTrue(trid > 0);
        // The save request is sent after gathering starts, as the fourth request, and carries the
        // running track id.
        MainLooperWait.until(() -> requests.size() == 4);
        assertEquals("/save {\"request\":{\"orderNo\":\"NO1\",\"trackId\":" + trid + "}}", requests.get(3));
        // The terminal id is cached per user and the track id per order. The restart below relies
        // on these cached values.
        assertEquals(22, AppPrefs.getInstance().getPrefs().getLong("tid" + "u1", 0));
        assertEquals(trid, AppPrefs.getInstance().getPrefs().getLong("trackId" + "NO1", 0));

        MyLocalService.stop(app);
        assertEquals(MyLocalService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Destroying the service stops the track, stops gathering and releases the location
        // client.
        controller.destroy();
        assertEquals(0, track.trackClient.getRunningTrackId());
        assertFalse(track.trackClient.isGathering());
        assertNull(controller.get().locationClient);

        // A new process finds the cached terminal and track: tracking resumes with no request.
        TrackService.instance = null;
        startService();
        TrackService again = TrackService.getInstance();
        assertEquals(trid, again.trackClient.getRunningTrackId());
        assertTrue(again.trackClient.isGathering());
        assertEquals(4, requests.size());
    }

    @Test
    public void noWaitingOrderTracksNothing() {
        ServiceController<MyLocalService> controller = startService();
        // With no waiting order, the service stops itself without sending anything.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertTrue(requests.isEmpty());
    }

    @Test
    public void latestPointIsLiveOnlyWhenFreshAndAccurate() throws Exception {
        TrackService track = TrackService.getInstance();
        // The ids are set directly, skipping terminal setup. They appear in the query URL checked
        // below.
        track.sessionId = 11;
        track.terminalId = 22;
        track.trackId = 33;
        long now = System.currentTimeMillis();
        List<Point> points = new ArrayList<>();
        // Traced in order: one minute old with accuracy 20 is live. Thirty minutes old, accuracy
        // 150, and an answer with no tracks each yield a point at 0,0.
        String[] answers = {
                trackJson(now - 60_000, 20),
                trackJson(now - 1_800_000, 20),
                trackJson(now - 60_000, 150),
                "{\"errcode\":10000,\"data\":{}}"};
        for (String answer : answers) {
            trackAnswer = answer;
            track.queryLatestPoint(points::add);
            // Each query must add exactly one point, live or zeroed, before the next answer is
            // set.
            int count = points.size() + 1;
            MainLooperWait.until(() -> points.size() == count);
        }
        assertEquals("/trsearch?key=key-1&sid=11&tid=22&trid=33&page=1&pagesize=300", server.takeRequest().getPath());
        assertEquals(116.48, points.get(0).getLng(), 0);
        assertEquals(39.99, points.get(0).getLat(), 0);
        for (Point point : points.subList(1, 4)) {
            assertEquals(0, point.getLng(), 0);
            assertEquals(0, point.getLat(), 0);
        }
    }

    private static String trackJson(long locatetime, int accuracy) {
        // location is "lng,lat". locatetime appears on both the end point and the single point,
        // and that point carries the given accuracy.
        return "{\"errcode\":10000,\"data\":{\"tracks\":[{\"endPoint\":{\"location\":\"116.48,39.99\",\"locatetime\":"
                + locatetime + "},\"points\":[{\"accuracy\":" + accuracy + ",\"locatetime\":" + locatetime + "}]}]}}";
    }
}
