package com.st.microxplorer.db;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The compatibility rules of the database, in the order of the rules file, and those that apply
 * to a project file of a given database version.
 */
public class ApplicableRules implements Iterable<Rule> {

	private final List<Rule> mRules = new ArrayList<>();

	void add(Rule rule) {
		mRules.add(rule);
	}

	public List<Rule> getRules() {
		return mRules;
	}

	/**
	 * @param iocVersion the database version the project file was saved with ("DB.x.y.z")
	 * @param dbVersion  the version of the database in use
	 * @return the rules newer than the file and not newer than the database, in order
	 */
	public List<Rule> getApplicableRules(String iocVersion, String dbVersion) {
		List<Rule> applicable = new ArrayList<>();
		for (Rule rule : mRules)
			if (rule.ruleIsApplicable(iocVersion, dbVersion))
				applicable.add(rule);
		return applicable;
	}

	@Override
	public Iterator<Rule> iterator() {
		return mRules.iterator();
	}
}
