/*
 * Drives the page's Bluetooth calls on BrowserActivity's jsBridge against Robolectric's Bluetooth
 * shadows. setUp grants the scan and connect permissions, turns the adapter on, opens the screen
 * and puts one device, BED, into the scanner's results at RSSI -60. Each test calls a bridge
 * method with page-style JSON and idles the main looper. It then reads what the device was sent
 * from its shadow GATT objects, and what the page was told from the last JavaScript evaluated in
 * the WebView. The send helpers build the bleSendData request, and by default they name BED in
 * lower case.
 */
package com.dorvotro.yuxin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.dorvotro.yuxin.ble.BleHelper;
import com.dorvotro.yuxin.ui.activity.BrowserActivity;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

    /**
     * BED is the only device in the scan. Requests name it in lower case, and the callback reports
     * it in upper case, so addresses are matched regardless of case.
     */
    private static final String BED = "AA:BB:CC:DD:EE:01";

    private BluetoothAdapter adapter;
    private BrowserActivity main;
    /**
     * The scan result and the GATT connections checked by the tests are both read through this one
     * device object.
     */
    private final BluetoothDevice bed = ShadowBluetoothDevice.newInstance(BED);

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        Intent intent = new Intent().putExtra("url", "https://service.example/app/index.html");
        main = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        // The arguments are device, scan record, RSSI and timestamp. The -60 is the RSSI that the
        // location callback reports back.
        scanner().addScanResult(new ScanResult(bed, null, -60, 0));
    }

    @Test
    public void openBluetoothAsksToTurnItOnOnlyWhenOff() {
        // With the adapter enabled, openBluetooth starts no activity. After the adapter is
        // disabled, the same call starts ACTION_REQUEST_ENABLE.
        main.jsBridge.openBluetooth("{}");
        idle();
        assertNull(shadowOf(main).getNextStartedActivity());

        shadowOf(adapter).setEnabled(false);
        main.jsBridge.openBluetooth("{}");
        idle();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void scanReportsTheListedDeviceFoundAndLogOutStopsIt() {
        // Only the first listed address is in the scan, so the callback names it alone,
        // upper-cased, with its RSSI. The scan stays active until logOut stops it.
        main.jsBridge.getBleLocation("{\"no\":[\"aa:bb:cc:dd:ee:01\",\"AA:BB:CC:DD:EE:09\"]}");
        idle();
        assertEquals("getBleLocationCallback(\"{\\\"bleNo\\\":\\\"AA:BB:CC:DD:EE:01\\\",\\\"rssi\\\":-60}\")", page());
        assertEquals(1, scanner().getActiveScans().size());

        main.jsBridge.logOut("");
        assertTrue(scanner().getActiveScans().isEmpty());
    }

    @Test
    public void commandsWriteTheirFramesToTheDevice() {
        // the handler reads the wall clock itself: the start-care time field is checked against the
        // seconds around the call and then taken as fixed
        long before = System.currentTimeMillis() / 1000;
        // Expected bytes for each command, in the order of commands. Bytes 2 to 5 of the first
        // frame are zero here and are overwritten below with the time the handler wrote, since
        // that field depends on the clock.
        byte[][] frames = {
                {(byte) 0xd1, 0x0c, 0, 0, 0, 0, 0x00, 0x00, 0x0e, 0x10, 0x1e, 'C', '7'},
                {(byte) 0xd3, 0x02, 0x01},
                {(byte) 0xd3, 0x02, 0x02},
                {(byte) 0xd2}};
        String[] labels = {"开启护理", "床头安装", "支架安装", "关闭护理"};
        // Commands are paired by index with frames and labels. Each send opens a new GATT
        // connection, so after send i the device holds i+1 GATT objects.
        int[] commands = {3, 1, 2, 4};
        for (int i = 0; i < commands.length; i++) {
            send(commands[i], "C7");
            List<BluetoothGatt> gatts = shadowOf(bed).getBluetoothGatts();
            assertEquals(i + 1, gatts.size());
            BluetoothGatt gatt = gatts.get(i);
            // Offers one writable characteristic on a random service and then reports the
            // connection, so the handler can discover it and write its frame.
            BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(),
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).notifyConnection(BED);

            byte[] written = shadowOf(gatt).getLatestWrittenBytes();
            if (i == 0) {
                // The four bytes are read as a big-endian int and masked to unsigned, so a value
                // at or above 2^31 is not negative. The value must fall between the second taken
                // before the loop and now.
                long time = ByteBuffer.wrap(written, 2, 4).getInt() & 0xffffffffL;
                assertTrue(time >= before && time <= System.currentTimeMillis() / 1000);
                System.arraycopy(written, 2, frames[0], 2, 4);
            }
            assertArrayEquals(frames[i], written);
            // The page must get a bleSendDataCallback naming the command's label, careId C7 and
            // result 1, and the GATT must be closed after each write.
            assertTrue(page(), page().startsWith("bleSendDataCallback(") && page().contains(labels[i])
                    && page().contains("\\\"careId\\\":\\\"C7\\\"") && page().contains("\\\"result\\\":1"));
            assertTrue(shadowOf(gatt).isClosed());
        }
    }

    @Test
    public void commandForADeviceNotSeenInTheScanFailsAndIsDropped() {
        String far = "AA:BB:CC:DD:EE:09";
        // The far address is never in the scan. After SCAN_MILLIS of looper time the scan has
        // ended and the page is told result 0.
        send(far, 4, "C7");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BleHelper.SCAN_MILLIS));
        assertTrue(scanner().getActiveScans().isEmpty());
        assertTrue(page(), page().startsWith("bleSendDataCallback(") && page().contains("\\\"result\\\":0"));

        // Even after the far device appears in a later scan, no GATT is opened, so the failed
        // command is not kept for retry.
        BluetoothDevice late = ShadowBluetoothDevice.newInstance(far);
        scanner().addScanResult(new ScanResult(late, null, -60, 0));
        main.jsBridge.getBleLocation("{\"no\":[\"" + far + "\"]}");
        idle();
        assertTrue(shadowOf(late).getBluetoothGatts().isEmpty());
    }

    @Test
    public void withoutCareIdNothingIsSent() {
        // With an empty careId the request does nothing: no connection is opened and no scan
        // starts.
        send(3, "");
        assertTrue(shadowOf(bed).getBluetoothGatts().isEmpty());
        assertTrue(scanner().getActiveScans().isEmpty());
    }

    private void send(int command, String careId) {
        send("aa:bb:cc:dd:ee:01", command, careId);
    }

    /**
     * deviceType 2, need 1 and expireTime 3600 are the same in every request. Only the address,
     * command and careId vary.
     */
    private void send(String bleNo, int command, String careId) {
        main.jsBridge.bleSendData("{\"newNo\":[{\"bleNo\":\"" + bleNo + "\",\"deviceType\":2,\"need\":1,\"command\":"
                + command + ",\"careId\":\"" + careId + "\",\"expireTime\":3600}]}");
        idle();
    }

    private ShadowBluetoothLeScanner scanner() {
        return shadowOf(adapter.getBluetoothLeScanner());
    }

    /**
     * The bridge answers the page by evaluating JavaScript, so the last evaluated script is its
     * latest reply.
     */
    private String page() {
        return shadowOf((WebView) main.browserView.getView()).getLastEvaluatedJavascript();
    }

    /**
     * Runs 200 ms of main-looper time for the work these calls post. The test of the scan timeout
     * idles for SCAN_MILLIS instead.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }
}
