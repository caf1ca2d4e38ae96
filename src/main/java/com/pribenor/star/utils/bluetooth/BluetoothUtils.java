/*
 * Wraps the phone's Bluetooth for the alarm button through a singleton, and getInstance returns
 * null until init has run. Every stop path of a scan goes through stopScan, which clears the
 * timeout, the scanner and the active ScanCallback together. Links are kept in a map keyed by MAC.
 * Each Connection posts its GATT events to the main-thread handler and acts only while it is still
 * that map's entry. The order of use is connect, wait for code 0, then write or startServices; the
 * alarm path ends in NetWorkController and DataBaseUtils.
 */
package com.pribenor.star.utils.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.pribenor.star.NetWorkController;
import com.pribenor.star.utils.sql.sqlite.DataBaseUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The alarm button over Android's own Bluetooth API: adapter on/off and its state broadcast, a
 * BLE scan bounded in time, and one GATT link per MAC. Every callback reaches the caller on the
 * main thread. The device talks through one serial characteristic: writes go to it, and each
 * notification from it is an alarm.
 */
public class BluetoothUtils {

    /**
     * These are the service and characteristic the device exposes, plus the standard client
     * characteristic configuration descriptor, whose value switches notifications on or off at the
     * device.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * A scan stops by itself after this time and reports onSearchStopped.
     */
    public static final long SCAN_TIME = 10000;

    /**
     * Null until init runs; getInstance hands this field back unchanged.
     */
    private static BluetoothUtils bluetoothUtils;
    /**
     * The current device; Fragment_BlueTooth sets them and DataBaseUtils records them.
     */
    private static String mac = "";
    private static String name = "";

    private Context context;
    private BluetoothAdapter adapter;
    /**
     * Bound to the main looper, so the scan timeout and every posted GATT event run on the main
     * thread, and that is where callbacks change the maps and the Connection fields.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private BroadcastReceiver stateReceiver;
    private BluetoothLeScanner scanner;
    private ScanCallback scanCallback;
    private SearchResponse searchResponse;
    /**
     * The response is read before stopScan, because stopScan clears searchResponse and the call
     * would otherwise go to null.
     */
    private Runnable scanTimeout = () -> {
        SearchResponse response = searchResponse;
        stopScan();
        response.onSearchStopped();
    };
    /**
     * Holds at most one Connection per MAC. A Connection that is no longer the value here treats
     * itself as closed through isCurrent.
     */
    private Map<String, Connection> connections = new HashMap<>();
    /**
     * Listeners are kept per MAC even while no link exists, so a listener registered before
     * connect hears that link's connect and disConnect.
     */
    private Map<String, OnBleConnectStatusListener> statusListeners = new HashMap<>();

    public interface OnBleConnectStatusListener {
        void connect();

        void disConnect();
    }

    /**
     * code 0: the device is connected and its services are known; anything else: it is not.
     */
    public interface ConnectResponse {
        void onResponse(int code, BluetoothGatt data);
    }

    /**
     * code 0: the device took the bytes.
     */
    public interface WriteResponse {
        void onResponse(int code);
    }

