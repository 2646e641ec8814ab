/*
 * Holds one firmware choice as display strings: a dotted version and three hex-formatted numbers.
 * The full constructor derives these strings from separate ids and long values. The no-arg
 * constructor leaves every field null for the setters to fill.
 */
package com.st.microxplorer.mcu.memorymap;

/**
 * Class defining the M0 Version possible infos
 */
public class M0Version {
    private String firmware;
    private String version;
    private String ram2aOffset;
    private String ram2bOffset;
    private String flashSize;

    public M0Version() {
    }

    public M0Version(String firmwareSelected, String majorId, String minorId, String subId, long ram2AOffsetSelected, long ram2BOffsetSelected, long flashSizeSelected) {
        this.firmware=firmwareSelected;
        // Joins the three parts with dots, so "1", "13" and "0" give "1.13.0".
        this.version = majorId+"."+minorId+"."+subId;
        // Pads to at least 8 hex digits, upper-cases them, then adds the prefix, so the "x" stays
        // lowercase: 0x3a000 becomes "0x0003A000". Values above 0xFFFFFFFF, or negative ones, give
        // more than 8 digits.
        this.ram2aOffset = "0x"+String.format("%08x", ram2AOffsetSelected).toUpperCase();
        this.ram2bOffset = "0x"+String.format("%08x", ram2BOffsetSelected).toUpperCase();
        this.flashSize = "0x"+String.format("%08x", flashSizeSelected).toUpperCase();
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getRam2aOffset() {
        return ram2aOffset;
    }

    public void setRam2aOffset(String ram2aOffset) {
        this.ram2aOffset = ram2aOffset;
    }

    public String getRam2bOffset() {
        return ram2bOffset;
    }

    public void setRam2bOffset(String ram2bOffset) {
        this.ram2bOffset = ram2bOffset;
    }

    public String getFirmware() {
        return firmware;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public String getFlashSize() {
        return flashSize;
    }

    public void setFlashSize(String flashSize) {
        this.flashSize = flashSize;
    }
}
