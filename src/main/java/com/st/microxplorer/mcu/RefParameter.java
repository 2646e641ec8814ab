package com.st.microxplorer.mcu;

import java.util.ArrayList;
import java.util.List;

/**
 * A reference parameter of an IP, as its modes file in the MCU database defines it: name, text,
 * default value, type ("integer", "hex...", "list", "String"...), bounds, group, possible values
 * and, for a parameter repeated per configuration (e.g. one per MPU region), the id of that
 * configuration.
 */
public class RefParameter {

	/** One possible value of a list parameter, with the text shown for it. */
	public static class ParamValue {
		private final String mValue;
		private final String mComment;

		public ParamValue(String value, String comment) {
			mValue = value;
			mComment = comment == null || comment.isEmpty() ? value : comment;
		}

		public String getValue() {
			return mValue;
		}

		public String getComment() {
			return mComment;
		}

		@Override
		public String toString() {
			return mValue;
		}
	}

	private final String mName;
	private final String mComment;
	private final String mDefaultValue;
	private final String mType;
	private final String mMin;
	private final String mMax;
	private final String mGroup;
	private final String mId;
	private final List<ParamValue> mPossibleValues = new ArrayList<>();

	public RefParameter(String name, String comment, String defaultValue, String type, String min, String max,
			String group, String id) {
		mName = name;
		mComment = comment == null ? "" : comment;
		mDefaultValue = defaultValue == null ? "" : defaultValue;
		mType = type == null || type.isEmpty() ? "String" : type;
		mMin = min;
		mMax = max;
		mGroup = group == null ? "" : group;
		mId = id == null || id.isEmpty() ? null : id;
	}

	public String getName() {
		return mName;
	}

	public String getComment() {
		return mComment;
	}

	public String getDefaultValue() {
		return mDefaultValue;
	}

	public String getDefaultValueString() {
		return mDefaultValue;
	}

	public String getType() {
		return mType;
	}

	public String getGroup() {
		return mGroup;
	}

	/** The configuration this parameter belongs to, or null for a plain parameter. */
	public String getId() {
		return mId;
	}

	/** The lower bound as written in the database ("" when none). */
	public String getMinString() {
		return mMin == null ? "" : mMin;
	}

	/** The upper bound as written in the database ("" when none). */
	public String getMaxString() {
		return mMax == null ? "" : mMax;
	}

	/** The lower bound (decimal or 0x hexadecimal); negative infinity when none. */
	public double getMin() {
		return mMin == null || mMin.isEmpty() ? Double.NEGATIVE_INFINITY : number(mMin);
	}

	/** The upper bound (decimal or 0x hexadecimal); positive infinity when none. */
	public double getMax() {
		return mMax == null || mMax.isEmpty() ? Double.POSITIVE_INFINITY : number(mMax);
	}

	public List<ParamValue> getPossibleValues() {
		return mPossibleValues;
	}

	public void resetPossibleValues() {
		mPossibleValues.clear();
	}

	public void addValue(String value, String comment) {
		mPossibleValues.add(new ParamValue(value, comment));
	}

	/**
	 * A list parameter takes only its possible values; a numeric one (integer, hex...) a number
	 * within its bounds; any other any text.
	 */
	public boolean isPossibleValue(String value) {
		if (value == null)
			return false;
		if (!mPossibleValues.isEmpty()) {
			for (ParamValue pv : mPossibleValues)
				if (pv.getValue().equals(value))
					return true;
			return false;
		}
		if (isNumeric()) {
			try {
				double d = number(value);
				return d >= getMin() && d <= getMax();
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return true;
	}

	/** Why a value is refused, for the messages: the possible values or the bounds. */
	public String getValueDiagnostic() {
		if (!mPossibleValues.isEmpty()) {
			StringBuilder sb = new StringBuilder(mName + " must be one of:");
			for (ParamValue pv : mPossibleValues)
				sb.append(' ').append(pv.getValue());
			return sb.toString();
		}
		if (isNumeric())
			return mName + " must be a number between " + (mMin == null ? "-" : mMin) + " and " + (mMax == null ? "-" : mMax);
		return "";
	}

	private boolean isNumeric() {
		String t = mType.toLowerCase();
		return t.startsWith("int") || t.startsWith("hex") || t.startsWith("double") || t.startsWith("float");
	}

	/** Parses a decimal or 0x hexadecimal number. */
	static double number(String text) {
		String t = text.trim();
		if (t.startsWith("0x") || t.startsWith("0X"))
			return Long.parseLong(t.substring(2), 16);
		return Double.parseDouble(t);
	}

	@Override
	public String toString() {
		return mId == null ? mName : mName + "-" + mId;
	}
}
