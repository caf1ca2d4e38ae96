// Stand-in for BluetoothKit's BluetoothStateListener (no registry serves the library), written from the app's calls.
package com.inuker.bluetooth.library.connect.listener;

public interface BluetoothStateListener {
    void onBluetoothStateChanged(boolean openOrClosed);
}
