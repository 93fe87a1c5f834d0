/*
 * A single process-wide wrapper around one private SharedPreferences file, with raw string and int
 * access plus named getters and setters for app settings. Each named setter goes through putString
 * or putInt, and each named getter goes through getString or getInt. The getters return an empty
 * string or 0 for a key that was never stored. Key names for the named accessors live in the
 * nested Keys class.
 */
package com.lorvavia.musickaraoke.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
    private SharedPreferences preferences;
    private static Preferences instance;

    /**
     * Not synchronized, and only the first Context passed is used to open the file.
     */
    public static Preferences getInstance(Context context){
        if (instance == null){
            instance = new Preferences(context);
        }

        return  instance;
    }

    private Preferences(Context context){
        // Every value lives in this one file, opened in private mode.
        preferences = context.getSharedPreferences("Karaoke Preference", Context.MODE_PRIVATE);
    }

    public void putString(String key, String value){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // apply updates the in-memory values at once and writes to disk in the background, so an
        // immediate get sees the new value.
        editor.apply();
    }

    public void putInt(String key, int value){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public String getString(String key){
        // An unset key and a stored empty string both read as "".
        return preferences.getString(key, "");
    }

    public int getInt(String key){
       // An unset int reads as 0, so a getDbVersion of 0 cannot be told apart from no stored
       // version.
       return preferences.getInt(key, 0);
    }

    public void setVersionCode(int code){
        putInt(Keys.KEY_VERSION_CODE, code);
    }

    public int getVersionCode(){
        return getInt(Keys.KEY_VERSION_CODE);
    }

    public void setDbVersion(int version){
        putInt(Keys.KEY_DB_VERSION, version);
    }

    public int getDbVersion(){
        return getInt(Keys.KEY_DB_VERSION);
    }

    public void setVersion(int version){
        putInt(Keys.KEY_VERSION, version);
    }

    public int getVersion(){
        return getInt(Keys.KEY_VERSION);
    }

    public void setEmail(String email){
        putString(Keys.KEY_EMAIL, email);
    }

    public String getEmail(){
        return  getString(Keys.KEY_EMAIL);
    }

    public void setDataPath(String path){
        putString(Keys.KEY_DATA_PATH, path);
    }

    public String getDataPath(){
        return getString(Keys.KEY_DATA_PATH);
    }

    public void setInfor(String infor){
        putString(Keys.KEY_INFOR, infor);
    }

    public String getInfor(){
        return getString(Keys.KEY_INFOR);
    }

    public void setCountryCode(String code){
        putString(Keys.KEY_COUNTRY_CODE, code);
    }

    public String getCountryCode(){
        return getString(Keys.KEY_COUNTRY_CODE);
    }

    /**
     * Storage key names; renaming one leaves values saved under the old name unreadable through
     * these accessors.
     */
    private static class Keys{
        static final String KEY_VERSION_CODE = "Key_Version_code";
        static final String KEY_DB_VERSION = "Key_DB_Version";
        static final String KEY_VERSION = "Key_Version";
        static final String KEY_EMAIL = "Key_Email";
        static final String KEY_DATA_PATH = "Key_DataPath";
        static final String KEY_INFOR = "Key_Infor";
        static final String KEY_COUNTRY_CODE = "Key_CountryCode";
    }
}
