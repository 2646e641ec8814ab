package com.st.components.util;

import java.util.Collection;
import java.util.List;

/**
 * A set of items that can be searched, e.g. to feed a search field or an auto-completion list.
 */
public interface Searchable {

	/** @return the items that match the given value */
	Collection search(Object value);

	/** @return the items equal to the given value */
	Collection get(Object value);

	/** Adds all the items of the list. */
	void addItemList(List list);

	/** Removes all the items. */
	void clearAll();
}
