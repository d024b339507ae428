/*
 * Saves and restores login credentials for three sharing services, each in its own
 * SharedPreferences file named by one of the constants. Each keep method writes its keys and calls
 * commit. The matching read method rebuilds the values and returns an Object array whose slot
 * layout differs per service. The QQ and Tencent readers work out a validity flag from the stored
 * times, while the Sina reader leaves that check to the token object. clear wipes whichever file
 * name it is given.
 */
package com.android.skb.utils.share;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.weibo.oauthv2.OAuthV2;
import com.weibo.sdk.android.Oauth2AccessToken;

public class AccessTokenKeeper {
    public static final String PREFERENCES_NAME_TC = "com_android_skb_weibo_tc";
    public static final String PREFERENCES_NAME_SN = "com_android_skb_weibo_sn";
    public static final String PREFERENCES_NAME_QQ = "com_android_skb_qq";

    /**
     * 保存QQ的认证token
     *
     * @param context
     * @param token
     */
    public static void keepAccessTokenQQ(Context context, String openid, String token, String time) {
        // The time argument is the number of seconds the token has left, not an absolute time.
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME_QQ, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("qqopenid", openid);
        editor.putString("qqaccess_token", token);
        // If time is null or not numeric, "0" is stored, so readAccessTokenQQ later reports the
        // token as expired.
        String stime = "0";
        try {
            long ltime = Long.parseLong(time);
            // Seconds left are turned into the absolute expiry in milliseconds, which the read side
            // compares with System.currentTimeMillis().
            stime = String.valueOf(System.currentTimeMillis() + ltime * 1000);
        } catch (Exception e) {

        }
        editor.putString("qqexpires_in", stime);
        editor.commit();
    }

    /**
     * 从SharedPreferences中读取QQ的认证token信息
     *
     * @param context
     * @return 返回token对象
     */
    public static Object[] readAccessTokenQQ(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME_QQ, Context.MODE_APPEND);
        String openid = pref.getString("qqopenid", "");
        String token = pref.getString("qqaccess_token", "");
        String time = pref.getString("qqexpires_in", "0");
        long ltime = 0;
        try {
            // Turns the stored absolute expiry back into seconds remaining, e.g. stored 8200000
            // with now at 1000000 gives 7200. A missing entry reads as "0", which gives a negative
            // value, and a parse failure leaves 0.
            ltime = (Long.parseLong(time) - System.currentTimeMillis()) / 1000;
        } catch (Exception e) {

        }
        // Layout: [0] openid, [1] token, [2] seconds left as a String, [3] a Boolean that is false
        // when seconds left is zero or negative.
        Object[] obj = new Object[4];
        obj[0] = openid;
        obj[1] = token;
        obj[2] = String.valueOf(ltime);
        obj[3] = ltime <= 0 ? false : true;
        return obj;
    }

    /**
     * 保存新浪微博鉴权的token
     *
     * @param context
     * @param token
     */
    public static void keepAccessTokenSina(Context context, Oauth2AccessToken token, String uid) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME_SN, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("snuid", uid);
        editor.putString("sntoken", token.getToken());
        // The expiry is stored as the long returned by getExpiresTime, so the read side can
        // restore it unchanged.
        editor.putLong("snexpiresTime", token.getExpiresTime());
        editor.commit();
    }

    /**
     * 从SharedPreferences中读取SNWEIBO认证token信息
     *
     * @param context
     * @return 返回token对象
     */
    public static Object[] readAccessTokenSina(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME_SN, Context.MODE_APPEND);
        String uid = pref.getString("snuid", "");
        // When nothing is stored, the rebuilt token has an empty token string and expiry 0.
        // Layout: [0] uid, [1] the token.
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setToken(pref.getString("sntoken", ""));
        token.setExpiresTime(pref.getLong("snexpiresTime", 0));
        Object[] obj = new Object[2];
        obj[0] = uid;
        obj[1] = token;
        return obj;
    }

    /**
     * 保存腾讯微博鉴权的token
     *
     * @param context
     * @param token
     */
    public static void keepAccessTokenTc(Context context, OAuthV2 token) {
        // Unlike the other services, the Tencent file is opened with MODE_PRIVATE.
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME_TC, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("tcclientId", token.getClientId()); // 记录信息
        editor.putString("tctoken", token.getAccessToken()); // 记录信息
        editor.putString("tcexpiresTime", token.getExpiresIn()); // 记录信息
        editor.putString("tcopenid", token.getOpenid());
        editor.putString("tcopkey", token.getOpenkey()); // 记录信息
        // The login time is recorded in seconds so that the read side can subtract the elapsed
        // time from expiresIn.
        editor.putString("tcloginTime", String.valueOf(System.currentTimeMillis() / 1000));
        editor.commit();
    }

    /**
     * 从SharedPreferences中读取TCWEIBO认证token信息
     *
     * @param context
     * @return 返回token对象
     */
    public static Object[] readAccessTokenTc(Context context) {
        OAuthV2 token = new OAuthV2();
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME_TC, Context.MODE_PRIVATE);
        token.setClientId(preferences.getString("tcclientId", ""));
        token.setAccessToken(preferences.getString("tctoken", ""));
        token.setExpiresIn(preferences.getString("tcexpiresTime", null));
        token.setOpenid(preferences.getString("tcopenid", null));
        token.setOpenkey(preferences.getString("tcopkey", null));
        // A missing login time reads as 0. A stored value that is not numeric makes this parse
        // throw, because it is outside the try.
        Long loginTime = Long.parseLong(preferences.getString("tcloginTime", "0"));// 获取保存的时间
        Long nowTime = System.currentTimeMillis() / 1000; // 获取现在的时间
        Long expiresTime = 0l;
        try {
            // A null or non-numeric expiresIn leaves the value at 0, which always gives false
            // below.
            expiresTime = Long.parseLong(token.getExpiresIn());
        } catch (Exception e) {

        }
        Object[] objs = new Object[2];
        objs[0] = token;
        // Valid while expiresIn is greater than the seconds since login, e.g. expiresIn 3600,
        // login 1000, now 2000 gives 2600 > 0, so true. Layout: [0] token, [1] Boolean.
        objs[1] = (expiresTime - (nowTime - loginTime)) > 0 ? true : false;
        System.out.println(objs[1] + " tc");
        return objs;
    }

    /**
     * 清空SharedPreferences中指定的认证信息。
     *
     * @param context
     */
    public static void clear(Context context, String lib) {
        // lib is the preferences file name, normally one of the PREFERENCES_NAME constants; every
        // key in that file is removed.
        SharedPreferences pref = context.getSharedPreferences(lib, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
    }
}
