/*
 * Checks pure rules with no screens: how InitialSearch matches a Hangul name by syllables, initial
 * consonants, spaces and case; how ApiHelper builds sales, condition and daily price query
 * strings; and how operator and plan type choices map to server bit masks.
 */
package com.garlavia.mrsmart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garlavia.mrsmart.bean.Condition;
import com.garlavia.mrsmart.model.SessionHelper;
import com.garlavia.mrsmart.util.ApiHelper;
import com.garlavia.mrsmart.util.InitialSearch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowseRulesTest {
	@Test
	public void initialSearchMatchesSyllablesInitialsAndSpacesIgnoringCase() {
		// The consonant table is installed first, so matching does not depend on another test
		// having set it.
		InitialSearch.setInitialSound("ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ");
		// Results are {start, length} in the target. "bc" matches "ab cd" at index 1 over 3
		// characters because the space in the target is skipped but counted. {-1, -1} means no
		// match, also for a keyword longer than the target or one that is only a space.
		assertArrayEquals(new int[] {0, 3}, InitialSearch.isKeywordExist("갤럭시 S5", "ㄱㄹㅅ"));
		assertArrayEquals(new int[] {0, 3}, InitialSearch.isKeywordExist("갤럭시 S5", "갤ㄹ시"));
		assertArrayEquals(new int[] {1, 3}, InitialSearch.isKeywordExist("ab cd", "bc"));
		assertArrayEquals(new int[] {3, 2}, InitialSearch.isKeywordExist("lg g3", "G3"));
		assertArrayEquals(new int[] {2, 3}, InitialSearch.isKeywordExist("아이폰 6", "ㅍ 6"));
		assertArrayEquals(new int[] {-1, -1}, InitialSearch.isKeywordExist("아이폰 6", "ㄱ"));
		assertArrayEquals(new int[] {-1, -1}, InitialSearch.isKeywordExist("G3", "g3 lte"));
		assertArrayEquals(new int[] {-1, -1}, InitialSearch.isKeywordExist("G3", " "));
		assertArrayEquals(new int[] {-1, -1}, InitialSearch.isKeywordExist("lg g3", "xg"));
		assertTrue(InitialSearch.isHangulInitialSound("베가", "ㅂㄱ"));
		assertFalse(InitialSearch.isHangulInitialSound("베가", "ㅂㄴ"));
		assertEquals(3, InitialSearch.getKeywordIndex("엘지 G3", "g"));
	}

	@Test
	public void salesParamsSendMasksOrNoFilterDefaultsAndLocationOnlyForDistance() {
		SessionHelper.getInstance().setCurrentUserId(-1);
		// With every value unset (-1), filter and direction become 0, operator and type get fixed
		// default masks, and installment and rate_num get Integer.MAX_VALUE. lat and lng are left
		// out unless filter is 3. With user 8 and filter 3 the location and anchor are sent, and
		// uid is appended last.
		assertEquals("?filter=0&direction=0&operator_id=273&type=273&installment=2147483647&rate_num=2147483647",
				ApiHelper.buildSalesParams(-1, -1, null, -1, -1, -1, -1, -1, -1, -1, 37.5, 127.0));
		SessionHelper.getInstance().setCurrentUserId(8);
		assertEquals("?filter=3&lat=37.5&lng=127.0&direction=0&anchor=1416_22&operator_id=6&type=4&installment=300000"
				+ "&rate_num=60000&use_by_date=190&store_id=2&phone_id=1&uid=8",
				ApiHelper.buildSalesParams(3, 0, "1416_22", 6, 4, 300000, 60000, 190, 2, 1, 37.5, 127.0));
		SessionHelper.getInstance().setCurrentUserId(-1);
		// The anchor is URL-encoded ("a b" becomes "a%20b"). An empty anchor and null dates are
		// left out of the query.
		assertEquals("?direction=0&anchor=a%20b&phone_id=4", ApiHelper.buildPhoneSalesParams(-1, "a b", 4));
		assertEquals("?direction=0", ApiHelper.buildRecommendSalesParams(-1, ""));
		assertEquals("?start_date=2014-01-01&end_date=2014-03-01&type=2", ApiHelper.buildDailyPriceParams("2014-01-01", "2014-03-01", 2));
		assertEquals("?type=0", ApiHelper.buildDailyPriceParams(null, null, 0));
		assertEquals("?start_date=2014-01-01&type=2", ApiHelper.buildDailyPriceParams("2014-01-01", null, 2));
		Condition any = new Condition();
		any.phone_id = 5;
		assertEquals("?direction=0&phone_id=5&operator_id=69905&type=273&installment=2147483647&rate_num=2147483647",
				ApiHelper.buildConditionParams(-1, null, any));
	}

	@Test
	public void operatorAndTypeMasksFollowTheServerBits() {
		// The last three flags of buildOperationId map to 0x04, 0x02 and 0x01, and the first three
		// together make 0x38. All false gives 0x3F, every bit. getOperationIdParams and
		// getReverseOperationParams are inverses over the six indices.
		assertEquals(0x04 | 0x02, ApiHelper.buildOperationId(false, false, false, true, true, false));
		assertEquals(0x38, ApiHelper.buildOperationId(true, true, true, false, false, false));
		assertEquals(0x3F, ApiHelper.buildOperationId(false, false, false, false, false, false));
		int[] opBits = {0x04, 0x02, 0x01, 0x08, 0x10, 0x20};
		for (int op = 0; op < 6; op++) {
			assertEquals(opBits[op], ApiHelper.getOperationIdParams(op));
			assertEquals(op, ApiHelper.getReverseOperationParams(opBits[op]));
		}
		// buildType with no flag set gives 0 rather than a full mask.
		assertEquals(0x04 | 0x01, ApiHelper.buildType(true, false, true));
		assertEquals(0, ApiHelper.buildType(false, false, false));
		assertEquals(0x04, ApiHelper.getTypeParams(ApiHelper.PRICE_TYPE_NEW));
		assertEquals(0x02, ApiHelper.getTypeParams(ApiHelper.PRICE_TYPE_MOVE));
		assertEquals(0x01, ApiHelper.getTypeParams(ApiHelper.PRICE_TYPE_CHANGE));
		assertEquals("U mobi", ApiHelper.getOperationString(5));
		assertEquals("1,250,000", ApiHelper.getCurrency(1250000));
	}
}
