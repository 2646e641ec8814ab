/*
 * Stand-in (stubs/): a small replacement for the XML binding runtime that the generated
 * com.st.microxplorer.altova.db.Mcu.Mcu_TypeInfo is written for; that runtime is not served by
 * any registry. Only the members Mcu_TypeInfo uses are here.
 */
package com.altova.typeinfo;

/**
 * The tables of one schema: its namespaces, types and members, indexed as the generated binder
 * numbers them.
 */
public interface InfoBinderInterface {

	NamespaceInfo[] getNamespaces();

	TypeInfo[] getTypes();

	MemberInfo[] getMembers();
}
