/*
 * Drives a screen that turns the phone's Bluetooth on or off, scans for devices whose names
 * contain HX-, connects to one and shows its state. doWork sets up the list, then either
 * reconnects the device saved in preferences or starts a scan; a Bluetooth state listener and the
 * connect() and disConnect() listener methods keep the header and list in step. The chosen
 * device's MAC and name live in BluetoothUtils' static setters and in the preference keys
 * blueToothMAC and blueToothName, written on a successful pick and cleared on a confirmed
 * disconnect. The type field tells disConnect() whether a drop followed Bluetooth being switched
 * off.
 */
package com.pribenor.star.map;

import android.app.AlertDialog;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.pribenor.star.R;
import com.pribenor.star.utils.bluetooth.BlueToothDivice;
import com.pribenor.star.utils.bluetooth.BluetoothUtils;
import com.pribenor.star.utils.sql.sqlite.DataBaseUtils;
import com.pribenor.star.utils.systemUtils.L;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.ArrayList;
import java.util.List;

public class Fragment_BlueTooth extends Fragment_Map implements BluetoothUtils.OnBleConnectStatusListener {

    @BindView(R.id.textState)
    TextView textState;
    @BindView(R.id.connectImage)
    ImageView connectImage;
    @BindView(R.id.connectBlueTooth)
    TextView connectBlueTooth;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.connectProgressBar)
    ProgressBar connectProgressBar;
    @BindView(R.id.blueToothRecyclerView)
    RecyclerView blueToothRecyclerView;
    @BindView(R.id.searchButton)
    Button searchButton;
    @BindView(R.id.listDeviceLinear)
    LinearLayout listDeviceLinear;
    @BindView(R.id.closeDevice)
    ImageView closeDevice;
    /**
     * Devices found in the current scan, at most one entry per MAC. The adapter reads this list
     * directly, so each change is followed by notifyDataSetChanged.
     */
    private List<BlueToothDivice> lists;
    /**
     * Set in checkBueTooth and the state listener; it gates searching and row taps.
     */
    private boolean blueToothState;//bluetooth open or close
    private Adapter_Device adapter;
    /**
     * Last dialog action: 1 open, 2 close (set once the close is confirmed, and whenever Bluetooth
     * goes off), 3 power off device, -1 none. disConnect() reads it.
     */
    private int type = -1;
    /**
     * Callback of the latest scan, kept so connectBlueDevice and unConnectBlueDevice can restart a
     * scan into the same list; null until searchDevices first runs.
     */
    private SearchResponse searchResponse;

    @Override
    public void doWork(Context context) {
        super.doWork(context);
        // lists and the adapter have to exist before checkBueTooth, which may start a scan that
        // clears and fills them.
        lists = new ArrayList<>();
        blueToothRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        blueToothRecyclerView.setAdapter(adapter = new Adapter_Device());
        checkBueTooth();
        // Registered after the first check, so later on/off changes update the screen; onDestroy
        // unregisters it.
        BluetoothListener();
    }

    @OnClick({R.id.searchButton, R.id.closeText, R.id.textState, R.id.connectLinear, R.id.closeDevice})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            //打开/关闭蓝牙
            case R.id.textState:
                // Closing passes 2 without setting the field yet. The field becomes 2 only once
                // the user confirms, so a cancelled dialog leaves disConnect() behaviour
                // unchanged.
                if (blueToothState) {
                    showBlueToothDialog("是否关闭蓝牙？", null, 2);
                } else {
                    type = 1;
                    showBlueToothDialog("是否开启蓝牙？", null, type);
                }
                break;
            //断开连接
            case R.id.connectLinear:
                // The disconnect dialog is offered only while the current device is connected;
                // otherwise the tap does nothing. Its 4 goes to the dialog only, never to the type
                // field.
                if (BluetoothUtils.getInstance().getConnectState(BluetoothUtils.getMac()) == BluetoothProfile.STATE_CONNECTED) {
                    //断开连接
                    showBlueToothDialog("提示！", "断开将导致报警功能不可用", 4);
                }
                break;
            //搜索
            case R.id.searchButton:
                // With Bluetooth off, the search is replaced by an offer to turn it on.
                if (blueToothState) {
                    searchDevices();
                    searchButton.setVisibility(View.GONE);
                    listDeviceLinear.setVisibility(View.VISIBLE);
                } else {
                    type = 1;
                    showBlueToothDialog("提示！", "您的设备暂未开启蓝牙，现在是否开启蓝牙？", type);
                }
                break;
            //关闭
            case R.id.closeText:
                searchButton.setVisibility(View.VISIBLE);
                listDeviceLinear.setVisibility(View.GONE);
                // Hides the list and stops any running scan; found devices stay in lists until the
                // next search clears them.
                BluetoothUtils.getInstance().stopSearch();
                break;
            case R.id.closeDevice:
                // Powering off is offered only for a connected device, and type 3 is stored before
                // the dialog appears.
                if (BluetoothUtils.getInstance().getConnectState(BluetoothUtils.getMac()) == BluetoothProfile.STATE_CONNECTED) {
                    type = 3;
                    showBlueToothDialog("提示！", "关闭应用程序将导致设备功能不可用。您确定要退出此应用程序吗？", type);
                } else {
                    toast("设备未连接");
                }
                break;
        }
    }

    private void checkBueTooth() {
        // The boolean returned by openBluetooth becomes the starting state.
        blueToothState = BluetoothUtils.getInstance().openBluetooth();
        if (blueToothState) {
            blueToothIsOpen();
        } else {
            blueToothIsClose();
        }
    }

    private void BluetoothListener() {
        BluetoothUtils.getInstance().OnBluetoothStateListener(new BluetoothStateListener() {
            @Override
            public void onBluetoothStateChanged(boolean openOrClosed) {
                blueToothState = openOrClosed;
                if (openOrClosed) {
                    blueToothIsOpen();
                } else {
                    blueToothIsClose();
                    // Each switch-off also asks whether to turn Bluetooth back on; yes calls
                    // openBluetooth again.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("提示！");
                    builder.setMessage("检测到您的蓝牙功能已关闭，是否需要重新启用？");
                    builder.setNegativeButton("否", null);
                    builder.setPositiveButton("是", (dialog, which) -> {
                        BluetoothUtils.getInstance().openBluetooth();
                    });
                    builder.create().show();
                }
            }
        });
    }

    private void blueToothIsOpen() {
        // Resets type to -1 so a later drop of the link is again handled by disConnect(), undoing
        // the 2 set when Bluetooth went off.
        type = -1;
        textState.setTextColor(ContextCompat.getColor(getActivity(), R.color.appColor));
        textState.setText(getString(R.string.open));
        //connect blueTooth device
        autoConnectDevice();
        // With no MAC held in BluetoothUtils, a scan starts at once and the device list replaces
        // the search button.
        if (TextUtils.isEmpty(BluetoothUtils.getMac())) {
            //是否有连接设备
            searchDevices();
            searchButton.setVisibility(View.GONE);
            listDeviceLinear.setVisibility(View.VISIBLE);
        }
    }

    private void blueToothIsClose() {
        // type 2 makes disConnect() skip its handling, since this method already resets the header
        // through unConnectBlueDevice.
        type = 2;
        textState.setTextColor(Color.GRAY);
        textState.setText(getString(R.string.close));
        connectImage.setVisibility(View.VISIBLE);
        connectProgressBar.setVisibility(View.GONE);
        unConnectBlueDevice();
    }

    /**
     * 搜索设备
     */
    private void searchDevices() {
        // Each search starts from an empty list, so old devices and old connected marks vanish
        // before new results arrive.
        lists.clear();
        adapter.notifyDataSetChanged();
        // The callback is saved in searchResponse before the scan starts, so it can be reused on
        // later rescans.
        BluetoothUtils.getInstance().ScanBlueDevice(searchResponse = new SearchResponse() {
            @Override
            public void onSearchStarted() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDeviceFounded(SearchResult device) {
                // A scan can report a device more than once, so a MAC already in the list is
                // ignored. The first report wins and its entry stays as it was.
                if (lists != null && lists.size() > 0) {
                    for (BlueToothDivice blueToothDivice : lists) {
                        if (blueToothDivice.getMac().equals(device.getAddress())) {
                            return;
                        }
                    }
                }
                // Only devices whose reported name is not the text NULL and contains HX- are
                // listed.
                if (!device.getName().equals("NULL") && device.getName().contains("HX-")) {
                    BlueToothDivice blueToothDivice = new BlueToothDivice();
                    blueToothDivice.setName(device.getName());
                    blueToothDivice.setMac(device.getAddress());
                    // The entry matching the currently held MAC gets the connected state text.
                    if (device.getAddress().equals(BluetoothUtils.getMac())) {
                        blueToothDivice.setConnectState("已连接");
                    }
                    lists.add(blueToothDivice);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onSearchStopped() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSearchCanceled() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void autoConnectDevice() {
        // Reads the device saved by a successful pick in itemDevicesClick. Case 4 of the dialog
        // clears these keys, so after a confirmed disconnect nothing is reconnected here.
        String mac = sharepreferences.getString("blueToothMAC");
        String name = sharepreferences.getString("blueToothName");
        if (!TextUtils.isEmpty(mac)) {
            BluetoothUtils.getInstance().connect(mac, (code, data) -> {
                // Only code 0 counts as success; on any other code nothing changes and the header
                // keeps its previous text.
                if (code == 0) {
                    BluetoothUtils.setName(name);
                    BluetoothUtils.setMac(mac);
                    // Registering this object makes connect() and disConnect() follow later
                    // changes of this link.
                    BluetoothUtils.getInstance().registerConnectStatusListener(mac, this);
                    connectBlueDevice();
                    BluetoothUtils.getInstance().startServices(getContext());
                }
            });
        }
    }

    private void connectBlueDevice() {
        // The header is filled only when a MAC is set; with none, it keeps its previous text.
        if (!TextUtils.isEmpty(BluetoothUtils.getMac())) {
            String text = BluetoothUtils.getName() + "   " + BluetoothUtils.getMac();
            connectBlueTooth.setText(text);
            connectImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.icon_location_choice));
            closeDevice.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.icon_location_open));
            connectImage.setVisibility(View.VISIBLE);
            connectProgressBar.setVisibility(View.GONE);
        }
        // While the list is open, the saved callback is rerun so scanning resumes after the link
        // change. lists is not cleared, so devices already found stay and only new MACs are
        // appended.
        if (listDeviceLinear.getVisibility() == View.VISIBLE) {
            if (searchResponse != null) {
                BluetoothUtils.getInstance().ScanBlueDevice(searchResponse);
            }
        }
    }

    private void unConnectBlueDevice() {
        // The toast names the device only while a MAC is still held, so callers that clear the MAC
        // must call this method first.
        if (!TextUtils.isEmpty(BluetoothUtils.getMac())) {
            toast("蓝牙设备(" + BluetoothUtils.getMac() + ")已断开连接");
        }
        connectBlueTooth.setText("设备未连接");
        connectImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.icon_location_close));
        closeDevice.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.icon_location_close));
        if (listDeviceLinear.getVisibility() == View.VISIBLE) {
            if (searchResponse != null) {
                BluetoothUtils.getInstance().ScanBlueDevice(searchResponse);
            }
        }
    }

    /**
     * Shows a confirm dialog whose positive button acts on type: 1 turns Bluetooth on, 2 turns it
     * off, 3 powers off the device, 4 drops the link and forgets it. Cancel only closes the
     * dialog, and an empty msg leaves the body out.
     */
    private void showBlueToothDialog(final String title, String msg, final int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(title);
        if (!TextUtils.isEmpty(msg)) {
            builder.setMessage(msg);
        }
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", (dialogInterface, which) -> {
            switch (type) {
                //open blueTooth
                case 1:
                    BluetoothUtils.getInstance().openBluetooth();
                    break;
                //close blueTooth
                case 2:
                    // The parameter type hides the field, so the field is reached through
                    // Fragment_BlueTooth.this. It is set before closeBluetooth so that any
                    // disconnect reported after the close is skipped by disConnect().
                    Fragment_BlueTooth.this.type = 2;
                    BluetoothUtils.getInstance().closeBluetooth();
                    searchButton.setVisibility(View.VISIBLE);
                    listDeviceLinear.setVisibility(View.GONE);
                    BluetoothUtils.getInstance().stopSearch();
                    DataBaseUtils.getInstance().addRecord(DataBaseUtils.STATE_DISCONNECT);
                    break;
                //关闭
                case 3:
                    // Sends ff to the current device; the screen is reset inside the write
                    // callback, whose code is not checked.
                    BluetoothUtils.getInstance().write(BluetoothUtils.getMac(), "ff", code -> {
                        toast("设备已关机");
                        BluetoothUtils.setName("");
                        searchButton.setVisibility(View.GONE);
                        listDeviceLinear.setVisibility(View.VISIBLE);
                        unConnectBlueDevice();
                        DataBaseUtils.getInstance().addRecord(DataBaseUtils.STATE_DISCONNECT);

                    });
                    break;
                //断开连接
                case 4:
                    // disConnectOldMac runs first, while the MAC is still set; once the MAC, name
                    // and saved keys are cleared it would do nothing. The cleared keys leave
                    // autoConnectDevice nothing to reconnect on the next start.
                    disConnectOldMac();
                    unConnectBlueDevice();
                    DataBaseUtils.getInstance().addRecord(DataBaseUtils.STATE_DISCONNECT);
                    BluetoothUtils.setMac("");
                    BluetoothUtils.setName("");
                    sharepreferences.putString("blueToothMAC", "");
                    sharepreferences.putString("blueToothName", "");
                    sharepreferences.apply();
                    break;
            }
        });
        builder.create().show();
    }

    @Override
    public void connect() {
        // Runs when the registered link reports it is up; refreshes the header and resumes an open
        // scan.
        connectBlueDevice();
    }

    @Override
    public void disConnect() {
        //非关闭按钮关闭的蓝牙
        if (type != 2) {
            // type is also 2 after Bluetooth goes off anywhere, because blueToothIsClose sets it;
            // the header is already reset then, so this branch is skipped. Example: with type -1,
            // a device dropping out shows the list, records a disconnect and clears the MAC.
            searchButton.setVisibility(View.GONE);
            listDeviceLinear.setVisibility(View.VISIBLE);
            unConnectBlueDevice();
            DataBaseUtils.getInstance().addRecord(DataBaseUtils.STATE_DISCONNECT);
            // The link is gone, so its MAC no longer stops the device being picked from the list.
            BluetoothUtils.setMac("");
        }
    }

    /**
     * 解除旧的链接
     */
    private void disConnectOldMac() {
        // Does nothing when no device is held; otherwise it stops listening to that link,
        // disconnects it and records a close.
        if (!TextUtils.isEmpty(BluetoothUtils.getMac())) {
            BluetoothUtils.getInstance().unregisterConnectStatusListener(BluetoothUtils.getMac());
            BluetoothUtils.getInstance().disconnect(BluetoothUtils.getMac());
            DataBaseUtils.getInstance().addRecord(DataBaseUtils.STATE_CLOSE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // On teardown the scan, the state listener and the current link are all ended. The
        // preference keys are kept, so the next doWork reconnects the same device.
        BluetoothUtils.getInstance().stopSearch();
        BluetoothUtils.getInstance().unregisterBluetoothStateListener();
        disConnectOldMac();
    }

    /**
     * Shows up to five found devices; each row carries its position as a tag, and the adapter
     * itself is the row click listener.
     */
    class Adapter_Device extends RecyclerView.Adapter<Adapter_Device.ViewHolder> implements
            View.OnClickListener {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_bluetooth_devices, parent, false));
            // One listener instance serves every row; the position comes from the tag set in
            // onBindViewHolder.
            viewHolder.linear.setOnClickListener(this);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.text1.setText(lists.get(position).getName() + "   " + lists.get(position).getMac());
            // Each rebound row gets its current position, so onClick reads the right entry.
            holder.linear.setTag(position);
        }

        @Override
        public int getItemCount() {
            // Caps the rows at five: with 7 devices found, only entries 0 to 4 are shown.
            return lists.size() <= 5 ? lists.size() : 5;
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            private TextView text1, itemState;
            private LinearLayout linear;

            public ViewHolder(View itemView) {
                super(itemView);
                text1 = itemView.findViewById(R.id.text1);
                itemState = itemView.findViewById(R.id.itemState);
                linear = itemView.findViewById(R.id.linear);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.linear:
                    // Row taps try to connect only while Bluetooth is on.
                    int position = (int) v.getTag();
                    if (blueToothState) {
                        itemDevicesClick(position);
                    } else {
                        toast("手机蓝牙未开启");
                    }
                    break;
            }
        }

        private void itemDevicesClick(int position) {
            String mac = lists.get(position).getMac();
            String name = lists.get(position).getName();
            // Tapping the device that is already held does nothing.
            if (mac.equals(BluetoothUtils.getMac())) {
                return;
            }
            // The header shows the chosen device with a spinner until the connect callback
            // decides.
            connectBlueTooth.setText(name + "   " + mac);
            connectImage.setVisibility(View.GONE);
            connectProgressBar.setVisibility(View.VISIBLE);
            BluetoothUtils.getInstance().connect(mac, (code, data) -> {
                L.out(mac + "--------->" + code);
                // On success the old link is dropped and its notify closed while getMac still
                // returns the old MAC. Only then do the name and MAC switch to the new device,
                // which is saved; a fresh search rebuilds the list around it.
                if (code == 0) {
                    //解除之前的连接
                    disConnectOldMac();
                    BluetoothUtils.getInstance().closeNotify(BluetoothUtils.getMac());
                    BluetoothUtils.setName(name);
                    BluetoothUtils.setMac(mac);
                    BluetoothUtils.getInstance().registerConnectStatusListener(mac, Fragment_BlueTooth.this);
                    connectBlueDevice();
                    sharepreferences.putString("blueToothName", name);
                    sharepreferences.putString("blueToothMAC", mac);
                    sharepreferences.apply();
                    BluetoothUtils.getInstance().startServices(getContext());
                    searchDevices();
                } else if (BluetoothUtils.getInstance().getConnectState(BluetoothUtils.getMac()) == BluetoothProfile.STATE_CONNECTED) {
                    // The device connected before stays connected and shown.
                    connectBlueDevice();
                } else {
                    // Neither the new nor the old device is connected, so the header returns to
                    // the not-connected state.
                    unConnectBlueDevice();
                }
            });
        }
    }

}
