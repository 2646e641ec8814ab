/*
 * Stand-in (stubs/): part of the small replacement for the XML binding runtime that the generated
 * com.st.microxplorer.altova.db.Mcu.Mcu_TypeInfo is written for (see
 * com.altova.typeinfo.InfoBinderInterface). Only the formatters Mcu_TypeInfo names are here.
 */
package com.altova.xml;

import java.math.BigDecimal;

/**
 * Writers of the lexical form of XML Schema simple-type values.
 */
public final class Xs {

	private Xs() {
	}

	/** Writes a value of a simple type as the text an XML document holds. */
	public interface ValueFormatter {
		String format(Object value);
	}

	/** Any value: its text. */
	public static final ValueFormatter AnySimpleTypeFormatter = v -> v == null ? "" : v.toString();

	/** Integer types: the decimal digits, without grouping or fraction. */
	public static final ValueFormatter IntegerFormatter = v -> v instanceof Number n
			? new BigDecimal(n.toString()).toBigInteger().toString() : AnySimpleTypeFormatter.format(v);

	/** xs:decimal: plain notation, no exponent and no trailing zeros after the point. */
	public static final ValueFormatter DecimalFormatter = v -> {
		if (!(v instanceof Number n))
			return AnySimpleTypeFormatter.format(v);
		BigDecimal d = new BigDecimal(n.toString()).stripTrailingZeros();
		return d.scale() < 0 ? d.setScale(0).toPlainString() : d.toPlainString();
	};

	/** xs:double and xs:float: INF, -INF and NaN as the schema spells them. */
	public static final ValueFormatter DoubleFormatter = v -> {
		if (!(v instanceof Number n))
			return AnySimpleTypeFormatter.format(v);
		double d = n.doubleValue();
		if (Double.isNaN(d))
			return "NaN";
		if (Double.isInfinite(d))
			return d > 0 ? "INF" : "-INF";
		return Double.toString(d);
	};

	/** xs:hexBinary: two upper-case hexadecimal digits per byte. */
	public static final ValueFormatter HexBinaryFormatter = v -> {
		if (!(v instanceof byte[] bytes))
			return AnySimpleTypeFormatter.format(v);
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
			sb.append(String.format("%02X", b & 0xff));
		return sb.toString();
	};

	/*
	 * Dates, times and durations: java.time values print in the ISO 8601 forms the schema uses
	 * (e.g. 2024-05-01, 10:15:30, P1DT2H), so their text is written as it is.
	 */
	public static final ValueFormatter DateFormatter = AnySimpleTypeFormatter;
	public static final ValueFormatter DateTimeFormatter = AnySimpleTypeFormatter;
	public static final ValueFormatter TimeFormatter = AnySimpleTypeFormatter;
	public static final ValueFormatter DurationFormatter = AnySimpleTypeFormatter;

	/** xs:gDay: ---DD. */
	public static final ValueFormatter GDayFormatter = v -> v instanceof Integer d ? String.format("---%02d", d)
			: AnySimpleTypeFormatter.format(v);

	/** xs:gMonth: --MM. */
	public static final ValueFormatter GMonthFormatter = v -> v instanceof Integer m ? String.format("--%02d", m)
			: AnySimpleTypeFormatter.format(v);

	/** xs:gMonthDay: --MM-DD (java.time.MonthDay already prints so). */
	public static final ValueFormatter GMonthDayFormatter = AnySimpleTypeFormatter;

	/** xs:gYear: at least four digits. */
	public static final ValueFormatter GYearFormatter = v -> v instanceof Integer y ? String.format("%04d", y)
			: AnySimpleTypeFormatter.format(v);

	/** xs:gYearMonth: YYYY-MM (java.time.YearMonth already prints so). */
	public static final ValueFormatter GYearMonthFormatter = AnySimpleTypeFormatter;

}
