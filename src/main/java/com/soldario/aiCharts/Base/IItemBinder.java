package com.soldario.aiCharts.Base;

/**
 * Binds a source object to a target item, creating the target when it is null.
 */
public interface IItemBinder<T> {
	/**
	 * Callers must keep the returned item, because a null target yields a new one.
	 */
	T bind(Object source, T target);
}
