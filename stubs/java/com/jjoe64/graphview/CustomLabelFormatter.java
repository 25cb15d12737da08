// Replacement for GraphView 3.x API (not served): turns an axis value into label text.
package com.jjoe64.graphview;

public interface CustomLabelFormatter {
	String formatLabel(double value, boolean isValueX);
}
