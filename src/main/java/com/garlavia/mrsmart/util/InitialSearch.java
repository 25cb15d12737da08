/*
 * Matches Korean text against searches that mix typed initial consonants with whole syllables and
 * other characters. Where the search holds a character found in the shared static INITIAL_SOUND,
 * it is compared with the initial of the value's syllable at that position, and everything else
 * must match exactly. setInitialSound must run before the searches.
 */
package com.garlavia.mrsmart.util;

import java.util.Arrays;

public class InitialSearch {

	public static final String TAG = "InitialSearch";

	public static final char HANGUL_BEGIN_UNICODE = 0xAC00; // 가
	public static final char HANGUL_END_UNICODE = 0xD7A3; // 힣
	public static final char HANGUL_BASE_UNIT = 0x024C; // 588개 마다 초성 해쉬

	/**
	 * Needs at least 19 initials in Unicode syllable order, and ascending order for the
	 * binarySearch in containInitialChar.
	 */
	public static char[] INITIAL_SOUND = new char[0]; // 초성

	public static void setInitialSound(String sound) {
		INITIAL_SOUND = new char[sound.length()];
		for (int i = 0; i < sound.length(); i++) {
			INITIAL_SOUND[i] = sound.charAt(i);
		}
	}

	private static char getInitalSound(char hanChar) {
		// Each initial spans 588 syllables; e.g. 0xB098 is 1176 past 0xAC00, and 1176 / 588 = 2.
		int hanBegin = (hanChar - HANGUL_BEGIN_UNICODE);
		int index = hanBegin / HANGUL_BASE_UNIT;
		return INITIAL_SOUND[index];
	}

	private static boolean isHangul(char unicode) {
		return (HANGUL_BEGIN_UNICODE <= unicode && unicode <= HANGUL_END_UNICODE);
	}

	private static boolean containInitialChar(char c) {

		return (Arrays.binarySearch(INITIAL_SOUND, c) >= 0);
	}

	private static boolean isInitial(char hanChar) {
		boolean result = false;
		for (int i = 0; i < 19; i++) {

			if (INITIAL_SOUND[i] == hanChar) {
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * value로 부터 초성을 추출한다.
	 * 
	 */
	private static String getHangulInitialSound(String value, String search) {
		StringBuilder sb = new StringBuilder();

		// The result is only as long as the shorter input, so a value shorter than the search
		// never matches.
		int minLen = Math.min(value.length(), search.length());
		for (int i = 0; i < minLen; i++) {
			char ch = value.charAt(i);
			if (isHangul(ch) && containInitialChar(search.charAt(i))) { // 초성이면
				sb.append(getInitalSound(ch));
			} else { // 초성이 아니면
				sb.append(ch);
			}

		}
		return sb.toString();
	}

	/*
	 * search를 초성 검색할 때 사용(String)
	 */
	public static boolean isHangulInitialSound(String value, String search) {
		boolean result = true;

		// Both null counts as a match; only a null value with a non-null search gives false.
		if (value != null && search != null) {
			result = search.equals(getHangulInitialSound(value, search));
		} else if (value == null && search != value) {
			result = false;
		}
		return result;
	}

	/*
	 * search를 초성 검색할 때 사용(char)
	 */
	public static boolean isHangulInitialSound(String value, char chSearch) {
		boolean result = true;
		String search = "" + chSearch;

		if (value != null && search != null) {
			result = search.equals(getHangulInitialSound(value, search));
		} else if (value == null && search != value) {
			result = false;
		}
		return result;
	}

	/*
	 * 초성 검색할 때 사용(char char)
	 */
	public static boolean isHangulInitialSound(char chValue, char chSearch) {
		boolean result = false;
		String value = "" + chValue;
		String search = "" + chSearch;
		// Both strings are built by concatenation, so the comparison always runs.
		if (value != null && search!= null || value == null)
			result = search.equals(getHangulInitialSound(value, search));
		else
			result = true;

		return result;
	}
	
	/**
	 * Returns {start, length} of the first match in aValue, or {-1, -1}; e.g. value "ab cd" with
	 * search "bc" gives {1, 3}, counting the space.
	 */
	public static int[] isKeywordExist(String aValue, String aSearch) {
		String search = removeSpace(aSearch).toLowerCase();
		String value = aValue.toLowerCase();
		final int valueLength = value.length();

		int[] ret = new int[] { -1, -1 };
		int startIndex = -1;
		int currIndex = 0;
		int length = 0;
		if (value.length() < search.length() || search.length() == 0) {
			return ret;
		}
		char temp;
		char ch;
		// Each pass tests the search at value's front, then drops one character; currIndex is that
		// front's offset in the original.
		while (value.length() >= search.length()) {
			for (int j = 0; j < search.length(); j++) {

				temp = value.charAt(j);
				if (temp == ' ') {
					if (startIndex != -1) {
						length++;
						// Adding a space to the search keeps it aligned with value past the
						// skipped space.
						search = search.substring(0, j) + " " + search.substring(j, search.length());
					} else {
						break;
					}
					currIndex++;
				} else {
					ch = search.charAt(j);
					if (isInitial(ch)) {
						if (!isHangulInitialSound(value.charAt(j), ch))
							break;
					} else {
						if (value.charAt(j) != search.charAt(j))
							break;
					}

					if (j == 0 && startIndex == -1) {
						startIndex = currIndex;
					}
					length++;

					if (j == search.length() - 1) {
						ret = new int[] { startIndex, length };
						return ret;
					}
				}
			}
			value = value.substring(1, value.length());
			search = removeSpace(aSearch).toLowerCase();
			startIndex = -1;
			length = 0;
			currIndex = valueLength - value.length();
		}
		return ret;
	}

	/**
	 * Returns aValue.length() when nothing matches; an empty aSearch throws at charAt(0).
	 */
	public static int getKeywordIndex(String aValue, String aSearch) {
		String value = aValue.toLowerCase();
		char search = aSearch.charAt(0);
		int index = 0;
		for (index = 0; index < aValue.length(); index++) {
			if (isInitial(search)) {
				if (!isHangulInitialSound(value.charAt(index), search))
					continue;
				else
					break;
			} else {
				if (value.charAt(index) != search)
					continue;
				else
					break;
			}
		}
		return index;
	}

	/**
	 * Drops only the plain space character.
	 */
	public static String removeSpace(String value) {
		String temp;
		String ret = "";
		for (int i = 0; i < value.length(); i++) {
			temp = value.charAt(i) + "";
			if (!temp.equals(" "))
				ret += temp;
		}
		return ret;
	}
}
