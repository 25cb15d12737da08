// Replacement for GraphView 3.x API (not served): draws each series as a line.
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class LineGraphView extends GraphView {

	public LineGraphView(Context context, String title) {
		super(context, title);
	}

	@Override
	protected void drawSeries(Canvas canvas, GraphViewSeries series, Paint paint, float left, float top,
			float width, float height, double minX, double maxX, double minY, double maxY) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(series.style.thickness);
		paint.setStrokeCap(Paint.Cap.ROUND);
		ValueDependentColor vdc = series.style.getValueDependentColor();
		float lastX = 0, lastY = 0;
		boolean first = true;
		for (GraphViewDataInterface point : series.values) {
			float x = left + (float) ((point.getX() - minX) / (maxX - minX) * width);
			float y = top + height - (float) ((point.getY() - minY) / (maxY - minY) * height);
			paint.setColor(vdc != null ? vdc.get(point) : series.style.color);
			if (first) {
				canvas.drawPoint(x, y, paint);
			} else {
				canvas.drawLine(lastX, lastY, x, y, paint);
			}
			lastX = x;
			lastY = y;
			first = false;
		}
	}
}
