package com.obrorix.empalink.model;

import android.bluetooth.BluetoothDevice;

/**
 * One older device as the scanner saw it (or as E4Device extended it after reading the model
 * number). Immutable; the version fields are single bytes except fwBuildVersion, a 16-bit value.
 */
public class DeviceInfo {
    private final BluetoothDevice device;
    private final String address;
    private final String hardwareId;
    private final String serialNumber;
    private final int deviceType;
    private final int hwMajorVersion;
    private final int hwMinorVersion;
    private final int fwMajorVersion;
    private final int fwMinorVersion;
    private final int fwRevVersion;
    private final int fwBuildVersion;
    private final String advertisingName;

    public DeviceInfo(BluetoothDevice device, String address, String hardwareId, String serialNumber,
                      int deviceType, int hwMajorVersion, int hwMinorVersion, int fwMajorVersion,
                      int fwMinorVersion, int fwRevVersion, int fwBuildVersion, String advertisingName) {
        this.device = device;
        this.address = address;
        this.hardwareId = hardwareId;
        this.serialNumber = serialNumber;
        this.deviceType = deviceType;
        this.hwMajorVersion = hwMajorVersion;
        this.hwMinorVersion = hwMinorVersion;
        this.fwMajorVersion = fwMajorVersion;
        this.fwMinorVersion = fwMinorVersion;
        this.fwRevVersion = fwRevVersion;
        this.fwBuildVersion = fwBuildVersion;
        this.advertisingName = advertisingName;
    }

    public BluetoothDevice getDevice() { return device; }
    public String getAddress() { return address; }
    public String getHardwareId() { return hardwareId; }
    public String getSerialNumber() { return serialNumber; }
    public int getDeviceType() { return deviceType; }
    public int getHwMajorVersion() { return hwMajorVersion; }
    public int getHwMinorVersion() { return hwMinorVersion; }
    public int getFwMajorVersion() { return fwMajorVersion; }
    public int getFwMinorVersion() { return fwMinorVersion; }
    public int getFwRevVersion() { return fwRevVersion; }
    public int getFwBuildVersion() { return fwBuildVersion; }
    public String getAdvertisingName() { return advertisingName; }

    /** Written as the session upload writes it: major.minor.rev.build. */
    public String getFirmwareVersion() {
        return fwMajorVersion + "." + fwMinorVersion + "." + fwRevVersion + "." + fwBuildVersion;
    }

    /** A hardware id is three bytes in hex; anything else is a corrupted advertisement. */
    public boolean isFaulty() {
        return hardwareId.length() != 6;
    }

    /**
     * The scanner appends the last three octets of the Bluetooth address to the name; on a genuine
     * device they are the advertised hardware id.
     */
    public boolean advertisingNameMismatching() {
        return !advertisingName.toLowerCase().endsWith(hardwareId);
    }

    /** True when the scanner lists the device: labelled, sound and with a matching name. */
    public boolean getAllowed() {
        return !serialNumber.isEmpty() && !isFaulty() && !advertisingNameMismatching();
    }
}
