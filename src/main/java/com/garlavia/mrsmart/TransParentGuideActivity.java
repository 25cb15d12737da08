/*
 * Shows a full-screen guide layer whose block is moved to the screen point passed in the
 * guidePostX and guidePostY extras, and closes on the first tap after storing true for
 * KEY_SHOW_CUSTOM_GUIDE.
 */
package com.garlavia.mrsmart;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.garlavia.mrsmart.preference.PreferenceHelper;

/**
 * One-time overlay of the custom tab pointing at the screen point guidePostX/guidePostY; a tap
 * stores key_show_custom_guide and closes it.
 */
public class TransParentGuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transparent_guide);

		// Missing extras default to 0, which puts the block at the root's top-left corner.
		final int x = getIntent().getIntExtra("guidePostX", 0);
		final int y = getIntent().getIntExtra("guidePostY", 0);
		final View root = findViewById(R.id.guide_root);
		final View block = findViewById(R.id.guide_block);
		// Posted so it runs after layout, when getLocationOnScreen gives the root's real position;
		// screen coordinates become margins inside the root, clamped at 0, so x 300 and y 500 with
		// the root at (0, 75) give margins 300 and 425.
		root.post(new Runnable() {
			@Override
			public void run() {
				int[] loc = new int[2];
				root.getLocationOnScreen(loc);
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) block.getLayoutParams();
				lp.leftMargin = Math.max(0, x - loc[0]);
				lp.topMargin = Math.max(0, y - loc[1]);
				block.setLayoutParams(lp);
			}
		});
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new PreferenceHelper(TransParentGuideActivity.this).putBoolean(
						PreferenceHelper.Key.KEY_SHOW_CUSTOM_GUIDE, true);
				finish();
			}
		});
	}
}
