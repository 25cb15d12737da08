/*
 * Drives the app inside Robolectric for tests. server() resets the statics an earlier test left in
 * the JVM and starts the ShopServer once; launch, start and follow build activities through
 * controllers and destroy finished ones. waitFor and settle run the main looper in step with real
 * time until network answers from other threads arrive, and api and texts read the server and the
 * screen directly. A test must reach server() before the app reads its statics, since the reset
 * happens there.
 */
package com.garlavia.mrsmart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part for tests and the start: the shop server stand-in, launching from the launcher
 * intent, following started activities, waiting for network answers and reading the screen.
 */
public final class AppHost {
	/**
	 * Holds the application the statics were last cleared for; a different one means a new test
	 * has begun, so the reset runs once per test.
	 */
	private static Object clearedFor;
	/**
	 * Holds the controllers of every activity start() made, so finished ones can be destroyed on a
	 * later start.
	 */
	private static final List<ActivityController<?>> running = new ArrayList<ActivityController<?>>();

	/** The app's singletons, which a new process starts without. */
	private static final String[] SINGLETONS = { "com.garlavia.mrsmart.model.SessionHelper#instance",
			"com.garlavia.mrsmart.model.ConditionContainer#instance", "com.garlavia.mrsmart.model.PhoneContainer#instance",
			"com.sromku.simple.fb.SimpleFacebook#sInstance" };
	/**
	 * What the screens of a task hold: a launch starts a new task, and the host does not destroy the
	 * old task's activities, which would drop these.
	 */
	private static final String[] SCREENS = { "com.garlavia.mrsmart.fragment.RecentFragment#instance",
			"com.garlavia.mrsmart.fragment.RecommendFragment#instance", "com.garlavia.mrsmart.fragment.CustomFragment#instance",
			"de.greenrobot.event.EventBus#defaultInstance" };

	/**
	 * Starts the server stand-in once per JVM and points the app at it (ApiConst reads mrsmart.host).
	 * Called first by each test: it also clears the static state that an earlier test left in this
	 * JVM (the preference cache and the singletons), as a new process would have it.
	 */
	public static String server() throws Exception {
		if (clearedFor != org.robolectric.RuntimeEnvironment.getApplication()) {
			clearedFor = org.robolectric.RuntimeEnvironment.getApplication();
			running.clear();
			Field cache = com.garlavia.mrsmart.preference.PreferenceHelper.class.getDeclaredField("mCache");
			cache.setAccessible(true);
			((Map<?, ?>) cache.get(null)).clear();
			clear(SINGLETONS);
			clear(SCREENS);
		}
		String host = System.getProperty("mrsmart.host");
		if (host == null) {
			// Started only while the property is unset, then recorded there, so later tests in
			// this JVM reuse the same server.
			host = shopserver.ShopServer.start(0).baseUrl();
			System.setProperty("mrsmart.host", host);
		}
		return host;
	}

	private static void clear(String[] statics) throws Exception {
		for (String name : statics) {
			// Each entry is class#field; the field is set on no instance, so it must be static.
			Field f = Class.forName(name.split("#")[0]).getDeclaredField(name.split("#")[1]);
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/** Calls the server stand-in directly, as a test's own check: a GET, or a form POST when form is given. */
	public static String api(String path, String form) {
		try {
			// Goes through server(), so the reset and server start also happen when api is a
			// test's first call.
			HttpURLConnection c = (HttpURLConnection) new URL(server() + "/api/v1" + path).openConnection();
			if (form != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			// Every failure comes out unchecked, an error status included since getInputStream
			// throws for one, so lambdas given to waitFor can call api.
			throw new RuntimeException(e);
		}
	}

	/** Steps a test takes. */
	public interface Steps {
		void run() throws Exception;
	}

	/** Runs the steps with the app's requests failing in the network, as when the connection drops. */
	public static void offline(Steps steps) throws Exception {
		RequestQueue own = MrSmartApplication.mQueue;
		// The network throws NoConnectionError for every request, so each one the app queues fails
		// with that error.
		RequestQueue failing = new RequestQueue(new NoCache(), request -> {
			throw new NoConnectionError();
		});
		failing.start();
		MrSmartApplication.mQueue = failing;
		try {
			steps.run();
		} finally {
			// Restored in finally, so a failing step doesn't leave later steps offline.
			MrSmartApplication.mQueue = own;
			failing.stop();
		}
	}

	/** Launches the activity that the manifest's launcher intent names, as the home screen would. */
	public static Activity launch() throws Exception {
		// Only the screen statics are cleared, so the new task rebuilds its fragments and event
		// bus while the session singletons keep their state.
		clear(SCREENS);
		android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return start(intent);
	}

	/** Creates and resumes the activity an intent names, after destroying the finished ones, as the system does. */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) throws Exception {
		// Iterates over a copy because finished controllers are removed inside the loop.
		for (ActivityController<?> c : new ArrayList<ActivityController<?>>(running))
			if (c.get().isFinishing() && running.remove(c))
				c.pause().stop().destroy();
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup() creates, starts and resumes the activity and makes it visible, so it is returned
		// ready for clicks.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		running.add(controller);
		return controller.get();
	}

	/** Starts the activity that the given one started last, or returns null when it started none. */
	public static Activity follow(Activity from) throws Exception {
		// getNextStartedActivity consumes the intent, so a second call on the same activity
		// returns null unless it started another.
		Intent next = shadowOf(from).getNextStartedActivity();
		return next == null ? null : start(next);
	}

	/**
	 * Runs the main looper until the condition holds (network answers arrive on other threads), its
	 * clock going on with the real one so that frames, animations and timers run as on a device.
	 */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		// Runs at most 300 rounds of 20 ms idling plus a 20 ms sleep, about 12 s of wall time,
		// before giving up with false.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean())
				return true;
			Thread.sleep(20);
		}
		return false;
	}

	/** Idles the main looper for a while so pending answers land. */
	public static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		// A last idle runs whatever is due by then without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the shown TextViews under a view, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// A hidden view and everything under it are skipped, and empty TextViews add nothing.
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out);
	}
}
