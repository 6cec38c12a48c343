/*
 * Persists login session and UI state in two private SharedPreferences files: one named by
 * SAVE_DATA_TOKEN_REMEMBER for tokens, role, account, login type, review flag and floating
 * position, and one named by SAVE_INFO_DEVICE_REMEMBER for the device's remembered username and
 * password slot. Each save opens its file, edits and commits at once. Each getter reads with a
 * fallback of "", 0 or null. Role and account are kept as JSON text and rebuilt with Gson. A value
 * only comes back if the save and get use the same file and key, so paired methods must change
 * together.
 */
package vn.com.mimenix.clipvn.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import vn.com.mimenix.clipvn.object.AccountPassObject;
import vn.com.mimenix.clipvn.object.SDKRoleObject;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;

/**
 * Holds no state of its own and has only static methods. Android returns the same
 * SharedPreferences instance for a given name within a process, so reopening the file on every
 * call shares one cache.
 */
public class PreferenceUtil {

    /**
     * The JSON is built with Gson's JsonObject, which escapes values. getRoleGame parses it with Gson, so the key
     * names here must map onto SDKRoleObject's fields.
     */
    public static void saveRoleGame(Activity act, SDKRoleObject role){
        // String concatenation turns each value into text, so a getter returning null is saved as
        // the four letters "null", and that string comes back on parse instead of null.
        JsonObject roleObj = new JsonObject();
        roleObj.addProperty("roleid", "" + role.getRoleId());
        roleObj.addProperty("rolename", "" + role.getRoleName());
        roleObj.addProperty("serverid", "" + role.getServerId());
        String roleJson = roleObj.toString();
        // Writes the full role JSON to the system log at error level on every save.
        Log.e("role", roleJson);
        SharedPreferences getRemember = act.getSharedPreferences(Constant.SAVE_DATA_TOKEN_REMEMBER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editorRemenber = getRemember.edit();
        editorRemenber.putString(Constant.SAVE_ROLE_GAME, roleJson);
        // commit writes to disk before returning, so a getRoleGame call right after sees the new
        // role. Every save below does the same.
        editorRemenber.commit();
    }

    public static SDKRoleObject getRoleGame(Context act){
        SharedPreferences getRemember = act.getSharedPreferences(Constant.SAVE_DATA_TOKEN_REMEMBER, Context.MODE_PRIVATE);
        String roleJson = getRemember.getString(Constant.SAVE_ROLE_GAME, "");
        // An empty string means the role was never saved. Gson throws JsonSyntaxException if the
        // stored text is not valid JSON.
        if(roleJson != null && !roleJson.isEmpty()){
            SDKRoleObject role = new Gson().fromJson(roleJson, SDKRoleObject.class);
            return role;
        }
        return null;
    }

    public static void saveFloating(Context act, float x , float y){
        SharedPreferences getRemember = act.getSharedPreferences(Constant.SAVE_DATA_TOKEN_REMEMBER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editorRemenber = getRemember.edit();
        // x and y go in one commit, so readers see either both old values or both new ones.
        editorRemenber.putFloat(Constant.SAVE_FLOATING_X, x);
        editorRemenber.putFloat(Constant.SAVE_FLOATING_Y, y);
        editorRemenber.commit();
    }

    public static float getFloatingX(Context act){
        SharedPreferences getRemember = act.getSharedPreferences(Constant.SAVE_DATA_TOKEN_REMEMBER, Context.MODE_PRIVATE);
        // The fallback 0 can't be told apart from a saved position at 0, and the same holds for y
        // below.
        float x = getRemember.getFloat(Constant.SAVE_FLOATING_X, 0);
        return x;
    }

    public static float getFloatingY(Context act){
        SharedPreferences getRemember = act.getSharedPreferences(Constant.SAVE_DATA_TOKEN_REMEMBER, Context.MODE_PRIVATE);
        float y = getRemember.getFloat(Constant.SAVE_FLOATING_Y, 0);
        return y;
    }

    public static void saveAccountInformation(Context act, String account){
        SharedPreferences getRemember = act.getSharedPreferences(Constant.SAVE_DATA_TOKEN_REMEMBER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editorRemenber = getRemember.edit();
        // Stored exactly as given. getAccountInformation later parses it with Gson, so it must be
        // JSON that maps onto VegaIDAccountObject.
        editorRemenber.putString(Constant.SAVE_ACCOUNT_INFORMATION, account);
        editorRemenber.commit();
    }

    public static VegaIDAccountObject getAccountInformation(Context act){
        SharedPreferences getRemember = act.getSharedPreferences(Constant.SAVE_DATA_TOKEN_REMEMBER, Context.MODE_PRIVATE);
        String info = getRemember.getString(Constant.SAVE_ACCOUNT_INFORMATION, "");
        // Returns null when nothing was saved or only "" was saved.
        if(info != null && !info.isEmpty()){
            VegaIDAccountObject account = new Gson().fromJson(info, VegaIDAccountObject.class);
            return account;
        }
        return null;
    }

    public static void saveLoginType(Activity act, int positionType){

        SharedPreferences getRemember = act.getSharedPreferences(Constant.SAVE_DATA_TOKEN_REMEMBER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editorRemenber = getRemember.edit();
        editorRemenber.putInt(Constant.SAVE_LOGIN_TYPE, positionType);
        editorRemenber.commit();
    }

    public static int getLoginType(Context act){

        SharedPreferences getRemember = act.getSharedPreferences(Constant.SAVE_DATA_TOKEN_REMEMBER, Context.MODE_PRIVATE);
        // Returns 0 when no login type was saved.
        int rememberMe = getRemember.getInt(Constant.SAVE_LOGIN_TYPE, 0);
        return rememberMe;
    }

    public static String getRememberRefreshToken(Context act) {

        SharedPreferences getRemember = act.getSharedPreferences(Constant.SAVE_DATA_TOKEN_REMEMBER, Context.MODE_PRIVATE);
        // The key here is the same string as the file name.
        String rememberMe = getRemember.getString(Constant.SAVE_DATA_TOKEN_REMEMBER, "");
        return rememberMe;
    }

    public static String getRememberAccessToken(Context act) {
        SharedPreferences getRemember = act.getSharedPreferences(Constant.SAVE_DATA_TOKEN_REMEMBER, Context.MODE_PRIVATE);
        String rememberMe = "";
        if (getRemember != null) {
            rememberMe = getRemember.getString(Constant.SAVE_DATA_ACCESS_TOKEN_REMEMBER, "");
        }
        // only whether a token exists is logged, never the token itself
        Log.e("ACCESS TOKEN", (rememberMe == null || rememberMe.isEmpty() ? "empty" : "present") + " | ");
        return rememberMe;
    }

    public static void saveCheckReview(Context act, int checkReview) {

        SharedPreferences getRemember = act.getSharedPreferences(Constant.SAVE_DATA_TOKEN_REMEMBER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editorRemenber = getRemember.edit();
        editorRemenber.putInt(Constant.SAVE_CHECK_REVIEW, checkReview);
        editorRemenber.commit();
    }

    /**
     * Returns 0 both when no value exists and when 0 was saved.
     */
    public static int getCheckReview(Context act) {
        SharedPreferences getRemember = act.getSharedPreferences(Constant.SAVE_DATA_TOKEN_REMEMBER, Context.MODE_PRIVATE);
        int rememberMe = 0;
        if (getRemember != null) {
            rememberMe = getRemember.getInt(Constant.SAVE_CHECK_REVIEW, 0);
        }
        return rememberMe;
    }

    public static void saveRememberToken(Context act, VegaIDAccountObject token) {

        SharedPreferences getRemember = act.getSharedPreferences(Constant.SAVE_DATA_TOKEN_REMEMBER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editorRemenber = getRemember.edit();
        // Only the access token is written, and the stored refresh token stays as it was.
        editorRemenber.putString(Constant.SAVE_DATA_ACCESS_TOKEN_REMEMBER, token.mAccess_Token);
        editorRemenber.commit();
    }

    public static void saveRefreshToken(Context act, String refreshToken) {

        SharedPreferences getRemember = act.getSharedPreferences(Constant.SAVE_DATA_TOKEN_REMEMBER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editorRemenber = getRemember.edit();
        editorRemenber.putString(Constant.SAVE_DATA_TOKEN_REMEMBER, refreshToken);
        editorRemenber.commit();
    }

    public static void saveRememberPassword(Context act, AccountPassObject pass, String password) {

        SharedPreferences getRemember = act.getSharedPreferences(Constant.SAVE_DATA_TOKEN_REMEMBER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editorRemenber = getRemember.edit();
        // Both tokens are written in one commit, so they are replaced together.
        editorRemenber.putString(Constant.SAVE_DATA_ACCESS_TOKEN_REMEMBER, pass.mAccess_Token);
        editorRemenber.putString(Constant.SAVE_DATA_TOKEN_REMEMBER, pass.mRefresh_Token);
        editorRemenber.commit();
    }

    public static void savePassDevice(Context act, String username, String pass) {

        // The device file is separate from the token file, so removeRememberToken leaves this
        // entry alone.
        SharedPreferences sharedPref = act.getSharedPreferences(Constant.SAVE_INFO_DEVICE_REMEMBER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(Constant.SAVE_DATA_PASSWORD_REMEMBER, username);
        editor.commit();
    }

    public static String getPassDevice(Context act) {

        SharedPreferences getRemember = act.getSharedPreferences(Constant.SAVE_INFO_DEVICE_REMEMBER, Context.MODE_PRIVATE);
        String rememberMe = getRemember.getString(Constant.SAVE_DATA_PASSWORD_REMEMBER, "");
        return rememberMe;
    }

    public static void removePassDevice(Context act) {
        SharedPreferences sharedPref = act.getSharedPreferences(Constant.SAVE_INFO_DEVICE_REMEMBER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Writes "" rather than removing the key, so getPassDevice then returns "" just as if
        // nothing had ever been saved.
        editor.putString(Constant.SAVE_DATA_PASSWORD_REMEMBER, "");
        editor.commit();
    }

    public static void saveUserLogin(Context act, String username) {

        SharedPreferences sharedPref = act.getSharedPreferences(Constant.SAVE_INFO_DEVICE_REMEMBER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Kept in the device file, so the username survives removeRememberToken.
        editor.putString(Constant.SAVE_DATA_USERNAME, username);
        editor.commit();
    }

    public static String getUsernameLogin(Context act) {

        SharedPreferences getRemember = act.getSharedPreferences(Constant.SAVE_INFO_DEVICE_REMEMBER, Context.MODE_PRIVATE);
        String rememberMe = getRemember.getString(Constant.SAVE_DATA_USERNAME, "");
        return rememberMe;
    }

    public static void removeRememberToken(Context act) {
        try {
            SharedPreferences getRemember = act.getSharedPreferences(Constant.SAVE_DATA_TOKEN_REMEMBER, Context.MODE_PRIVATE);
            SharedPreferences.Editor editorRemenber = getRemember.edit();
            // Passing null to putString removes the key. getRememberAccessToken then returns "",
            // while the refresh token, role, account and the other entries stay.
            editorRemenber.putString(Constant.SAVE_DATA_ACCESS_TOKEN_REMEMBER, null);
            editorRemenber.commit();
        }catch (Exception ex){
            Log.e("remove accesstoken",ex.toString());
        }
    }
}
