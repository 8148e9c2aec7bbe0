/*
 * Process-wide wrapper around one private SharedPreferences file named by PREF_NAME. getInstance
 * builds the single instance from the first context it receives. Each put commits synchronously.
 * Serializable objects are stored as Base64 text of their Java-serialized bytes. getBaseTradeParam
 * assembles the common request fields from stored strings, the user info and the network state.
 */
package com.cyrabex.qpossdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.cyrabex.qpossdk.config.TradeConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装的系统xml读取工具类
 */
public class SharedPreferencesAccess {

    private static SharedPreferencesAccess sharedInstance;         //类自身的一个实例对象
    /**
     * Only the first getInstance context is kept; it is later used to query network info.
     */
    private        Context                 context;                //上下文
    public static String PREF_NAME = "cyrabex.qpossdk";

    /**
     * Static and assigned in the constructor, so every instance method reads the same file.
     */
    private static SharedPreferences    preferences;
    /**
     * Filled by getBaseTradeParam with the keys it reads; putString checks this list.
     */
    private List                        listedKeys;                //存储参数的所有key值

    /**
     * Set to true when putString writes one of the listed keys.
     */
    private boolean listedKeyChanged = false;            //用来标识key是否介绍改变

    private SharedPreferencesAccess(Context context) {
        this.context = context;
        synchronized (this) {
            preferences = context.getSharedPreferences( PREF_NAME, Context.MODE_PRIVATE);
        }
    }

    public static SharedPreferencesAccess getInstance(Context context) {

        // Locking on the class keeps two threads from both creating an instance; later calls
        // return the existing one whatever context they pass.
        synchronized (SharedPreferencesAccess.class) {
            if (sharedInstance == null) {
                sharedInstance = new SharedPreferencesAccess( context);
            }
            return sharedInstance;
        }
    }

    public void putBoolean(String key, boolean value) {

        Editor editor = preferences.edit();
        editor.putBoolean( key, value);
        // commit writes synchronously; its boolean success result is not checked here.
        editor.commit();
    }

    public void putFloat(String key, float value) {

        Editor editor = preferences.edit();
        editor.putFloat( key, value);
        editor.commit();
    }

    public void putInt(String key, int value) {

        Editor editor = preferences.edit();
        editor.putInt( key, value);
        editor.commit();
    }

    public void putLong(String key, long value) {

        Editor editor = preferences.edit();
        editor.putLong( key, value);
        editor.commit();
    }

    public void putString(String key, String value) {

        Editor editor = preferences.edit();
        editor.putString( key, value);
        editor.commit();

        // Writing any key that getBaseTradeParam reads marks the cached field list as changed.
        if (listedKeys != null && listedKeys.contains( key)) {
            listedKeyChanged = true;
        }
    }

    public void putObject(String key, Serializable value) {

        Editor editor = preferences.edit();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            ObjectOutputStream oos = new ObjectOutputStream( bos);
            oos.writeObject( value);
        } catch (IOException e) {
            e.printStackTrace();
            // If serialization fails, nothing is written and any earlier value under the key
            // stays.
            return;
        }

        // Stored as unchunked Base64, which getObject reverses with decodeBase64.
        editor.putString( key, new String( Base64.encode( bos.toByteArray())));
        editor.commit();
    }

    public Object getObject(String key) {

        String ui = preferences.getString( key, "");
        // A missing or empty entry gives null.
        if (TextUtils.isEmpty( ui)) {
            return null;
        }

        // decodeBase64 drops any non-Base64 characters before decoding.
        byte[] buf = Base64.decodeBase64( ui.getBytes());
        ByteArrayInputStream bis = new ByteArrayInputStream( buf);
        Object obj = null;

        try {
            ObjectInputStream in = new ObjectInputStream( bis);
            obj = in.readObject();
        } catch (Exception e) {
            // If deserialization fails, the exception is logged and null is returned.
            e.printStackTrace();
        }

        return obj;
    }

    public boolean getBoolean(String key, boolean defaultValue) {

        return preferences.getBoolean( key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {

        return preferences.getInt( key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {

        return preferences.getFloat( key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {

        return preferences.getLong( key, defaultValue);
    }

    public String getString(String key, String defaultValue) {

        return preferences.getString( key, defaultValue);
    }

    //获取基本字段
    public JSONObject getBaseTradeParam() {

        JSONObject jo = new JSONObject();
        try {
            // Absent keys fall back to "0" or "". Because udid is put twice, JSONObject keeps the
            // later DEVICE_ID value.
            jo.put( "userid", sharedInstance.getString( "USER_ID", ""))
                .put( "terminalid", sharedInstance.getString( "TERMINAL_ID", "0"))
                .put( "psamid", sharedInstance.getString( "PSAM_ID", "0"))
                .put( "phonemodel", sharedInstance.getString( "PHONE_MODE", ""))
                .put( "appver", sharedInstance.getString( "APP_VERSION", ""))
                .put( "os", "android")
                .put( "osver", sharedInstance.getString( "OS_VERSION", ""))
                .put( "appid", sharedInstance.getString( "APP_ID", "0"))
                .put( "udid", sharedInstance.getString( "UDID", "0"))
                .put( "trackfmt", "01")
                .put( "cardpinfmt", "01")
                .put( "txcurrcd", "156")
                .put( "lnglat", sharedInstance.getString( "LOCATION", "0,0"))
                .put( "udid", sharedInstance.getString( "DEVICE_ID", ""));

            // Records each key once, so that later putString calls on these keys set
            // listedKeyChanged.
            String[] keys = { "USER_ID", "TERMINAL_ID", "PSAM_ID", "PHONE_MODE", "APP_VERSION", "OS_VERSION", "APP_ID", "UDID", "LOCATION", "DEVICE_ID"};
            if (keys != null) {
                for (String key : keys) {
                    if (listedKeys == null) {
                        listedKeys = new ArrayList<String>();
                    }
                    if (!listedKeys.contains( key)) {
                        listedKeys.add( key);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A separate try, so a JSONException in the first block still leaves these fields added
        // and the partial object returned.
        try {

            // opuid falls back to "0" when the user info has none.
            jo.put(
                "opuid",
                null == TradeConfig.userInfo.getOpuid() ? "0" : TradeConfig.userInfo.getOpuid()).put(
                "network",
                Utils.getNetworkInfo( context));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jo;
    }

}
