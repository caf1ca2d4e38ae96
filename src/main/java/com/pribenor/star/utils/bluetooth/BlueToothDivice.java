/*
 * Holds one Bluetooth device row as plain fields that are set one at a time. connectState can be
 * written here but has no getter, so only name and mac can be read back.
 */
package com.pribenor.star.utils.bluetooth;

/**
 * One row of the device list: name, MAC and the connect text ("已连接" for the current device).
 */
public class BlueToothDivice {

    private String name;
    private String mac;
    private String connectState;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setConnectState(String connectState) {
        this.connectState = connectState;
    }
}
