// Replacement for GraphView 3.x API (not served): grid style of a graph.
package com.jjoe64.graphview;

public class GraphViewStyle {
	public enum GridStyle {
		BOTH, HORIZONTAL, VERTICAL
	}

	private GridStyle mGridStyle = GridStyle.BOTH;

	public GridStyle getGridStyle() {
		return mGridStyle;
	}

	public void setGridStyle(GridStyle gridStyle) {
		mGridStyle = gridStyle;
	}
}
