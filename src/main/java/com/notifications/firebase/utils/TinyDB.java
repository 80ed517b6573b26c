/*
 * Typed accessors over one private preferences file. They cover generic boolean and string get and
 * put, plus named keys for privacy acceptance, single or batch mode, sub-folder navigation state
 * and the block flag. An instance holds only the preferences handle, and every write uses apply(),
 * so a write is visible to reads at once while reaching disk later.
 */
package com.notifications.firebase.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value store. Every instance, however made, reads and writes the same
 * SharedPreferences file.
 */
public class TinyDB {

    /**
     * Every instance opens this one file name, which is what lets separately created instances
     * share their values.
     */
    private static final String PREFS_NAME = "TinyDB";
    private static final String KEY_PRIVACY_ACCEPTED = "PRIVACY_ACCEPTED";
    private static final String KEY_SINGLE_MODE = "SINGLE_MODE";
    private static final String KEY_FROM_SUB_FOLDER = "FROM_SUB_FOLDER";
    private static final String KEY_SUB_FOLDER_COUNT = "SUB_FOLDER_COUNT";
    private static final String KEY_SUB_FOLDER_PATH = "SUB_FOLDER_PATH";
    private static final String KEY_SUB_FOLDER_NAME = "SUB_FOLDER_NAME";
    private static final String KEY_APP_BLOCKED = "APP_BLOCKED";

    /**
     * The handle is fetched once in the constructor and reused by every accessor.
     */
    private final SharedPreferences preferences;

    public TinyDB(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static TinyDB getInstance(Context context) {
        // This builds a new instance on each call; that is cheap because the context returns the
        // same preferences object for the same file name.
        return new TinyDB(context);
    }

    public boolean getBoolean(String key) {
        // A missing key reads as false.
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /** Returns "" when the key is missing (putString with null removes the key). */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /** True once the privacy screen was accepted; false on first run. */
    public boolean getIsPrivacyFirstTime(Context context) {
        return preferences.getBoolean(KEY_PRIVACY_ACCEPTED, false);
    }

    public void setIsPrivacyFirstTime(Context context, boolean value) {
        preferences.edit().putBoolean(KEY_PRIVACY_ACCEPTED, value).apply();
    }

    /** Docs single mode (true, the default) or batch mode (false). */
    public boolean getIsSingleMode() {
        // The default is true, so a fresh install starts in single mode until something sets this
        // to false.
        return preferences.getBoolean(KEY_SINGLE_MODE, true);
    }

    public void setIsSingleMode(boolean value) {
        preferences.edit().putBoolean(KEY_SINGLE_MODE, value).apply();
    }

    public boolean getIsFromSubFolder() {
        return preferences.getBoolean(KEY_FROM_SUB_FOLDER, false);
    }

    public void setIsFromSubFolder(boolean value) {
        preferences.edit().putBoolean(KEY_FROM_SUB_FOLDER, value).apply();
    }

    public int getSubFolderCount() {
        // A missing count reads as 0.
        return preferences.getInt(KEY_SUB_FOLDER_COUNT, 0);
    }

    public void setSubFolderCount(int value) {
        preferences.edit().putInt(KEY_SUB_FOLDER_COUNT, value).apply();
    }

    /** Never null. */
    public String getSubFolderPath() {
        // Reads go through getString, so a missing path becomes "" rather than null.
        return getString(KEY_SUB_FOLDER_PATH);
    }

    public void setSubFolderPath(String value) {
        putString(KEY_SUB_FOLDER_PATH, value);
    }

    /** Never null. */
    public String getSubFolderName() {
        return getString(KEY_SUB_FOLDER_NAME);
    }

    public void setSubFolderName(String value) {
        putString(KEY_SUB_FOLDER_NAME, value);
    }

    /** Set and cleared only by push messages. */
    public boolean getIsAppBlocked() {
        // The default is false, so the app counts as not blocked until a message sets the flag.
        return preferences.getBoolean(KEY_APP_BLOCKED, false);
    }

    public void setIsAppBlocked(boolean value) {
        preferences.edit().putBoolean(KEY_APP_BLOCKED, value).apply();
    }
}
