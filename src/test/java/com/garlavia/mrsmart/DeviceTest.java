/*
 * Drives a first start from launch to the main tabs: the launch opens a guide, and three next
 * clicks lead on to main. The test then polls until the app holds both a non-user access token and
 * a stored registration id. It asks the server API whether the non-user record carries that id as
 * its device token, and checks that the recent and recommended lists fill.
 */
package com.garlavia.mrsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.garlavia.mrsmart.model.SessionHelper;
import com.garlavia.mrsmart.preference.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
	@Test
	public void startRegistersTheDeviceAndFillsTheTabsFromTheServer() throws Exception {
		AppHost.server();
		Activity guide = AppHost.follow(AppHost.launch());
		for (int i = 0; i < 3; i++)
			guide.findViewById(R.id.btn_next).performClick();
		Activity main = AppHost.follow(guide);

		assertTrue(AppHost.waitFor(() -> SessionHelper.getInstance().getNonUserAccessToken() != null
				&& !new PreferenceHelper(main).getString("registration_id", "").isEmpty()));
		String token = new PreferenceHelper(main).getString("registration_id", "");
		String answer = AppHost.api("/nonusers?accesskey=" + SessionHelper.getInstance().getNonUserAccessToken(), null);
		assertTrue(answer, answer.contains("\"android_devicetoken\":\"" + token + "\""));

		ListView recent = (ListView) main.findViewById(R.id.rec_list);
		ExpandableListView recommended = (ExpandableListView) main.findViewById(R.id.recommend_list);
		// Header views count toward the adapter total, so only a count above the header count
		// proves a real row arrived.
		assertTrue(AppHost.waitFor(() -> recent.getAdapter().getCount() > recent.getHeaderViewsCount()
				&& recommended.getExpandableListAdapter().getGroupCount() > 0));
		// The pager opens on item 1, not on the first tab.
		assertEquals(1, ((android.support.v4.view.ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
	}
}
