/*
 * Stand-in (stubs/): part of the small replacement for the XML binding runtime that the generated
 * Mcu_TypeInfo is written for (see InfoBinderInterface).
 */
package com.altova.typeinfo;

/**
 * One member of a type: an attribute or a child element (namespace URI "" for an attribute), the
 * index of the type that owns it, the index of its data type, flags and its occurrence bounds
 * (maxOccurs -1 means unbounded).
 */
public class MemberInfo {

	public final InfoBinderInterface binder;
	public final String namespaceURI;
	public final String localName;
	public final int containingType;
	public final int dataType;
	public final int flags;
	public final int minOccurs;
	public final int maxOccurs;

	public MemberInfo(InfoBinderInterface binder, String namespaceURI, String localName, int containingType,
			int dataType, int flags, int minOccurs, int maxOccurs) {
		this.binder = binder;
		this.namespaceURI = namespaceURI;
		this.localName = localName;
		this.containingType = containingType;
		this.dataType = dataType;
		this.flags = flags;
		this.minOccurs = minOccurs;
		this.maxOccurs = maxOccurs;
	}
}
