/*
 * Stand-in (stubs/): part of the small replacement for the XML binding runtime that the generated
 * Mcu_TypeInfo is written for (see InfoBinderInterface).
 */
package com.altova.typeinfo;

import com.altova.xml.Xs;

/**
 * One type of a schema: its namespace index, local name ("" for an anonymous type), the index of
 * its base type, the half-open range [memberBegin, memberEnd) of its members in the binder's
 * member table, its facets, its whitespace handling and, for simple types, the formatter that
 * writes its values.
 */
public class TypeInfo {

	public final InfoBinderInterface binder;
	public final int namespaceIndex;
	public final String localName;
	public final int baseType;
	public final int memberBegin;
	public final int memberEnd;
	public final FacetInfo[] facets;
	public final int whitespace;
	public final Xs.ValueFormatter formatter;

	public TypeInfo(InfoBinderInterface binder, int namespaceIndex, String localName, int baseType,
			int memberBegin, int memberEnd, FacetInfo[] facets, int whitespace) {
		this(binder, namespaceIndex, localName, baseType, memberBegin, memberEnd, facets, whitespace,
				Xs.AnySimpleTypeFormatter);
	}

	public TypeInfo(InfoBinderInterface binder, int namespaceIndex, String localName, int baseType,
			int memberBegin, int memberEnd, FacetInfo[] facets, int whitespace, Xs.ValueFormatter formatter) {
		this.binder = binder;
		this.namespaceIndex = namespaceIndex;
		this.localName = localName;
		this.baseType = baseType;
		this.memberBegin = memberBegin;
		this.memberEnd = memberEnd;
		this.facets = facets;
		this.whitespace = whitespace;
		this.formatter = formatter;
	}
}
