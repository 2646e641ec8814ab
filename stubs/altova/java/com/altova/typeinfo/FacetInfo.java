/*
 * Stand-in (stubs/): part of the small replacement for the XML binding runtime that the generated
 * Mcu_TypeInfo is written for (see InfoBinderInterface).
 */
package com.altova.typeinfo;

/**
 * One facet of a simple type, e.g. ("whitespace", "collapse") or ("minLength", "1"). The first
 * argument is the object that checks the facet; the generated tables always pass null, so the
 * facet is then only described.
 */
public class FacetInfo {

	public final Object check;
	public final String facetName;
	public final String stringValue;
	public final int intValue;

	public FacetInfo(Object check, String facetName, String stringValue, int intValue) {
		this.check = check;
		this.facetName = facetName;
		this.stringValue = stringValue;
		this.intValue = intValue;
	}
}
