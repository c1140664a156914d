/*
 * Wraps an ArrayList as a modifiable list whose add, remove and set each report the change to an
 * optional listener after the backing list has changed. AbstractList's add to the end, clear and
 * iterator removal go through these methods, so each element change reaches the listener one at a
 * time.
 */
package com.soldario.aiCharts.Base;

import java.util.AbstractList;
import java.util.ArrayList;

/**
 * A list of chart elements that reports every addition and removal to its owner.
 */
public class ChartCollection<T> extends AbstractList<T> {
	private final ArrayList<T> m_items = new ArrayList<T>();
	private final IChangeListener<T> m_listener;

	public ChartCollection(IChangeListener<T> listener) {
		m_listener = listener;
	}

	@Override
	public T get(int index) {
		return m_items.get(index);
	}

	@Override
	public int size() {
		return m_items.size();
	}

	@Override
	public void add(int index, T item) {
		m_items.add(index, item);
		// Raising modCount makes open iterators fail fast after a structural change; set leaves it
		// alone because the size stays the same.
		modCount++;
		changed(item, null, index);
	}

	@Override
	public T remove(int index) {
		T removed = m_items.remove(index);
		modCount++;
		changed(null, removed, index);
		return removed;
	}

	@Override
	public T set(int index, T item) {
		T removed = m_items.set(index, item);
		// A replacement is reported as one change carrying both the new and the old element.
		changed(item, removed, index);
		return removed;
	}

	private void changed(T added, T removed, int index) {
		if (m_listener != null) {
			m_listener.onChanged(added, removed, index);
		}
	}

	/**
	 * Receives the changes of a collection.
	 */
	public interface IChangeListener<T> {
		void onChanged(T added, T removed, int position);
	}
}
