/*
 * Exercises the Device tab of MainActivity under Robolectric: the map's location fix and hint
 * image, the Bluetooth on/off label, scanning into the device list, connecting and reconnecting,
 * disconnect and power-off, and the alarm that sends the SOS through the backend. Scan results are
 * seeded on the shadow LE scanner before the tab opens, and the device's side of each GATT link is
 * played by serve, fail and alarm on the shadow GATT objects the app creates, one per connect
 * attempt. Outcomes are read from views, preferences, BluetoothUtils state, the recordConnect
 * table and the backend's sent SMS list. Most steps end with idle so posted main-looper work has
 * run first.
 */
package com.pribenor.star.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import backend.BackendServer;


import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.pribenor.star.MainActivity;
import com.pribenor.star.R;
import com.pribenor.star.TestSupport;
import com.pribenor.star.setting.notices.Activity_Notices;
import com.pribenor.star.utils.Utils;
import com.pribenor.star.utils.bluetooth.BluetoothUtils;
import com.pribenor.star.utils.sql.SharepreferencesUtils;
import com.pribenor.star.utils.sql.sqlite.DataBaseUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The Device tab's map, the Bluetooth alarm button and its alarm. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    /**
     * The device tests connect to most often; MAC2 stands for a second device in the refusal test.
     */
    private static final String MAC = "00:11:22:33:44:01";
    private static final String MAC2 = "00:11:22:33:44:02";
    private BluetoothAdapter adapter;
    /**
     * Replaced by every deviceTab call, so views and fragment are always looked up on the latest
     * MainActivity.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        TestSupport.freshApp();
        // BluetoothUtils keeps the saved device in static fields, so they are cleared before each
        // test along with the stored position and address.
        BluetoothUtils.setMac("");
        BluetoothUtils.setName("");
        Utils.setLatLng(new LatLng(0, 0));
        Utils.setAddress("");
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Test
    public void fixCentresTheMapAndTheHintHidesForGood() throws Exception {
        Utils.setAddress("old");
        deviceTab();
        // The user allows what the Device tab asks for.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The permissions the tab asked for are granted and reported back; a new int array is all
        // zeros, which is PackageManager.PERMISSION_GRANTED for each.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Fixes are fed repeatedly, at most for 20 seconds of wall time, because locating runs off
        // the main thread; each round advances the looper clock 200 ms and sleeps so that work can
        // proceed.
        long end = System.currentTimeMillis() + 20000;
        while (Utils.getLatLng().latitude == 0 && System.currentTimeMillis() < end) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(39.9);
            fix.setLongitude(116.4);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        LatLng at = Utils.getLatLng();
        // GCJ-02 shifts Beijing about 150 m north and 530 m east.
        assertEquals(39.9014, at.latitude, 0.001);
        assertEquals(116.406, at.longitude, 0.001);
        // A successful fix is expected to clear the address set to "old" earlier.
        assertEquals("", Utils.getAddress());
        Fragment_BlueTooth tab = fragment();
        // The camera must sit on the stored fix at zoom 15 with a single marker at the same
        // position.
        assertEquals(at.latitude, tab.aMap.getCameraPosition().target.latitude, 1e-5);
        assertEquals(15f, tab.aMap.getCameraPosition().zoom, 0);
        List<Marker> markers = tab.aMap.getMapScreenMarkers();
        assertEquals(1, markers.size());
        assertEquals("当前位置：", markers.get(0).getTitle());
        assertEquals(at, markers.get(0).getPosition());

        View hint = activity.findViewById(R.id.DevicesNoticesImage);
        assertEquals(View.VISIBLE, hint.getVisibility());
        hint.performClick();
        assertEquals("长按隐藏设备使用说明。", ShadowToast.getTextOfLatestToast());
        hint.performLongClick();
        // The long press hides the hint, and the fresh MainActivity built below must keep it
        // hidden, so the choice outlives the activity.
        assertEquals(View.GONE, hint.getVisibility());
        deviceTab();
        assertEquals(View.GONE, activity.findViewById(R.id.DevicesNoticesImage).getVisibility());
    }

    @Test
    public void leavingStopsLocatingAndAFailedAttemptLeavesTheMap() throws Exception {
        Utils.setAddress("old");
        // Granting these up front lets the tab start locating without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.CHANGE_WIFI_STATE, android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        ((RadioButton) left.get().findViewById(R.id.mainRadio2)).performClick();
        idle();
        // Opening the tab registers exactly one location listener, and destroying the activity
        // must remove it.
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
        left.pause().stop().destroy();
        TestSupport.waitFor(() -> shadowOf(lm).getLocationUpdateListeners().isEmpty());

        // No fix and no network: the attempt ends in an error, which moves nothing.
        deviceTab();
        // At least ten rounds of 500 ms looper time run, then rounds continue while a listener is
        // registered, up to sixty, so a failed attempt gets time to start and to give up.
        for (int i = 0; i < 60 && (i < 10 || !shadowOf(lm).getLocationUpdateListeners().isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(100);
        }
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        // Extra rounds let any late callback arrive before checking that the failure changed
        // neither address, position nor markers.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(100);
        }
        assertEquals("old", Utils.getAddress());
        assertEquals(0, Utils.getLatLng().latitude, 0);
        assertTrue(fragment().aMap.getMapScreenMarkers().isEmpty());
    }

    @Test
    public void onOffScanConnectAndReconnect() {
        // The same device is reported twice and two others have a non-HX name or none; the test
        // expects only HX-01 and HX-02 to be listed at first.
        scanResult(device(MAC, "HX-01"), -50);
        scanResult(device(MAC, "HX-01"), -70);
        scanResult(device("00:11:22:33:44:02", "HX-02"), -50);
        scanResult(device("00:11:22:33:44:07", "Phone"), -50);
        scanResult(device("00:11:22:33:44:08", null), -50);
        deviceTab();
        TextView state = activity.findViewById(R.id.textState);
        assertEquals("已开启", state.getText().toString());
        // No device saved: the list opens and a scan starts by itself.
        assertEquals(2, rows().getAdapter().getItemCount());
        // Adds HX-03 to HX-06 for the next scan, which closing the list and pressing search
        // starts.
        for (int i = 3; i <= 6; i++) {
            scanResult(device("00:11:22:33:44:0" + i, "HX-0" + i), -50);
        }
        click(R.id.closeText);
        click(R.id.searchButton);
        // Six HX devices are now known to the scanner, yet exactly five distinct HX rows are
        // expected.
        assertEquals(5, rows().getAdapter().getItemCount());
        Set<String> listed = new HashSet<>();
        for (int i = 0; i < 5; i++) {
            String row = ((TextView) row(i).findViewById(R.id.text1)).getText().toString();
            assertTrue(row, row.startsWith("HX-0"));
            listed.add(row);
        }
        assertEquals(5, listed.size());

        String mac = connectRow(0);
        // Row text is the name, three spaces and the MAC, so the first word is the name; the
        // status line shows the same format once connected.
        String name = ((TextView) row(0).findViewById(R.id.text1)).getText().toString().split(" ")[0];
        assertEquals(name + "   " + mac, status());
        assertEquals(mac, prefs().getString("blueToothMAC"));
        assertEquals(name, prefs().getString("blueToothName"));
        // A connected device reports 2 from getConnectState.
        assertEquals(2, BluetoothUtils.getInstance().getConnectState(mac));

        click(R.id.textState);
        confirm("是否关闭蓝牙？");
        assertFalse(adapter.isEnabled());
        // The adapter's state change is broadcast by hand after each enable or disable so the
        // tab's receiver sees it.
        broadcastState(BluetoothAdapter.STATE_OFF);
        assertEquals("已关闭", state.getText().toString());
        assertEquals("设备未连接", status());
        click(R.id.textState);
        confirm("是否开启蓝牙？");
        assertTrue(adapter.isEnabled());
        broadcastState(BluetoothAdapter.STATE_ON);
        assertEquals("已开启", state.getText().toString());
        // Turning Bluetooth back on makes the app connect again to the saved MAC, which opens a
        // second GATT; that one is served to complete the reconnect.
        List<BluetoothGatt> gatts = shadowOf(adapter.getRemoteDevice(mac)).getBluetoothGatts();
        assertEquals(2, gatts.size());
        serve(gatts.get(1), mac);
        assertEquals(name + "   " + mac, status());

        // Turned off outside the app: the label follows and the app offers to turn it on again.
        adapter.disable();
        broadcastState(BluetoothAdapter.STATE_OFF);
        assertEquals("已关闭", state.getText().toString());
        // Turned off outside the app, the tab offers to re-enable it; confirming switches the
        // adapter on without any broadcast.
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检测到您的蓝牙功能已关闭，是否需要重新启用？", shadowOf(again).getMessage().toString());
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(adapter.isEnabled());
    }

    @Test
    public void disconnectPowerOffAndDropAreRecorded() {
        scanResult(device(MAC, "HX-01"), -50);
        deviceTab();
        connectRow(0);

        // Tapping the connected line and confirming disconnects: the saved MAC in preferences and
        // BluetoothUtils is cleared and the state drops to 0.
        click(R.id.connectLinear);
        confirm("提示！");
        assertEquals("", prefs().getString("blueToothMAC"));
        assertEquals("", BluetoothUtils.getMac());
        assertEquals(0, BluetoothUtils.getInstance().getConnectState(MAC));

        connectRow(0);
        // The second GATT, opened by the reconnect just above, is the live link the power-off is
        // written to.
        BluetoothGatt gatt = gatts(MAC).get(1);
        click(R.id.closeDevice);
        confirm("提示！");
        // The power-off command must be the single byte shown, written on the live link.
        assertArrayEquals(new byte[]{(byte) 0xff}, shadowOf(gatt).getLatestWrittenBytes());
        assertTrue(ShadowToast.showedToast("设备已关机"));
        // The device goes off and its link drops; switched on again, it is picked from the list anew.
        shadowOf(gatt).notifyDisconnection(MAC);
        idle();
        assertEquals("设备未连接", status());
        connectRow(0);
        // Reconnecting after the drop opens a third GATT for the same device.
        assertEquals(3, gatts(MAC).size());
        assertEquals(2, BluetoothUtils.getInstance().getConnectState(MAC));
        // Power off clears only the name, so its record and the drop after it carry no name.
        assertEquals("[close " + MAC + " HX-01, disconnect " + MAC + " HX-01, disconnect " + MAC + " , disconnect " + MAC + " ]",
                records().toString());
    }

    @Test
    public void refusalsAndFailedConnects() {
        scanResult(device(MAC, "HX-01"), -50);
        scanResult(device(MAC2, "HX-02"), -50);
        deviceTab();
        // With nothing connected, power-off only toasts, and the disconnect line opens no dialog
        // at all.
        click(R.id.closeDevice);
        assertEquals("设备未连接", ShadowToast.getTextOfLatestToast());
        click(R.id.connectLinear);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        row(rowOf(MAC)).performClick();
        idle();
        // The link fails before the services are known: nothing is saved.
        fail(gatts(MAC).get(0));
        assertEquals("设备未连接", status());
        assertEquals("", prefs().getString("blueToothMAC"));
        assertEquals("", BluetoothUtils.getMac());

        // A failed connect to another device keeps the one connected.
        connectRow(rowOf(MAC));
        row(rowOf(MAC2)).performClick();
        idle();
        // A failed link to MAC2 must leave MAC connected, shown and saved.
        fail(gatts(MAC2).get(0));
        assertEquals(2, BluetoothUtils.getInstance().getConnectState(MAC));
        assertEquals("HX-01   " + MAC, status());
        assertEquals(MAC, prefs().getString("blueToothMAC"));

        // Closing Bluetooth, then cancelling: a later drop is still shown.
        click(R.id.textState);
        // Cancelling the close-Bluetooth dialog must keep the tab handling link events, so the
        // drop below still resets the status.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(gatts(MAC).get(1)).notifyDisconnection(MAC);
        idle();
        assertEquals("设备未连接", status());

        adapter.disable();
        broadcastState(BluetoothAdapter.STATE_OFF);
        row(rowOf(MAC)).performClick();
        // With the adapter off, a row tap is refused with a toast instead of connecting.
        assertEquals("手机蓝牙未开启", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alarmSendsTheSosAndNoticesListIt() {
        // The alarm needs a logged-in user; the wait below ensures the tab has loaded that user's
        // phone before connecting.
        TestSupport.login();
        scanResult(device(MAC, "HX-01"), -50);
        deviceTab();
        TestSupport.waitFor(() -> TestSupport.PHONE.equals(Utils.getPhone()));
        connectRow(0);
        Utils.setAddress("北京市东城区东长安街");
        // The SMS count before the alarm is kept so only messages the alarm sent are counted.
        int sent = BackendServer.sentSms().size();

        alarm();
        TestSupport.waitFor(() -> !records().isEmpty());
        List<String> sms = BackendServer.sentSms();
        assertEquals(sent + 1, sms.size());
        // The single SMS must go to the guardian number and carry the address set just before the
        // alarm.
        assertTrue(sms.get(sent), sms.get(sent).startsWith("13900000001: ") && sms.get(sent).contains("北京市东城区东长安街"));
        assertEquals("[alarm 求救短信已发送给1位守护者]", records().toString());

        // The notices screen lists the alarm record's content as its only entry.
        Robolectric.setupActivity(Activity_Notices.class);
        assertEquals(1, Activity_Notices.lists.size());
        assertEquals("求救短信已发送给1位守护者", Activity_Notices.lists.get(0).getContent());
    }

    @Test
    public void alarmWithoutActiveGuardianRecordsTheRefusal() {
        // This user has no active guardian, so the alarm sends no SMS and only its record is
        // written.
        TestSupport.login("13800000002", TestSupport.PASSWORD);
        scanResult(device(MAC, "HX-01"), -50);
        deviceTab();
        connectRow(0);
        int sent = BackendServer.sentSms().size();
        alarm();
        TestSupport.waitFor(() -> !records().isEmpty());
        assertEquals(sent, BackendServer.sentSms().size());
        assertEquals("[alarm 没有开启的守护者，求救短信未发送]", records().toString());
    }

    private void alarm() {
        // The first GATT of MAC is used, which is the live link only while the device has been
        // connected once in the test.
        BluetoothGatt gatt = shadowOf(adapter.getRemoteDevice(MAC)).getBluetoothGatts().get(0);
        BluetoothGattCharacteristic c = gatt.getService(BluetoothUtils.SERVICE_UUID)
                .getCharacteristic(BluetoothUtils.CHARACTERISTIC_UUID);
        // A change on the service's characteristic is what the app treats as the device's alarm
        // press.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
    }

    private void deviceTab() {
        activity = Robolectric.setupActivity(MainActivity.class);
        ((RadioButton) activity.findViewById(R.id.mainRadio2)).performClick();
        idle();
    }

    /** A tap on a ButterKnife-bound view; the idle lets its click debounce end. */
    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private Fragment_BlueTooth fragment() {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof Fragment_BlueTooth) {
                return (Fragment_BlueTooth) f;
            }
        }
        throw new AssertionError("no device tab");
    }

    private RecyclerView rows() {
        RecyclerView rv = activity.findViewById(R.id.blueToothRecyclerView);
        // Measuring and laying the list out binds its view holders; without it
        // findViewHolderForAdapterPosition has nothing to return.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 1000);
        return rv;
    }

    private View row(int i) {
        return rows().findViewHolderForAdapterPosition(i).itemView;
    }

    private int rowOf(String mac) {
        // There is no upper bound; when no row ends with the MAC, findViewHolderForAdapterPosition
        // yields null and the call fails.
        for (int i = 0; ; i++) {
            if (((TextView) row(i).findViewById(R.id.text1)).getText().toString().endsWith(mac)) {
                return i;
            }
        }
    }

    private List<BluetoothGatt> gatts(String mac) {
        return shadowOf(adapter.getRemoteDevice(mac)).getBluetoothGatts();
    }

    private static void fail(BluetoothGatt gatt) {
        // A non-zero status with STATE_DISCONNECTED makes the connect attempt fail.
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
        idle();
    }

    /** Taps the row and plays the device's side of the link; returns its MAC. */
    private String connectRow(int i) {
        // The MAC follows the three spaces in the row text, the same separator the status line
        // uses.
        String mac = ((TextView) row(i).findViewById(R.id.text1)).getText().toString().split("   ")[1];
        row(i).performClick();
        idle();
        List<BluetoothGatt> gatts = shadowOf(adapter.getRemoteDevice(mac)).getBluetoothGatts();
        // Each tap opens a new GATT, so the newest one is served.
        serve(gatts.get(gatts.size() - 1), mac);
        return mac;
    }

    private String status() {
        return ((TextView) activity.findViewById(R.id.connectBlueTooth)).getText().toString();
    }

    private static void confirm(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private BluetoothDevice device(String mac, String name) {
        BluetoothDevice d = adapter.getRemoteDevice(mac);
        shadowOf(d).setName(name);
        return d;
    }

    /** The scanner hands these to every scan started later. */
    private void scanResult(BluetoothDevice d, int rssi) {
        // The adapter is switched on only while the LE scanner is fetched, then restored, so
        // seeding a result never changes whether Bluetooth is on.
        boolean on = adapter.isEnabled();
        adapter.enable();
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(d, null, rssi, 0));
        shadowOf(adapter).setEnabled(on);
    }

    private static void serve(BluetoothGatt gatt, String mac) {
        // The service, characteristic and notify descriptor are built with BluetoothUtils' UUIDs
        // so the app's discovery finds them and can enable notifications before the connection is
        // reported.
        BluetoothGattService service = new BluetoothGattService(BluetoothUtils.SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(BluetoothUtils.CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(BluetoothUtils.NOTIFY_DESCRIPTOR_UUID,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(c);
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(c);
        shadow.notifyConnection(mac);
        idle();
    }

    private static void broadcastState(int state) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, state));
        idle();
    }

    private static SharepreferencesUtils prefs() {
        return SharepreferencesUtils.getInstance();
    }

    /** "state mac name" or "state content" of each record, oldest first. */
    private static List<String> records() {
        List<String> list = new ArrayList<>();
        Cursor c = DataBaseUtils.getInstance().getSQLiteDatabase()
                .rawQuery("select state, mac || ' ' || name, content from recordConnect order by _id", null);
        while (c.moveToNext()) {
            list.add(c.getString(0) + " " + (c.getString(0).equals("alarm") ? c.getString(2) : c.getString(1)));
        }
        c.close();
        return list;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
