package com.garlavia.mrsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void firstLaunchShowsGuideThenMainScreenAndLaterGoesStraightThere() throws Exception {
		AppHost.server();
		Activity guide = AppHost.follow(AppHost.launch());
		assertTrue(guide instanceof GuideActivity);
		for (int i = 0; i < 3; i++)
			guide.findViewById(R.id.btn_next).performClick();
		Activity main = AppHost.follow(guide);
		assertTrue(main instanceof MainTabActivity);
		List<String> tabs = AppHost.texts(main.findViewById(R.id.sliding_tabs));
		assertTrue(tabs.toString(), tabs.containsAll(List.of("최신", "추천", "맞춤")));
		ListView drawer = ((se.emilsjolander.stickylistheaders.StickyListHeadersListView) main.findViewById(R.id.left_drawer)).getWrappedList();
		assertEquals(1 + 6, drawer.getAdapter().getCount());

		assertTrue(AppHost.follow(AppHost.launch()) instanceof MainTabActivity);
	}
}
