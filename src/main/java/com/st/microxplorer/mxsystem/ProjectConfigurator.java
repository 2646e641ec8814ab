package com.st.microxplorer.mxsystem;

import com.st.microxplorer.db.DbConfProperties;
import com.st.microxplorer.mcu.Mcu;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The configurations of a project file that holds several ("multi-configuration"): the file
 * gives their number ("Configurations.Nb"), each one's name ("Configuration&lt;n&gt;.Name", n from
 * 1) and its keys prefixed by "Configuration&lt;n&gt;."; the keys without such a prefix are common
 * to all. A file with none is a plain project.
 */
public abstract class ProjectConfigurator {

	public static final String NB_KEY = "Configurations.Nb";
	public static final String PREFIX = "Configuration";

	protected final ProjectFactory mProject;
	private final Map<String, DbConfProperties> mConfigurations = new LinkedHashMap<>();
	private String mActiveConfig = "";
	private String mError = "";

	protected ProjectConfigurator(ProjectFactory project) {
		mProject = project;
	}

	/** Forgets the configurations. */
	public void reset() {
		mConfigurations.clear();
		mActiveConfig = "";
		mError = "";
	}

	/** @return the number of configurations the file holds (0 for a plain project) */
	public int getNbMultiConfiguration(DbConfProperties properties) {
		try {
			return Integer.parseInt(properties.getProperty(NB_KEY, "0").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** @return the keys of configuration n (from 1), unprefixed, with the common keys */
	public DbConfProperties extractConfiguration(int n, DbConfProperties properties) {
		DbConfProperties flat = new DbConfProperties(mProject);
		String prefix = PREFIX + n + ".";
		for (String key : properties.stringPropertyNames()) {
			if (key.startsWith(prefix))
				flat.setProperty(key.substring(prefix.length()), properties.getProperty(key));
			else if (!key.startsWith(PREFIX) && !key.equals(NB_KEY))
				flat.setProperty(key, properties.getProperty(key));
		}
		flat.remove("Name");
		return flat;
	}

	public String getConfigName(int n, DbConfProperties properties) {
		return properties.getProperty(PREFIX + n + ".Name", PREFIX + n);
	}

	public void storeConfiguration(String name, DbConfProperties properties) {
		mConfigurations.put(name, properties);
	}

	public boolean isExistingConfig(String name) {
		if (mConfigurations.containsKey(name))
			return true;
		mError = "No configuration named \"" + name + "\"";
		return false;
	}

	public String getError() {
		return mError;
	}

	/** @return the name of the configuration at this index (from 0), or null */
	public String getConfName(int index) {
		List<String> names = new ArrayList<>(mConfigurations.keySet());
		return index >= 0 && index < names.size() ? names.get(index) : null;
	}

	/** The keys of a configuration; it becomes the active one. */
	public DbConfProperties getConfiguration(String name) {
		mActiveConfig = name;
		return mConfigurations.get(name);
	}

	public int getNumberOfConfig() {
		return mConfigurations.size();
	}

	public String getActiveConfig() {
		return mActiveConfig;
	}

	/** Stores the MCU as it stands as the configuration of this name. */
	public void storeProjectConfiguration(String name) {
		Mcu mcu = mProject.getMcu();
		DbConfProperties properties = new DbConfProperties(mProject);
		mcu.saveInfraProperties(properties);
		mcu.saveProperties(properties);
		mConfigurations.put(name, properties);
	}

	/** Writes every configuration, prefixed, after the keys already in the properties. */
	public boolean saveConfiguration(DbConfProperties properties) {
		properties.setProperty(NB_KEY, String.valueOf(mConfigurations.size()));
		int n = 1;
		for (Map.Entry<String, DbConfProperties> e : mConfigurations.entrySet()) {
			properties.setProperty(PREFIX + n + ".Name", e.getKey());
			for (String key : e.getValue().stringPropertyNames())
				if (properties.getProperty(key) == null || !properties.getProperty(key).equals(e.getValue().getProperty(key)))
					properties.setProperty(PREFIX + n + "." + key, e.getValue().getProperty(key));
			n++;
		}
		return true;
	}
}
