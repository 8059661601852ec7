/*
 * Drives one Bluetooth LE scan and at most one GATT connection for the page. look and send fill
 * the wanted set and start or extend a scan. A scan result whose address or upper-cased name is
 * wanted is remembered in found and reported to the page once per look. A pending frame (sendTo,
 * sendFrame) is written in four steps: connect, discover services, write the first writable
 * characteristic, then disconnect; sent reports the outcome once. GATT callbacks hop to the UI
 * thread and ignore any connection other than the current gatt, so a replaced or closed connection
 * cannot change state.
 */
package com.dorvotro.yuxin.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Build;

import com.dorvotro.base.app.BaseAppApplication;
import com.dorvotro.yuxin.R;
import com.dorvotro.yuxin.ui.activity.BrowserActivity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import common.helper.permission.Permissions;
import common.helper.toast.Toaster;
import common.kit.app.util.HexUtils;
import common.kit.base.PermissionCallback;

/**
 * The page's Bluetooth LE work: turning Bluetooth on, looking for the care devices the page lists
 * (by address or name, upper-cased) and writing command frames to them. The page is told through
 * BrowserActivity.invokeJsCallback: FOUND_CALLBACK for each listed device seen, SENT_CALLBACK when a
 * frame was written (or could not be).
 */
public final class BleHelper {

    public static final String FOUND_CALLBACK = "getBleLocationCallback";
    public static final String SENT_CALLBACK = "bleSendDataCallback";
    /** A scan stops after this long, or once every listed device was seen. */
    public static final long SCAN_MILLIS = 10_000;

    private final BrowserActivity activity;
    /**
     * Device numbers to look for, as addresses or names. Entries are matched as given, so a name
     * entry must already be upper-case to match.
     */
    private final Set<String> wanted = new LinkedHashSet<>();
    /**
     * Numbers already reported to the page since the last look. This keeps FOUND_CALLBACK to one
     * call per device.
     */
    private final Set<String> reported = new HashSet<>();
    /**
     * The device seen for each number. It survives look, so send can connect without scanning
     * again; only restart clears it.
     */
    private final Map<String, BluetoothDevice> found = new HashMap<>();
    private final Runnable stopScan = this::stopScan;
    /**
     * True between startScan and stopScan. A second scan call while it is true extends the timer
     * instead of starting the scanner twice.
     */
    private boolean scanning;

    private String label;
    private String careId;
    private String sendTo;
    /**
     * The frame waiting to be written. Non-null means a send has not been reported yet; sent
     * clears it.
     */
    private byte[] sendFrame;
    private BluetoothGatt gatt;

    public BleHelper(BrowserActivity activity) {
        this.activity = activity;
    }

