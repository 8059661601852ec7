/*
 * Drives WebSocketService under Robolectric against a local MockWebServer that plays the remote
 * peer. Each upgrade's server-side listener records the opened socket in peers and every text
 * frame the service sends in received. Tests push JSON frames back through peers to trigger the
 * service's behaviour. The main looper is paused, so heartbeat and reconnect timers fire only when
 * a test moves the clock with idle, while socket callbacks arrive on real threads and are polled
 * for with await. setUp points AppConstants.WS_URL at the server and stores a login, and start
 * must run before a test uses peers.get(0).
 */
package com.dorvotro.yuxin.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.dorvotro.yuxin.R;
import com.dorvotro.yuxin.app.MessageWrap;
import com.dorvotro.yuxin.tencentcall.RingService;
import com.dorvotro.yuxin.ui.activity.BrowserActivity;
import com.dorvotro.yuxin.ui.activity.RingCallActivity;
import com.dorvotro.yuxin.ui.activity.VideoCallingActivity;

import java.net.InetAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import app.core.main.config.AppConstants;
import app.core.prefs.AppPrefs;
import app.session.UserSession;

@RunWith(RobolectricTestRunner.class)
public class WebSocketServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each enqueued MockResponse answers one incoming request in order, so a test enqueues an
     * upgrade before every connection it expects to succeed.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Filled on the server's threads; a blocking queue lets next wait for a frame with a timeout.
     */
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    /**
     * Server-side sockets in the order they opened, so get(0) is the first connection and get(1)
     * the reconnect. It is copy-on-write because onOpen adds from a server thread while the test
     * thread reads size and get.
     */
    private final List<WebSocket> peers = new CopyOnWriteArrayList<>();
    /**
     * Kept so tearDown can destroy the service; it stays null when a test fails before building
     * one.
     */
    private ServiceController<WebSocketService> controller;

    /**
     * This listener only records and never replies, so every frame the service receives comes from
     * a test calling send.
     */
    private final WebSocketListener peer = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            peers.add(webSocket);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            received.add(text);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getPort.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // The service extends this base URL, so a logged-in connection requests /ws/u1 and one
        // made after logout requests /ws/, as the tests assert.
        AppConstants.WS_URL = "ws://127.0.0.1:" + server.getPort() + "/ws/";
        // start expects this id and token to come back in the first heartbeat.
        UserSession.saveLogin("u1", "tok");
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.destroy();
        }
        server.shutdown();
        // let the closed socket's failure callback land before the looper is reset
        Thread.sleep(500);
    }

    /**
     * Enqueues the upgrade, creates the service and blocks until its first frame, which must be a
     * heartbeat (messageCode 1) carrying the stored id and token. It fails if nothing arrives
     * within 5 seconds.
     */
    private WebSocketService start() throws Exception {
        server.enqueue(new MockResponse().withWebSocketUpgrade(peer));
        controller = Robolectric.buildService(WebSocketService.class).create();
        JSONObject heartbeat = next();
        assertEquals(1, heartbeat.getInt("messageCode"));
        assertEquals("u1", heartbeat.getString("id"));
        assertEquals("tok", heartbeat.getString("token"));
        return controller.get();
    }

    /**
     * A timeout fails with "nothing sent" instead of handing a null to the JSON parser.
     */
    private JSONObject next() throws Exception {
        String text = received.poll(5, TimeUnit.SECONDS);
        assertNotNull("nothing sent", text);
        return new JSONObject(text);
    }

    /**
     * Polls up to 250 times, 20 ms apart (about 5 seconds), idling the main looper each round so
     * tasks posted from socket threads run. The final assert fails the test if the condition never
     * held. idle runs only tasks due now and never advances the clock.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Advances the paused looper's clock and runs every task falling due, such as heartbeat and
     * reconnect timers, without waiting in real time.
     */
    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void heartbeatRepeatsWhileAcknowledgedAndAMissedAckReconnects() throws Exception {
        start();
        // The first connection's path carries the user id from the stored login.
        assertEquals("/ws/u1", server.takeRequest().getPath());
        // the ack comes from a "PC" id, which is kept as the peer's request id
        peers.get(0).send("{\"id\":\"PC9\",\"messageCode\":1}");
        peers.get(0).send("{\"id\":\"PC10\",\"messageCode\":0}"); // read after the ack
        // requestId turning into PC10 shows both frames were handled, so the ack is in before the
        // clock moves.
        await(() -> "PC10".equals(AppPrefs.getInstance().getStore().getString("requestId", "")));
        // Ten seconds on the looper clock bring the next heartbeat.
        idle(10);
        assertEquals(1, next().getInt("messageCode"));
        // this one goes unanswered: the socket is dropped and a new one opens 10 seconds later
        server.enqueue(new MockResponse().withWebSocketUpgrade(peer));
        idle(10);
        // No frame within 300 ms shows that no further heartbeat went out after the unanswered
        // one.
        assertNull(received.poll(300, TimeUnit.MILLISECONDS));
        // The reconnect is scheduled from a socket callback on another thread, so the test waits
        // for a delayed task to appear before moving the clock again.
        await(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
        idle(10);
        await(() -> peers.size() == 2);
        assertEquals(1, next().getInt("messageCode"));
        // Two requests in all means exactly one reconnect.
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void reconnectOnRequestLeavesOneSocket() throws Exception {
        start();
        server.takeRequest();
        server.enqueue(new MockResponse().withWebSocketUpgrade(peer));
        // A MessageWrap with code 1005 posted on EventBus asks the service to reconnect; a second
        // socket with its own heartbeat must follow.
        EventBus.getDefault().post(MessageWrap.regsit(1005, "reconnect"));
        await(() -> peers.size() == 2);
        assertEquals(1, next().getInt("messageCode"));
        server.takeRequest();
        peers.get(1).send("{\"id\":\"PC9\",\"messageCode\":1}");
        peers.get(1).send("{\"id\":\"PC10\",\"messageCode\":0}"); // read after the ack
        await(() -> "PC10".equals(AppPrefs.getInstance().getStore().getString("requestId", "")));
        Thread.sleep(500); // the closed socket's failure lands
        idle(10);
        assertEquals(1, next().getInt("messageCode"));
        // The replaced socket's late failure has run by now. No third request within 500 ms, with
        // the heartbeat going on over peers.get(1), shows that failure did not start another
        // reconnect.
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void reconnectsTenSecondsAfterTheServerRefuses() throws Exception {
        // The first attempt is refused with HTTP 503; the queued upgrade after it is what the
        // retry gets.
        server.enqueue(new MockResponse().setResponseCode(503));
        server.enqueue(new MockResponse().withWebSocketUpgrade(peer));
        // An empty schedule before the service exists proves that the delayed task awaited below
        // comes from the refused attempt.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        controller = Robolectric.buildService(WebSocketService.class).create();
        await(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
        // After 9 seconds there is still only one request, and the tenth second brings the retry,
        // so the retry delay is 9 + 1 = 10 seconds.
        idle(9);
        assertEquals(1, server.getRequestCount());
        idle(1);
        await(() -> peers.size() == 1);
        assertEquals(1, next().getInt("messageCode"));
    }

    @Test
    public void incomingCallRingsAndOpensTheCallScreenUntilTheServerHangsUp() throws Exception {
        start();
        // messageCode 2 carrying a caller id and a roomId announces an incoming call.
        peers.get(0).send("{\"id\":\"PC7\",\"messageCode\":2,\"roomId\":321}");
        // The service answers with a state frame, messageCode 6, naming the caller as userId and
        // echoing the room.
        JSONObject state = next();
        assertEquals(6, state.getInt("messageCode"));
        assertEquals("PC7", state.getString("userId"));
        assertEquals(321, state.getInt("roomId"));
        // The activity start comes from a task on the main looper, so the test waits for it before
        // reading the started service and activity in order.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent ring = shadowOf(app).getNextStartedService();
        assertEquals(RingService.class.getName(), ring.getComponent().getClassName());
        assertEquals(321, ring.getIntExtra("room", 0));
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(RingCallActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals(321, screen.getIntExtra("room_id", 0));
        assertTrue(screen.getBooleanExtra("notic_room", false));
        assertEquals(321, AppPrefs.getInstance().getStore().getInt("roomId", 0));

        ActivityController<RingCallActivity> screenController = Robolectric.buildActivity(RingCallActivity.class, screen).setup();
        RingCallActivity call = screenController.get();
        // messageCode 5 from the caller is the remote hangup. It must finish the open call screen,
        // reset the stored roomId to 0 and stop RingService.
        peers.get(0).send("{\"id\":\"PC7\",\"messageCode\":5}");
        await(call::isFinishing);
        assertEquals(0, AppPrefs.getInstance().getStore().getInt("roomId", 0));
        assertEquals(RingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        screenController.destroy();
    }

    @Test
    public void sessionResetClearsLoginReconnectsAndRefreshesLocation() throws Exception {
        start();
        server.enqueue(new MockResponse().withWebSocketUpgrade(peer));
        // messageCode 98 with the current token resets the session.
        peers.get(0).send("{\"id\":\"S1\",\"messageCode\":98,\"token\":\"tok\"}");
        await(() -> peers.size() == 2);
        assertFalse(UserSession.isLoggedIn());
        server.takeRequest();
        // The first request taken is the original /ws/u1 connection; the second is the reconnect,
        // which uses the bare base path because the login was cleared.
        assertEquals("/ws/", server.takeRequest().getPath());
        await(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(MyLocalService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void hangingUpSendsHangupAndOpensTheMainScreen() throws Exception {
        WebSocketService service = start();
        AppPrefs.getInstance().getStore().putString("requestId", "PC7");
        AppPrefs.getInstance().getStore().putInt("roomId", 321);
        // When VideoCallingActivity binds to WebSocketService, it receives this running service's
        // binder, so its hangup goes out over the live socket.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WebSocketService.class), service.onBind(null));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Intent intent = new Intent(app, VideoCallingActivity.class).putExtra("user_id", "u1").putExtra("room_id", 321);
        ActivityController<VideoCallingActivity> callController = Robolectric.buildActivity(VideoCallingActivity.class, intent).setup();
        VideoCallingActivity call = callController.get();
        shadowOf(Looper.getMainLooper()).idle();

        // Pressing call_no must send messageCode 5 with the stored requestId as userId and the
        // stored room. It must also reset roomId to 0, finish the screen and open BrowserActivity
        // at AppConstants.defaultUrl.
        call.findViewById(R.id.call_no).performClick();
        JSONObject hangup = next();
        assertEquals(5, hangup.getInt("messageCode"));
        assertEquals("PC7", hangup.getString("userId"));
        assertEquals(321, hangup.getInt("roomId"));
        assertEquals(0, AppPrefs.getInstance().getStore().getInt("roomId", 0));
        assertTrue(call.isFinishing());
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(AppConstants.defaultUrl, main.getStringExtra(BrowserActivity.INTENT_KEY_IN_URL));
        callController.destroy();
    }
}
