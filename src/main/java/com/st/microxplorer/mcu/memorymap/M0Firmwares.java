/*
 * Holds a list of M0Version entries. addVersion appends through the getter, so entries go into
 * whichever list the setter installed last.
 */
package com.st.microxplorer.mcu.memorymap;

import java.util.ArrayList;
import java.util.List;

/**
* class that define the possible M0 Firmware versions
**/
public class M0Firmwares {
    private List<M0Version> cortexM0_firmware_versions = new ArrayList<>();

    public void addVersion(M0Version m0Version){
        this.getCortexM0_firmware_versions().add(m0Version);
    }

    public List<M0Version> getCortexM0_firmware_versions() {
        return cortexM0_firmware_versions;
    }

    /**
     * Stores the given list reference without copying it, so later addVersion calls also change
     * the caller's list.
     */
    public void setCortexM0_firmware_versions(List<M0Version> cortexM0FirmwareVersions) {
        this.cortexM0_firmware_versions = cortexM0FirmwareVersions;
    }

}
