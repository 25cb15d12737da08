package com.garlavia.mrsmart.util;

import android.text.TextUtils;
import android.webkit.URLUtil;

public class ValidationUtil {

	public static boolean isValidUrl(String url) {
		// Requires a non-empty string, an http or https scheme, and URLUtil validity.
		if (!TextUtils.isEmpty(url) && (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) && URLUtil.isValidUrl(url))
			return true;
		return false;
	}
	
	public static boolean checkValidation(final String ssFrontNumber, String ssBackNumber) {
		int[] inputData = new int[13];
		int[] checkData = {2, 3, 4, 5, 6, 7, 8, 9, 2, 3, 4, 5};
		int[] multData = new int[12];
		
		int sum = 0;
		int validChkNum = 0;
		String ssNum = ssFrontNumber + ssBackNumber;
		
		// Input that is not a number (empty, non-digits, too long) is not a valid ID.
		long temp;
		try {
			temp = Long.parseLong(ssNum);
		} catch (NumberFormatException e) {
			return false;
		}
		
		if (ssNum.length() != 13) {
			return false;
		} else {
			inputData[12] = (int) (temp % 10);
			temp /= 10L;
			
			for (int i = 11; i >= 0; i--) {
				inputData[i] = (int) (temp % 10);
				temp /= 10L;
			}
			
			for (int j = 0; j < 12; j++) {
				multData[j] = inputData[j] * checkData[j];
				sum += multData[j];
			}
			
			// 검증번호 검증
			sum %= 11;
			// The first 12 digits are weighted 2 to 9, then 2 to 5. The check digit is 11 minus the
			// sum mod 11, taken mod 10: 1 for a sum of 0, 0 for a sum of 1.
			validChkNum = (11 - sum) % 10;
			
			if (validChkNum == inputData[12]) {
				return true;
			} else {
				return false;
			}
		}
	}

}
