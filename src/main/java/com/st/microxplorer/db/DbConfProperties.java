package com.st.microxplorer.db;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mxsystem.ProjectFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The properties of a project file (.ioc), with what upgrades a file saved by an older version:
 * the compatibility rules of the database and the old defines.
 * <p>
 * A file records the tool version ({@code MxCube.Version}) and the database version
 * ({@code MxDb.Version}) it was saved with.
 */
public class DbConfProperties extends java.util.Properties {

	private static final long serialVersionUID = 1L;

	static final Logger log = LogManager.getLogger(DbConfProperties.class.getName());

	public static final String TOOL_VERSION_KEY = "MxCube.Version";
	public static final String DB_VERSION_KEY = "MxDb.Version";

	/** Rules of the database, read once for all project files. */
	private static RulesReader sRulesReader = null;
	private static String sRulesPath = null;

	private final transient ProjectFactory mProject;

	/** Rules already applied to these properties, so a second upgrade does not apply them again. */
	private final transient Set<Rule> mAppliedRules = new HashSet<>();

	public DbConfProperties(ProjectFactory project) {
		mProject = project;
	}

	/** Reads the compatibility rules of the current database, unless already read. */
	public void loadCompatibilityRules() {
		String dbPath = ApiDbMcu.getDataBasePath();
		if (sRulesReader == null || (dbPath != null && !dbPath.equals(sRulesPath))) {
			sRulesReader = new RulesReader(dbPath);
			sRulesPath = dbPath;
		}
	}

	public RulesReader getRulesReader() {
		if (sRulesReader == null)
			loadCompatibilityRules();
		return sRulesReader;
	}

	@Override
	public synchronized void clear() {
		super.clear();
		mAppliedRules.clear();
	}

	/**
	 * @return true when the file was saved by a newer tool version than this one
	 */
	public boolean isMoreRecentCubeMxVersion() {
		String fileVersion = getProperty(TOOL_VERSION_KEY, "");
		String toolVersion = mProject == null ? "" : mProject.getMxCubeVersion();
		if (fileVersion.isEmpty() || toolVersion.isEmpty())
			return false;
		return compareVersions(fileVersion, toolVersion) > 0;
	}

	/** Compares dotted versions field by field, numerically where both fields are numbers. */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
			int c;
			try {
				c = Long.compare(Long.parseLong(p.trim()), Long.parseLong(q.trim()));
			} catch (NumberFormatException e) {
				c = p.compareTo(q);
			}
			if (c != 0)
				return c;
		}
		return 0;
	}

	/**
	 * Upgrades the properties with the compatibility rules newer than the file's database version
	 * and not newer than the database in use, in the rules file's order. A rule with a parser
	 * condition is applied only once the MCU of the file is set up, and when its condition holds.
	 */
	public void ensureCompatibility() {
		String iocVersion = getProperty(DB_VERSION_KEY, "DB.0.0.0");
		String dbVersion = mProject == null || mProject.getMxDataBaseVersion().isEmpty() ? ApiDbMcu.getDbVersion()
				: mProject.getMxDataBaseVersion();
		if (dbVersion.isEmpty()) {
			log.warn("Database version unknown: no compatibility rule applied");
			return;
		}
		for (Rule rule : getRulesReader().getRules().getApplicableRules(iocVersion, dbVersion)) {
			if (mAppliedRules.contains(rule))
				continue;
			String condition = rule.getParserCondition();
			if (condition != null && !condition.isEmpty()) {
				Mcu mcu = mProject == null ? null : mProject.getMcu();
				if (mcu == null || mcu.getName() == null || !mcu.getName().equals(getProperty("Mcu.Name", "")))
					continue;
				if (!mcu.getParser().checkCondition(condition)) {
					mAppliedRules.add(rule);
					continue;
				}
			}
			log.info("Applying compatibility rule " + rule.getRuleName());
			rule.applyCompatibilityRules(this);
			mAppliedRules.add(rule);
		}
	}

	/**
	 * Replaces, in every value, the old defines the database lists by their new names (whole
	 * words only).
	 */
	public void ReplaceOldDefinesByNewDefines() {
		Map<String, String> defines = getRulesReader().getDefines();
		if (defines.isEmpty())
			return;
		List<String> keys = new ArrayList<>(stringPropertyNames());
		for (String key : keys) {
			String value = getProperty(key);
			String replaced = value;
			for (Map.Entry<String, String> d : defines.entrySet())
				replaced = replaced.replaceAll("\\b" + Pattern.quote(d.getKey()) + "\\b",
						Matcher.quoteReplacement(d.getValue()));
			if (!replaced.equals(value))
				setProperty(key, replaced);
		}
	}
}
