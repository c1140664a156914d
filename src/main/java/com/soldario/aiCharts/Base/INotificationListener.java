package com.soldario.aiCharts.Base;

/**
 * Receives the chart's change notifications (the reason flags of {@link ChartEngine}).
 */
public interface INotificationListener {
	/**
	 * reason is a ChartEngine flag such as POINTS_CHANGED.
	 */
	void onNotify(int reason);
}
