package com.st.microxplorer.db;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * Reads the compatibility rules of the database, {@code mcu/CompatibilityRules.xml}: root
 * {@code CompatibilityRules}, one {@code Rule} element per rule whose attributes are the rule's
 * (Name, MXDBVersion, MatcherOnKey, MatcherPattern, MatchToPattern, SeparatorOnValue,
 * ParserCondition, RuleType, MatcherCondition), and {@code Define} elements (Old, New) naming
 * the old defines that project values still use and their new names.
 */
public class RulesReader {

	static final Logger log = LogManager.getLogger(RulesReader.class.getName());

	public static final String RULES_FILE = "CompatibilityRules.xml";

	private final ApplicableRules mRules = new ApplicableRules();
	private final Map<String, String> mDefines = new LinkedHashMap<>();

	/**
	 * @param dbPath the database folder; without a rules file there, no rule
	 */
	public RulesReader(String dbPath) {
		if (dbPath == null)
			return;
		File file = new File(dbPath + ApiDbMcu.getMcuPath() + RULES_FILE);
		if (!file.isFile()) {
			log.warn("No compatibility rules: " + file + " not found");
			return;
		}
		Element root = ApiDbMcu.readXml(file);
		if (root == null)
			return;
		for (Element e : ApiDbMcu.children(root, "Rule")) {
			Rule rule = new Rule();
			NamedNodeMap attributes = e.getAttributes();
			for (int i = 0; i < attributes.getLength(); i++) {
				Attr a = (Attr) attributes.item(i);
				if (a.getName().equals("Name"))
					rule.setRuleName(a.getValue());
				else if (!rule.setAttribute(a.getName(), a.getValue()))
					log.warn("Compatibility rule " + e.getAttribute("Name") + ": unknown attribute " + a.getName());
			}
			// Rule needs its version; an unversioned rule applies to every file.
			if (!rule.isAttributeDefined(Rule.RuleAttribute.RULE_DBVERSION))
				rule.setAttribute(Rule.RuleAttribute.RULE_DBVERSION, "");
			mRules.add(rule);
		}
		for (Element e : ApiDbMcu.children(root, "Define"))
			mDefines.put(e.getAttribute("Old"), e.getAttribute("New"));
	}

	public ApplicableRules getRules() {
		return mRules;
	}

	/** Old define names and their new names. */
	public Map<String, String> getDefines() {
		return mDefines;
	}
}
