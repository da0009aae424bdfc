package com.cylevel.smartwatch.guiengine.events;

/**
 * One point of ViewLineChart: a value of an event's accelerometer axis or summary data.
 */
public class LineChartItem {
	public int Connection;
}
