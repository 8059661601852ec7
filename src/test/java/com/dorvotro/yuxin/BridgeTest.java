/*
 * Exercises the JsBridge methods the page calls on BrowserActivity, one behaviour per test.
 * Effects are checked through stored preferences, UserSession, started or stopped services and
 * activities, toasts, dialogs, MessageWrap events and the last JavaScript the WebView evaluated.
 * Before each test the storage, camera and audio permissions are granted, the screen is opened and
 * the bridge is fetched from the WebView under BrowserActivity.JS_NAME. The test also registers
 * itself on EventBus for the test's duration. The version-check test serves both the check and the
 * APK download from a MockWebServer.
 */
package com.dorvotro.yuxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;

import com.dorvotro.yuxin.app.MessageWrap;
import com.dorvotro.yuxin.services.MyLocalService;
import com.dorvotro.yuxin.services.WebSocketService;
import com.dorvotro.yuxin.ui.activity.BrowserActivity;
import com.dorvotro.yuxin.webjs.JsBridge;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.main.config.AppConstants;
import app.core.prefs.AppPrefs;
import app.session.UserSession;
import cn.jpush.android.api.JPushInterface;
import com.huawei.hms.mlplugin.card.icr.cn.MLCnIcrCapture;
import com.huawei.hms.mlplugin.card.icr.cn.MLCnIcrCaptureResult;
import common.kit.dialog.AppDialog;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    private final AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
    private BrowserActivity main;
    private JsBridge page;
    private final List<MessageWrap> events = new ArrayList<>();

    @Before
    public void openMainScreen() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        main = Robolectric.buildActivity(BrowserActivity.class,
                new Intent().putExtra("url", "https://service.example/app/index.html")).setup().get();
        // Taking the bridge from the WebView's registered JavaScript interfaces also shows that it
        // was registered under JS_NAME.
        page = (JsBridge) shadowOf((WebView) main.browserView.getView()).getJavascriptInterface(BrowserActivity.JS_NAME);
        // Registering lets onEvent collect every MessageWrap posted during the test. The After
        // method unregisters it because the default EventBus is shared across tests.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(MessageWrap event) {
        events.add(event);
    }

    /**
     * Idles the main looper first, since the bridge posts its answers to the page there.
     */
    private String pageGot() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((WebView) main.browserView.getView()).getLastEvaluatedJavascript();
    }

    /**
     * Takes the next started-service intent from the shadow's queue and returns its class name, or
     * null when the queue is empty.
     */
    private String nextService() {
        Intent intent = shadowOf(app).getNextStartedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void tokenAndUserInfoSaveTheSessionAndStartTheSocket() {
        // tokenInfoSet stores the token as both trackToken and worktoken, sets the user ID and
        // starts WebSocketService. tokenInfoClear then removes trackToken.
        page.tokenInfoSet("{\"params\":{\"token\":\"tk1\",\"userId\":\"u100\"}}");
        assertEquals("tk1", AppPrefs.getInstance().getPrefs().getString("trackToken", ""));
        assertEquals("u100", UserSession.getUserId());
        assertEquals("tk1", AppPrefs.getInstance().getPrefs().getString("worktoken", ""));
        assertEquals(WebSocketService.class.getName(), nextService());
        page.tokenInfoClear("");
        assertFalse(AppPrefs.getInstance().getPrefs().contains("trackToken"));

        // userInfoSet stores videoUrl as webStUrl and starts the socket service again.
        page.userInfoSet("{\"params\":{\"videoUrl\":\"https://service.example/v\"}}");
        assertEquals("https://service.example/v", AppPrefs.getInstance().getPrefs().getString("webStUrl", ""));
        assertEquals(WebSocketService.class.getName(), nextService());
    }

    @Test
    public void clientIdSavesLoginAndHandsThePushIdToThePage() {
        JPushInterface.init(app);
        // The cached registration ID is cleared, so the answer has to come from the push library
        // initialised just above.
        AppConstants.registrationId = "";
        // getClintid saves the login from data and calls the page function named in fun, passing
        // the registration ID as one string argument.
        page.getClintid("{\"fun\":\"onClientId\",\"data\":{\"businessUserId\":\"u7\",\"token\":\"w7\"}}");
        assertEquals("u7", UserSession.getUserId());
        assertEquals("onClientId(\"" + JPushInterface.getRegistrationID(app) + "\")", pageGot());
        assertEquals(WebSocketService.class.getName(), nextService());
    }

    @Test
    public void logOutStopsServicesAndClearsSession() {
        UserSession.saveLogin("u1", "w1");
        page.logOut("");
        List<String> stopped = new ArrayList<>();
        Intent intent;
        // Drains every stopped-service intent, because logOut stops more than one service and the
        // test does not check their order.
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            stopped.add(intent.getComponent().getClassName());
        }
        assertTrue(stopped.contains(WebSocketService.class.getName()));
        assertTrue(stopped.contains(MyLocalService.class.getName()));
        assertFalse(UserSession.isLoggedIn());
    }

    @Test
    public void ordersWriteTheStoreTheSessionReads() {
        UserSession.saveLogin("u1", "w1");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // One order began an hour ago and one 48 hours ago. Only A1 ends up in the waiting set, so
        // the older begin time is dropped.
        String recent = format.format(new Date(System.currentTimeMillis() - 3600_000L));
        String old = format.format(new Date(System.currentTimeMillis() - 48 * 3600_000L));
        page.workOrderInfoListSet("{\"params\":{\"orderList\":[{\"orderNo\":\"A1\",\"actualBeginTime\":\"" + recent
                + "\"},{\"orderNo\":\"A2\",\"actualBeginTime\":\"" + old + "\"}]}}");
        // The waiting set is stored per user, under waitnoSet followed by the user ID, here
        // waitnoSetu1.
        assertEquals(Set.of("A1"), AppPrefs.getInstance().getPrefs().getStringSet("waitnoSet" + "u1", null));
        assertTrue(UserSession.hasWaitingNo());
        assertEquals(MyLocalService.class.getName(), nextService());

        page.setReCordPow("{\"params\":{\"reTypeList\":[{\"orderNo\":\"A1\",\"reType\":true}]}}");
        assertTrue(UserSession.hasRecording());
        page.orderTrackRuleInfoSet("{\"params\":{\"trackSwitch\":true,\"trackRate\":9}}");
        assertEquals(9, AppPrefs.getInstance().getPrefs().getInt("trackRate", 0));
        page.workOrderInfoSet("{\"params\":{\"orderId\":\"O9\"}}");
        assertEquals("O9", AppPrefs.getInstance().getPrefs().getString("trackOrderId", ""));
        page.workOrderInfoClear("");
        assertFalse(AppPrefs.getInstance().getPrefs().contains("trackOrderId"));

        // Here data is a JSON string holding an array. Handing back A1 empties the waiting set and
        // posts a MessageWrap with code 3002.
        page.waitOutCall("{\"fun\":\"f\",\"data\":\"[{\\\"workNo\\\":\\\"A1\\\"}]\"}");
        assertFalse(UserSession.hasWaitingNo());
        assertEquals(3002, events.get(events.size() - 1).code);
    }

    @Test
    public void pageGetsDeviceAndChannel() {
        page.getPhoneTypeCall("");
        assertTrue(pageGot().startsWith("getPhoneTypeCallback(\"{\\\"BRAND\\\""));
        page.getChannel("");
        assertEquals("getChannelCallback(\"" + AppConstants.channel + "\")", pageGot());
    }

    @Test
    public void dialerViewerAndMapIntentsWithFallbacks() {
        // callPhone builds an ACTION_DIAL intent with the number from data as a tel: URI.
        page.callPhone("{\"data\":\"10086\"}");
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        // With checkActivities on, starting an activity that nothing can handle fails, so the file
        // viewer intent falls back to its toast.
        shadowOf(app).checkActivities(true);
        page.downloadFile("{\"url\":\"https://service.example/a.pdf\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("无法打开该链接", ShadowToast.getTextOfLatestToast());
        // The coordinates come as a JSON string holding an array. With them, gotoMap shows an
        // AppDialog.
        page.gotoMap("{\"data\":\"[{\\\"latitude\\\":\\\"31.2\\\",\\\"longitude\\\":\\\"121.4\\\"}]\"}");
        assertTrue(ShadowDialog.getLatestDialog() instanceof AppDialog);
    }

    @Test
    public void weChatLoginWithoutWeChatToasts() {
        page.goWeChatLogin("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您未安装微信，请使用其他方式进行登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newerVersionIsDownloadedAndAForeignApkDeleted() throws Exception {
        // The server answers in queue order: first the version check, with version 207 and a link
        // back to itself, then the download, with 2048 zero bytes.
        try (MockWebServer server = new MockWebServer()) {
            server.start();
            AppConstants.UPDATE_URL = server.url("/version").toString();
            server.enqueue(new MockResponse().setBody("{\"version\":207,\"loadurl\":\"" + server.url("/app.apk") + "\"}"));
            server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[2048])));
            page.checkAppVersion("{}");
            File apk = new File(android.os.Environment.getExternalStoragePublicDirectory(
                    android.os.Environment.DIRECTORY_DOWNLOADS), "Update_v207.apk");
            // The check, the download and the signer check do not finish in one idle. 150 rounds
            // of a 20 ms sleep plus a main-looper idle give them about three seconds.
            for (int i = 0; i < 150; i++) { // the check, the download and the signer check
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("/version", server.takeRequest(5, TimeUnit.SECONDS).getPath());
            assertEquals("/app.apk", server.takeRequest(5, TimeUnit.SECONDS).getPath());
            // 2048 zero bytes are no signed APK, so the saved Update_v207.apk must be gone
            // afterwards and no activity is started.
            assertFalse(apk.exists());
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    public void nfcOffWithoutFeatureShowsTheMessage() {
        // With the NFC feature reported absent, nfcCallback must show a dialog.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, false);
        page.nfcCallback("{}");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void user43WithARefusedCameraGetsTheToastAndNoRequest() {
        // The test uses user 43, with CAMERA marked as refused once and denied now. The bridge
        // must show the permission-fail toast and must not request the permission again.
        UserSession.saveLogin("43", "w");
        AppPrefs.getInstance().getPrefs().putInt("refuseAuth_CAMERA", 1);
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        page.cameraCallback("{\"sourceType\":[\"camera\"]}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.common_permission_fail_2), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void idCardScanStartsTheCaptureOfTheAskedSideAndHandsTheFieldsToThePage() {
        // getInstance is read before the call and compared after it, so the bridge must have
        // configured this same instance.
        MLCnIcrCapture capture = MLCnIcrCapture.getInstance();
        // Asking for the back side starts CaptureActivity with the capture set to not front.
        page.cardIDCallback("{\"fun\":\"onCard\",\"side\":\"back\"}");
        assertEquals(com.huawei.hms.mlplugin.card.icr.cn.CaptureActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(capture.isFront());

        // The result, a success status and hasActivity false are set on the capture before
        // onCardDectected runs. The page then receives code 1, sideType 2 and the valid date
        // through the fun it named.
        MLCnIcrCaptureResult card = new MLCnIcrCaptureResult();
        card.sideType = 2;
        card.validDate = "2020.01.01-2040.01.01";
        capture.setResult(card);
        capture.setStatus(MLCnIcrCapture.CODE_SUCCESS);
        capture.setHasActivity(false);
        capture.onCardDectected();
        assertTrue(pageGot().startsWith("onCard(\"{\\\"code\\\":1,\\\"sideType\\\":2"));
        assertTrue(pageGot().contains("2020.01.01-2040.01.01"));
    }

    @Test
    public void malformedJsonIsCaught() {
        // Broken JSON, an array where an object is expected, and an empty string must each be
        // handled inside the bridge without throwing, and must leave nobody logged in.
        page.tokenInfoSet("{not json");
        page.getClintid("[]");
        page.workOrderInfoListSet("");
        assertFalse(UserSession.isLoggedIn());
    }
}
