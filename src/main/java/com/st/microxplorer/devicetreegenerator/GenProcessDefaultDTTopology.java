package com.st.microxplorer.devicetreegenerator;

import java.util.LinkedHashMap;

/**
 * The default topology of a device-tree generation folder: the sub-folder of each firmware, by
 * generation folder id. The OP-TEE one is the dts folder of its source tree, four levels below the
 * tree's root (where its .inc build file goes).
 */
public class GenProcessDefaultDTTopology extends LinkedHashMap<String, String> {

	private static final long serialVersionUID = 1L;

	/** The generation folder ids, with their default folders. */
	public enum DTGenFolderIdEnum {
		KERNEL("kernel", "kernel"),
		UBOOT("u-boot", "u-boot"),
		TFA("tf-a", "tf-a"),
		OPTEE("optee", "optee-os/core/arch/arm/dts"),
		TFM("tf-m", "tf-m"),
		MCUBOOT("mcuboot", "mcuboot");

		private final String id;
		private final String folder;

		DTGenFolderIdEnum(String id, String folder) {
			this.id = id;
			this.folder = folder;
		}

		public String getId() {
			return id;
		}

		public String getFolder() {
			return folder;
		}
	}

	public GenProcessDefaultDTTopology() {
		for (DTGenFolderIdEnum f : DTGenFolderIdEnum.values())
			put(f.getId(), f.getFolder());
	}
}
