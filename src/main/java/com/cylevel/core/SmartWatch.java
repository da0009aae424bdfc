/*
 * A serializable value object that carries a watch's name, MAC address, version string and an int
 * connection status. The MAC address is read through getSmartWatchAddress but written through
 * setMacAddress. Each field can be changed through its setter after construction.
 */
package com.cylevel.core;

import java.io.Serializable;

/**
 * SmartWatch Class
 */
public class SmartWatch implements Serializable {

    private String mVersion, mMacAddress, mWatchName;
    private int connStatus;

    public SmartWatch() {
    }

    /**
     * The version is not set here, so it stays null until setVersion is called.
     */
    public SmartWatch(String watchName, int connStatus, String macAddress) {
        super();

        this.mWatchName = watchName;
        this.connStatus = connStatus;
        this.mMacAddress = macAddress;
    }

    public String getSmartWatchAddress() {
        return mMacAddress;
    }

    public void setMacAddress(String macAddress) {
        this.mMacAddress = macAddress;
    }

    public String getVersion() {

        return mVersion;
    }

    public void setVersion(String version) {

        mVersion = version;
    }

    public String getSmartWatchName() {
        return mWatchName;
    }

    public void setSmartWatchName(String watchName) {
        this.mWatchName = watchName;
    }

    public void setConnStatus(int connStatus) {
        this.connStatus = connStatus;
    }

    public int getConnStatus() {
        return connStatus;
    }
}
