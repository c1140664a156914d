package com.soldario.aiCharts.Base;

import java.security.InvalidParameterException;

/**
 * A chart collection whose items have unique names; an item added without a name gets one made
 * of the collection's prefix and a number.
 */
public class ChartNamedCollection<T extends INamedChartItem> extends ChartCollection<T> {
	private final String m_prefix;

	public ChartNamedCollection(IChangeListener<T> listener, String namePrefix) {
		super(listener);
		m_prefix = namePrefix;
	}

	@Override
	public void add(int index, T item) {
		if (item.getName() == null) {
			// Starts at size()+1 and counts up past taken names. With prefix "Legend" and two
			// items, "Legend3" is used unless it is taken.
			int n = size() + 1;
			while (get(m_prefix + n) != null) {
				n++;
			}
			item.setName(m_prefix + n);
		} else {
			// Throws InvalidParameterException before the item is inserted, so nothing is
			// reported.
			validateName(item.getName());
		}
		super.add(index, item);
	}

	/** The item with the given name, or null. */
	public T get(String name) {
		for (int i = 0, c = size(); i < c; i++) {
			T item = get(i);
			// A linear search; a null name matches an item that has no name.
			if (name == null ? item.getName() == null : name.equals(item.getName())) {
				return item;
			}
		}
		return null;
	}

	/** Throws when the name is empty or already taken. */
	public void validateName(String name) {
		if (name == null || name.length() == 0) {
			throw new InvalidParameterException("name");
		}
		if (get(name) != null) {
			throw new InvalidParameterException("Name '" + name + "' is already used.");
		}
	}
}
