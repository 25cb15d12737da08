/*
 * Holds a tooltip's text, bubble colour and shadow flag, set through chained with-methods and read
 * by ToolTipView in the same package when it builds the bubble; the colour has a default, the text
 * has none.
 */
package com.garlavia.mrsmart.widget;

/**
 * What a tooltip shows: its text (may hold spans), bubble colour and whether it casts a shadow.
 */
public class ToolTip {
	private CharSequence mText;
	private int mColor = 0xE6333333;
	private boolean mShadow;

	public ToolTip withText(CharSequence text) {
		mText = text;
		return this;
	}

	public ToolTip withColor(int color) {
		mColor = color;
		return this;
	}

	public ToolTip withShadow(boolean shadow) {
		mShadow = shadow;
		return this;
	}

	CharSequence getText() {
		return mText;
	}

	int getColor() {
		return mColor;
	}

	boolean hasShadow() {
		return mShadow;
	}
}
