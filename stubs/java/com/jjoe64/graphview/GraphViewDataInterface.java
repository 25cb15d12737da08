// Replacement for GraphView 3.x API (not served): one data point.
package com.jjoe64.graphview;

public interface GraphViewDataInterface {
	double getX();

	double getY();
}
