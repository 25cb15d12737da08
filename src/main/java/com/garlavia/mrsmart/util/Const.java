/*
 * Shared string keys and integer codes passed between screens, used for intent extras, cache
 * entries, notification routing and result handling. Each key only has to be unique and match on
 * the sending and receiving sides. The integer codes fall into numbered ranges, so each family
 * stays apart from the others.
 */
package com.garlavia.mrsmart.util;

public class Const {
    public static final String TEMP_PHOTO_FILE_NAME = "temp.jpg";
    public static final String BLURED_BITMAP_CACHE_KEY = "blured_bitmap_key";

    public static final String KEY_PHONE_NAME = "key_phone_name";
    public static final String KEY_COLORS = "key_colors";

    /**
     * Extra keys; the string values themselves are arbitrary, but changing one breaks any sender
     * or receiver still using the old value.
     */
    public static final String KEY_WEB_URL = "webview_url";
    public static final String KEY_LOGIN_WITH = "key_from";
    public static final String KEY_ID = "id";
    public static final String KEY_IDX = "idx";
    public static final String KEY_STORE_ID = "store_id";
    public static final String KEY_PHONE_ID = "phone_id";
    public static final String KEY_CUSTOM_IDS = "key_custom_ids";
    public static final String KEY_NICKNAME = "nickname";
    public static final String KEY_EXPIRED = "key_expired";
    public static final String KEY_HIDDEN_PRICE = "key_hidden_price";

    public static final String KEY_USER_PROFILE = "key_user_pro";
    public static final String KEY_USER_NICKNAME = "key_user_nickname";
    public static final String KEY_SENT_AT = "key_sent_at";
    public static final String KEY_IS_RECENT = "key_is_recent";
    public static final String KEY_PARENT_ID = "key_parent_id";
    public static final String KEY_REPLY  = "key_parent_reply";
    public static final String KEY_TITLE = "key_title";
    public static final String KEY_REGI_FORM = "key_regiform";


    public static final String KEY_DEVICE_TOKEN = "android_devicetoken";
    public static final String KEY_EDIT_CONDITION = "edit_condition";
    // notification
    public static final String KEY_FROM_NOTI = "key_from_noti";
    public static final String KEY_REDIRECT_TO = "redirect_to";
    public static final String KEY_REGISTER_IDX = "register_idx";
    public static final String KEY_SEARCH_FROM = "search_from";
    public static final String NOTIFICATION_TITLE = "미스터 스마트폰 알림";

    /**
     * Result codes in the 9000s, kept distinct so each returned result can be told apart.
     */
    public static final int REQ_NEW_CONDITION = 9000;
    public static final int REQ_SEARCH = 9001;
    public static final int REQ_SEARCH_FROM_RESISTER = 9002;

    public static final int REQ_EDIT_NAME = 9003;

    /**
     * Redirect targets in the 4000s, carried under KEY_REDIRECT_TO.
     */
    public static final int REDIRECT_TO_PROFILE_SETTING = 4000;
    public static final int REDIRECT_TO_ONLINE_REGISTER = 4001;

    /**
     * Each category type is a multiple of 1000 and its items count up from it, so
     * CATEGORY_TYPE_FAVORITE 6000 has items 6001 and 6002.
     */
    public static final int CATEGORY_TYPE_PROFILE = 5000;

    public static final int CATEGORY_TYPE_FAVORITE = 6000;
    public static final int CATEGORY_ITEM_RECENT_POST = 6001;
    public static final int CATEGORY_ITEM_SHOW_APPLY = 6002;

    public static final int CATEGORY_TYPE_INFO = 7000;
    public static final int CATEGORY_ITEM_FAQ = 7001;
    public static final int CATEGORY_ITEM_SETTING = 7002;
    public static final int CATEGORY_ITEM_WHAT = 7003;
    public static final int CATEGORY_ITEM_CONTACT = 7004;

    public static final String MARGET_URL = "market://details?id=com.garlavia.mrsmart";
}
