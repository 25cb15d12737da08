package com.localytics.android;

/**
 * String names used for analytics tagging. Only the string values are recorded, so a constant can
 * be renamed freely, but changing a value splits the data under two names.
 */
public final class LogHelper {

	public interface Event {
		/**
		 * 일반 로그인 클릭 이벤트
		 */
		static final String CLICK_LOGIN = "click_login";

		/**
		 * 페북 로그인 클릭 이벤트
		 */
		static final String CLICK_FACEBOOK_LOGIN = "click_facebook_login";

		/**
		 * 광고(배너) 클릭 이벤트
		 */
		static final String CLICK_AD = "click_ad";

		/**
		 * 일반 조건 검색 클릭 이벤트
		 */
		static final String CLICK_CONDITION_SEARCH = "click_condition_search";

		/**
		 * 온라인 가입 클릭 이벤트
		 */
		static final String CLICK_ONLINE_REGISTER = "click_online_register";

		/**
		 * 전화 클릭 이벤트
		 */
		static final String CLICK_CALL = "click_call";

		/**
		 * 공유하기 클릭 이벤트
		 */
		static final String CLICK_SHARE_SALE = "click_share_sale";

		/**
		 * 폰 상세 -> 대리점 홈페이지 클릭
		 */
		static final String CLICK_HOMEPAGE = "click_home_page";

	}

	/**
	 * Screen names that activities return from tagScreen(). AgreementActivity returns AGREEMENT,
	 * EditNameActivity returns EDIT_NAME and FindPasswordActivity returns FIND_PASSWORD.
	 */
	public interface Screen {

		static final String LOGIN = "Login";

		static final String USER_REGISTRATION = "User registration";

		static final String TAB_PRICE_INFO = "Tab Price info";

		static final String TAB_CUSTOM_SALES = "Tab Custom Sales";

		static final String TAB_RECENT_SALES = "Tab Recent Sales";

		static final String TAB_RECOMMEND_SALES = "Tab Recommend Sales";

		static final String SALES_SEARCH_RESULT = "Sales Search Result";

		/**
		 * The recorded value is "Sales Detail", not a phone-based name. Match reports against this
		 * value.
		 */
		static final String PHONE_DETAIL = "Sales Detail";

		static final String STORE_INFO = "Store infomation";

		static final String ABOUT_MRSMART = "About Mrsmart";

		static final String SETTING = "Setting";

		/**
		 * 수신 설정
		 */
		static final String SETTING_NOTIFICATION = "Setting Notification";

		/**
		 * 자주묻는 질문
		 */
		static final String SETTING_QNA = "Setting QnA";

		static final String ONLINE_REGISTER_POPUP = "Online Register Popup";

		static final String SERVICE_LEVEL_AGREEMENT = "Service Level Agreement";

		/**
		 * FAQ 페이지
		 */
		static final String FAQ = "FAQ";

		/**
		 * 약관 동의
		 */
		static final String AGREEMENT = "REGISTER_AGREEMENT";

		/**
		 * 맞춤 Phone 등록 및 수정
		 */
		static final String REGISTER_CUSTOM_PHONE = "Register custom phone";

		static final String PROFILE = "User profile";

		static final String EDIT_NAME = "Edit User name";

		/**
		 * 비밀번호 찾기
		 */
		static final String FIND_PASSWORD = "Find password";

	}

}
