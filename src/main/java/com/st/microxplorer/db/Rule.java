/*
 * Rewrites the key/value pairs of an older project file, held in a Properties object, so they fit
 * a newer database. Each Rule stores eight optional string attributes in slots indexed by
 * RuleAttribute. A caller first checks ruleIsApplicable against the file's version and the
 * database version, then calls applyCompatibilityRules, which switches on the RuleType attribute
 * (RENAME when unset) to one rewrite branch. The branches share helpers that test whole-string
 * regex matches, check instance-scoped conditions such as Mode=X or Mode!=X, parse
 * AddedKeys:K=V,... expressions and rename keys or values with replaceFirst. Every change is made
 * in place on the Properties object passed in, so rules applied one after another see each other's
 * results.
 */
package com.st.microxplorer.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Rule
{
	/**
	 * Shared by all rules; debug messages are guarded by isDebugEnabled so the string
	 * concatenation is skipped when debug logging is off.
	 */
	static final Logger log = LogManager.getLogger(Rule.class.getName());
	// generic types of rules
	private final String TYPE_DEFAULT_RULE = "RENAME";
	/**
	 * These strings are compared with the RuleType attribute by the switch in
	 * applyCompatibilityRules, so the rule data must match them exactly, case included; a type
	 * with no matching case is only logged as an error.
	 */
	private final String TYPE_ADD_IP_MODE = "AddIPMode";
	private final String TYPE_CHANGE_DEFAULT_VALUE = "ChangeDefaultValue";
	private final String TYPE_CHANGE_IP_MODE_TO_PARAMETERS = "ChangeIPModeToParameter";
	private final String TYPE_ADD_PARAMETER_VALUE_WITH_REFERENCED_VALUE = "AddParameterValueWithReferencedValue";
	private final String TYPE_ADD_PARAMETER_WITH_VALUE = "AddParameterWithValue";
	private final String INCREMENT_INTEGER_VALUE = "IncrementIntegerValue";
	private final String TYPE_CHANGE_DEFAULT_GPIO_VALUE = "ChangeDefaultGPIOValue";
	private final String TYPE_CHANGE_DEFAULT_I2C_GPIO_VALUE = "ChangeDefaultI2CGPIOValue";
	private final String TYPE_CHANGE_DEFAULT_GTZC_VALUE = "ChangeDefaultGTZCValue";
	private final String TYPE_ASSIGN_TIM_TO_SYS_CONTEXT = "AssignTimToSysContext";
	private final String TYPE_ADAPT_OLD_IOC_CONTEXTM33_CONTEXTM55 = "AdaptOldIocCortexM33CortexM55";
	private final String TYPE_RenameRCC_APBDBG_DIV2TORCC_TIMPRES_DIV2 = "RenameRCC_APBDBG_DIV2TORCC_TIMPRES_DIV2";
	private final String TYPE_ADAPT_OLD_IOC_CSI ="AdaptOldIocCSI";
	private final String TYPE_ADAPT_OLD_IOC_DCMIPP ="AdaptOldIocDCMIPP";
	private final String TYPE_ADAPT_OLD_IOC_DCMIPP_PARALLEL ="AdaptOldIocDCMIPP_PARALLEL";
	private final String TYPE_ADAPT_OLD_IOC_RIF_LTDC ="AdaptOldIocRIF_LTDC";
	private final String TYPE_ADAPT_OLD_IOC_EXEMPLE_SYS ="AdaptOldIocExemple_SYS";
	private final String TYPE_ADAPT_OLD_IOC_WL ="AdaptOldIocWl";
	private final String TYPE_Remove_OLD_IOC_Signal ="RemoveSignal";
	/**
	 * Suffix of the per-instance key, e.g. ADC1.IPParameters, whose comma-separated value lists
	 * the parameter names set for that instance; several branches append a new name to it after
	 * adding a key.
	 */
	private final String IP_PARMETERS = "IPParameters";

	/**
	 * Joins the names in IPParameters and GPIOParameters lists; it is also passed to split in the
	 * GTZC branch, where a comma has no special regex meaning.
	 */
	private final String PARAMMETERS_SEPARATOR = ",";
	/**
	 * Separates an instance or pin from its parameter in a key; wherever it is passed to split it
	 * is prefixed with a backslash, because a bare dot is a regex that matches any character.
	 */
	private final String KEY_SEPARATOR = ".";
	/**
	 * Each constant's idx is its slot in ListOfConditionandPatterns and its key is the attribute
	 * name accepted by setAttribute(String, String); the idx values run 0 to 7 without gaps, which
	 * the values().length slots created by the constructor rely on.
	 */
	public enum RuleAttribute
	{
		RULE_DBVERSION(0, "MXDBVersion"),
		RULE_MATCHER_ON_KEY(1, "MatcherOnKey"), // Or Context to apply instance modification
		RULE_MATCHER_PATTERN(2, "MatcherPattern"), // Or Key to be removed
		RULE_MATCH_TO_PATTERN(3, "MatchToPattern"),
		RULE_SEPARATOR_ON_VALUE(4, "SeparatorOnValue"),
		RULE_PARSER_CONDITION(5, "ParserCondition"),
		RULE_TYPE(6, "RuleType"),
		RULE_MATCHER_CONDITION(7, "MatcherCondition");

		private int idx;
		private String key;

		private RuleAttribute(int idx, String key)
		{
			this.idx = idx;
			this.key = key;
		}
	};

	/**
	 * Name of the rule, used in log messages. It is accessible through the
	 * getter and setter.
	 */
	private String ruleName;

	public void setRuleName(String name)
	{
		ruleName = name;
	}

	public String getRuleName()
	{
		return ruleName;
	}

	/**
	 * One slot per RuleAttribute, indexed by idx; an unset attribute is null, which
	 * isAttributeDefined and getType rely on.
	 */
	List<String> ListOfConditionandPatterns = new ArrayList<>();

	/**
	 * Fills every slot with null so that set and get by idx stay in range; List.set throws on an
	 * index the list does not yet hold.
	 */
	public Rule()
	{
		for (int i = 0; i < RuleAttribute.values().length; i++)
		{
			ListOfConditionandPatterns.add(null);
		}
	}

	/**
	 * Sets six of the eight attributes; RuleType and ParserCondition stay null, so a rule built
	 * here is a RENAME rule unless setAttribute later gives it a type.
	 */
	public Rule(String MXDBVersion, String MatcherOnKey, String MatcherPattern, String MatchToPattern, String SeparatorOnValue, String MatchCondition)
	{
		this();
		setAttribute(RuleAttribute.RULE_DBVERSION, MXDBVersion);
		setAttribute(RuleAttribute.RULE_MATCHER_ON_KEY, MatcherOnKey);
		setAttribute(RuleAttribute.RULE_MATCHER_PATTERN, MatcherPattern);
		setAttribute(RuleAttribute.RULE_MATCH_TO_PATTERN, MatchToPattern);
		setAttribute(RuleAttribute.RULE_SEPARATOR_ON_VALUE, SeparatorOnValue);
		setAttribute(RuleAttribute.RULE_MATCHER_CONDITION, MatchCondition);
	}

	/**
	 * sets the attribute whose enum key matches the given name
	 *
	 * @param key
	 * @param keyvalue
	 * @return true if an attribute with this key exists
	 */
	boolean setAttribute(String key, String keyvalue)
	{
		// Linear, case-sensitive search by attribute name; the first constant with an equal key is
		// set, and an unknown name leaves every slot unchanged and returns false.
		for (RuleAttribute value : RuleAttribute.values())
			if (value.key.equals(key))
			{
				setAttribute(value, keyvalue);
				return true;
			}
		return false;
	}

	/**
	 * this function is used to set a field value by its enum. If the field was
	 * already set, it will be replace by the new one
	 *
	 * @param attribute
	 * @param value
	 */
	public void setAttribute(RuleAttribute attribute, String value)
	{
		// Overwrites the slot; storing null makes the attribute count as undefined again for
		// isAttributeDefined and getType.
		ListOfConditionandPatterns.set(attribute.idx, value);
	}

	/**
	 * this function is used to get a field value by its enum. If the field is
	 * not defined, null is returned
	 * 
	 * @param attribute
	 * @return
	 */
	public String getAttribute(RuleAttribute attribute)
	{
		return ListOfConditionandPatterns.get(attribute.idx);
	}

	/**
	 * this function is used to test if one field is set or not. If it set, then
	 * it is not null, else it is null
	 * 
	 * @param attribute
	 * @return
	 */
	public boolean isAttributeDefined(RuleAttribute attribute)
	{
		return ListOfConditionandPatterns.get(attribute.idx) != null;
	}


	/**
	 * This function checks if the rule is applicable.
	 * 
	 * @param iocVersion 
	 * @param MxUsedDBVersion
	 * @return true if the rule could be applied
	 */
	public Boolean ruleIsApplicable(String iocVersion, String MxUsedDBVersion)
	{
		
		// An empty MXDBVersion makes the rule apply whatever the file and database versions are;
		// any other value goes to the dotted range check.
		String ruleVersion = getAttribute(RuleAttribute.RULE_DBVERSION).toString();
		if(ruleVersion.isEmpty())
			return true;
		
		return ruleVersionInTheRangeIocMxDB( iocVersion, ruleVersion, MxUsedDBVersion);
		
	}

	/**
	 * @return the parser Condition
	 */
	public String getParserCondition()
	{
		return getAttribute(RuleAttribute.RULE_PARSER_CONDITION);
	}

	/**
	 * Checks that the rule version is newer than the ioc version and not newer
	 * than the used DB version.
	 * 
	 * @param iocVersion 
	 * @param ruleVersion
	 * @param MxUsedDBVersion
	 * @return true if the rule could be applied
	 */
	private Boolean ruleVersionInTheRangeIocMxDB( String iocVersion, String ruleVersion, String MxUsedDBVersion)
	{
		
		// bIoc holds when the rule is strictly newer than the file and bDB when the rule is not
		// newer than the database; the rule applies only when both hold.
		Boolean bIoc = false;
		Boolean bDB = false;
		Boolean resultingb = false;
		// versions are split on dots, fields 1 to 3 are compared
		String[] iocVersionSplit = iocVersion.split("[.]");
		String[] ruleVersionSplit = ruleVersion.split("[.]");
		String[] MxUsedDBVersionSplit = MxUsedDBVersion.split("[.]");
		
		// Field 0 is never read, so each version needs at least four dot fields; fields are
		// compared with parseInt, so 6.10 counts as newer than 6.9, and a non-numeric field throws
		// NumberFormatException.
		if((Integer.parseInt(ruleVersionSplit[1])) > (Integer.parseInt(iocVersionSplit[1])))
			{
				// higher major version
				bIoc = true;
			}
			else if( (Integer.parseInt(ruleVersionSplit[1])) == (Integer.parseInt(iocVersionSplit[1])))
			{
				// equal major version
				if( (Integer.parseInt(ruleVersionSplit[2])) > (Integer.parseInt(iocVersionSplit[2])))
				{
					// higher minor version
					bIoc = true;
				}
				else if( (Integer.parseInt(ruleVersionSplit[2])) == (Integer.parseInt(iocVersionSplit[2])))
				{
					// equal major/minor version
					if( (Integer.parseInt(ruleVersionSplit[3])) > (Integer.parseInt(iocVersionSplit[3])))
					{
						// higher patch version
						bIoc = true;
					}
				}
			}	
		
			// The database bound is only tested when the rule is newer than the file; unlike the
			// strict test above, an equal patch field sets bDB, so the accepted range is above the
			// file version and up to and including the database version.
			if(bIoc)
			{	
				if( (Integer.parseInt(ruleVersionSplit[1])) < (Integer.parseInt(MxUsedDBVersionSplit[1])))
				{
					// lower major version
					bDB = true;
				}
				else if( (Integer.parseInt(ruleVersionSplit[1])) == (Integer.parseInt(MxUsedDBVersionSplit[1])))
				{
					// equal major version
					if( (Integer.parseInt(ruleVersionSplit[2])) < (Integer.parseInt(MxUsedDBVersionSplit[2])))
					{
						// lower minor version
						bDB = true;
					}
					else if( (Integer.parseInt(ruleVersionSplit[2])) == (Integer.parseInt(MxUsedDBVersionSplit[2])))
					{
						// equal major/minor version -- so patch version is tested
						if( (Integer.parseInt(ruleVersionSplit[3])) <= (Integer.parseInt(MxUsedDBVersionSplit[3])))
						{
							// not a greater patch version
							bDB = true;
						}
					}
				}
			}
			
		resultingb = bIoc && bDB;
		if(resultingb)
			log.info("rule " + ruleName+ " is applicable");
		return resultingb;
	}

	/**
	 * This apply the rule on the list of properties.
	 * this function will parse all the properties and change the found entry
	 * according to the rule definition.
	 *
	 * @param properties
	 */
	public void applyCompatibilityRules(Properties properties)
	{
		// A switch on a String compares with equals; each case reads only the attributes it needs,
		// and several cases give MatcherOnKey, MatcherPattern or MatchToPattern a meaning other
		// than their names suggest.
		switch (getType())
		{
		case TYPE_DEFAULT_RULE:
			// Properties.propertyNames copies the key names into a new table, so keys added or
			// renamed inside the loop are not visited in this pass, and the loop does not fail
			// when properties is changed meanwhile.
			Enumeration iocEnumeration = properties.propertyNames();
			String conditionOnKey = getAttribute(RuleAttribute.RULE_MATCHER_ON_KEY);
			String regexpToReplace = getAttribute(RuleAttribute.RULE_MATCHER_PATTERN);
			String regexpReplacedWith = getAttribute(RuleAttribute.RULE_MATCH_TO_PATTERN);
			String separatorOnValue = getAttribute(RuleAttribute.RULE_SEPARATOR_ON_VALUE);
			String macherCondition = getAttribute(RuleAttribute.RULE_MATCHER_CONDITION);
			String key, value;
			while (iocEnumeration.hasMoreElements())
			{
				Object current_object = iocEnumeration.nextElement();
				key = (String) current_object;
				value = properties.getProperty(key);

				/* modification are made ONLY if the key or its value match the regexp */
				if (testConditionOnKey(conditionOnKey, key) || testConditionOnKey(conditionOnKey, value))
				{
					// The first dot field is the instance or pin that scopes MatcherCondition; for
					// key ADC1.Mode the condition is read from ADC1.<name>.
					String[] keys = key.split("\\.");
					boolean isValidCondition = checkPropertieRegularCondition(macherCondition, properties, keys[0]);

					if (isValidCondition)
					{
						if (log.isDebugEnabled())
							log.debug("rule  : " + ruleName + " can be applied on key : " + key + ", for key and value : " + value);
						
						// The value is rewritten first because replacePatternOnKey reads the value
						// under the old key; in the other order the unchanged value would move to
						// the new key and the new value would be written back under the old name.
						replacePatternOnValue(properties, regexpToReplace, regexpReplacedWith, key, value, separatorOnValue);
						replacePatternOnKey(properties, regexpToReplace, regexpReplacedWith, key);
					}
				}
			}
			break;

		// Here MatcherCondition is a plain Name=regex on a global key, not scoped to an instance;
		// the branch runs only if that key exists and its whole value matches.
		case TYPE_ASSIGN_TIM_TO_SYS_CONTEXT:
			macherCondition = getAttribute(RuleAttribute.RULE_MATCHER_CONDITION);
			String cond[] = macherCondition.split("=");
			String conditionName = cond[0];
			String conditionValue = cond[1];
			String propertyValue = properties.getProperty(conditionName);

			if (propertyValue != null && propertyValue.matches(conditionValue))
			{

				final String CM4_KEY_NAME = "CortexM4" + ".IPs";
				final String CM33NS_KEY_NAME = "CortexM33NS" + ".IPs";
				final String CM7_KEY_NAME = "CortexM7" + ".IPs";
				final String CM33S_KEY_NAME = "CortexM33S" + ".IPs";
				final String SYS_M4_NAME = "SYS_M4";
				final String SYS_M33NS_NAME = "SYS";
				final String SYS_M7_NAME = "SYS";

				final String SYS_M33S_NAME = "SYS_S";
				final String MCU_FAMILY = "Mcu.Family";
				final String L5_FAMILY = "STM32L5";

				// By Default
				String firstContextName = CM4_KEY_NAME;
				String secondContextName = CM7_KEY_NAME;
				String firstSysName = SYS_M4_NAME;
				String secondSysName = SYS_M7_NAME;

				// Requires Mcu.Family to be set, since equals is called on the value returned by
				// getProperty.
				if (properties.getProperty(MCU_FAMILY).equals(L5_FAMILY))
				{
					firstContextName = CM33NS_KEY_NAME;
					secondContextName = CM33S_KEY_NAME;
					firstSysName = SYS_M33NS_NAME;
					secondSysName = SYS_M33S_NAME;

				}

				String sysContextKeyName;
				conditionOnKey = getAttribute(RuleAttribute.RULE_MATCHER_ON_KEY);

				iocEnumeration = properties.propertyNames();
				while (iocEnumeration.hasMoreElements())
				{
					Object current_object = iocEnumeration.nextElement();
					key = (String) current_object;

					if (testConditionOnKey(conditionOnKey, key))
					{
						// The value of each key that matches MatcherOnKey is the name of the timer
						// to place.
						String timName = properties.getProperty(key);
						String sysName = "";

						// the second SYS is used unless the key names the first one
						if (key.contains(firstSysName + "_VS"))
						{
							sysName = firstSysName;
						}
						else
						{
							sysName = secondSysName;
						}

						// Start from the first context; if it exists but lacks sysName:I, fall
						// back to the second, and if that also lacks it, log an error and leave
						// sysContextKeyName empty so nothing is added; when the first context key
						// is absent, it is kept as the target.
						sysContextKeyName = firstContextName;
						if (properties.getProperty(sysContextKeyName) != null && !properties.getProperty(sysContextKeyName).contains(sysName + ":I"))
						{
							sysContextKeyName = secondContextName;
							if (!properties.getProperty(sysContextKeyName).contains(sysName + ":I"))
							{
								log.error(sysName + " not assigned to a context");
								sysContextKeyName = "";
							}
						}

						/*
						 * the timer is added to the SYS context only if no context
						 * already contains TimName:I
						 */
						Pattern pattern = Pattern.compile("(^|,)" + timName + ":I");

						// The (^|,) prefix ties the timer name to the start of a list entry, so a
						// name that only ends another entry is not found; both contexts are
						// searched, so a timer already listed in either one is not added twice.
						Matcher matcher1 = pattern.matcher(properties.getProperty(firstContextName));
						Matcher matcher2 = pattern.matcher(properties.getProperty(secondContextName));

						if (!sysContextKeyName.isEmpty() && !matcher1.find() && !matcher2.find())
						{
							String ipsOfSameContext = properties.getProperty(sysContextKeyName);
							ipsOfSameContext += "," + timName + ":I";
							properties.put(sysContextKeyName, ipsOfSameContext);
						}
					}
				}
			}

			break;

		// Here MatcherPattern is a regex on the value and MatchToPattern is a
		// Pin:...;AddedKeys:... expression, not a replacement text.
		case TYPE_ADD_IP_MODE:
			iocEnumeration = properties.propertyNames();
			conditionOnKey = getAttribute(RuleAttribute.RULE_MATCHER_ON_KEY);
			regexpToReplace = getAttribute(RuleAttribute.RULE_MATCHER_PATTERN);
			regexpReplacedWith = getAttribute(RuleAttribute.RULE_MATCH_TO_PATTERN);
			while (iocEnumeration.hasMoreElements())
			{
				Object current_object = iocEnumeration.nextElement();
				key = (String) current_object;
				value = properties.getProperty(key);

				/*
				 * modification are made ONLY if both the key and the value match their regexp
				 * expressions. A rule can look like ; key condition : USE_USB_CONTROL_PIN
				 * matcher condition "PA0" replace By
				 * "Pin:PB05;AddedKeys:PA09=GPIO_Output,PB14=USART_Tx"
				 */
				if (testConditionOnKey(conditionOnKey, key) && testConditionOnKey(regexpToReplace, value))
				{
					// The pin-aware parser also returns Mcu.PinsNb and Mcu.Pin<n> entries when the
					// pin is not yet listed, so the loop below registers the pin along with its
					// own keys.
					String[][] keysValues = getAddedKeysValues(properties, regexpReplacedWith);

					if (keysValues != null)
					{
						for (String[] keysValue : keysValues)
						{
							/*
							 * one add the key ONLY if its doesn't already exist or does't now their correct
							 * value. This will be the case when a pin was used for the other purpose.
							 */
							if (properties.getProperty(keysValue[0]) == null || !properties.getProperty(keysValue[0]).equals(keysValue[1]))
							{
								properties.setProperty(keysValue[0], keysValue[1]);
							}
						}
					}
				}
			}
			break;
		// Adds a missing parameter with a default to each instance that lacks it: MatcherPattern
		// is the parameter name, MatchToPattern its value and SeparatorOnValue the literal text
		// between instance and parameter.
		case TYPE_CHANGE_DEFAULT_VALUE:
			Map<String, List<String>> instancePropertyGroup = new HashMap<>();

			iocEnumeration = properties.propertyNames();
			conditionOnKey = getAttribute(RuleAttribute.RULE_MATCHER_ON_KEY);
			macherCondition = getAttribute(RuleAttribute.RULE_MATCHER_CONDITION);
			regexpToReplace = getAttribute(RuleAttribute.RULE_MATCHER_PATTERN);
			regexpReplacedWith = getAttribute(RuleAttribute.RULE_MATCH_TO_PATTERN);
			separatorOnValue = getAttribute(RuleAttribute.RULE_SEPARATOR_ON_VALUE);

			/*
			 * this part is use to store the, key which belong tho this instance. e.g all
			 * keys associated to ADC1 will be stored in a list which is the value of the
			 * map element. And the key of the map is ADC1 e.g
			 * ADDC1.Cortex=Cortex-M4,ADC1.Corex.Datalignment=ADC_DATALIGN_RIGHT ... A ADC2
			 * key will be also created which will store the list of key associated to
			 * ADC2... The ADCx key is the name of the group.
			 */
			while (iocEnumeration.hasMoreElements())
			{
				Object current_object = iocEnumeration.nextElement();
				key = (String) current_object;

				if (testConditionOnKey(conditionOnKey, key))
				{
					// indexOf takes the separator literally, unlike split; a matching key without
					// the separator gives -1 and substring throws, so MatcherOnKey must only match
					// keys that contain it.
					String instance = key.substring(0, key.indexOf(separatorOnValue));

					/*
					 * if instance already defined, then one add the keys within a group or else one
					 * add it.
					 */
					if (instancePropertyGroup.containsKey(instance))
					{
						instancePropertyGroup.get(instance).add(key);
					}
					else
					{
						List<String> list = new ArrayList<>();
						list.add(key);
						instancePropertyGroup.put(instance, list);
					}
				}
			}
			/*
			 * The group of keys associated to the instance ADCx are parsed to check if : the
			 * key associated to the replacement pattern is Set. If set, then nothing append
			 * else both key and the parameters must be added.
			 */
			nextInstance:
			for (Map.Entry<String, List<String>> entry : instancePropertyGroup.entrySet())
			{
				// Example: instance ADC1 with separator . and parameter Resolution looks for
				// ADC1.Resolution; an instance that already has it is skipped through the labelled
				// continue, so a set value is never overwritten.
				String serchedProperty = entry.getKey() + separatorOnValue + regexpToReplace;
				for (String propertyKey : entry.getValue())
				{
					if (propertyKey.equals(serchedProperty))
					{
						continue nextInstance;
					}
				}
				/*key is the instance id, the string before separatorOnValue*/
				String keyId = entry.getKey();
				
				// ADC instances use the exact-equality condition, USART and UART instances the
				// regex condition, and every other instance receives the default without any
				// condition.
				if (keyId.startsWith("ADC"))
				{
					if (checkPropertieCondition(macherCondition, properties, keyId))
					{
						// The parameter name is appended to the instance's IPParameters list so
						// the new key is listed with the instance's other parameters.
						properties.put(serchedProperty, regexpReplacedWith);
						String ipParametersKey = entry.getKey() + separatorOnValue + IP_PARMETERS;
						properties.put(ipParametersKey, properties.getProperty(ipParametersKey) + PARAMMETERS_SEPARATOR + regexpToReplace);
					}
				}
				else if (keyId.startsWith("USART") || keyId.startsWith("UART"))
				{
					boolean isValidCondition = checkPropertieRegularCondition(macherCondition, properties, keyId);

					if (isValidCondition)
					{
						properties.put(serchedProperty, regexpReplacedWith);
						String ipParametersKey = entry.getKey() + separatorOnValue + IP_PARMETERS;
						properties.put(ipParametersKey, properties.getProperty(ipParametersKey) + PARAMMETERS_SEPARATOR + regexpToReplace);
					}
				}
				else
				{
					properties.put(serchedProperty, regexpReplacedWith);
					String ipParametersKey = entry.getKey() + separatorOnValue + IP_PARMETERS;
					properties.put(ipParametersKey, properties.getProperty(ipParametersKey) + PARAMMETERS_SEPARATOR + regexpToReplace);
				}
			}
			break;
		// Same flow as the AddParameterWithValue branch, except that each added value is stored
		// with a leading = sign.
		case TYPE_ADD_PARAMETER_VALUE_WITH_REFERENCED_VALUE:
			iocEnumeration = properties.propertyNames();
			conditionOnKey = getAttribute(RuleAttribute.RULE_MATCHER_ON_KEY);
			regexpToReplace = getAttribute(RuleAttribute.RULE_MATCHER_PATTERN);
			regexpReplacedWith = getAttribute(RuleAttribute.RULE_MATCH_TO_PATTERN);
			while (iocEnumeration.hasMoreElements())
			{
				Object current_object = iocEnumeration.nextElement();
				key = (String) current_object;
				value = properties.getProperty(key);

				if (testConditionOnKey(conditionOnKey, key))
				{

					// the pattern is matched against "key=value", its groups replace $1, $2...
					String keyValue = key + "=" + value;
					// Each capture group replaces $n in MatchToPattern in order; e.g. pattern
					// (ADC\d)\.Mode=(\w+) on ADC1.Mode=IN1 with template AddedKeys:$1.Channel=$2
					// gives AddedKeys:ADC1.Channel=IN1.
					Pattern pattern = Pattern.compile(regexpToReplace);
					Matcher matcher = pattern.matcher(keyValue);
					String regexpReplaced = regexpReplacedWith;

					if (matcher.find())
					{

						for (int count = 1; count <= matcher.groupCount(); count++)
						{
							regexpReplaced = regexpReplaced.replaceAll("\\$" + count, matcher.group(count));
						}
						String[][] keysValues = getAddedKeysValues(regexpReplaced);
						if (keysValues != null)
						{
							for (String[] keysValue : keysValues)
							{
								/*
								 * one add the key ONLY if its doesn't already exist or does't now their correct
								 * value. This will be the case when a pin was used for the other purpose.
								 */
								if (properties.getProperty(keysValue[0]) == null || !properties.getProperty(keysValue[0]).equals(keysValue[1]))
								{
									// With the example above, ADC1.Channel is stored as =IN1.
									properties.setProperty(keysValue[0], "=" + keysValue[1]);

									// Only two-field keys such as ADC1.Channel get their parameter
									// name appended to ADC1.IPParameters; keys with any other
									// number of dots are added without a list entry.
									String[] keys = keysValue[0].split("\\" + KEY_SEPARATOR);
									if (keys.length == 2)
									{
										String ipParametersKey = keys[0] + KEY_SEPARATOR + IP_PARMETERS;
										properties.put(ipParametersKey, properties.getProperty(ipParametersKey) + PARAMMETERS_SEPARATOR + keys[1]);
									}

									if (log.isDebugEnabled())
										log.debug("rule  : " + ruleName + " can be applied on key : " + key + ", for key and value : " + value
												+ ", for param : " + keysValue[0] + " and value : " + keysValue[1]);
								}
							}
						}
					}
				}
			}
			break;
		case TYPE_ADD_PARAMETER_WITH_VALUE:
			iocEnumeration = properties.propertyNames();
			conditionOnKey = getAttribute(RuleAttribute.RULE_MATCHER_ON_KEY);
			regexpToReplace = getAttribute(RuleAttribute.RULE_MATCHER_PATTERN);
			regexpReplacedWith = getAttribute(RuleAttribute.RULE_MATCH_TO_PATTERN);
			while (iocEnumeration.hasMoreElements())
			{
				Object current_object = iocEnumeration.nextElement();
				key = (String) current_object;
				value = properties.getProperty(key);

				if (testConditionOnKey(conditionOnKey, key))
				{

					// the pattern is matched against "key=value", its groups replace $1, $2...
					String keyValue = key + "=" + value;
					Pattern pattern = Pattern.compile(regexpToReplace);
					Matcher matcher = pattern.matcher(keyValue);
					String regexpReplaced = regexpReplacedWith;

					if (matcher.find())
					{

						for (int count = 1; count <= matcher.groupCount(); count++)
						{
							regexpReplaced = regexpReplaced.replaceAll("\\$" + count, matcher.group(count));
						}
						String[][] keysValues = getAddedKeysValues(regexpReplaced);
						if (keysValues != null)
						{
							for (String[] keysValue : keysValues)
							{
								/*
								 * one add the key ONLY if its doesn't already exist or does't now their correct
								 * value. This will be the case when a pin was used for the other purpose.
								 */
								if (properties.getProperty(keysValue[0]) == null || !properties.getProperty(keysValue[0]).equals(keysValue[1]))
								{
									properties.setProperty(keysValue[0], keysValue[1]);

									String[] keys = keysValue[0].split("\\" + KEY_SEPARATOR);
									if (keys.length == 2)
									{
										String ipParametersKey = keys[0] + KEY_SEPARATOR + IP_PARMETERS;

										// A missing IPParameters key starts a new list holding
										// just the name, rather than the name being joined to an
										// earlier value.
										String oldParameterValue = properties.containsKey(ipParametersKey) ? properties.getProperty(ipParametersKey) + PARAMMETERS_SEPARATOR : "";
										properties.put(ipParametersKey, oldParameterValue + keys[1]);
									}

									if (log.isDebugEnabled())
										log.debug("rule  : " + ruleName + " can be applied on key : " + key + ", for key and value : " + value
												+ ", for param : " + keysValue[0] + " and value : " + keysValue[1]);
								}
							}
						}
					}
				}
			}
			break;
		case TYPE_CHANGE_DEFAULT_GPIO_VALUE:
			iocEnumeration = properties.propertyNames();
			conditionOnKey = getAttribute(RuleAttribute.RULE_MATCHER_ON_KEY);
			regexpToReplace = getAttribute(RuleAttribute.RULE_MATCHER_PATTERN);
			regexpReplacedWith = getAttribute(RuleAttribute.RULE_MATCH_TO_PATTERN);
			macherCondition = getAttribute(RuleAttribute.RULE_MATCHER_CONDITION);

			while (iocEnumeration.hasMoreElements())
			{
				Object current_object = iocEnumeration.nextElement();
				key = (String) current_object;
				value = properties.getProperty(key);

				// The pattern is tested against the whole key=value text, so it can select pins by
				// both parameter and value, e.g. PA5.Signal=GPIO_Output.
				if (testConditionOnKey(conditionOnKey, key + "=" + value))
				{
					String[] keys = key.split("\\" + KEY_SEPARATOR);
					boolean isValidCondition = checkPropertieRegularCondition(macherCondition, properties, keys[0]);

					if (isValidCondition)
					{
						// An existing parameter value is kept; only a missing one gets the default
						// from MatchToPattern.
						if (properties.getProperty(keys[0] + KEY_SEPARATOR + regexpToReplace) == null)
						{
							properties.setProperty(keys[0] + KEY_SEPARATOR + regexpToReplace, regexpReplacedWith);
						}

						// The pin's GPIOParameters list is created with the parameter name when
						// absent, and otherwise extended with a comma and the name.
						key = keys[0] + KEY_SEPARATOR + "GPIOParameters";
						value = properties.getProperty(key);
						if (value == null)
						{
							properties.setProperty(key, regexpToReplace);
						}
						else
						{
							properties.setProperty(key, value + PARAMMETERS_SEPARATOR + regexpToReplace);
						}
					}
				}
			}
			break;

		case TYPE_CHANGE_DEFAULT_I2C_GPIO_VALUE:
			iocEnumeration = properties.propertyNames();
			conditionOnKey = getAttribute(RuleAttribute.RULE_MATCHER_ON_KEY);
			regexpToReplace = getAttribute(RuleAttribute.RULE_MATCHER_PATTERN);
			regexpReplacedWith = getAttribute(RuleAttribute.RULE_MATCH_TO_PATTERN);
			macherCondition = getAttribute(RuleAttribute.RULE_MATCHER_CONDITION);

			while (iocEnumeration.hasMoreElements())
			{
				Object current_object = iocEnumeration.nextElement();
				key = (String) current_object;
				value = properties.getProperty(key);

				if (testConditionOnKey(conditionOnKey, key + "=" + value))
				{
					String[] keys = key.split("\\" + KEY_SEPARATOR);
					boolean isValidCondition = checkPropertieRegularCondition(macherCondition, properties, keys[0]);

					if (isValidCondition)
					{
						// rename <pin>.GPIO_PuPdOD to <pin>.GPIO_Pu
						String key1 = keys[0] + KEY_SEPARATOR + "GPIO_PuPdOD";
						if (properties.getProperty(key1) != null)
						{
							replacePatternOnKey(properties, "GPIO_PuPdOD", "GPIO_Pu", key1);
						}

						if (properties.getProperty(keys[0] + KEY_SEPARATOR + regexpToReplace) == null)
						{
							properties.setProperty(keys[0] + KEY_SEPARATOR + regexpToReplace, regexpReplacedWith);
						}

						key = keys[0] + KEY_SEPARATOR + "GPIOParameters";
						value = properties.getProperty(key);
						if (value == null)
						{
							properties.setProperty(key, regexpToReplace);
						}
						else if (value.contains("GPIO_PuPdOD"))
						{
							value = value.replace("GPIO_PuPdOD", "GPIO_Pu");
							properties.setProperty(key, value);
						}
						else
						{
							properties.setProperty(key, value + PARAMMETERS_SEPARATOR + regexpToReplace);
						}
					}
				}
			}
			break;

		case TYPE_CHANGE_DEFAULT_GTZC_VALUE:
			iocEnumeration = properties.propertyNames();
			conditionOnKey = getAttribute(RuleAttribute.RULE_MATCHER_ON_KEY);
			macherCondition = getAttribute(RuleAttribute.RULE_MATCHER_CONDITION);
			regexpToReplace = getAttribute(RuleAttribute.RULE_MATCHER_PATTERN);
			regexpReplacedWith = getAttribute(RuleAttribute.RULE_MATCH_TO_PATTERN);
			separatorOnValue = getAttribute(RuleAttribute.RULE_SEPARATOR_ON_VALUE);
			while (iocEnumeration.hasMoreElements())
			{
				Object current_object = iocEnumeration.nextElement();
				key = (String) current_object;

				if (testConditionOnKey(conditionOnKey, key))
				{
					String[] keys = key.split("\\" + KEY_SEPARATOR);
					// Unlike checkPropertieRegularCondition, this check also passes when the
					// condition key does not exist.
					boolean isValidCondition = isProperty_DontExist_MatchRegularCondition(macherCondition, properties, keys[0]);
					if (isValidCondition)
					{
						String instance = key.substring(0, key.indexOf(separatorOnValue));
						String serchedProperty = instance + separatorOnValue + regexpToReplace;
						propertyValue = properties.getProperty(serchedProperty);

						// The parameter is written when it is missing or already matches
						// MatchToPattern read as a regex; a value that does not match is left
						// alone.
						if (propertyValue == null || propertyValue.matches(regexpReplacedWith))
						{
							properties.put(serchedProperty, regexpReplacedWith);
							String ipParametersKey = instance + separatorOnValue + IP_PARMETERS;
							String ipParameters = properties.getProperty(ipParametersKey);
							// The name is appended only when it is not already an entry of the
							// comma list, so running the rule again does not duplicate it.
							if (ipParameters == null || !Arrays.asList(ipParameters.split(PARAMMETERS_SEPARATOR)).contains(regexpToReplace))
								properties.put(ipParametersKey, ipParameters + PARAMMETERS_SEPARATOR + regexpToReplace);

						}
					}
				}
			}
			break;

		case TYPE_CHANGE_IP_MODE_TO_PARAMETERS:
			iocEnumeration = properties.propertyNames();
			conditionOnKey = getAttribute(RuleAttribute.RULE_MATCHER_ON_KEY);
			regexpToReplace = getAttribute(RuleAttribute.RULE_MATCHER_PATTERN);
			regexpReplacedWith = getAttribute(RuleAttribute.RULE_MATCH_TO_PATTERN);
			while (iocEnumeration.hasMoreElements())
			{
				Object current_object = iocEnumeration.nextElement();
				key = (String) current_object;
				value = properties.getProperty(key);

				// Mcu.IP11=USB_OTG_HS
				if (testConditionOnKey(conditionOnKey, key))
				{
					// the pattern is matched against the value, its groups replace $1, $2...
					Pattern pattern = Pattern.compile(regexpToReplace);
					Matcher matcher = pattern.matcher(value);
					String regexpReplaced = regexpReplacedWith;

					if (matcher.find())
					{
						for (int count = 1; count <= matcher.groupCount(); count++)
						{
							regexpReplaced = regexpReplaced.replaceAll("\\$" + count, matcher.group(count));
						}
						// expects AddedKeys:KEY0=value,KEY1=value
						String[][] keysValues = getAddedKeysValues(regexpReplaced);
						if (keysValues != null)
						{
							for (String[] keysValue : keysValues)
							{
								if (properties.getProperty(keysValue[0]) == null || !properties.getProperty(keysValue[0]).equals(keysValue[1]))
								{
									// The value is stored as given, and for two-field keys the
									// name is appended to the instance's IPParameters list.
									properties.setProperty(keysValue[0], keysValue[1]);
									String[] keys = keysValue[0].split("\\" + KEY_SEPARATOR);
									if (keys.length == 2)
									{
										String ipParametersKey = keys[0] + KEY_SEPARATOR + IP_PARMETERS;
										properties.put(ipParametersKey, properties.getProperty(ipParametersKey) + PARAMMETERS_SEPARATOR + keys[1]);
									}
									if (log.isDebugEnabled())
										log.debug("rule  : " + ruleName + " can be applied on key : " + key + ", for key and value : " + value + ", for param : "
												+ keysValue[0] + " and value : " + keysValue[1]);
								}
							}
						}
					}
				}
			}
			break;

		case INCREMENT_INTEGER_VALUE:
			iocEnumeration = properties.propertyNames();
			conditionOnKey = getAttribute(RuleAttribute.RULE_MATCHER_ON_KEY);
			regexpToReplace = getAttribute(RuleAttribute.RULE_MATCHER_PATTERN);
			regexpReplacedWith = getAttribute(RuleAttribute.RULE_MATCH_TO_PATTERN);
			separatorOnValue = getAttribute(RuleAttribute.RULE_SEPARATOR_ON_VALUE);
			macherCondition = getAttribute(RuleAttribute.RULE_MATCHER_CONDITION);
			while (iocEnumeration.hasMoreElements())
			{
				Object current_object = iocEnumeration.nextElement();
				key = (String) current_object;
				value = properties.getProperty(key);

				if (testConditionOnKey(conditionOnKey, key))
				{
					String[] keys = key.split("\\" + KEY_SEPARATOR);
					boolean isValidCondition = checkPropertieRegularCondition(macherCondition, properties, keys[0]);

					if (isValidCondition)
					{
						if (log.isDebugEnabled())
							log.debug("rule  : " + ruleName + " can be applied on key : " + key + ", for key and value : " + value);

						// increment the value by the integer given in the rule
						int intValue = Integer.parseInt(value);
						// Both the current value and MatchToPattern must be decimal integers or
						// parseInt throws; e.g. value 3 with MatchToPattern 2 gives 5, which
						// replacePatternOnValue puts wherever MatcherPattern matches in each
						// separated part.
						int increment = Integer.parseInt(regexpReplacedWith);
						int replacedWith = intValue + increment;
						replacePatternOnValue(properties, regexpToReplace, String.valueOf(replacedWith), key, value, separatorOnValue);
					}
				}
			}
			break;
		case TYPE_RenameRCC_APBDBG_DIV2TORCC_TIMPRES_DIV2:
			iocEnumeration = properties.propertyNames();
			regexpToReplace = getAttribute(RuleAttribute.RULE_MATCHER_PATTERN);
			regexpReplacedWith = getAttribute(RuleAttribute.RULE_MATCH_TO_PATTERN);
			separatorOnValue = getAttribute(RuleAttribute.RULE_SEPARATOR_ON_VALUE);
			// MatcherPattern and MatchToPattern are parallel lists split on SeparatorOnValue read
			// as a regex; with lists A,B and C,D, a value A becomes C and B becomes D.
			String[] listOldValues = regexpToReplace.split(separatorOnValue);
			String[] listNewValues = regexpReplacedWith.split(separatorOnValue);

			conditionOnKey = getAttribute(RuleAttribute.RULE_MATCHER_ON_KEY);
			while (iocEnumeration.hasMoreElements())
			{
				
				Object current_object = iocEnumeration.nextElement();
				key = (String) current_object;

				// A plain prefix test on the key here, not a regex match.
				if (key.startsWith(conditionOnKey))
				{
					String valueDeviser = properties.getProperty(key);
					for (int i = 0; i < listOldValues.length; i++)
					{
						if (valueDeviser.equals(listOldValues[i]))
						{
							// valueDeviser keeps the old value during the inner loop, so
							// replacements do not chain when a new value equals a later old value.
							properties.put(key, listNewValues[i]);
						}
					}	
				} 
			}
			break;
		case TYPE_ADAPT_OLD_IOC_CONTEXTM33_CONTEXTM55:
			// MatcherOnKey, read into regexpReplacedWith, holds the context names, split on
			// SeparatorOnValue.
			regexpToReplace = getAttribute(RuleAttribute.RULE_MATCHER_PATTERN);
			regexpReplacedWith = getAttribute(RuleAttribute.RULE_MATCHER_ON_KEY);
			separatorOnValue = getAttribute(RuleAttribute.RULE_SEPARATOR_ON_VALUE);
			String[] contexts = regexpReplacedWith.split(separatorOnValue);
			
			// A context is handled only if <context>.MPU_Control exists; its region attributes are
			// gathered into a list of distinct attributes and a region-to-attribute map, then
			// written back as numbered Attributes entries.
			for (String cxt : contexts) {
				// A fresh enumeration for each context, since the loop for the previous context
				// used up the last one.
				iocEnumeration = properties.propertyNames();
				String CORTEXT_PARAMS = cxt + ".IPParameters";
				String cortextParam = properties.getProperty(CORTEXT_PARAMS);
				
				String mpuActivated = properties.getProperty(cxt + ".MPU_Control");
				if (mpuActivated != null) {					
					Map<String, MPUAttribut> mapListAttributes = new HashMap<>();
					List<MPUAttribut> mAllMPUAttribut = new ArrayList<>();
					// Only keys whose parameter name is one of these six create an attribute;
					// other keys of the context are read and then ignored.
					List<String> listRefParamNames = Arrays.asList("Enable", "BaseAddress", "LimitAddress", "AccessPermission", "DisableExec", "IsShareable");
					
					while (iocEnumeration.hasMoreElements()) {
						Object current_object = iocEnumeration.nextElement();
						key = (String) current_object;
						// old keys look like CortexM33NS.TransientAttribute-Region0
						// indexed keys look like CortexM55.TransientAttribute0
						if (key.contains(cxt)) {
							String refParamName = "";
							String[] refParamNames = key .split("\\" + KEY_SEPARATOR);
							String indexRegion = "0";
							String valueCacheable = "";
							String valueDevice = "";
							String valueTransient = "";
							String valueAllocate = "";
							String RegName = "";	
							
							// For the two families tested here, keys carry the region index as
							// their last character; for every other family the region follows a
							// dash, and keys without a dash are skipped.
							if (properties.getProperty("Mcu.Family").equals("STM32N6") || properties.getProperty("Mcu.Family").equals("STM32U3"))
							{
								// only the last character is taken as the region index
								String refParam = key.replace(cxt+".", "");
								if (!refParam.isEmpty())
								{
									// Example: <cxt>.Enable3 gives indexRegion 3, refParamName
									// Enable and RegName 3.
									indexRegion = refParam.substring(refParam.length() - 1, refParam.length());
									refParamName = refParam.replace(String.valueOf(indexRegion), "");	
									RegName = indexRegion;
								
								}
							}
							else
							{
								
								refParamNames = key .split("-");
								if(refParamNames.length < 2)
								{
									continue;
								}
									
								// Example: <cxt>.Enable-Region2 splits at the dash into
								// <cxt>.Enable and Region2, giving refParamName Enable and RegName
								// Region2.
								refParamName = refParamNames[0].replace(cxt+".", "");
								RegName = refParamNames[1];
								
							}
							
							if ( listRefParamNames.contains(refParamName)) {
								if (properties.getProperty("Mcu.Family").equals("STM32N6") || properties.getProperty("Mcu.Family").equals("STM32U3")) {
									value = properties.getProperty(key);
									// The value is copied to a long-form key named after the
									// region settings, and the short name in the context's
									// IPParameters value is swapped for it; the short-form key
									// itself is kept.
									String newKey = cxt +"."+refParamName+"-Cortex_Memory_Protection_Unit_Region"+indexRegion+"_Settings";
									properties.put(newKey, value);
									//Update IPParameters key
									cortextParam = cortextParam.replace(refParamName+indexRegion, refParamName+"-Cortex_Memory_Protection_Unit_Region"+indexRegion+"_Settings");
									properties.put(CORTEXT_PARAMS, cortextParam);
									// The region's Cacheable and Device attributes decide the
									// memory type below.
									valueCacheable = properties.getProperty(cxt + ".CacheableAttribute" + indexRegion);
									valueDevice = properties.getProperty(cxt + ".DeviceAttribute" + indexRegion);
								}else {
									valueCacheable = properties.getProperty(cxt + ".CacheableAttribute-"+refParamNames[1]);
									valueDevice = properties.getProperty(cxt + ".DeviceAttribute-"+refParamNames[1]);
								}
								MPUAttribut attribute = new MPUAttribut();
								
								// The memory type is chosen in this order: not cacheable, then
								// device when a DeviceAttribute exists, else cacheable with
								// defaults for missing fields; fields set to NA are not written
								// out later.
								if (valueCacheable != null && valueCacheable.equals("MPU_NOT_CACHEABLE")) {
									attribute.mMemoryType = "MPU_NOT_CACHEABLE";
									attribute.mCacheable = "NA";
									attribute.mTransient = "NA";
									attribute.mAllocatePermission = "NA";
									attribute.mMpuDevice = "NA";
									// Reuse a previous attribute
									MPUAttribut finalAttribute = attribute;
									// The attribute is added only if no stored one compares equal
									// to it, so regions with the same settings share one list
									// entry, and list order is first-seen order.
									if (mAllMPUAttribut != null && mAllMPUAttribut.stream()
											.noneMatch(c -> c.compareTo(finalAttribute) == 0))
										mAllMPUAttribut.add(attribute);
									
									// Each of a region's six parameter keys reaches this point, so
									// the map entry for RegName is replaced several times with an
									// attribute built from the same region keys.
									mapListAttributes.put(RegName, attribute);
								
								} else if (valueDevice != null) {
									
									attribute = new MPUAttribut();
									attribute.mMemoryType = "MPU_DEVICE";
									attribute.mCacheable = "NA";
									attribute.mTransient = "NA";
									attribute.mAllocatePermission = "NA";
									attribute.mMpuDevice = valueDevice;
									// Reuse a previous attribute
									MPUAttribut finalAttribute = attribute;
									if (mAllMPUAttribut != null && mAllMPUAttribut.stream()
											.noneMatch(c -> c.compareTo(finalAttribute) == 0))
										mAllMPUAttribut.add(attribute);
									
									mapListAttributes.put(RegName, attribute);
								} else {
									
									attribute = new MPUAttribut();
									
									if (properties.getProperty("Mcu.Family").equals("STM32N6") || properties.getProperty("Mcu.Family").equals("STM32U3")) {
										  
										valueTransient = properties.getProperty(cxt + ".TransientAttribute" + indexRegion);
										valueAllocate = properties.getProperty(cxt + ".AllocateAttribute" + indexRegion);
									}
									else {
										valueTransient = properties.getProperty(cxt + ".TransientAttribute-"+refParamNames[1]);
										valueAllocate = properties.getProperty(cxt + ".AllocateAttribute-"+refParamNames[1]);
									}
									attribute.mMemoryType = "MPU_CACHEABLE";
									// Defaults apply to each cacheable field that the region does
									// not set.
									attribute.mCacheable = (valueCacheable == null) ? "MPU_WRITE_THROUGH":valueCacheable;
									attribute.mTransient = (valueTransient == null) ? "MPU_TRANSIENT":valueTransient;
									attribute.mAllocatePermission = (valueAllocate == null) ? "MPU_NO_ALLOCATE":valueAllocate;
									attribute.mMpuDevice = "NA";

									// Reuse a previous attribute
									MPUAttribut finalAttribute = attribute;
									if (mAllMPUAttribut != null && mAllMPUAttribut.stream()
											.noneMatch(c -> c.compareTo(finalAttribute) == 0))
										mAllMPUAttribut.add(attribute);

									mapListAttributes.put(RegName, attribute);
								}
							} 
						}
					}
					
					// Indexes follow first-seen order, so the n-th distinct attribute is written
					// as <cxt>.Attributes<n>=MPU_ATTRIBUTES_NUMBER<n> together with its memory
					// type and fields.
					int indexAtt = 0;
					for (MPUAttribut att : mAllMPUAttribut) {
						properties.put(cxt + ".Attributes" + indexAtt, "MPU_ATTRIBUTES_NUMBER" + indexAtt);
						// cortextParam grows with each name written, and is put back under
						// <cxt>.IPParameters after each addition.
						cortextParam += ",Attributes" + indexAtt;
						properties.put(cxt + ".Memorytype" + indexAtt, att.mMemoryType);
						cortextParam += ",Memorytype" + indexAtt;
						// update IPparams key
						properties.put(CORTEXT_PARAMS, cortextParam);
						
						// Only fields not marked NA are written; device values are upper-cased for
						// two of the families.
						if (att.mMpuDevice != null && !att.mMpuDevice.equals("NA")) {
							if (properties.getProperty("Mcu.Family").equals("STM32U5") || properties.getProperty("Mcu.Family").equals("STM32U3")) {
								properties.put(cxt + ".DeviceAttribute" + indexAtt, att.mMpuDevice.toUpperCase());
							}else {
								properties.put(cxt + ".DeviceAttribute" + indexAtt, att.mMpuDevice);
							}
							
							cortextParam += ",DeviceAttribute" + indexAtt;
							// update IPparams key
							properties.put(CORTEXT_PARAMS, cortextParam);
						}
						if (att.mAllocatePermission != null && !att.mAllocatePermission.equals("NA")) {
							properties.put(cxt + ".AllocateAttribute" + indexAtt, att.mAllocatePermission);
							cortextParam += ",AllocateAttribute" + indexAtt;
							// update IPparams key
							properties.put(CORTEXT_PARAMS, cortextParam);
						}
						if (att.mTransient != null && !att.mTransient.equals("NA")) {
							properties.put(cxt + ".TransientAttribute" + indexAtt, att.mTransient);
							cortextParam += ",TransientAttribute" + indexAtt;
							// update IPparams key
							properties.put(CORTEXT_PARAMS, cortextParam);
						}
						if (att.mCacheable != null && !att.mCacheable.equals("NA")) {
							properties.put(cxt + ".CacheableAttribute" + indexAtt, att.mCacheable);
							cortextParam += ",CacheableAttribute" + indexAtt;
							// update IPparams key
							properties.put(CORTEXT_PARAMS, cortextParam);
						}
						// link each region using this attribute to its index
						for (Map.Entry<String, MPUAttribut> entrySet : mapListAttributes.entrySet()) {
							MPUAttribut attribute = entrySet.getValue();
							// Each region whose attribute compares equal gets an AttributesIndex
							// key pointing at this index; two families use the short form with the
							// region name, the others the long region-settings form.
							if (attribute.compareTo(att) == 0){
								if (properties.getProperty("Mcu.Family").equals("STM32U5") || properties.getProperty("Mcu.Family").equals("STM32U3")) {
									properties.put(cxt + ".AttributesIndex-" + entrySet.getKey(), "MPU_ATTRIBUTES_NUMBER" + indexAtt);
									cortextParam += ",AttributesIndex-" + entrySet.getKey();
									properties.put(CORTEXT_PARAMS, cortextParam);
								}else {
									properties.put(cxt + ".AttributesIndex-Cortex_Memory_Protection_Unit_Region" + entrySet.getKey() +"_Settings", "MPU_ATTRIBUTES_NUMBER" + indexAtt);
									// update IPparams key
									cortextParam += ",AttributesIndex-Cortex_Memory_Protection_Unit_Region" + entrySet.getKey() +"_Settings";
									properties.put(CORTEXT_PARAMS, cortextParam);
								}
							}
						}
						indexAtt++;
					}
				}
			}
			break;
		case TYPE_ADAPT_OLD_IOC_CSI:
			regexpToReplace = getAttribute(RuleAttribute.RULE_MATCHER_PATTERN);
			// MatcherOnKey lists the context keys and MatcherPattern is the IP name; the rest runs
			// only when at least one context value contains that name.
			regexpReplacedWith = getAttribute(RuleAttribute.RULE_MATCHER_ON_KEY);
			separatorOnValue = getAttribute(RuleAttribute.RULE_SEPARATOR_ON_VALUE);
			Map<String, String> removed = new HashMap<>();
			String[] contxs = regexpReplacedWith.split(separatorOnValue);
			boolean isCsiActivated = false;
			for (String cxt : contxs) {
				String ipsActivated = properties.getProperty(cxt);
				if (ipsActivated != null && ipsActivated.contains(regexpToReplace))
				{
				    isCsiActivated = true;
				    break;
				}else {
					continue;
				}
			}
			if (isCsiActivated) {
				iocEnumeration = properties.propertyNames();
					while (iocEnumeration.hasMoreElements()) {
						Object current_object = iocEnumeration.nextElement();
						key = (String) current_object;
						String currVal = properties.getProperty(key);
							// Keys that begin with <IP>. or <IP>_ are removed, as are Mcu.Pin
							// entries whose value starts with the IP name.
							if (key.startsWith(regexpToReplace.concat("."))
							|| key.startsWith(regexpToReplace.concat("_"))
							|| (key.startsWith("Mcu.Pin") && currVal.startsWith(regexpToReplace))) {
								properties.remove(key);
							}
							// Keys beginning with DCMIPP.VirtChanne holding
							// DCMIPP_VIRTUAL_CHANNEL_0 to 3 become 0U to 3U; other values are left
							// as they are.
							if(key.startsWith("DCMIPP.VirtChanne")) {
								switch (currVal) {
								  case "DCMIPP_VIRTUAL_CHANNEL_0":
									  properties.put(key, "0U");
								    break;
								  case "DCMIPP_VIRTUAL_CHANNEL_1":
									  properties.put(key, "1U");
								    break;
								  case "DCMIPP_VIRTUAL_CHANNEL_2":
									  properties.put(key, "2U");
								    break;
								  case "DCMIPP_VIRTUAL_CHANNEL_3":
									  properties.put(key, "3U");
								    break;
								  default:
								}
							}
					}
					
					iocEnumeration = properties.propertyNames();
					while (iocEnumeration.hasMoreElements()) {
						Object current_object = iocEnumeration.nextElement();
						key = (String) current_object;
						// All Mcu.Pin<n> entries except Mcu.PinsNb are taken out, so the list can
						// be rebuilt with the virtual CSI pin first.
						if(key.startsWith("Mcu.Pin") && !key.equals("Mcu.PinsNb"))
						{
							String currVal = properties.getProperty(key);
							properties.remove(key);
							removed.put(key, currVal);
						}
					}
					// The CSI pin takes Mcu.Pin0 and the saved pins follow from 1, in HashMap
					// iteration order rather than by their old numbers; e.g. three saved pins give
					// Mcu.Pin0 to Mcu.Pin3 and Mcu.PinsNb 4.
					int idx =0;
					properties.put("Mcu.Pin"+idx, "VP_CSI_VS_CSI");
					idx++;
					for (Map.Entry entry : removed.entrySet()) {
						key = (String) entry.getKey();
						if(key.startsWith("Mcu.Pin") && !key.equals("Mcu.PinsNb"))
						{	
							String currVal = (String) entry.getValue();
							properties.put("Mcu.Pin"+idx, currVal);
							idx++;
						}
					}
					properties.put("Mcu.PinsNb", String.valueOf(idx));
					properties.put("VP_CSI_VS_CSI.Mode", "CSI");
					properties.put("VP_CSI_VS_CSI.Signal", "CSI_VS_CSI");
			}
			
			break;
		case TYPE_ADAPT_OLD_IOC_DCMIPP:			
			regexpToReplace = getAttribute(RuleAttribute.RULE_MATCHER_PATTERN);
			regexpReplacedWith = getAttribute(RuleAttribute.RULE_MATCH_TO_PATTERN);
			conditionOnKey = getAttribute(RuleAttribute.RULE_MATCHER_ON_KEY);
			separatorOnValue = getAttribute(RuleAttribute.RULE_SEPARATOR_ON_VALUE);
			boolean isDcmippActivated = false;
			// The rewrite needs a context whose value contains DCMIPP, an existing
			// DCMIPP.IPParameters, and VP_DCMIPP_CSI.Signal equal to DCMIPP_CSI.
			String[] contextList = conditionOnKey.split(separatorOnValue);
			for (String cxt : contextList) {

				String ipsActivated = properties.getProperty(cxt);
				String ipsModeIsUsed = properties.getProperty("DCMIPP.IPParameters");

				if (!(ipsActivated != null && ipsModeIsUsed != null && ipsActivated.contains("DCMIPP"))) {
				    continue;
				}
				else 
				{
					isDcmippActivated = true;
					break;
				}				
			}
			String DcmippCSISignal = properties.getProperty("VP_DCMIPP_CSI.Signal");
			boolean isOnSerieMode = DcmippCSISignal != null && DcmippCSISignal.equals("DCMIPP_CSI");
			if (isDcmippActivated && isOnSerieMode) {
				String[] KeyToReplace = regexpToReplace.split(separatorOnValue);
				// The lowest pipe number among Mcu.Pin values containing VP_DCMIPP_VS_PIPE
				// replaces PIPEx in MatchToPattern, e.g. pins ending PIPE1 and PIPE2 give PIPE1;
				// with no such pin, orElseThrow throws NoSuchElementException.
				int minimumNumber = properties.entrySet().stream()
				.filter(element -> element.getKey().toString().contains("Mcu.Pin")
						&& element.getValue().toString().contains("VP_DCMIPP_VS_PIPE"))
				.map(keys -> Integer.parseInt(
						keys.getValue().toString().replaceAll("VP_DCMIPP_VS_PIPE", "")))
				.min(Integer::compare)
				.orElseThrow();
				String[] KeyReplacedWith = regexpReplacedWith.replaceAll("PIPEx", "PIPE"+minimumNumber).split(separatorOnValue);
				iocEnumeration = properties.propertyNames();
				while (iocEnumeration.hasMoreElements()) {
					Object current_object = iocEnumeration.nextElement();
					key = (String) current_object;
					String currVal = properties.getProperty(key);
					String newIpparametersValue = currVal;
					// MatcherPattern and the rewritten MatchToPattern are parallel key lists: a
					// key equal to the i-th old key is moved to the i-th new key with the same
					// value.
					for (int i = 0; i < KeyToReplace.length; i++) {
						if (key.equals(KeyToReplace[i])) {
							properties.put(KeyReplacedWith[i], currVal);
							properties.remove(KeyToReplace[i]);
						}
					}
					for (int i = 0; i < KeyToReplace.length; i++) {
						// In the IPParameters value, each old key's short name without DCMIPP. is
						// replaced by the new short name, and the key is then removed and written
						// back with the result.
						if (key.startsWith("DCMIPP.IPParameters")) {
							newIpparametersValue = newIpparametersValue
									.replace(KeyToReplace[i].replace("DCMIPP.", ""), KeyReplacedWith[i].replace("DCMIPP.", ""));
						}
						
					}
					if (key.startsWith("DCMIPP.IPParameters")) {	
						properties.remove("DCMIPP.IPParameters");
						properties.put("DCMIPP.IPParameters",newIpparametersValue);
					}
					// map DCMIPP_VIRTUAL_CHANNEL_n values to nU
					if(key.startsWith("DCMIPP.VirtChanne")) {
						switch (currVal) {
						  case "DCMIPP_VIRTUAL_CHANNEL_0":
							  properties.put(key, "0U");
						    break;
						  case "DCMIPP_VIRTUAL_CHANNEL_1":
							  properties.put(key, "1U");
						    break;
						  case "DCMIPP_VIRTUAL_CHANNEL_2":
							  properties.put(key, "2U");
						    break;
						  case "DCMIPP_VIRTUAL_CHANNEL_3":
							  properties.put(key, "3U");
						    break;
						  default:
						}
					}
				}

			}
			
			break;
		case TYPE_ADAPT_OLD_IOC_DCMIPP_PARALLEL:			
			regexpToReplace = getAttribute(RuleAttribute.RULE_MATCHER_PATTERN);
			regexpReplacedWith = getAttribute(RuleAttribute.RULE_MATCH_TO_PATTERN);
			conditionOnKey = getAttribute(RuleAttribute.RULE_MATCHER_ON_KEY);
			separatorOnValue = getAttribute(RuleAttribute.RULE_SEPARATOR_ON_VALUE);
			boolean isDcmippActivatedIp = false;
			String[] contextsList = conditionOnKey.split(separatorOnValue);
			for (String cxt : contextsList) {

				String ipsActivated = properties.getProperty(cxt);
				String ipsModeIsUsed = properties.getProperty("DCMIPP.IPParameters");

				if (!(ipsActivated != null && ipsModeIsUsed != null && ipsActivated.contains("DCMIPP"))) {
				    continue;
				}
				else 
				{
					isDcmippActivatedIp = true;
					break;
				}				
			}
			
			String DcmippCSIMode = properties.getProperty("VP_DCMIPP_CSI.Signal");
			// Handles the parallel case, recognised by a DCMIPP context combined with no
			// VP_DCMIPP_CSI.Signal key at all.
			if (isDcmippActivatedIp && DcmippCSIMode == null ) 
			{
				// MatcherPattern lists key fragments to delete; MatchToPattern lists the merged
				// parameter names, whose per-pipe keys are folded into one key without a pipe
				// number.
				String[] KeyToRemove = regexpToReplace.split(separatorOnValue);
				List<String> ParamToUpdate = List.of(regexpReplacedWith.split(separatorOnValue));
				Map<String, List<String>> paramsToUpdate = new LinkedHashMap<>();
				List<String> keyPipeToBeRemoveFromIoc = new ArrayList<>();
				List<String> pipeMcuPin = new ArrayList<>();

				iocEnumeration = properties.propertyNames();
				while (iocEnumeration.hasMoreElements()) {
					Object current_object = iocEnumeration.nextElement();
					key = (String) current_object;
					String currVal = properties.getProperty(key);
					String finalKey = key;
					if (Arrays.stream(KeyToRemove).anyMatch(finalKey::contains)) {
						properties.remove(key);
					}
						// Each key containing a MatchToPattern name is grouped under that name, in
						// the order the names were first found, so per-pipe keys such as
						// <name>_PIPE1 and <name>_PIPE2 share a group.
						ParamToUpdate.forEach(paramKey ->
							{
								if (finalKey.contains(paramKey)) { 	
									paramsToUpdate.computeIfAbsent(paramKey, valuePipe -> new ArrayList<>())
									.add(finalKey); 
								} 	
							}
						);
					// Mcu.Pin values ending in PIPE<digits> record that pipe, e.g. a value ending
					// PIPE2 records PIPE2.
					if (key.contains("Mcu.Pin") &&  currVal.matches(".*PIPE(\\d+)")) {
						pipeMcuPin.add(currVal.replaceAll(".*(PIPE\\d+)", "$1"));
					}
				}
				
				// In each group, every key with a pipe number is queued for removal, and the group
				// list keeps only the keys of its highest pipe.
				for(List<String> params :paramsToUpdate.values()) {
				int maxPipeKey =	 params.stream().map(pipeKey -> pipeKey.replaceAll(".*PIPE(\\d+).*", "$1"))
					.mapToInt(Integer::parseInt)
					.max()
					.orElse(-1);
					if(maxPipeKey !=-1) {
						keyPipeToBeRemoveFromIoc.addAll(params.stream().filter(keyPipe -> keyPipe.matches(".*PIPE\\d+.*")).toList());
						params.removeIf(keyPipe -> keyPipe.matches(".*PIPE\\d+.*") && !keyPipe.matches(".*PIPE"+maxPipeKey+".*"));
					}
				}	
				// maxPipe is the highest pipe any pin uses, e.g. PIPE1 and PIPE2 give PIPE2; it is
				// null when no pin uses a pipe, which skips the rewrite below.
				String maxPipe = pipeMcuPin.stream().max(Comparator.comparingInt(numPipe -> Integer.parseInt(numPipe.replaceAll(".*PIPE(\\d+).*", "$1"))))
						.orElse(null);

				if(!paramsToUpdate.values().isEmpty() && maxPipe !=null) {
					for (Map.Entry<String, List<String>> entry : paramsToUpdate.entrySet()) {
						String key1 = entry.getKey();
						List<String> currVal = entry.getValue();
						// A merged key takes the value of its group's first remaining key only
						// when that key belongs to maxPipe.
						if(currVal.getFirst().contains(maxPipe)) {
							properties.put(key1, properties.getProperty(currVal.getFirst()));
						}
					}
					StringBuilder ipParametersKey = new StringBuilder();
					// IPParameters is rebuilt: a name found in a queued pipe key becomes its
					// group's merged name without DCMIPP., names that occur inside MatcherPattern
					// are dropped, and the others are kept in order.
					for (String ipParam : properties.getProperty("DCMIPP.IPParameters").split(separatorOnValue)) {
							if (keyPipeToBeRemoveFromIoc.stream()
									.anyMatch(paramKey -> paramKey.contains(ipParam))) {
								if (!ipParametersKey.isEmpty()) {
									ipParametersKey.append(separatorOnValue);
								}
								paramsToUpdate.entrySet().stream()
										.filter(pipeKey -> pipeKey.getValue().getFirst().contains(ipParam))
										.map(s -> s.getKey().replace("DCMIPP.", "")).findFirst()
										.ifPresent(ipParametersKey::append);
							} else if (!regexpToReplace.contains(ipParam)) {
								if (!ipParametersKey.isEmpty()) {
									ipParametersKey.append(separatorOnValue);
								}
								ipParametersKey.append(ipParam);
							}
					}
					properties.put("DCMIPP.IPParameters", ipParametersKey.toString());
					// The per-pipe keys are deleted only after their values were copied to the
					// merged keys.
					for (String pipeToBeRemove : keyPipeToBeRemoveFromIoc) {
						properties.remove(pipeToBeRemove);
					}
				}
			}
			
			break;
		case TYPE_ADAPT_OLD_IOC_RIF_LTDC:
			regexpToReplace = getAttribute(RuleAttribute.RULE_MATCHER_PATTERN);
			regexpReplacedWith = getAttribute(RuleAttribute.RULE_MATCH_TO_PATTERN);
			separatorOnValue = getAttribute(RuleAttribute.RULE_SEPARATOR_ON_VALUE);
			String[] KeyToReplace = regexpToReplace.split(separatorOnValue);
			String[] KeyReplacedWith = regexpReplacedWith.split(separatorOnValue);
			iocEnumeration = properties.propertyNames();
			
			while (iocEnumeration.hasMoreElements()) {
				Object current_object = iocEnumeration.nextElement();
				key = (String) current_object;
				String currVal = properties.getProperty(key);
				for (int i = 0; i < KeyToReplace.length; i++) {
					// MatcherPattern and MatchToPattern are parallel lists. Each key containing
					// the i-th entry is renamed to a name where that entry, read as a regex, is
					// replaced by the i-th new one.
					if (key.contains(KeyToReplace[i])) {
						String newKey = key.replaceAll(KeyToReplace[i], KeyReplacedWith[i]);
						// The old key is removed and the renamed key is put with the value read
						// before the loop.
						properties.remove(key);
						properties.put(newKey, currVal);
					}
				}
			}
				
			break;
		case TYPE_ADAPT_OLD_IOC_EXEMPLE_SYS:
			regexpToReplace = getAttribute(RuleAttribute.RULE_MATCHER_PATTERN);
			conditionOnKey = getAttribute(RuleAttribute.RULE_MATCHER_ON_KEY);
			separatorOnValue = getAttribute(RuleAttribute.RULE_SEPARATOR_ON_VALUE);
			// MatcherPattern lists keys whose value names a time base and MatcherOnKey lists
			// context keys; the time-base key at position i is checked against the context at the
			// same position.
			String[] timBaseKeys = regexpToReplace.split(separatorOnValue);
			String[] ContextList = conditionOnKey.split(separatorOnValue);
			boolean[] isTimeBaseMalConfigured = new boolean[ContextList.length];			
			
			for (int i = 0; i < timBaseKeys.length; i++) {
				String timeKey = properties.getProperty(timBaseKeys[i]);
				if (timeKey != null) {
					String context =properties.getProperty(ContextList[i]);
					// A context is marked when it exists and its value does not already contain
					// the time-base name.
					if (context != null && !context.contains(timeKey)) {
						isTimeBaseMalConfigured[i] = true;
					}
				}
			}
			iocEnumeration = properties.propertyNames();

			while (iocEnumeration.hasMoreElements()) {
				Object current_object = iocEnumeration.nextElement();
				key = (String) current_object;
				String currVal = properties.getProperty(key);
				for (int i = 0; i < ContextList.length; i++) {
					if (key.equals(ContextList[i]) && isTimeBaseMalConfigured[i]) {
						// The time-base name is appended after a comma, so a context value X with
						// time-base value Y becomes X,Y.
						String newVal = currVal + "," + properties.getProperty(timBaseKeys[i]);
						properties.put(key, newVal);
					}
				}
			}
			break;
		// Runs only for files that have both board and ProjectManager.ProjectFileName, and then
		// only if every context key listed in MatcherOnKey exists.
		case TYPE_ADAPT_OLD_IOC_WL:
			
			// adds the rule's parameter to the GPIO parameters of each pin and sets its owner

			if (properties.getProperty("board") != null && properties.getProperty("ProjectManager.ProjectFileName") != null)
			{
				
				regexpToReplace = getAttribute(RuleAttribute.RULE_MATCHER_PATTERN);
				regexpReplacedWith = getAttribute(RuleAttribute.RULE_MATCH_TO_PATTERN);
				conditionOnKey = getAttribute(RuleAttribute.RULE_MATCHER_ON_KEY);
				separatorOnValue = getAttribute(RuleAttribute.RULE_SEPARATOR_ON_VALUE);
				
				String[] ContextIPKey = conditionOnKey.split(separatorOnValue);
				
				boolean isValidCondition = true;

				for (String ipKey : ContextIPKey)
				{
					// &= keeps the flag false once any context key is missing.
					isValidCondition &= (properties.getProperty(ipKey) != null);
				}
				if (isValidCondition)
				{
					List<String> listOfPin = new ArrayList<>();
					iocEnumeration = properties.propertyNames();
					while (iocEnumeration.hasMoreElements())
					{
						Object current_object = iocEnumeration.nextElement();
						key = (String) current_object;
						if (key.contains("Mcu."))
						{
							String currVal = properties.getProperty(key);
							// A pin is a value of a key containing Mcu. that fully matches a port
							// letter and a number from 0 to 15, e.g. PA5 or PB15 but not PA16.
							if (currVal.matches("P[A-Z](?:[0-9]|1[0-5])"))
								listOfPin.add(currVal);
						}

					} 
					for (String currentPin : listOfPin)
					{
						// MatcherPattern names the pin's parameter-list key and MatchToPattern the
						// parameter added to it; the list becomes the name when absent, otherwise
						// it gains a comma and the name.
						String gpioParameterKey = currentPin + KEY_SEPARATOR + regexpToReplace;
						String newVal = "";
						if (properties.getProperty(gpioParameterKey) != null)
							newVal = properties.getProperty(gpioParameterKey) + PARAMMETERS_SEPARATOR;

						properties.put(gpioParameterKey, newVal + regexpReplacedWith);

						// An existing ContextOwner value is copied into the new parameter as its
						// owner.
						String pinAttributeKey = properties.getProperty(currentPin + KEY_SEPARATOR + "ContextOwner");

						if (pinAttributeKey != null)
						{
							properties.put(currentPin + KEY_SEPARATOR + regexpReplacedWith, pinAttributeKey);
						}
						else {
							if(properties.getProperty(currentPin + ".Signal") != null)
							{
								// The signal's text before its first underscore is the IP name
								// looked up in the context lists, e.g. USART2_TX gives USART2.
								String pinSignalKeyValue = properties.getProperty(currentPin + ".Signal")
										.split("_")[0];
								// The owner is the context key up to its first dot, e.g.
								// CortexM4.IPs gives CortexM4: the first context in the list that
								// holds the IP decides, Free when none does. GPIO signals always
								// end as Free, and a pin with neither ContextOwner nor Signal gets
								// no value.
								for (String context : ContextIPKey) {
									if(properties.getProperty(context).contains(pinSignalKeyValue)
											&& !pinSignalKeyValue.equals("GPIO")) {
										properties.put(currentPin + KEY_SEPARATOR + regexpReplacedWith,
												context.split("\\.")[0]);
										break;
									} else {
										properties.put(currentPin + KEY_SEPARATOR + regexpReplacedWith, "Free");
									}
								}
							}
						}
					}
				}
			}
			
			break;
		case TYPE_Remove_OLD_IOC_Signal:
			conditionOnKey = getAttribute(RuleAttribute.RULE_MATCHER_ON_KEY);
			separatorOnValue = getAttribute(RuleAttribute.RULE_SEPARATOR_ON_VALUE);
			// MatcherOnKey lists value fragments; each key whose value contains one is removed,
			// and for <pin>.Signal keys the pin is recorded for the cleanup below.
			String[] signalToRemoveList = conditionOnKey.split(separatorOnValue);
			Map<String, String> mcuPinList = new LinkedHashMap<>();
			List<String> listOfPinToRemove = new ArrayList<>();

			iocEnumeration = properties.propertyNames();
			while (iocEnumeration.hasMoreElements()) {
				Object current_object = iocEnumeration.nextElement();
				key = (String) current_object;
				String currVal = properties.getProperty(key);
				if (currVal != null) {
					for (String signalValue : signalToRemoveList) {
						if (currVal.contains(signalValue)) {
							if (key.contains(".Signal")) {
								listOfPinToRemove.add((key.split("\\" + KEY_SEPARATOR))[0]);
							}
							properties.remove(key);
						}
					}
				}
			}
			// Second pass: Mcu.Pin entries are taken out for renumbering, and keys mentioning a
			// recorded pin are removed, except RIF GPIO keys, which are reset to - for Cid and
			// false for Secure.
			if (!listOfPinToRemove.isEmpty()) {
				iocEnumeration = properties.propertyNames();
				while (iocEnumeration.hasMoreElements()) {
					Object current_object = iocEnumeration.nextElement();
					key = (String) current_object;
					String currVal = properties.getProperty(key);
					// collect all the Mcu.Pin entries, they are renumbered below
					if (currVal != null && key.startsWith("Mcu.Pin") && !key.equals("Mcu.PinsNb")) {
						mcuPinList.put(key, currVal);
						properties.remove(key);
					}
					for (String pinValue : listOfPinToRemove) {
						if (key.contains(pinValue) && key.contains("RIF.RIFAWARE.GPIO")) {
							if (key.contains("Cid")) {
								properties.put(key, "-");
							} else if (key.contains("Secure")) {
								properties.put(key, "false");
							} else {
								properties.remove(key);
							}
						} else if (key.contains(pinValue)) {
							properties.remove(key);
						}
					}
				}
				// Saved pins are sorted by their old number, so the remaining pins keep their
				// relative order after renumbering.
				LinkedHashMap<String, String> sortedMcuPinList = mcuPinList.entrySet().stream()
						.sorted(Comparator.comparingInt(pin -> Integer.parseInt(pin.getKey().replaceAll("Mcu.Pin", ""))))
						.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue,
								(key1, duplicatedKeyPin) -> key1, LinkedHashMap::new));

				// Recorded pins are skipped and the rest renumbered from 0; e.g. Mcu.Pin0=PA1,
				// Mcu.Pin1=PB2, Mcu.Pin2=PC3 with PB2 recorded gives Mcu.Pin0=PA1, Mcu.Pin1=PC3
				// and Mcu.PinsNb 2.
				int idx = 0;
				for (Map.Entry entry : sortedMcuPinList.entrySet()) {
					key = (String) entry.getKey();
					if (key.startsWith("Mcu.Pin") && !key.equals("Mcu.PinsNb")) {
						String currVal = (String) entry.getValue();
						if (!listOfPinToRemove.contains(currVal)) {
							properties.put("Mcu.Pin" + idx, currVal);
							idx++;
						}
					}
				}
				properties.put("Mcu.PinsNb", String.valueOf(idx));
			}
			break;
		default:
			// An unknown type is only logged; properties are not changed.
			log.error("Compatibility error: Rule " + ruleName + " unknown type of rule (" +getType()+ ")");	 
		}
	}

	/**
	 * test if the parameter pin is a new pin for this ioc, by searching across
	 * all existing pins of the ioc.
	 * @param properties
	 * @param PinName
	 * @return true if the pin is new
	 */
	private boolean isNewPin(Properties properties, String PinName) {
		// Scans Mcu.Pin0 to Mcu.Pin<PinsNb-1>; a missing count means no pins, so every pin is new,
		// and a missing Mcu.Pin<i> reads as dummy, which is not a pin name the rules use.
		String itemsNb = properties.getProperty("Mcu.PinsNb", "0");
		int cptItem = Integer.parseInt(itemsNb);

		/* test if this pin doesn't already exist in the list of pins */
		for (int i = 0; i < cptItem; i++)
		{
			String pinProp = properties.getProperty("Mcu.Pin" + i, "dummy");
			if(pinProp.equals(PinName))
			return false;
		}
		return true;
	}


	/**
	 * parse the replaced expression.
	 * The expression is like : Pin:PD6;AddedKeys:KEY0=value,KEY1=value
	 *
	 * This function returns a string array. each element of this array contains 2 variables : 1) key 2) value
	 *
	 * Note : if the pin is new, then the array contains 2 other entries first :
	 *
	 * Mcu.PinsNb value (incremented)
	 * Mcu.pin<X> = PinName
	 *
	 *
	 * @param properties
	 * @param parsedExpression
	 * @return the keys and values, or null on a syntax error
	 */
	private String[][] getAddedKeysValues(Properties properties, String parsedExpression)
	{
		String[][] keysValues = null;
		
		boolean isNewPin = false;
		String errorHeader = "Compatibility Rule " + ruleName + " error:";
		// Example: Pin:PB5;AddedKeys:PA9=GPIO_Output,PB14=USART_Tx with three listed pins, none of
		// them PB5, gives Mcu.PinsNb=4, Mcu.Pin3=PB5, PA9=GPIO_Output and PB14=USART_Tx.
		String[] values = parsedExpression.split(";");

		/*
		 * a valid addedKey expression is like : Pin:PA1;AddedKeys:KEY0=value
		 */
		if (values.length == 2)
		{
			String[] pinDatas = values[0].split(":");
			String[] keyDatas = values[1].split(":");

			/* This must be a valid pin and it doesn't already exist in the ioc */
			if (pinDatas.length == 2 && keyDatas.length > 1 && pinDatas[0].equals("Pin") && keyDatas[0].equals("AddedKeys"))
			{
				String pinName = pinDatas[1];
				if (!pinName.isEmpty())
				{
					String itemsNb = properties.getProperty("Mcu.PinsNb", "0");
					int cptItem = Integer.parseInt(itemsNb);

					// split the following expression separated by : AddedKeys:KEY0=value,KEY1=value
					String[] addedKeys = keyDatas[1].split(",");

					/* test if this pin doesn't already exist in the list of pins */
					isNewPin = isNewPin(properties, pinName);

					if (isNewPin)
					{
						keysValues = new String[addedKeys.length + 2][2];
						/* 0 is reserved for the PinsNb value, 1 for the new Mcu.Pin */
						keysValues[0][0] = "Mcu.PinsNb";
						keysValues[0][1] = "" + (cptItem + 1);
						keysValues[1][0] = "Mcu.Pin" + cptItem;
						keysValues[1][1] = pinName;
					}
					else
						keysValues = new String[addedKeys.length][2];

					// initKeyCnt is 2 for a new pin and 0 otherwise, shifting the added pairs past
					// the two pin entries.
					int initKeyCnt = keysValues.length - addedKeys.length;

					for (int i = 0; i < addedKeys.length; i++)
					{
						/* (initKeyCnt+i) shift the index of keyValue */
						String[] addedKey = addedKeys[i].split("=");
						// Each pair must split into exactly two parts on =, so a value containing
						// = or a pair without a value makes the whole expression return null.
						if (addedKey.length == 2)
						{
							keysValues[i + initKeyCnt][0] = addedKey[0];
							keysValues[i + initKeyCnt][1] = addedKey[1];
						}
						else
						{
							keysValues = null;
							log.error(errorHeader + " syntax error on an added keys value " + addedKeys[i]);
							return keysValues;
						}
					}
				}
			}
			else
			{
				keysValues = null;
				log.error(errorHeader + " Pin or(and) AddedKeys keywords not found");
			}
		}
		else
		{
			keysValues = null;
			log.error(errorHeader + " Pin or AddedKeys keywords not found");
		}
		return keysValues;
	}

	/**
	 * Parses AddedKeys:K=V,... without a Pin part; exactly one colon is allowed, so a key or value
	 * containing a colon makes the whole expression fail with null.
	 */
	private String[][] getAddedKeysValues(String parsedExpression)
	{
		String[][] keysValues = null;
		
		String errorHeader = "Compatibility Rule " + ruleName + " error:";
		
		String[] keyDatas = parsedExpression.split(":");

		/*
		 * a valid addedKey expression is like : AddedKeys:KEY0=value,KEY1=value
		 */
		if (keyDatas.length == 2 && keyDatas[0].equals("AddedKeys"))
		{
			// split the following expression separated by : AddedKeys:KEY0=value,KEY1=value
			String[] addedKeys = keyDatas[1].split(",");

			keysValues = new String[addedKeys.length][2];
			
			for (int i = 0; i < addedKeys.length; i++)
			{
				String[] addedKey = addedKeys[i].split("=");
				if (addedKey.length == 2)
				{
					keysValues[i][0] = addedKey[0];
					keysValues[i][1] = addedKey[1];
				}
				else
				{
					keysValues = null;
					log.error(errorHeader + " syntax error on an added keys value " + addedKeys[i]);
					return keysValues;
				}
			}
		}
		else
		{
			keysValues = null;
			log.error(errorHeader + " AddedKeys keywords not found");
		}
		return keysValues;
	}

	/**
	 * test if the whole string is matched by the pattern.
	 *
	 * @param conditionPattern
	 * @param stringToTest
	 * @return true, if pattern is matched
	 */
	private boolean testConditionOnKey(String conditionPattern, String stringToTest)
	{
		Boolean b = false;

		// matches requires the whole string to match, so the pattern ADC\d matches ADC1 but not
		// ADC1.Mode.
		if (stringToTest.matches(conditionPattern))
		{
			b = true;
			if (log.isDebugEnabled())
				log.debug("match on key for " + stringToTest);
		}
		return b;
	}
	
	/**
	 * the default rule type is RENAME, it changes the Key or the Value of the ioc.
	 *
	 * @return
	 */
	private String getType()
	{
		String type;

		if (isAttributeDefined(RuleAttribute.RULE_TYPE))
		{
			type = getAttribute(RuleAttribute.RULE_TYPE);
		}
		else
			type = TYPE_DEFAULT_RULE;

		return type;
	}

	/**
	 * 
	 * This method is called during a ruler analysis. It analyzed regular
	 * expression on value and replace the pattern and change the value if
	 * existing.
	 *
	 * @param currentkey the key
	 * @param valueToReplace  the value to analyse
	 */
	private void replacePatternOnValue(Properties properties, String regexpToReplace, String regexpReplacedWith, String currentkey, String valueToReplace, String separatorOnValue)
	{
		/*
		 * the value may be split by the expected separator. in that case, each part
		 * is matched separately. But when saving the data, values must be joined again, with the separator.
		 */

		String[] values = valueToReplace.split(separatorOnValue);

		// A second split gives an array of the same length, overwritten part by part; the
		// separator is a regex here, so a literal dot or pipe must be escaped in the rule data.
		String[] valuesToStore = valueToReplace.split(separatorOnValue);

		/* this variable is true if some value match */
		Boolean Bvalue = false;

		for (int i = 0; i < values.length; i++)
		{
			// replaceFirst changes only the first match in each part; a part counts as changed
			// when the result differs from the original.
			valuesToStore[i] = values[i].replaceFirst(regexpToReplace, regexpReplacedWith);

			if (valuesToStore[i].equals(values[i]))
			{
				if (log.isDebugEnabled())
					log.debug("value " + values[i] + " doesn't match and is not replaced");
			}
			else
			{
				Bvalue = true;
				if (log.isDebugEnabled())
					log.debug("value " + values[i] + " matches and is replaced by " + valuesToStore[i]);
			}
		}

		// Backslashes are stripped so that the escaped regex separator becomes the literal joining
		// text, e.g. \| joins with |.
		if (separatorOnValue.contains("\\"))
		{
			separatorOnValue = separatorOnValue.replace("\\", "");
		}

		// The property is written only if some part changed; e.g. value A|B with separator \|,
		// pattern A and replacement C gives C|B; trailing empty parts dropped by split are not
		// restored.
		if (Bvalue)
		{
			String finalvalueToStore = valuesToStore[0];

			for (int i = 1; i < values.length; i++)
			{
				finalvalueToStore = finalvalueToStore + separatorOnValue + valuesToStore[i];
			}
			if (log.isDebugEnabled())
				log.debug("new value : " + finalvalueToStore);

			properties.setProperty(currentkey, finalvalueToStore);
		}
	}

	/**
	 * 
	 * This method is called during a ruler analysis. It analyzed regular
	 * expression on key and replace the pattern and change the key if existing.
	 *
	 * @param keyToReplace  the key to be analyzed
	 */
	private void replacePatternOnKey(Properties properties, String regexpToReplace, String regexpReplacedWith, String keyToReplace)
	{
		String keyToStore = keyToReplace;
		String value = properties.getProperty(keyToReplace);

		// When replaceFirst changes the key, the value moves to the new key and the old key is
		// removed, overwriting any value already under the new key; e.g. GPIO_PuPdOD to GPIO_Pu
		// turns PA5.GPIO_PuPdOD into PA5.GPIO_Pu.
		keyToStore = keyToReplace.replaceFirst(regexpToReplace, regexpReplacedWith);

		if (keyToStore.equals(keyToReplace))
		{
			if (log.isDebugEnabled())
				log.debug("key " + keyToReplace + " doesn't match and is not replaced");
		}
		else
		{
			if (log.isDebugEnabled())
				log.debug("key " + keyToReplace + " matches and is replaced by " + keyToStore + " with value : " + value);

			properties.remove(keyToReplace);
			properties.setProperty(keyToStore, value);
		}
	}
	
	/**
	 * Tests Name=Value or Name!=Value against <id>.Name by exact equality: a null condition
	 * passes, a missing property fails both forms, and text with neither operator fails; for != an
	 * empty id reads Name alone, e.g. id ADC1 with Mode!=X passes when ADC1.Mode is Y.
	 */
	public boolean checkPropertieCondition(String condition, Properties properties, String id) {
		if (condition != null) {
			// != is tested before = because any text containing != also contains =.
			if (condition.contains("!=")) {
				String cond[] = condition.split("!=");
				String conditionName = id + "." + cond[0];
				if (id.isEmpty()) {
					conditionName = cond[0];
				}
				String conditionValue = cond[1];
				String propertyValue = properties.getProperty(conditionName);

				if (propertyValue != null && !propertyValue.equals(conditionValue)) {
					return true;
				}
			} else if (condition.contains("=")) {
				String cond[] = condition.split("=");
				String conditionName = id + "." + cond[0];
				String conditionValue = cond[1];
				String propertyValue = properties.getProperty(conditionName);

				if (propertyValue != null && propertyValue.equals(conditionValue)) {
					return true;
				}
			}
				return false;
			}
		
		return true;
	}
	
	/**
	 * Same as checkPropertieCondition, but Value is a regex that must match the whole property
	 * value, e.g. Mode=IN\d+ passes when the value is IN12.
	 */
	public boolean checkPropertieRegularCondition(String condition, Properties properties, String id) {
		if (condition != null) {
			if (condition.contains("!=")) {
				String cond[] = condition.split("!=");
				String conditionName = id + "." + cond[0];
				if (id.isEmpty()) {
					conditionName = cond[0];
				}
				String conditionValue = cond[1];
				String propertyValue = properties.getProperty(conditionName);

				if (propertyValue != null && !propertyValue.matches(conditionValue)) {
					return true;
				}
			} else if (condition.contains("=")) {
				String cond[] = condition.split("=");
				String conditionName = id + "." + cond[0];
				String conditionValue = cond[1];
				String propertyValue = properties.getProperty(conditionName);

				if (propertyValue != null && propertyValue.matches(conditionValue)) {
					return true;
				}
			}
				return false;
			}
		
		return true;
	}

	/**
	 * Same regex test, but a missing property passes both forms instead of failing, so the rule
	 * also applies to instances where the condition key was never written.
	 */
	public boolean isProperty_DontExist_MatchRegularCondition(String condition, Properties properties, String id) {
		if (condition != null) {
			if (condition.contains("!=")) {
				String cond[] = condition.split("!=");
				String conditionName = id + "." + cond[0];
				if (id.isEmpty()) {
					conditionName = cond[0];
				}
				String conditionValue = cond[1];
				String propertyValue = properties.getProperty(conditionName);

				if (propertyValue == null || !propertyValue.matches(conditionValue)) {
					return true;
				}
			} else if (condition.contains("=")) {
				String cond[] = condition.split("=");
				String conditionName = id + "." + cond[0];
				String conditionValue = cond[1];
				String propertyValue = properties.getProperty(conditionName);

				if (propertyValue == null || propertyValue.matches(conditionValue)) {
					return true;
				}
			}
				return false;
			}
		
		return true;
	}

}
