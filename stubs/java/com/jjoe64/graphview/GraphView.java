// Replacement for GraphView 3.x API (not served): a View drawing axes labels, grid, series and legend on a Canvas.
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws everything on one plain View, whereas GraphView 3.x is a LinearLayout holding separate
 * label and graph views.
 */
public abstract class GraphView extends View {
	private static final int Y_LABELS = 5;
	private static final int X_LABELS = 4;

	public static class GraphViewData implements GraphViewDataInterface {
		public final double valueX;
		public final double valueY;

		public GraphViewData(double valueX, double valueY) {
			this.valueX = valueX;
			this.valueY = valueY;
		}

		@Override
		public double getX() {
			return valueX;
		}

		@Override
		public double getY() {
			return valueY;
		}
	}

	private final String mTitle;
	private final List<GraphViewSeries> mSeries = new ArrayList<GraphViewSeries>();
	private final GraphViewStyle mStyle = new GraphViewStyle();
	private final Paint mPaint = new Paint();
	private CustomLabelFormatter mLabelFormatter;
	private boolean mShowLegend;
	private double mViewportStart;
	private double mViewportSize;

	public GraphView(Context context, String title) {
		super(context);
		mTitle = title;
	}

	protected abstract void drawSeries(Canvas canvas, GraphViewSeries series, Paint paint, float left, float top,
			float width, float height, double minX, double maxX, double minY, double maxY);

	public void addSeries(GraphViewSeries series) {
		mSeries.add(series);
		invalidate();
	}

	public void removeAllSeries() {
		mSeries.clear();
		invalidate();
	}

	public void setCustomLabelFormatter(CustomLabelFormatter formatter) {
		mLabelFormatter = formatter;
		invalidate();
	}

	public GraphViewStyle getGraphViewStyle() {
		return mStyle;
	}

	public void setShowLegend(boolean showLegend) {
		mShowLegend = showLegend;
		invalidate();
	}

	/**
	 * Ignored here, so the graph never zooms or scrolls; in GraphView this turns on pinch zoom and
	 * scrolling.
	 */
	public void setScalable(boolean scalable) {
	}

	public void setViewPort(double start, double size) {
		mViewportStart = start;
		mViewportSize = size;
		invalidate();
	}

	private String formatLabel(double value, boolean isValueX) {
		String label = null;
		if (mLabelFormatter != null) {
			label = mLabelFormatter.formatLabel(value, isValueX);
		} else if (value == Math.rint(value)) {
			label = String.valueOf((long) value);
		} else {
			label = String.format("%.2f", value);
		}
		return label == null ? "" : label;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		int width = resolveSize((int) (300 * d), widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
			width = MeasureSpec.getSize(widthMeasureSpec);
		}
		setMeasuredDimension(width, resolveSize((int) (200 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float d = getResources().getDisplayMetrics().density;
		float pad = 8 * d;
		Paint paint = mPaint;
		paint.reset();
		paint.setAntiAlias(true);
		paint.setTextSize(12 * d);
		float textH = paint.getTextSize();
		float top = pad;
		if (mTitle != null && mTitle.length() > 0) {
			paint.setColor(0xff333333);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(mTitle, getWidth() / 2f, top + textH, paint);
			top += textH + pad;
		}

		boolean viewport = mViewportSize > 0;
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (GraphViewSeries series : mSeries) {
			for (GraphViewDataInterface point : series.values) {
				if (viewport && (point.getX() < mViewportStart || point.getX() > mViewportStart + mViewportSize)) {
					continue;
				}
				minX = Math.min(minX, point.getX());
				maxX = Math.max(maxX, point.getX());
				minY = Math.min(minY, point.getY());
				maxY = Math.max(maxY, point.getY());
			}
		}
		if (minX > maxX) {
			minX = 0;
			maxX = 1;
			minY = 0;
			maxY = 1;
		}
		if (viewport) {
			minX = mViewportStart;
			maxX = mViewportStart + mViewportSize;
		}
		if (maxX == minX) {
			minX -= 1;
			maxX += 1;
		}
		if (maxY == minY) {
			minY -= 1;
			maxY += 1;
		}

		String[] yLabels = new String[Y_LABELS];
		float labelW = 0;
		for (int i = 0; i < Y_LABELS; i++) {
			yLabels[i] = formatLabel(minY + (maxY - minY) * i / (Y_LABELS - 1), false);
			labelW = Math.max(labelW, paint.measureText(yLabels[i]));
		}
		float left = pad + labelW + pad / 2;
		float bottom = getHeight() - pad - textH - pad / 2;
		float plotW = getWidth() - pad - left;
		float plotH = bottom - top;
		if (plotW <= 0 || plotH <= 0) {
			return;
		}
		GraphViewStyle.GridStyle grid = mStyle.getGridStyle();

		paint.setStrokeWidth(1);
		for (int i = 0; i < Y_LABELS; i++) {
			float y = bottom - plotH * i / (Y_LABELS - 1);
			if (grid != GraphViewStyle.GridStyle.VERTICAL) {
				paint.setColor(0xffdddddd);
				canvas.drawLine(left, y, left + plotW, y, paint);
			}
			paint.setColor(0xff666666);
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(yLabels[i], left - pad / 2, y + textH / 3, paint);
		}
		for (int i = 0; i < X_LABELS; i++) {
			float x = left + plotW * i / (X_LABELS - 1);
			if (grid != GraphViewStyle.GridStyle.HORIZONTAL) {
				paint.setColor(0xffdddddd);
				canvas.drawLine(x, top, x, bottom, paint);
			}
			paint.setColor(0xff666666);
			paint.setTextAlign(i == 0 ? Paint.Align.LEFT : i == X_LABELS - 1 ? Paint.Align.RIGHT : Paint.Align.CENTER);
			canvas.drawText(formatLabel(minX + (maxX - minX) * i / (X_LABELS - 1), true), x, bottom + pad / 2 + textH, paint);
		}

		canvas.save();
		canvas.clipRect(left, top - pad / 2, left + plotW, bottom + pad / 2);
		for (GraphViewSeries series : mSeries) {
			drawSeries(canvas, series, paint, left, top, plotW, plotH, minX, maxX, minY, maxY);
		}
		canvas.restore();

		if (mShowLegend && !mSeries.isEmpty()) {
			paint.setStyle(Paint.Style.FILL);
			paint.setTextAlign(Paint.Align.LEFT);
			float swatch = 10 * d;
			float gap = 4 * d;
			float rowH = textH + gap;
			float textW = 0;
			for (GraphViewSeries series : mSeries) {
				textW = Math.max(textW, paint.measureText(series.description == null ? "" : series.description));
			}
			float legendW = gap + swatch + gap + textW + gap;
			float lx = left + plotW - legendW - gap;
			float ly = top + gap;
			paint.setColor(0xc0ffffff);
			canvas.drawRect(lx, ly, lx + legendW, ly + gap + rowH * mSeries.size(), paint);
			for (int i = 0; i < mSeries.size(); i++) {
				GraphViewSeries series = mSeries.get(i);
				float rowTop = ly + gap + rowH * i;
				paint.setColor(series.style.color);
				canvas.drawRect(lx + gap, rowTop + (textH - swatch) / 2, lx + gap + swatch, rowTop + (textH + swatch) / 2, paint);
				paint.setColor(0xff333333);
				canvas.drawText(series.description == null ? "" : series.description, lx + gap + swatch + gap, rowTop + textH * 0.85f, paint);
			}
		}
	}
}
