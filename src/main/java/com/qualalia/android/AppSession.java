/*
 * Holds the signed-in account's cookie, ids, names and token in memory in one enum instance,
 * backed by AppPreferences. Setters write both the field and the stored value, getters refill a
 * null or empty field from preferences, and logout clears all five.
 */
package com.qualalia.android;

import android.text.TextUtils;

/**
 * A single enum constant gives one shared instance; the fields are plain and unsynchronized.
 */
public enum AppSession {
    CURRENT;

    String userName;
    String userId;
    String fullName;
    String cookie;
    String fbDtsg;

    /**
     * Loads every field from preferences at once; call this after Utils.applicationContext is
     * set.
     */
    public static void build() {
        CURRENT.wakeup();
    }

    public String getCookie() {
        // An empty string counts as missing too, so a stored empty value makes every call read
        // preferences again.
        if(TextUtils.isEmpty(cookie)) {
            cookie = AppPreferences.getCookie();
        }

        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
        AppPreferences.setCookie(cookie);
    }

    public String getUserId() {
        if(TextUtils.isEmpty(userId)) {
            userId = AppPreferences.getUserId();
        }

        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
        AppPreferences.setUserId(userId);
    }

    public String getUserName() {
        if(TextUtils.isEmpty(userName)) {
            userName = AppPreferences.getUserName();
        }

        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
        AppPreferences.setUserName(userName);
    }

    public String getFullName() {
        if(TextUtils.isEmpty(fullName)) {
            fullName = AppPreferences.getFullName();
        }

        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
        AppPreferences.setFullName(fullName);
    }

    public String getFbDtsg() {
        if(TextUtils.isEmpty(fbDtsg)) {
            fbDtsg = AppPreferences.getFbDtsg();
        }

        return fbDtsg;
    }

    public void setFbDtsg(String fbDtsg) {
        this.fbDtsg = fbDtsg;
        AppPreferences.setFbDtsg(fbDtsg);
    }

    public void logout() {
        // Each setter passes null, which removes its key, so later getters reload null rather than
        // stale values.
        setUserName(null);
        setUserId(null);
        setFullName(null);
        setCookie(null);
        setFbDtsg(null);
    }

    void wakeup() {
        // Overwrites every field unconditionally, unlike the getters, which only reload missing
        // ones.
        cookie = AppPreferences.getCookie();
        userId = AppPreferences.getUserId();
        userName = AppPreferences.getUserName();
        fullName = AppPreferences.getFullName();
        fbDtsg = AppPreferences.getFbDtsg();
    }
}
