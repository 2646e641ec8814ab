/*
 * Stand-in (stubs/): part of the small replacement for the XML binding runtime that the generated
 * Mcu_TypeInfo is written for (see InfoBinderInterface).
 */
package com.altova.typeinfo;

/**
 * One namespace of a schema: its URI, its usual prefix and the half-open range of type indices
 * [typeBegin, typeEnd) that belong to it.
 */
public class NamespaceInfo {

	public final InfoBinderInterface binder;
	public final String namespaceURI;
	public final String prefix;
	public final int typeBegin;
	public final int typeEnd;

	public NamespaceInfo(InfoBinderInterface binder, String namespaceURI, String prefix, int typeBegin, int typeEnd) {
		this.binder = binder;
		this.namespaceURI = namespaceURI;
		this.prefix = prefix;
		this.typeBegin = typeBegin;
		this.typeEnd = typeEnd;
	}
}
