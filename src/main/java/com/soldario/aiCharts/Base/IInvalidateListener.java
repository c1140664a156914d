package com.soldario.aiCharts.Base;

/**
 * Receives a call when the chart needs to be drawn again.
 */
public interface IInvalidateListener {
	/**
	 * Carries no reason; INotificationListener gets the reason flags instead.
	 */
	void onInvalidate();
}
