/*
 * Holds the server addresses, endpoint paths and request parameter names as string constants.
 * BASE_URL_NO_V1 comes from the mrsmart.host system property with a fixed fallback, and BASE_URL
 * adds the version segment to it. FAQ_URL and RECENT_URL are full addresses of their own. Paths
 * that contain the text id are placeholders that replaceId fills with a number.
 */
package com.garlavia.mrsmart.util;

/**
 * API 레퍼런스와 관련된 상수들을 정의한 클래스.
 * 
 */
public class ApiConst {
	/**
	 * Read once when the class is initialized, so setting the property later does not change this
	 * value.
	 */
	public static final String BASE_URL_NO_V1 = System.getProperty("mrsmart.host", "https://api.shopservice.example");
	/**
	 * The path constants below start with a slash and carry no host of their own.
	 */
	public static final String BASE_URL = BASE_URL_NO_V1 + "/api/v1";
	public static final String FAQ_URL = "http://help.faqsite.example/faqs";

	public static final String API_GET_SALES = "/sales";
	/**
	 * Ends with a slash, unlike API_GET_SALES, and holds no id placeholder.
	 */
	public static final String API_GET_SALE = "/sales/";	
	public static final String API_GET_STORE = "/stores/";
	/**
	 * The id segment is a placeholder: replaceId(API_GET_STORE_SALES, 12) yields
	 * "/stores/12/sales".
	 */
	public static final String API_GET_STORE_SALES = "/stores/id/sales";

	public static final String API_GET_PHONES = "/phones";
	public static final String API_GET_RANK = "/phones/topsearch";
	public static final String API_GET_RECENT_SALE = "/sales/list";
	public static final String API_GET_REPLY = "/sales/id/reply";
	
	public static final String API_GET_ADS = "/ads";

	public static final String API_GET_DAILY_PRICE = "/phones/id/dailyprice";
	public static final String API_POST_ONLINE_REGISTER = "/regiforms/id";

	public static final String API_POST_USER_SIGNIN = "/regusers/signin";
	public static final String API_POST_USER_SIGNUP_FB = "/regusers/signupfb";
	public static final String API_POST_USER_SIGNUP = "/regusers/signup";
    public static final String API_POST_REMOVE_FILE = "/regusers/rmprofilepic";
	public static final String API_POST_EXPIRE_SALES = "/sales/id/requestclose";

	public static final String API_GET_USERINFO = "/regusers";
	public static final String API_POST_EDIT_USER = "/regusers";
	
	public static final String API_POST_NON_USER_SIGNUP = "/nonusers/signup";
	public static final String API_GET_NON_USERINFO = "/nonusers";
	public static final String API_POST_EDIT_NON_USER = "/nonusers";

	public static final String API_POST_UPLOAD_FILE = "/upload";
	
	public static final String API_GET_RECOMMANDED_SALES = "/sales/recommended";
	
	/**
	 * Same string as API_GET_REPLY.
	 */
	public static final String API_POST_REPLY = "/sales/id/reply";
	
	public static final String API_POST_REG_CONDITION = "/regusers/customizedorders";
	public static final String API_GET_CONDITION = "/regusers/customizedorders";
	public static final String API_POST_EDIT_CONDITION = "/regusers/customizedorders/id/edit";
	public static final String API_POST_DEL_CONDITION = "/regusers/customizedorders/id/destroy";
		
	public static final String API_GET_FIND_PASSWORD = "/findpassword";

    public static final String API_CLICK_REGFORM ="/sales/id/click/regiform";
    
    public static final String RECENT_URL = "http://shopservice.example/#/postedforms/check";

	public static final String PARAM_KEY_NAME = "name";
	public static final String PARAM_KEY_PHONE_ID = "phone_id";
	public static final String PARAM_KEY_USE_BY_DATE = "use_by_date";
	public static final String PARAM_KEY_INSTALLMENT = "installment";
	public static final String PARAM_KEY_OPERATOR_ID = "operator_id";
	public static final String PARAM_KEY_EMAIL = "email";
	public static final String PARAM_KEY_PASSWORD = "password";
	public static final String PARAM_KEY_FB_ID = "fb_id";
	public static final String PARAM_KEY_FB_ACCESSTOKEN = "fb_accesstoken";
	public static final String PARAM_KEY_ANDROID_DEVICE_TOKEN = "android_devicetoken";
	public static final String PARAM_KEY_ACCESSKEY = "accesskey";
	/**
	 * Same text as PARAM_KEY_ID, which replaceId also uses as its placeholder.
	 */
	public static final String PARAM_KEY_NON_USER_ID = "id";
	public static final String PARAM_KEY_PROFILE_PIC = "profile_pic";
	public static final String PARAM_KEY_PUSH = "push";
	public static final String PARAM_KEY_TYPE = "type";
	public static final String PARAM_KEY_PARENT_ID = "parent";
	public static final String PARAM_KEY_RATE = "rate";
	public static final String PARAM_KEY_COMMENT = "comment";
	
	public static final String PARAM_KEY_ID = "id";

	/**
	 * Replaces every occurrence of the text in PARAM_KEY_ID, not just one path segment, so any
	 * other id letters in the url would be replaced too. For example, "/sales/id/reply" with 7
	 * gives "/sales/7/reply", and a url without id comes back unchanged.
	 */
	public static String replaceId(String url, int id) {
		return url.replace(ApiConst.PARAM_KEY_ID, String.valueOf(id));
	}
}
