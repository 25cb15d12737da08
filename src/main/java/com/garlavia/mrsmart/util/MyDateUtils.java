/*
 * Tells whether a yyMMddHHmm time string is at or before the current time.
 */
package com.garlavia.mrsmart.util;

import android.net.ParseException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MyDateUtils {

	public static boolean isDatePassed(String strSalesByDate) {
		boolean result = false;

		SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmm");

		try {
			Date salesByDate = format.parse(strSalesByDate);
			Calendar cal = Calendar.getInstance();

			Date now = cal.getTime();
			// Equal times count as passed; input that fails to parse returns false and the
			// exception is only printed.
			if (now.before(salesByDate)) {
				result = false;
			} else {
				result = true;
			}

		} catch (ParseException e) {
			e.printStackTrace();
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

}
