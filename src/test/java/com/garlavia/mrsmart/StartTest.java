/*
 * Drives the app through AppHost against the local shop server, which each test brings up first
 * with AppHost.server(). The first test follows a first launch through the guide to the main tab
 * screen, checks its tabs and drawer, and expects a second launch to skip the guide. The second
 * test starts with first_start already false. It checks the loading dialog, the
 * finish-confirmation dialog that back opens three times, and the toast-then-finish exit used
 * afterwards.
 */
package com.garlavia.mrsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void firstLaunchShowsGuideThenMainScreenAndLaterGoesStraightThere() throws Exception {
		AppHost.server();
		Activity guide = AppHost.follow(AppHost.launch());
		assertTrue(guide instanceof GuideActivity);
		// Three clicks on the next button get past the guide, after which the guide has started
		// the main screen that the next follow returns.
		for (int i = 0; i < 3; i++)
			guide.findViewById(R.id.btn_next).performClick();
		Activity main = AppHost.follow(guide);
		assertTrue(main instanceof MainTabActivity);
		List<String> tabs = AppHost.texts(main.findViewById(R.id.sliding_tabs));
		assertTrue(tabs.toString(), tabs.containsAll(List.of("최신", "추천", "맞춤")));
		ListView drawer = ((se.emilsjolander.stickylistheaders.StickyListHeadersListView) main.findViewById(R.id.left_drawer)).getWrappedList();
		// The drawer list is expected to hold seven entries.
		assertEquals(1 + 6, drawer.getAdapter().getCount());

		// The guide has already been passed in this run, so a fresh launch follows straight to the
		// main screen.
		assertTrue(AppHost.follow(AppHost.launch()) instanceof MainTabActivity);
	}

	@Test
	public void loadingDialogClosesOnLoadAndBackAsksThreeTimesThenNeedsTwoPresses() throws Exception {
		AppHost.server();
		// Marking the first start as done lets the launch follow directly to the main screen, as
		// the event-bus check on it assumes.
		new com.garlavia.mrsmart.preference.PreferenceHelper(org.robolectric.RuntimeEnvironment.getApplication())
				.putBoolean("first_start", false);
		Activity main = AppHost.follow(AppHost.launch());
		EventBus bus = EventBus.getDefault();
		assertTrue(bus.isRegistered(main));
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof com.garlavia.mrsmart.widget.TransparentProgressDialog);
		// The loading dialog must close once the first load ends; the assert fails if it is still
		// showing when waitFor returns.
		assertTrue(AppHost.waitFor(() -> !loading.isShowing()));

		// Each back press opens the finish dialog: cancel on passes 0 and 1 keeps the activity,
		// and ok on pass 2 finishes it, as the isFinishing check expects.
		for (int i = 0; i < 3; i++) {
			main.onBackPressed();
			Dialog finish = ShadowDialog.getLatestDialog();
			assertTrue(finish.isShowing());
			finish.findViewById(i < 2 ? R.id.btn_cancel : R.id.btn_ok).performClick();
			assertEquals(i == 2, main.isFinishing());
		}
		// The next screen started has the host destroy the finished one, which leaves the event bus.
		Activity finished = main;
		AppHost.start(new android.content.Intent(finished, AboutActivity.class));
		assertTrue(finished.isDestroyed());
		assertFalse(bus.isRegistered(finished));
		// Once the confirmations have been used up, back no longer opens a dialog: the first press
		// only shows the back_btn toast and leaves the activity running, and the second press
		// finishes it.
		main = AppHost.follow(AppHost.launch());
		main.onBackPressed();
		assertEquals(main.getString(R.string.back_btn), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
