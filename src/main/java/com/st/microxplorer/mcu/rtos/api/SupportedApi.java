package com.st.microxplorer.mcu.rtos.api;

import com.st.microxplorer.db.ApiDbMcu;
import com.st.microxplorer.mcu.rtos.RtosApiDefinition;
import com.st.microxplorer.mcu.rtos.RtosApiDefinition.RtosApiDescription;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The RTOS APIs known to the tool, by the software pack that provides them: "" for the
 * middlewares of the MCU database (file mcu/rtos/SupportedRtosApi.xml of the database), else the
 * pack's name (file SupportedRtosApi.xml in the pack's root folder).
 */
public final class SupportedApi {

	static final Logger log = LogManager.getLogger(SupportedApi.class.getName());

	/** The pack name of the MCU database's own middlewares. */
	public static final String DATABASE_PACK = "";

	private static final Map<String, RtosApiDefinition> DEFINITIONS = new LinkedHashMap<>();

	private SupportedApi() {
	}

	/** Reads the APIs of the MCU database's middlewares (again). */
	public static synchronized void load() {
		String db = ApiDbMcu.getDataBasePath();
		DEFINITIONS.remove(DATABASE_PACK);
		if (db == null)
			return;
		RtosApiDefinition d = RtosApiDefinition.read(new File(db, ApiDbMcu.getMcuPath() + "rtos/" + RtosApiDefinition.FILE_NAME));
		if (d == null)
			log.warn("No RTOS API definition in the MCU database " + db);
		else
			DEFINITIONS.put(DATABASE_PACK, d);
	}

	/** Reads the APIs a software pack provides, when its root folder has a definition file. */
	public static synchronized void load(String packName, String packRootFolder) {
		RtosApiDefinition d = packRootFolder == null ? null
				: RtosApiDefinition.read(new File(packRootFolder, RtosApiDefinition.FILE_NAME));
		if (d != null)
			DEFINITIONS.put(packName, d);
	}

	/** The APIs of a pack (none when it provides none). */
	public static synchronized Iterable<RtosApiDescription> getAll(String packName) {
		RtosApiDefinition d = DEFINITIONS.get(packName == null ? DATABASE_PACK : packName);
		return d == null ? Collections.emptyList() : d.getDescriptions();
	}

	/** Whether the heap usage of the database's RTOS is shown: "true" or "false". */
	public static synchronized String getShowHeap() {
		RtosApiDefinition d = DEFINITIONS.get(DATABASE_PACK);
		return d == null ? "false" : d.getShowHeap();
	}
}
