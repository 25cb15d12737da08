// Replacement for GraphView 3.x API (not served): colour chosen per data point.
package com.jjoe64.graphview;

public interface ValueDependentColor {
	int get(GraphViewDataInterface data);
}
