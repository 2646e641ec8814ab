/*
 * Declares the contract for a boot-path selection service and the enum that names each boot path.
 * Callers get the list of paths and the root wizard choice group, record the user's pick as a
 * string, and read it back as a string or as the enum. The enum converts between names and
 * constants and maps some paths to reference directory names.
 */
package com.st.microxplorer.mcu.bootpath;

import java.util.List;

public interface IBootPathService {

    public enum BootPathType{
        LEGACY,
        ST_IROT,
        UROT,
        OEM_IROT,
        ST_IROT_UROT_SECURE_MANAGER,
        ST_IROT_UROT,
        OEM_IROT_UROT,
        DA,
        WIKI_README;
    
        /**
         * Matches the exact constant name, case-sensitively. Any other string, including null,
         * falls back to LEGACY, so "st_irot" yields LEGACY rather than ST_IROT.
         */
        public static BootPathType getEnumFromString(final String sVal){
            for(BootPathType eBPT : BootPathType.values()){
                if(eBPT.name().equals(sVal)){
                    return eBPT;
                }
            }
            return BootPathType.LEGACY;
        }
    
        /**
         * Only four paths have a directory name. Every other value, LEGACY included, yields an
         * empty string, so callers must read "" as "no reference directory". A null type throws
         * NullPointerException at the switch.
         */
        public static String referenceLocationDirectoryName(final BootPathType type) {
            switch(type) {
    
                case ST_IROT_UROT_SECURE_MANAGER:
                    return "SM";
                case ST_IROT:
                    return "STiROT";
                case OEM_IROT:
                    return "OEMiROT";
                case ST_IROT_UROT:
                    return "STiROT_OEMuROT";
                case LEGACY:
                case DA:
                case WIKI_README:
                case UROT:
                case OEM_IROT_UROT:
                default:
                    return "";
            }
        }
    
        /**
         * Round-trips with getEnumFromString for every constant. A null argument throws
         * NullPointerException.
         */
        public static String getStringFromEnum(final BootPathType eVal){
            return eVal.name();
        }
    }

    String getBootPathWizardTitle();

    List<BootPathDescription> getBootPathList();

    IWizardChoiceGroup getRootWizardChoiceGroup();

    boolean setUserSelectedBootPath(final String bootPath);

    String getUserSelectedBootPath();

    BootPathType getUserSelectedBootPathEnum();
}
