package com.st.microxplorer.mcu.memorymap;

import java.util.LinkedList;

/**
 * Limits where application and hardware regions may be placed by marking regions reserved or
 * invalid. By default every context can access all memory.
 */
public interface IMemoryResourceReservation {

    /**
     * Used to reset all reservation configuration done so far.
     *
     * @return true if the action was successful
     */
    boolean resetConfig();

    /**
     * Define a set of reserved application regions and set them to invalid or default memory access.
     * By default all memory is accessible in every context.
     *
     * @param regionConfList set of application region to be protected
     * @param setInvalid if true set the required region to invalid otherwise set it to default rwx access
     * @return true if the action was successful
     */
    boolean setReservedApplicationRegionConfig(LinkedList<ReservedRegionConf> regionConfList ,boolean setInvalid);

    /**
     * Define a set of reserved hardware regions and set them to invalid
     *
     * @param regionConfList set of regions to be protected
     * @return true if the action was successful
     */
    boolean setReservedHardwareRegionConfig(LinkedList<ReservedRegionConf> regionConfList);

    /**
     * Retrieve the latest error of the memory map builder
     *
     * @return String latest error of the memory map builder
     */
    String getLastError();

    /**
     * A nested class of an interface is implicitly public and static. Fields are package-private
     * and stay null, 0 or false until set. Only name, start address and size have getters, so the
     * other fields can be read only inside this package.
     */
    class ReservedRegionConf{
        String  mReservedRegionName;
        String mRegionDescription;
        long mStartAddress;
        long mByteSize;
        boolean mLocked;
        boolean mReserved;
        String mContextName;

        public void setReservedRegionName(String ReservedRegionName) { this.mReservedRegionName = ReservedRegionName;}

        public void setRegionDescription(String RegionDescription) {this.mRegionDescription = RegionDescription;  }

        public void setStartAddress(long StartAddress) { this.mStartAddress = StartAddress;  }

        public void setByteSize(long ByteSize) { this.mByteSize = ByteSize; }

        public void setLocked(boolean Locked) {
            this.mLocked = Locked;
        }

        public void setContextName(String ContextName) {
            this.mContextName = ContextName;

        }

        /**
         * The parameter has the same name as the field, so this. is required to assign the field.
         */
        public void setReserved(boolean mReserved) { this.mReserved = mReserved;}

        public String getReservedRegionName() { return mReservedRegionName; }

        public long getByteSize() {
            return mByteSize;
        }

        public long getmStartAddress() {
            return mStartAddress;
        }
    }
}
