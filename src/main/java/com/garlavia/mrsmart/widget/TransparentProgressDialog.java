/*
 * Shows an image spinning about its centre, one turn per second without end, in an untitled dialog
 * with a transparent window. Back presses and outside taps cannot close it, so only a dismiss()
 * call ends it.
 */
package com.garlavia.mrsmart.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * Loading dialog: the given image spinning in the middle of a transparent window.
 */
public class TransparentProgressDialog extends Dialog {
	private final ImageView mImage;

	public TransparentProgressDialog(Context context, int imageResId) {
		super(context);
		// Window features must be requested before content is set, which setContentView below
		// does.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		mImage = new ImageView(context);
		mImage.setImageResource(imageResId);
		setContentView(mImage);
	}

	@Override
	public void show() {
		super.show();
		RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setInterpolator(new LinearInterpolator());
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setDuration(1000);
		// A fresh animation starts on each show, and dismiss clears it before closing.
		mImage.startAnimation(rotate);
	}

	@Override
	public void dismiss() {
		mImage.clearAnimation();
		super.dismiss();
	}
}
