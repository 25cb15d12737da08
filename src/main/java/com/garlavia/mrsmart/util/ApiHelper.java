/*
 * Builds query strings and form-parameter maps for the shop's REST API and sends GET, POST and
 * file-upload requests through the shared Volley queue in MrSmartApplication.mQueue. Callers first
 * produce a "?key=value&..." string with a build*Params method, or a Map with a build*Params map
 * builder. They then hand it to getRequestBase, getRequest or postRequest, which prefix the base
 * URL and attach a listener. Across the builders, -1 is the sentinel for "not set": the field is
 * either omitted or replaced by a fixed fallback. A second group of methods converts between UI
 * indices (price type 0–2, carrier 0–5) and the bit-flag codes the API expects, and to labels and
 * resources for display.
 */
package com.garlavia.mrsmart.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.garlavia.mrsmart.MrSmartApplication;
import com.garlavia.mrsmart.R;
import com.garlavia.mrsmart.bean.Condition;
import com.garlavia.mrsmart.model.SessionHelper;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiHelper {

    /**
     * UI-side price-type indices; getTypeParams maps them to TYPE_CODE_* bits and
     * getReverseTypeParams maps single bits back.
     */
    public static final int PRICE_TYPE_NEW = 0;
    public static final int PRICE_TYPE_MOVE = 1;
    public static final int PRICE_TYPE_CHANGE = 2;

    /**
     * Single-bit type flags combined by buildType; all three together sum to 7.
     */
    public static final int TYPE_CODE_3BIT = 0x001;
    public static final int TYPE_CODE_2BIT = 0x002;
    public static final int TYPE_CODE_1BIT = 0x004;

    /**
     * One bit per carrier, combined by buildOperationId; all six together give 0x3F = 63.
     */
    public static final int CODE_6BIT = 0x01;
    public static final int CODE_5BIT = 0x02;
    public static final int CODE_4BIT = 0x04;
    public static final int CODE_3BIT = 0x08;
    public static final int CODE_2BIT = 0x10;
    public static final int CODE_1BIT = 0x20;

    public static final int RATE_40000 = 40000;
    public static final int RATE_60000 = 60000;
    public static final int RATE_80000 = 80000;

    public static final int UBD_3 = 100;
    public static final int UBD_6 = 190;
    public static final int UBD_12 = 380;

    /**
     * Appended as 2147483647 whenever the caller's installment is -1.
     */
    private static final int DEFAULT_INSTALLMENT = Integer.MAX_VALUE;
    private static final int DEFAULT_RATE = Integer.MAX_VALUE;
    /**
     * The "not set" sentinel that every builder and converter below compares against.
     */
    public static final int DEFAULT_PARAM = -1;

    /**
     * Sort codes sent as the "filter" value; only SORT_BY_LOCATION makes buildSalesParams also
     * send coordinates.
     */
    public interface Filter {
        public static final int SORT_BY_RECENT = 0;
        public static final int SORT_BY_PRICE = 1;
        public static final int SORT_BY_POPULARITY = 2;
        public static final int SORT_BY_LOCATION = 3;
    }

    /**
     * Groups digits by thousands, so 1234567 becomes "1,234,567" (the separator follows the
     * default locale); a null value makes DecimalFormat throw IllegalArgumentException.
     */
    public static String getCurrency(Integer value) {
        DecimalFormat df = new DecimalFormat("###,###");
        return df.format(value);
    }

    /**
     * Dates are appended without encoding and the "&" is placed so that type always ends the
     * string: start only gives "?start_date=S&type=T", both give
     * "?start_date=S&end_date=E&type=T", neither gives "?type=T".
     */
    public static String buildDailyPriceParams(String start_date, String end_date, int post_type) {
        StringBuilder query = new StringBuilder("?");
        if (start_date != null) {
            query.append("start_date=").append(start_date);
            if (end_date == null) {
                query.append("&");
            }
        }
        if (end_date != null) {
            if (start_date != null) {
                query.append("&");
            }
            query.append("end_date=").append(end_date);
            query.append("&");
        }
        query.append("type=").append(post_type);
        return query.toString();
    }

    /**
     * The condition must be non-null because its fields are read directly. Its -1 fields are
     * either left out (phone_id, use_by_date) or replaced by fallbacks, so operator_id, type,
     * installment and rate_num are always present.
     */
    public static String buildConditionParams(int direction, String anchor, Condition condition) {
        StringBuilder query = new StringBuilder("?");
        // A missing direction is sent as 0, so the string always starts with "direction=" and
        // every later field can begin with "&".
        if (direction != -1) {
            query.append("direction=").append(direction);
        } else {
            query.append("direction=").append(0);
        }
        // The anchor is a free-text cursor, so it is percent-encoded with Uri.encode; an empty or
        // null anchor is left out.
        if (!TextUtils.isEmpty(anchor)) {
            query.append("&anchor=").append(Uri.encode(anchor));
        }
        if (condition.phone_id != -1) {
            query.append("&phone_id=").append(condition.phone_id);
        }
        if (condition.operator_id != -1) {
            query.append("&operator_id=").append(condition.operator_id);
        } else {
            // A fixed literal is sent when no operator is chosen; it differs from the 273 used by
            // buildSalesParams.
            query.append("&operator_id=").append(69905);
        }
        if (condition.type != -1) {
            query.append("&type=").append(condition.type);
        } else {
            query.append("&type=").append(273);
        }
        if (condition.installment != -1) {
            query.append("&installment=").append(condition.installment);
        } else {
            query.append("&installment=").append(DEFAULT_INSTALLMENT);
        }
        if (condition.rate != -1) {
            query.append("&rate_num=").append(condition.rate);
        } else {
            query.append("&rate_num=").append(DEFAULT_RATE);
        }
        if (condition.use_by_date != -1) {
            query.append("&use_by_date=").append(condition.use_by_date);
        }
        return query.toString();
    }

    /**
     * Unlike the other builders, phone_id is appended unconditionally, even when it is -1.
     */
    public static String buildPhoneSalesParams(int direction, String anchor, int phone_id) {
        StringBuilder query = new StringBuilder("?");
        if (direction != -1) {
            query.append("direction=").append(direction);
        } else {
            query.append("direction=").append(0);
        }
        if (!TextUtils.isEmpty(anchor)) {
            query.append("&anchor=").append(Uri.encode(anchor));
        }
        query.append("&phone_id=").append(phone_id);
        return query.toString();
    }

    /**
     * Filter always comes first, so every later field is prefixed with "&". Each -1 argument is
     * omitted or replaced, as in buildConditionParams.
     */
    public static String buildSalesParams(int filter, int direction, String anchor, int operator_id, int type, int installment, int rate,
                                          int use_by_date, int store_id, int phone_id, double lat, double lng) {

        StringBuilder query = new StringBuilder("?");
        //filter
        if (filter != -1) {
            query.append("filter=").append(filter);
        } else {
            query.append("filter=").append(Filter.SORT_BY_RECENT);
        }
        // Coordinates are sent only for location sort; a filter of -1 falls back to recent, so lat
        // and lng are then never sent.
        if (filter == ApiHelper.Filter.SORT_BY_LOCATION) {
            query.append("&lat=").append(String.valueOf(lat));
            query.append("&lng=").append(String.valueOf(lng));
        }
        if (direction != -1) {
            query.append("&direction=").append(direction);
        } else {
            query.append("&direction=").append(0);
        }
        if (!TextUtils.isEmpty(anchor)) {
            query.append("&anchor=").append(Uri.encode(anchor));
        }
        if (operator_id != -1) {
            query.append("&operator_id=").append(operator_id);
        } else {
            query.append("&operator_id=").append(273);
        }
        if (type != -1) {
            query.append("&type=").append(type);
        } else {
            query.append("&type=").append(273);
        }
        if (installment != -1) {
            query.append("&installment=").append(installment);
        } else {
            query.append("&installment=").append(DEFAULT_INSTALLMENT);
        }
        if (rate != -1) {
            query.append("&rate_num=").append(rate);
        } else {
            query.append("&rate_num=").append(DEFAULT_RATE);
        }
        if (use_by_date != -1) {
            query.append("&use_by_date=").append(use_by_date);
        }
        if (store_id != -1) {
            query.append("&store_id=").append(store_id);
        }
        if (phone_id != -1) {
            query.append("&phone_id=").append(phone_id);
        }
        // The session user id is appended only when it is not -1, so requests made while signed
        // out carry no uid.
        if (SessionHelper.getInstance().getUserId() != -1) {
            query.append("&uid=").append(SessionHelper.getInstance().getUserId());
        }
        return query.toString();
    }

    public static String buildRecommendSalesParams(int direction, String anchor) {
        StringBuilder query = new StringBuilder("?");
        if (direction != -1) {
            query.append("direction=").append(direction);
        } else {
            query.append("direction=").append(0);
        }
        if (!TextUtils.isEmpty(anchor)) {
            query.append("&anchor=").append(Uri.encode(anchor));
        }
        return query.toString();
    }

    /**
     * The anchor here is numeric, so it needs no encoding and is dropped when -1.
     */
    public static String buildGetReplyParams(int direction, int anchor) {
        StringBuilder query = new StringBuilder("?");
        if (direction != -1) {
            query.append("direction=").append(direction);
        } else {
            query.append("direction=").append(0);
        }
        if (anchor != -1) {
            query.append("&anchor=").append(anchor);
        }
        return query.toString();
    }

    /**
     * Each flag owns a distinct bit, so adding works like OR. For example, skt and kt give 0x04 +
     * 0x02 = 6. With no flag set, the result becomes 63, every carrier bit.
     */
    public static int buildOperationId(boolean uMobi, boolean tPlus, boolean cj, boolean skt, boolean kt, boolean lgt) {

        int resultCode = 0;
        if (uMobi) {
            resultCode += CODE_1BIT;
        }
        if (tPlus) {
            resultCode += CODE_2BIT;
        }
        if (cj) {
            resultCode += CODE_3BIT;
        }
        if (skt) {
            resultCode += CODE_4BIT;
        }
        if (kt) {
            resultCode += CODE_5BIT;
        }
        if (lgt) {
            resultCode += CODE_6BIT;
        }
        // no operator selected means all operators
        if (!uMobi && !tPlus && !cj && !skt && !kt && !lgt) {
            resultCode = CODE_6BIT + CODE_5BIT + CODE_4BIT + CODE_3BIT + CODE_2BIT + CODE_1BIT;
        }
        return resultCode;
    }

    /**
     * sg is assigned rather than added, but it runs first on a zero result, so the effect is the
     * same. For example, sg and gb give 4 + 1 = 5. With no flag set the result stays 0; there is
     * no all-selected fallback as in buildOperationId.
     */
    public static int buildType(boolean sg, boolean bi, boolean gb) {
        int resultCode = 0;
        if (sg) {
            resultCode = TYPE_CODE_1BIT;
        }
        if (bi) {
            resultCode += TYPE_CODE_2BIT;
        }
        if (gb) {
            resultCode += TYPE_CODE_3BIT;
        }

        return resultCode;
    }

    /**
     * When the device is offline, it only shows a toast, so neither listener is ever called.
     * Otherwise the URL is BASE_URL + url + params, and params must already start with "?", as the
     * builders produce. A null errorListener is replaced by the logging-only listener.
     */
    public static void getRequestBase(String url, String params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        Context context = MrSmartApplication.getMrSmartApplicationContext();
        if (!NetworkUtils.isNetworkAvailable(context)) {
            NetworkUtils.toastNotAvailable(context);
        } else {
            StringBuilder uri = new StringBuilder(ApiConst.BASE_URL);
            uri.append(url);

            if (!TextUtils.isEmpty(params))
                uri.append(params);

            Log.d("GCM","uri:"+uri.toString());
            StringRequest myReq = new StringRequest(
                    Request.Method.GET,
                    uri.toString(),
                    listener,
                    errorListener == null ? createErrorListener() : errorListener);
            MrSmartApplication.mQueue.add(myReq);
        }
    }

    /**
     * Same flow as getRequestBase, but it prefixes BASE_URL_NO_V1, does not log the URI and always
     * uses the logging-only error listener.
     */
    public static void getRequest(String url, String params, Response.Listener<String> listener) {
        Context context = MrSmartApplication.getMrSmartApplicationContext();
        if (!NetworkUtils.isNetworkAvailable(context)) {
            NetworkUtils.toastNotAvailable(context);
        } else {
            StringBuilder uri = new StringBuilder(ApiConst.BASE_URL_NO_V1);
            uri.append(url);

            if (!TextUtils.isEmpty(params))
                uri.append(params);

            StringRequest myReq = new StringRequest(
                    Request.Method.GET,
                    uri.toString(),
                    listener,
                    createErrorListener());
            MrSmartApplication.mQueue.add(myReq);
        }
    }

    /**
     * The params map is returned from getParams, which Volley form-encodes into the POST body; the
     * same map instance is used when the request is dispatched.
     */
    public static void postRequest(String url, Response.Listener<String> listener, final Map<String, String> params) {
        Context context = MrSmartApplication.getMrSmartApplicationContext();
        if (!NetworkUtils.isNetworkAvailable(context)) {
            NetworkUtils.toastNotAvailable(context);
        } else {
            StringRequest postRequest = new StringRequest(Request.Method.POST, ApiConst.BASE_URL + url, listener, createErrorListener()) {
                @Override
                protected Map<String, String> getParams() {
                    return params;
                }
            };
            MrSmartApplication.mQueue.add(postRequest);
        }
    }

    public static Map<String, String> buildUserSigninParams(String email, String password, int nonUserId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(ApiConst.PARAM_KEY_EMAIL, email);
        params.put(ApiConst.PARAM_KEY_PASSWORD, password);
        params.put(ApiConst.PARAM_KEY_NON_USER_ID, String.valueOf(nonUserId));
        return params;
    }

    public static Map<String, String> buildUserSignupParams(String email, String name, String password, int nonUserId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(ApiConst.PARAM_KEY_EMAIL, email);
        params.put(ApiConst.PARAM_KEY_NAME, name);
        params.put(ApiConst.PARAM_KEY_PASSWORD, password);
        params.put(ApiConst.PARAM_KEY_NON_USER_ID, String.valueOf(nonUserId));
        return params;
    }

    /**
     * Queues immediately without the connectivity check the other senders do, and posts to
     * BASE_URL_NO_V1.
     */
    public static void uploadFile(Response.Listener<String> listener, File file) {
        String url = ApiConst.BASE_URL_NO_V1 + ApiConst.API_POST_UPLOAD_FILE;
        MultipartRequest mr = new MultipartRequest(url, createErrorListener(), listener, file);
        MrSmartApplication.mQueue.add(mr);
    }

    /**
     * Also skips the connectivity check, and always posts to the fixed sign-up path under
     * BASE_URL.
     */
    public static void userSignUpFB(Response.Listener<String> listener, final Map<String, String> params) {
        StringBuilder uri = new StringBuilder(ApiConst.BASE_URL);
        uri.append(ApiConst.API_POST_USER_SIGNUP_FB);
        StringRequest postRequest = new StringRequest(Request.Method.POST, uri.toString(), listener, createErrorListener()) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        MrSmartApplication.mQueue.add(postRequest);
    }

    public static Map<String, String> buildUserSignupFBParams(String email, String name, String fb_id, String fbAccessToken, int nonUserId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(ApiConst.PARAM_KEY_EMAIL, email);
        params.put(ApiConst.PARAM_KEY_NAME, name);
        params.put(ApiConst.PARAM_KEY_FB_ID, fb_id);
        params.put(ApiConst.PARAM_KEY_FB_ACCESSTOKEN, fbAccessToken);
        params.put(ApiConst.PARAM_KEY_NON_USER_ID, String.valueOf(nonUserId));
        return params;
    }

    public static Map<String, String> buildNonUserSignupParams(int push, String deviceToken) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(ApiConst.PARAM_KEY_PUSH, String.valueOf(push));
        params.put(ApiConst.PARAM_KEY_ANDROID_DEVICE_TOKEN, deviceToken);
        return params;
    }

    /**
     * The email is percent-encoded because it may contain characters such as "+" or "@".
     */
    public static String buildFindPasswordParams(String email) {
        StringBuilder sb = new StringBuilder();
        sb.append("?email=").append(Uri.encode(email));

        return sb.toString();
    }

    /**
     * The access key is appended as-is, without encoding.
     */
    public static String buildGetConditionParams(String accessKey) {
        StringBuilder sb = new StringBuilder();
        sb.append("?accesskey=").append(accessKey);
        return sb.toString();
    }

    public static Map<String, String> buildAccessKeyParams(String accessKey) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(ApiConst.PARAM_KEY_ACCESSKEY, accessKey);
        return params;
    }

    /**
     * The access key is always sent; each optional field is added only when it is non-empty, or
     * not -1 for push.
     */
    public static Map<String, String> buildEditUserParams(String accessKey, String androidDeviceToken, String name, String profilePic, int push) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(ApiConst.PARAM_KEY_ACCESSKEY, accessKey);
        if (!TextUtils.isEmpty(androidDeviceToken))
            params.put(ApiConst.PARAM_KEY_ANDROID_DEVICE_TOKEN, androidDeviceToken);
        if (!TextUtils.isEmpty(name))
            params.put(ApiConst.PARAM_KEY_NAME, name);
        if (!TextUtils.isEmpty(profilePic))
            params.put(ApiConst.PARAM_KEY_PROFILE_PIC, profilePic);
        if (push != -1)
            params.put(ApiConst.PARAM_KEY_PUSH, String.valueOf(push));

        return params;
    }

    public static Map<String, String> buildEditNonUserParams(String accessKey, int push) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(ApiConst.PARAM_KEY_ACCESSKEY, accessKey);
        if (push != -1)
            params.put(ApiConst.PARAM_KEY_PUSH, String.valueOf(push));
        return params;
    }

    /**
     * Sends an empty device token and push 0 alongside the access key.
     */
    public static Map<String, String> buildLogoutParams(String accessKey) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(ApiConst.PARAM_KEY_ACCESSKEY, accessKey);
        params.put(ApiConst.PARAM_KEY_ANDROID_DEVICE_TOKEN, "");
        params.put(ApiConst.PARAM_KEY_PUSH, String.valueOf(0));
        return params;
    }

    /**
     * The parent id is left out when it is -1.
     */
    public static Map<String, String> buildCommentParams(String accessKey, String comment, int parentId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(ApiConst.PARAM_KEY_ACCESSKEY, accessKey);
        params.put(ApiConst.PARAM_KEY_COMMENT, comment);
        if (parentId != -1)
            params.put(ApiConst.PARAM_KEY_PARENT_ID, String.valueOf(parentId));
        return params;
    }

    /**
     * Every value is sent as given, including -1, with no sentinel filtering.
     */
    public static Map<String, String> buildRegConditionParams(String accessKey, int phone_id, int operator_id, int type, int installment, int rate, int use_by_date) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(ApiConst.PARAM_KEY_ACCESSKEY, accessKey);
        params.put(ApiConst.PARAM_KEY_PHONE_ID, String.valueOf(phone_id));
        params.put(ApiConst.PARAM_KEY_OPERATOR_ID, String.valueOf(operator_id));
        params.put(ApiConst.PARAM_KEY_TYPE, String.valueOf(type));
        params.put(ApiConst.PARAM_KEY_INSTALLMENT, String.valueOf(installment));
        params.put(ApiConst.PARAM_KEY_RATE, String.valueOf(rate));
        params.put(ApiConst.PARAM_KEY_USE_BY_DATE, String.valueOf(use_by_date));

        return params;
    }

    /**
     * The same fields as buildRegConditionParams, plus idx under PARAM_KEY_ID.
     */
    public static Map<String, String> buildEditConditionParams(String accessKey, int phone_id, int operator_id
            , int type, int installment, int rate, int use_by_date, int idx) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(ApiConst.PARAM_KEY_ACCESSKEY, accessKey);
        params.put(ApiConst.PARAM_KEY_PHONE_ID, String.valueOf(phone_id));
        params.put(ApiConst.PARAM_KEY_OPERATOR_ID, String.valueOf(operator_id));
        params.put(ApiConst.PARAM_KEY_TYPE, String.valueOf(type));
        params.put(ApiConst.PARAM_KEY_INSTALLMENT, String.valueOf(installment));
        params.put(ApiConst.PARAM_KEY_RATE, String.valueOf(rate));
        params.put(ApiConst.PARAM_KEY_USE_BY_DATE, String.valueOf(use_by_date));
        params.put(ApiConst.PARAM_KEY_ID, String.valueOf(idx));

        return params;
    }

    /**
     * Only logs the error, so the user sees no feedback when a request fails.
     */
    private static Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("test", "error:" + error.getLocalizedMessage());

            }
        };
    }

    /**
     * Returns the string stored under key, or null when the JSON cannot be parsed or the key is
     * absent; JSONObject.getString throws JSONException in both cases.
     */
    public static String trimMessage(String json, String key) {
        try {
            JSONObject obj = new JSONObject(json);
            return obj.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Maps 0, 1 and 2 to 4, 2 and 1. Any other index returns CODE_1BIT (0x20), a value from the
     * carrier set.
     */
    public static int getTypeParams(int type) {
        int result = 0;
        switch (type) {
            case PRICE_TYPE_NEW:
                result = TYPE_CODE_1BIT;
                break;
            case PRICE_TYPE_MOVE:
                result = TYPE_CODE_2BIT;
                break;
            case PRICE_TYPE_CHANGE:
                result = TYPE_CODE_3BIT;
                break;
            default:
                result = CODE_1BIT;
        }
        return result;
    }

    /**
     * Maps a carrier index to a single bit: 0→0x04, 1→0x02, 2→0x01, 3→0x08, 4→0x10, 5→0x20. Other
     * indices return CODE_1BIT.
     */
    public static int getOperationIdParams(int opId) {
        int operationId = 0;
        switch (opId) {
            case 0:
                operationId = ApiHelper.buildOperationId(false, false, false, true, false, false);
                break;
            case 1:
                operationId = ApiHelper.buildOperationId(false, false, false, false, true, false);
                break;
            case 2:
                operationId = ApiHelper.buildOperationId(false, false, false, false, false, true);
                break;
            case 3:
                operationId = ApiHelper.buildOperationId(false, false, true, false, false, false);
                break;
            case 4:
                operationId = ApiHelper.buildOperationId(false, true, false, false, false, false);
                break;
            case 5:
                operationId = ApiHelper.buildOperationId(true, false, false, false, false, false);
                break;
            default:
                operationId = CODE_1BIT;
                break;
        }
        return operationId;
    }

    /**
     * Maps 1 to PRICE_TYPE_CHANGE and 2 to PRICE_TYPE_MOVE; anything else, including 4 or a
     * combined mask such as 7, gives PRICE_TYPE_NEW.
     */
    public static int getReverseTypeParams(int type) {
        int result = PRICE_TYPE_NEW;
        switch (type) {
            case TYPE_CODE_3BIT:
                result = PRICE_TYPE_CHANGE;
                break;
            case TYPE_CODE_2BIT:
                result = PRICE_TYPE_MOVE;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Reverses getOperationIdParams. CODE_3BIT has no case and lands on the default 3, which is
     * still its correct index; combined masks such as 63 also return 3.
     */
    public static int getReverseOperationParams(int opId) {
        int result = 3;
        switch (opId) {
            case CODE_6BIT:
                result = 2;
                break;
            case CODE_5BIT:
                result = 1;
                break;
            case CODE_4BIT:
                result = 0;
                break;
            case CODE_2BIT:
                result = 4;
                break;
            case CODE_1BIT:
                result = 5;
                break;
        }
        return result;
    }

    /**
     * An out-of-range index keeps the initial value, the same label as index 0.
     */
    public static String getOperationString(int operationType) {
        String name = "SKT";
        switch (operationType) {
            case 0:
                name = "SKT";
                break;
            case 1:
                name = "KT";
                break;
            case 2:
                name = "LGT";
                break;
            case 3:
                name = "CJ";
                break;
            case 4:
                name = "TPlus";
                break;
            case 5:
                name = "U mobi";
                break;
        }
        return name;
    }

    /**
     * Uses the same index order as getOperationString; unknown indices fall back to the index-0
     * icon.
     */
    public static int getOperationImageRes(int operationType) {
        int resId = R.drawable.icon_skt;
        switch (operationType) {
            case 0:
                resId = R.drawable.icon_skt;
                break;
            case 1:
                resId = R.drawable.icon_kt;
                break;
            case 2:
                resId = R.drawable.icon_lgt;
                break;
            case 3:
                resId = R.drawable.icon_hello;
                break;
            case 4:
                resId = R.drawable.icon_tplus;
                break;
            case 5:
                resId = R.drawable.icon_umobi;
                break;
        }
        return resId;
    }

    /**
     * An unknown type falls back to the PRICE_TYPE_NEW string.
     */
    public static int getTypeStringRes(int type) {
        int resId = R.string.phone_type_0;
        switch (type) {
            case PRICE_TYPE_NEW:
                resId = R.string.phone_type_0;
                break;
            case PRICE_TYPE_MOVE:
                resId = R.string.phone_type_1;
                break;
            case PRICE_TYPE_CHANGE:
                resId = R.string.phone_type_2;
                break;
        }
        return resId;
    }


    /**
     * A null value throws NullPointerException; the comparison is exact and case-sensitive.
     */
    public static boolean isUnknown(String value) {
        return value.equals("unknown");
    }
}
