/*
 * Runs the app once under Robolectric's native graphics mode and dumps the first screen it
 * reaches. AppHost supplies the server, launches the app, follows each started activity and waits
 * for work to settle. The test then prints the activity's class name and visible texts and renders
 * its decor view to a PNG.
 */
package com.garlavia.mrsmart;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (README): launches the app from its launcher intent against the shop server stand-in,
 * lets the first screen settle, prints its texts and writes target/screen.png. Not part of the
 * default test run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		System.out.println("server: " + AppHost.server());
		Activity activity = AppHost.launch();
		// Each pass moves to the activity the current one started, until none is pending, so the
		// dump shows the last screen of the chain rather than the launcher.
		for (Activity next; (next = AppHost.follow(activity)) != null;)
			activity = next;
		AppHost.settle(3000);
		View root = activity.getWindow().getDecorView();
		System.out.println("screen: " + activity.getClass().getSimpleName());
		for (String text : AppHost.texts(root))
			System.out.println("  " + text);
		// The decor view is measured and laid out at exactly 480 by 800 before drawing, so it
		// fills the bitmap of that size instead of drawing at whatever size it last had.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/screen.png");
	}
}