    private BluetoothUtils(Context context) {
        this.context = context;
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public static void init(Context context) {
        // Only the application context is kept, so the singleton and the receiver it registers
        // hold no Activity. Calling init again replaces the instance and leaves the old one's
        // links as they are.
        bluetoothUtils = new BluetoothUtils(context.getApplicationContext());
    }

    public static BluetoothUtils getInstance() {
        return bluetoothUtils;
    }

    public static String getMac() {
        return mac;
    }

    public static void setMac(String mac) {
        BluetoothUtils.mac = mac;
    }

    public static String getName() {
        return name;
    }

    public static void setName(String name) {
        BluetoothUtils.name = name;
    }

    /**
     * Turns Bluetooth on when it is off.
     *
     * @return whether it is on now
     */
    public boolean openBluetooth() {
        if (!adapter.isEnabled()) {
            // enable() only asks the system to switch on, so the return below may still be false
            // right after it. The state listener reports when Bluetooth is really on.
            adapter.enable();
        }
        return adapter.isEnabled();
    }

    public void closeBluetooth() {
        adapter.disable();
    }

    /**
     * The listener hears true when Bluetooth has come on and false when it has gone off.
     */
    public void OnBluetoothStateListener(BluetoothStateListener listener) {
        // Only one receiver is ever registered, so a second listener replaces the first.
        unregisterBluetoothStateListener();
        stateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                // Intermediate states such as turning on or off, and the ERROR default, are
                // ignored, so the listener hears each finished change once.
                if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                    listener.onBluetoothStateChanged(state == BluetoothAdapter.STATE_ON);
                }
            }
        };
        context.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public void unregisterBluetoothStateListener() {
        if (stateReceiver != null) {
            context.unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }
    }

    /**
     * Starts a BLE scan of SCAN_TIME; a scan still running is dropped first. Without a scanner
     * (Bluetooth off) the search ends at once with onSearchStopped.
     */
    public void ScanBlueDevice(SearchResponse response) {
        // A running scan is dropped silently here: its old response gets no onSearchCanceled.
        stopScan();
        BluetoothLeScanner leScanner = adapter.getBluetoothLeScanner();
        if (leScanner == null) {
            response.onSearchStopped();
            return;
        }
        scanner = leScanner;
        searchResponse = response;
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // A result queued before the scan stopped is dropped.
                if (scanCallback != this) {
                    return;
                }
                // The scan record may be null; the SearchResult then gets null bytes.
                ScanRecord record = result.getScanRecord();
                response.onDeviceFounded(new SearchResult(result.getDevice(), result.getRssi(),
                        record == null ? null : record.getBytes()));
            }
        };
        // Results may come inside startScan, so the start is reported before it.
        response.onSearchStarted();
        // After SCAN_TIME (10000 ms), scanTimeout stops the scan and reports onSearchStopped,
        // unless stopScan has removed it first.
        handler.postDelayed(scanTimeout, SCAN_TIME);
        scanner.startScan(scanCallback);
    }

    public void stopSearch() {
        // With no scan running, nothing is reported.
        if (scanCallback != null) {
            SearchResponse response = searchResponse;
            stopScan();
            response.onSearchCanceled();
        }
    }

    private void stopScan() {
        if (scanCallback != null) {
            // Removing the timeout keeps a stopped scan from later reporting onSearchStopped to a
            // response that has moved on.
            handler.removeCallbacks(scanTimeout);
            // The scanner refuses to stop once the adapter is no longer on; the scan is gone then.
            if (adapter.getState() == BluetoothAdapter.STATE_ON) {
                scanner.stopScan(scanCallback);
            }
            // Clearing scanCallback makes results still queued for the old callback fail its
            // identity check, so they are dropped.
            scanCallback = null;
            scanner = null;
            searchResponse = null;
        }
    }

    /**
     * Connects to the device with this MAC; a link already kept for it is closed first. The
     * response gets 0 once the link is up and the services are discovered, -1 when that fails.
     */
    public void connect(String mac, ConnectResponse response) {
        // Removing the old entry first makes its isCurrent false, so its late close or disconnect
        // events are dropped rather than taken for the new link's.
        Connection old = connections.remove(mac);
        if (old != null) {
            old.gatt.close();
        }
        // getRemoteDevice throws IllegalArgumentException for a string that is not a valid MAC
        // address.
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        Connection connection = new Connection(mac, response);
        // Events are posted to the main thread, so when connect runs there they are handled only
        // after gatt below has been assigned.
        connections.put(mac, connection);
        // With autoConnect false, this is one direct attempt, and a failed attempt comes back as a
        // STATE_DISCONNECTED event.
        connection.gatt = device.connectGatt(context, false, connection.callback);
    }

    /**
     * @return BluetoothProfile.STATE_CONNECTED (2) while the link is up, else 0
     */
    public int getConnectState(String mac) {
        Connection connection = connections.get(mac);
        // connected turns true on the link-up event, before services are discovered, so a 2 here
        // does not yet mean a write will find the characteristic.
        return connection != null && connection.connected ? BluetoothProfile.STATE_CONNECTED : 0;
    }

    public void registerConnectStatusListener(String mac, OnBleConnectStatusListener listener) {
        // One listener per MAC; registering again replaces it.
        statusListeners.put(mac, listener);
    }

    public void unregisterConnectStatusListener(String mac) {
        statusListeners.remove(mac);
    }

    /**
     * Drops the link and forgets it; no status callback follows.
     */
    public void disconnect(String mac) {
        // The entry is removed before disconnect, so the disconnect event fails isCurrent. No
        // listener hears it, and a connect still waiting hears nothing.
        Connection connection = connections.remove(mac);
        if (connection != null) {
            connection.gatt.disconnect();
            connection.gatt.close();
        }
    }

    /**
     * Writes the bytes of the hex string (e.g. "ff") to the device's characteristic.
     */
    public void write(String mac, String hex, WriteResponse response) {
        Connection connection = connections.get(mac);
        // characteristic is null until services are discovered, or when the device lacks the
        // service; the write then fails with -1.
        BluetoothGattCharacteristic characteristic = connection == null ? null : connection.characteristic();
        if (characteristic == null) {
            // The failure is posted rather than called directly, so the response always arrives
            // later on the main thread, as a success would.
            handler.post(() -> response.onResponse(-1));
            return;
        }
        // The bytes come from hexToBytes; for example, "a1ff" gives the two bytes 0xa1 and 0xff.
        characteristic.setValue(hexToBytes(hex));
        // Only one write response is kept per link, and onCharacteristicWrite takes it and clears
        // it.
        connection.writeResponse = response;
        // false means the write was not queued, so no onCharacteristicWrite will come; the
        // response is released and failed here instead.
        if (!connection.gatt.writeCharacteristic(characteristic)) {
            connection.writeResponse = null;
            handler.post(() -> response.onResponse(-1));
        }
    }

    /**
     * Stops the notifications of the device with this MAC; an unknown MAC is ignored.
     */
    public void closeNotify(String mac) {
        Connection connection = connections.get(mac);
        if (connection != null) {
            // listening goes false first, so notifications that arrive before the device stops
            // sending are dropped in onCharacteristicChanged.
            connection.listening = false;
            setNotification(connection, false);
        }
    }

    /**
     * Listens to the current device (getMac()): each notification from it is an alarm, which
     * sends the SOS and records the server's reply.
     */
    public void startServices(Context context) {
        // mac here is the static current-device field, not a parameter. Nothing happens unless
        // that device already has a Connection.
        Connection connection = connections.get(mac);
        if (connection != null) {
            // listening gates alarms in onCharacteristicChanged, whatever the outcome of the
            // descriptor write.
            connection.listening = true;
            setNotification(connection, true);
        }
    }

    private void setNotification(Connection connection, boolean enable) {
        BluetoothGattCharacteristic characteristic = connection.characteristic();
        if (characteristic == null) {
            return;
        }
        // This call only routes notifications locally. The device starts or stops sending them
        // only when the descriptor write below reaches it.
        connection.gatt.setCharacteristicNotification(characteristic, enable);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(NOTIFY_DESCRIPTOR_UUID);
        if (descriptor != null) {
            descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            connection.gatt.writeDescriptor(descriptor);
        }
    }

    private static byte[] hexToBytes(String hex) {
        // Each byte takes two hex digits, so an odd last digit is ignored. A pair that is not hex
        // makes parseInt throw NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // parseInt gives 0 to 255 and the cast keeps the low 8 bits, so "ff" becomes -1 as a
            // signed byte.
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * One GATT link. Its callback runs on a Bluetooth thread and moves every event to the main
     * thread; events of a link that was closed or replaced are dropped there.
     */
    private class Connection {
        private final String mac;
        /**
         * Set right after connectGatt returns, and null before that.
         */
        private BluetoothGatt gatt;
        /**
         * Non-null only while a connect is waiting. Whichever of success or fail comes first takes
         * it and clears it, so the response hears at most once.
         */
        private ConnectResponse connectResponse;
        private WriteResponse writeResponse;
        /**
         * True from the link-up event until fail; getConnectState reads it.
         */
        private boolean connected;
        /**
         * Set by startServices and cleared by closeNotify; notifications raise an alarm only while
         * it is true.
         */
        private boolean listening;

        private final BluetoothGattCallback callback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                handler.post(() -> {
                    if (!isCurrent()) {
                        return;
                    }
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        connected = true;
                        // The status listener hears connect as soon as the link is up, before
                        // discovery finishes.
                        OnBleConnectStatusListener listener = statusListeners.get(mac);
                        if (listener != null) {
                            listener.connect();
                        }
                        // false means discovery could not start, so onServicesDiscovered would
                        // never come, and the link is failed now.
                        if (!gatt.discoverServices()) {
                            fail();
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // This is read before fail clears connectResponse. A drop during a pending
                        // connect gives the connect response -1 and no disConnect; only a drop of
                        // a link already reported with 0 reaches disConnect.
                        boolean waiting = connectResponse != null;
                        fail();
                        OnBleConnectStatusListener listener = statusListeners.get(mac);
                        if (!waiting && listener != null) {
                            listener.disConnect();
                        }
                    }
                });
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                handler.post(() -> {
                    // A second discovery result after success finds connectResponse null and is
                    // ignored.
                    if (!isCurrent() || connectResponse == null) {
                        return;
                    }
                    // On success the response gets 0 and the GATT, and the characteristic is now
                    // reachable for write and setNotification.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        ConnectResponse response = connectResponse;
                        connectResponse = null;
                        response.onResponse(0, gatt);
                    } else {
                        fail();
                    }
                });
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                handler.post(() -> {
                    // The response is cleared even for a replaced link, so it is never delivered
                    // twice.
                    WriteResponse response = writeResponse;
                    writeResponse = null;
                    if (isCurrent() && response != null) {
                        // A non-success status is passed through as the code, so any code other
                        // than 0 means the write failed.
                        response.onResponse(status == BluetoothGatt.GATT_SUCCESS ? 0 : status);
                    }
                });
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                handler.post(() -> {
                    if (isCurrent() && listening) {
                        // Each notification sends one SOS, whatever bytes it carries, and the
                        // server's message is stored as an alarm record.
                        NetWorkController.sendSosMessage(baseBean ->
                                DataBaseUtils.getInstance().addRecord(baseBean.getMsg(), DataBaseUtils.STATE_ALARM));
                    }
                });
            }
        };

        Connection(String mac, ConnectResponse connectResponse) {
            this.mac = mac;
            this.connectResponse = connectResponse;
        }

        private boolean isCurrent() {
            // The check is identity, not equality: a newer Connection for the same MAC makes this
            // one stale.
            return connections.get(mac) == this;
        }

        private BluetoothGattCharacteristic characteristic() {
            // gatt.getService returns null until services are discovered.
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            return service == null ? null : service.getCharacteristic(CHARACTERISTIC_UUID);
        }

        /**
         * The link is down or unusable: it is closed and forgotten, and a connect still waiting
         * hears -1.
         */
        private void fail() {
            // Removing the entry first makes every later event of this link stale; close then
            // releases the GATT client.
            connections.remove(mac);
            connected = false;
            gatt.disconnect();
            gatt.close();
            if (connectResponse != null) {
                ConnectResponse response = connectResponse;
                connectResponse = null;
                // The response gets the closed gatt, not null.
                response.onResponse(-1, gatt);
            }
        }
    }
}
