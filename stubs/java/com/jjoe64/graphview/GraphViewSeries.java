// Replacement for GraphView 3.x API (not served): a named list of points with its line style.
package com.jjoe64.graphview;

public class GraphViewSeries {
	final String description;
	final GraphViewSeriesStyle style;
	final GraphViewDataInterface[] values;

	public static class GraphViewSeriesStyle {
		public int color = 0xff0077cc;
		public int thickness = 3;
		private ValueDependentColor mValueDependentColor;

		public GraphViewSeriesStyle() {
		}

		public GraphViewSeriesStyle(int color, int thickness) {
			this.color = color;
			this.thickness = thickness;
		}

		public ValueDependentColor getValueDependentColor() {
			return mValueDependentColor;
		}

		public void setValueDependentColor(ValueDependentColor valueDependentColor) {
			mValueDependentColor = valueDependentColor;
		}
	}

	public GraphViewSeries(String description, GraphViewSeriesStyle style, GraphViewDataInterface[] values) {
		this.description = description;
		this.style = style == null ? new GraphViewSeriesStyle() : style;
		// Null values become an empty array here; GraphView keeps the null.
		this.values = values == null ? new GraphViewDataInterface[0] : values;
	}
}