    /** Asks the user to turn Bluetooth on when it is off. */
    public void requestEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || adapter.isEnabled()) {
            return;
        }
        // The permissions are asked for first; if they are refused, the enable prompt is not
        // shown.
        withPermissions(() -> activity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)));
    }

    /** Looks for the devices in bleNo and devices (their "bleNo"), telling the page of each seen. */
    public void look(List<String> bleNo, List<Map> devices) {
        // A new look forgets earlier wishes and reports, so each listed device is reported again
        // when seen. Devices already in found are kept.
        wanted.clear();
        reported.clear();
        wanted.addAll(bleNo);
        for (Map device : devices) {
            wanted.add(String.valueOf(device.get("bleNo")));
        }
        scan();
    }

    /** Keeps what is about to be sent, so the page can be told with its label and care id. */
    public void keep(String label, String careId) {
        this.label = label;
        this.careId = careId;
    }

    /** Writes frame to the first of devices, looking for it first when it was not seen yet. */
    public void send(byte[] frame, List<Map> devices) {
        if (devices.isEmpty()) {
            return;
        }
        // Only the first device is used. A newer send replaces a frame still waiting, and the
        // replaced frame is never reported.
        sendTo = String.valueOf(devices.get(0).get("bleNo"));
        sendFrame = frame;
        BluetoothDevice device = found.get(sendTo);
        if (device != null) {
            connect(device);
        } else {
            // Added to the current wishes rather than replacing them, so a look in progress keeps
            // its devices.
            wanted.add(sendTo);
            scan();
        }
    }

    /** Stops the scan, drops the connection and forgets the lists. */
    public void restart() {
        stopScan();
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        wanted.clear();
        reported.clear();
        found.clear();
        label = careId = sendTo = null;
        sendFrame = null;
    }

    private void scan() {
        withPermissions(() -> {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // If there is no adapter, Bluetooth is off, or no scanner is available, nothing starts
            // and a waiting frame stays waiting.
            BluetoothLeScanner scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
            if (scanner == null) {
                return;
            }
            // Each call restarts the ten-second window. For example, a look at 0 s followed by a
            // send at 4 s stops the scan at 14 s.
            BaseAppApplication.removeCallbacks(stopScan);
            if (!scanning) {
                scanning = true;
                ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
                // A null filter list lets every advertising device through; onScanResult then
                // filters against wanted.
                scanner.startScan(null, settings, scanCallback);
            }
            BaseAppApplication.postDelayed(stopScan, SCAN_MILLIS);
        });
    }

    private void stopScan() {
        // Also cancels the timer when the scan stops early because every wanted device was seen.
        BaseAppApplication.removeCallbacks(stopScan);
        if (!scanning) {
            return;
        }
        scanning = false;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        // Not connecting: a frame still waiting (sent does nothing without one) had its device unseen,
        // so it fails now rather than being written on a later scan.
        if (gatt == null) {
            sent(null, false);
        }
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            String name = device.getName() == null ? "" : device.getName().toUpperCase();
            // The address is tried before the name, so a device listed both ways is reported under
            // its address.
            String number = wanted.contains(device.getAddress()) ? device.getAddress() : wanted.contains(name) ? name : null;
            if (number == null) {
                return;
            }
            // Updated on every result, keeping the latest device object for that number.
            found.put(number, device);
            if (reported.add(number)) {
                JSONObject json = new JSONObject();
                try {
                    // Runs only on the first sighting, so the rssi sent is the one from that
                    // result.
                    json.put("bleNo", number).put("rssi", result.getRssi());
                } catch (JSONException ignored) {
                }
                activity.invokeJsCallback(FOUND_CALLBACK, json.toString());
            }
            // Connects only once: the gatt check stops later results from the same device from
            // reconnecting while a connection is open.
            if (number.equals(sendTo) && sendFrame != null && gatt == null) {
                connect(device);
            }
            // Ends the scan early once each wanted number has been reported. stopScan then fails a
            // waiting frame only if no connection was started.
            if (reported.containsAll(wanted)) {
                stopScan();
            }
        }
    };

    private void connect(BluetoothDevice device) {
        // Closes any previous connection, so at most one is open and the old one's callbacks are
        // ignored from here on.
        if (gatt != null) {
            gatt.close();
        }
        // Connects directly (autoConnect false); gattCallback then drives discovery and the write.
        gatt = device.connectGatt(activity, false, gattCallback);
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
            // These callbacks arrive off the main thread. Running them on the UI thread keeps all
            // field access on one thread.
            activity.runOnUiThread(() -> {
                if (newState == BluetoothProfile.STATE_CONNECTED && bluetoothGatt == gatt) {
                    // Discovery starts only for the current connection; a stale connection that
                    // comes up is ignored until it disconnects.
                    bluetoothGatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // Every disconnected handle is closed, but only the current one clears gatt
                    // and fails a frame still waiting. After a successful write, sent has already
                    // cleared the frame, so this second report does nothing.
                    bluetoothGatt.close();
                    if (bluetoothGatt == gatt) {
                        gatt = null;
                        sent(null, false);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
            activity.runOnUiThread(() -> {
                if (bluetoothGatt != gatt) {
                    return;
                }
                // The send fails here when the device offers no characteristic that takes writes.
                BluetoothGattCharacteristic characteristic = writable(bluetoothGatt);
                if (characteristic == null || sendFrame == null) {
                    sent(bluetoothGatt, false);
                    return;
                }
                characteristic.setValue(sendFrame);
                // writeCharacteristic returns false when the write cannot be started. In that case
                // onCharacteristicWrite will not come, so the failure is reported here.
                if (!bluetoothGatt.writeCharacteristic(characteristic)) {
                    sent(bluetoothGatt, false);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, int status) {
            activity.runOnUiThread(() -> {
                if (bluetoothGatt == gatt) {
                    // The result sent to the page is 1 only when status is GATT_SUCCESS.
                    sent(bluetoothGatt, status == BluetoothGatt.GATT_SUCCESS);
                }
            });
        }
    };

    /** The first characteristic that takes writes. */
    private static BluetoothGattCharacteristic writable(BluetoothGatt bluetoothGatt) {
        for (BluetoothGattService service : bluetoothGatt.getServices()) {
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                int properties = characteristic.getProperties();
                // Either write property qualifies. Services and characteristics are tried in the
                // order the stack lists them.
                if ((properties & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                    return characteristic;
                }
            }
        }
        return null;
    }

    /** Tells the page what was sent (result 1) or could not be (0), then lets the device go. */
    private void sent(BluetoothGatt bluetoothGatt, boolean ok) {
        // Keeps the report to one per frame: the first call clears sendFrame, and later calls
        // return here.
        if (sendFrame == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            // label and careId come from the last keep call and are not cleared, so a later frame
            // carries them too unless keep or restart changes them.
            json.put("bleNo", sendTo).put("label", label).put("careId", careId)
                    .put("data", HexUtils.describe(sendFrame)).put("result", ok ? 1 : 0);
        } catch (JSONException ignored) {
        }
        sendFrame = null;
        activity.invokeJsCallback(SENT_CALLBACK, json.toString());
        if (bluetoothGatt != null) {
            // The disconnect leads to STATE_DISCONNECTED, where the handle is closed and gatt is
            // cleared.
            bluetoothGatt.disconnect();
        }
    }

    private void withPermissions(Runnable work) {
        // On API 31 (Android 12) and later the scan and connect permissions are asked for; earlier
        // versions need fine location to scan.
        String[] names = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        Permissions.with(activity).permission(names).request(new PermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                // The work runs only when every permission was granted; a partial grant does
                // nothing.
                if (all) {
                    work.run();
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                // Any refusal only shows a toast, and the work is dropped.
                Toaster.show(R.string.common_permission_fail_2);
            }
        });
    }
}
