/*
 * Keeps the logged-in user's id, token and login flag, an auto-play flag and a first-login marker
 * in the "user_config" preferences file. Getters return fixed defaults for keys never written.
 * getInstance hands out one shared object built from the first context it receives; contexts
 * passed later are ignored.
 */
package com.ralnoro.imlz_ishow.ui.utils;

import android.content.Context;
import android.content.SharedPreferences;

/***
 * 共享sharedPrefrences
 */

public class UserSharedPreferences {

    private SharedPreferences sharedPreferences;
    private final String NAME = "user_config";
    private static UserSharedPreferences userSharedPreferences;
    public UserSharedPreferences(Context context) {
        sharedPreferences =  context.getSharedPreferences(NAME, Context.MODE_APPEND);
    }

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public synchronized static UserSharedPreferences getInstance(Context context) {
        if (userSharedPreferences == null)
            userSharedPreferences = new UserSharedPreferences(context);
        return userSharedPreferences;
    }

    /***
     * 存入用户执行的loginToken
     *
     * @param user_id
     * @param user_token
     * @param flag
     */

    public void setId_Token_Flag(String user_id, String user_token,boolean flag) {
        // Each key gets its own edit and a synchronous commit, written in the order id, token,
        // flag.
        sharedPreferences.edit().putString("user_id", user_id).commit();
        sharedPreferences.edit().putString("user_token", user_token).commit();
        sharedPreferences.edit().putBoolean("flag", flag).commit();
    }

    /***
     * 获取用户id
     */

    public String getUserId() {
        // Returns the string "0" when no id has been stored; the token getter uses the same
        // default.
        return sharedPreferences.getString("user_id", "0");
    }

    public String getUserToekn() {
        return sharedPreferences.getString("user_token", "0");
    }


    public boolean getLoginFlag() {
        // False until setId_Token_Flag has stored a flag.
        return sharedPreferences.getBoolean("flag", false);
    }

    /**
     * 存入自动播放标记
     *
     * @param flag
     */

    public void set_Auto_Play(boolean flag) {
        sharedPreferences.edit().putBoolean("Auto_Play", flag).commit();
    }

        /***
     * 获取自动播放标记
     */

    public boolean get_Auto_Play() {
        // Auto-play stays off until set_Auto_Play(true) is stored.
        return sharedPreferences.getBoolean("Auto_Play", false);
    }
    /***
     * 获取第一次登陆标记
     */

    public String getFirstLogin() {
        // Reads the same "getFirstLogin" key that setFirstLogin writes, giving "0" if it was never
        // set.
        return sharedPreferences.getString("getFirstLogin", "0");
    }

    /**
     * 存入第一次登陆标记
     *
     * @param firstLogin
     */

    public void setFirstLogin(String firstLogin) {
        sharedPreferences.edit().putString("getFirstLogin", firstLogin).commit();
    }


}
