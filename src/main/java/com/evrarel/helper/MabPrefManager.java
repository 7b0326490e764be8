/*
 * Persists the app's settings and session state in one private SharedPreferences file and reads
 * each value back with a fixed default. The constructor opens the file once. Every setter then
 * takes a new editor from it, stores a single key, and saves with apply() followed by commit(), so
 * the value is on disk when the setter returns. Getters read straight from the same
 * SharedPreferences, so a value set through one instance is seen by every other instance opened on
 * the same file name in the process. clearPreferenceData wipes every key at once, after which each
 * getter falls back to its default.
 */
package com.evrarel.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrarel.activity.MabConnectActivity;

public class MabPrefManager {
    /**
     * Used only in the constructor, to open the preferences file.
     */
    private Context _context;
    private SharedPreferences pref;
    /**
     * Holds the most recent editor; each setter replaces it with a fresh one from pref before
     * writing, so no write reuses an earlier editor.
     */
    private SharedPreferences.Editor editor;
    /**
     * Name of the preferences file; changing it leaves every previously stored value behind in the
     * old file, which is then no longer read.
     */
    private static final String PREF_NAME = "vpn-welcome";
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    private static final String SELECTED_SERVER = "selected_server";
    private static final String DOMAIN_NAME = "domain_name";
    /**
     * IS_LOGGED_IN backs setFirstTimeLogin and isFirstTimeLogin, while LOGGED_IN backs setIsLogin
     * and isLoggedIn; the two flags are stored and read independently.
     */
    private static final String IS_LOGGED_IN = "IsLoggedIn";
    private static final String LOGGED_IN = "LoggedIn";
    private static final String IS_FIRST_TIME_SERVER_DOWNLOADED = "IsFirstTimeServerDownloaded";
    private static final String MOBILE_NUMBER = "mobile_number";
    private static final String KEY = "key";
    private static final String IS_VALIDITY_EXPIRED = "is_validity_expired";
    private static final String INVALID_PASSWORD = "invalid_password";
    private static final String MAX_FAILED_RE_ATTEMPT = "max_failed_re_attempt";
    private static final String KEEP_ALIVE = "keep_alive";
    private static final String DEACTIVATION_TIME = "deactivation_time";
    private static final String DEACTIVATION_TIME_STAMP = "deactivation_time_stamp";
    private static final String USER_NAME = "user_name";
    private static final String PASSWORD = "password";
    private static final String WRONG_VOUCHER_APPLIED_COUNT = "wrong_voucher_applied_count";
    private static final String LAST_WRONG_ATTEMPT_TIMESTAMP = "last_wrong_attempt_timestamp";
    private static final String LAST_TIME_SERVER_DOWNLOADED_TIMESTAMP = "last_time_server_downloaded_timestamp";
    private static final String IS_COUNTRY_SERVER_DOWNLOADE_ONCE = "is_country_server_downloaded_once";
    private static final String IS_UI_ENABLED = "is_ui_enabled";
    private static final String IS_PROVISINING_DONE = "is_provisining_done";
    private static final String USE_SOCIAL = "social_pack";
    // Preference key under which the VPN mode is stored
    private String VPN_MODE = "0";
    private static final String CONNECTION_STATE = "connection_state";
    private static final String CONNECTION_WITH_SERVER = "connection_with_server";
    private static final String IS_LOGOUT_DONE = "is_logout_done";
    /**
     * Context.MODE_PRIVATE restricts the file to this app, or to apps sharing its user ID.
     */
    private int PRIVATE_MODE = Context.MODE_PRIVATE;

    public MabPrefManager(Context context) {
        this._context = context;
        // Opens or creates the file once; every getter and setter below works on this same pref.
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
    }

    public String getVpnMode() {
        // Returns "0" when no mode has been stored.
        return pref.getString(VPN_MODE, "0");
    }

    public void setVpnMode(String mode) {
        // apply() updates the in-memory copy at once and schedules a disk write; the commit()
        // after it writes synchronously and returns only once saved. The other setters follow the
        // same pattern.
        editor = pref.edit();
        editor.putString(VPN_MODE, mode);
        editor.apply();
        editor.commit();
    }

    public boolean getSocialStatus() {
        return pref.getBoolean(USE_SOCIAL, false);
    }

    public void setSocialStatus(boolean isSocial) {
        editor = pref.edit();
        editor.putBoolean(USE_SOCIAL, isSocial);
        editor.apply();
        editor.commit();
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor = pref.edit();
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        editor.apply();
        editor.commit();
    }

    public boolean isFirstTimeLaunch() {
        // Defaults to true, so a fresh install, or a file emptied by clearPreferenceData, reports
        // a first launch until setFirstTimeLaunch(false) is called.
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }

    public void setFirstTimeLogin(boolean isFirstTime) {
        editor = pref.edit();
        editor.putBoolean(IS_LOGGED_IN, isFirstTime);
        editor.apply();
        editor.commit();
    }

    public void setIsLogin(boolean isLogin) {
        editor = pref.edit();
        editor.putBoolean(LOGGED_IN, isLogin);
        editor.apply();
        editor.commit();
    }

    public boolean isLoggedIn() {
        // Defaults to false, so after clearPreferenceData the user counts as logged out.
        return pref.getBoolean(LOGGED_IN, false);
    }

    public boolean isFirstTimeLogin() {
        // Also defaults to true. It reads IS_LOGGED_IN, not the LOGGED_IN key behind isLoggedIn.
        return pref.getBoolean(IS_LOGGED_IN, true);
    }

    public boolean getIsFirstTimeServerDownloaded() {
        return pref.getBoolean(IS_FIRST_TIME_SERVER_DOWNLOADED, false);
    }

    public void setIsFirstTimeServerDownloaded(boolean isFirstTime) {
        editor = pref.edit();
        editor.putBoolean(IS_FIRST_TIME_SERVER_DOWNLOADED, isFirstTime);
        editor.apply();
        editor.commit();
    }

    public String getMobileNumber() {
        // Returns "" when no number has been stored.
        return pref.getString(MOBILE_NUMBER, "");
    }

    public void setMobileNumber(String mobilenumber) {
        editor = pref.edit();
        editor.putString(MOBILE_NUMBER, mobilenumber);
        editor.apply();
        editor.commit();
    }

    public String getKey() {
        return pref.getString(KEY, "");
    }

    public void setKey(String key) {
        editor = pref.edit();
        editor.putString(KEY, key);
        editor.apply();
        editor.commit();
    }

    public void setIsValidityExpired(boolean isValidityExpired) {
        editor = pref.edit();
        editor.putBoolean(IS_VALIDITY_EXPIRED, isValidityExpired);
        editor.apply();
        editor.commit();
    }

    public boolean isValidityExpired() {
        // Defaults to false when the flag has never been set.
        return pref.getBoolean(IS_VALIDITY_EXPIRED, false);
    }

    public void setServerValue(int selectedServer) {
        editor = pref.edit();
        editor.putInt(SELECTED_SERVER, selectedServer);
        editor.apply();
        editor.commit();
    }

    public int getServerValue() {
        // Returns -1 when no server has been stored.
        return pref.getInt(SELECTED_SERVER, -1);
    }

    public void setPasswordInvalid(boolean isPasswordInvalid) {
        editor = pref.edit();
        editor.putBoolean(INVALID_PASSWORD, isPasswordInvalid);
        editor.apply();
        editor.commit();
    }

    public boolean isPasswordInvalid() {
        return pref.getBoolean(INVALID_PASSWORD, false);
    }

    public void setMaxFailedAttempt(int maxFailedAttempt) {
        editor = pref.edit();
        editor.putInt(MAX_FAILED_RE_ATTEMPT, maxFailedAttempt);
        editor.apply();
        editor.commit();
    }

    public int getMaxFailedAttempt() {
        // Returns 0 when nothing has been stored.
        return pref.getInt(MAX_FAILED_RE_ATTEMPT, 0);
    }

    public void setKeepAliveTime(int keepAliveTime) {
        editor = pref.edit();
        editor.putInt(KEEP_ALIVE, keepAliveTime);
        editor.apply();
        editor.commit();
    }

    public void setDeactivationDate(String deactivationDate) {
        editor = pref.edit();
        editor.putString(DEACTIVATION_TIME, deactivationDate);
        editor.apply();
        editor.commit();
    }

    public String getDeactivationDate() {
        return pref.getString(DEACTIVATION_TIME, "");
    }

    public void setDeactivationTimeStamp(long deactivationDate) {
        editor = pref.edit();
        editor.putLong(DEACTIVATION_TIME_STAMP, deactivationDate);
        editor.apply();
        editor.commit();
    }

    public long getDeactivationTimeStamp() {
        // With no stored stamp this returns the current time in milliseconds, so the value changes
        // on every call until setDeactivationTimeStamp is used; two reads one second apart differ
        // by about 1000.
        return pref.getLong(DEACTIVATION_TIME_STAMP, System.currentTimeMillis());
    }

    public void setDomainNames(String domainName) {
        editor = pref.edit();
        editor.putString(DOMAIN_NAME, domainName);
        editor.apply();
        editor.commit();
    }

    public String getDomainNames() {
        // Unlike most string getters here, which default to "", this one returns a host name when
        // nothing is stored.
        return pref.getString(DOMAIN_NAME, "host.provider.example");
    }

    public int getKeepAliveTime() {
        // Returns -1 when no keep-alive time has been stored.
        return pref.getInt(KEEP_ALIVE, -1);
    }

    public void setUserName(String userName) {
        editor = pref.edit();
        editor.putString(USER_NAME, userName);
        editor.apply();
        editor.commit();
    }

    public String getUserName() {
        return pref.getString(USER_NAME, "");
    }

    public void setPassword(String password) {
        editor = pref.edit();
        editor.putString(PASSWORD, password);
        editor.apply();
        editor.commit();
    }

    public String getPassword() {
        return pref.getString(PASSWORD, "");
    }


    public void setWrongVoucherAppliedCount(int wrongVoucherAppliedCount) {
        editor = pref.edit();
        editor.putInt(WRONG_VOUCHER_APPLIED_COUNT, wrongVoucherAppliedCount);
        editor.apply();
        editor.commit();
    }

    public int getWrongVoucherAppliedCount() {
        return pref.getInt(WRONG_VOUCHER_APPLIED_COUNT, 0);
    }

    public void setLastWrongAttemptTimestamp(long timestamp) {
        editor = pref.edit();
        editor.putLong(LAST_WRONG_ATTEMPT_TIMESTAMP, timestamp);
        editor.apply();
        editor.commit();
    }

    public Long getLastWrongAttemptTimestamp() {
        // The stored long is boxed into a Long; 0 is returned when no wrong attempt has been
        // recorded.
        return pref.getLong(LAST_WRONG_ATTEMPT_TIMESTAMP, 0);
    }

    public void setLastTimeServerDownloadedTimestamp(long lastTimeserverDownloadedTimestamp) {
        editor = pref.edit();
        editor.putLong(LAST_TIME_SERVER_DOWNLOADED_TIMESTAMP, lastTimeserverDownloadedTimestamp);
        editor.apply();
        editor.commit();
    }

    public long getLastTimeServerDownloadedTimestamp() {
        // Returns 0L when no download time has been stored.
        return pref.getLong(LAST_TIME_SERVER_DOWNLOADED_TIMESTAMP, 0L);
    }

    public void setIsCountryServerDownloadeOnce(boolean isCountryServerDownloadedOnce) {
        editor = pref.edit();
        editor.putBoolean(IS_COUNTRY_SERVER_DOWNLOADE_ONCE, isCountryServerDownloadedOnce);
        editor.apply();
        editor.commit();
    }

    public boolean getIsCountryServerDownloadeOnce() {
        // Defaults to false, as does the provisioning flag below.
        return pref.getBoolean(IS_COUNTRY_SERVER_DOWNLOADE_ONCE, false);
    }

    public void setIsUiEnabled(boolean isUiEnabled) {
        editor = pref.edit();
        editor.putBoolean(IS_UI_ENABLED, isUiEnabled);
        editor.apply();
        editor.commit();
    }

    public boolean getIsUiEnabled() {
        return pref.getBoolean(IS_UI_ENABLED, false);
    }

    public void clearPreferenceData() {
        editor = pref.edit();
        // clear() removes every key in this file, not only those declared here. apply() then saves
        // the empty state, and commit() follows as in the setters.
        editor.clear().apply();
        editor.commit();
    }

    public boolean getIsProvisiningDone() {
        return pref.getBoolean(IS_PROVISINING_DONE, false);
    }

    public void setIsProvisiningDone(boolean isProvisiningDone) {
        editor = pref.edit();
        editor.putBoolean(IS_PROVISINING_DONE, isProvisiningDone);
        editor.apply();
        editor.commit();
    }

    public MabConnectActivity.VPN_CONNECTION_STATE getConnectionState() {
        // The state is stored as its int id and mapped back through VPN_CONNECTION_STATE.getEnum;
        // -1 is passed to it when no state has been stored.
        return MabConnectActivity.VPN_CONNECTION_STATE.getEnum(pref.getInt(CONNECTION_STATE, -1));
    }

    public void setConnectionState(MabConnectActivity.VPN_CONNECTION_STATE status) {
        editor = pref.edit();
        // A null status throws NullPointerException here, before anything is written.
        editor.putInt(CONNECTION_STATE, status.getId());
        editor.apply();
        editor.commit();
    }

    public String getConnectionWithServer() {
        // Returns "" until a server name has been stored.
        return pref.getString(CONNECTION_WITH_SERVER, "");
    }

    public void setConnectionWithServer(String domainName) {
        editor = pref.edit();
        editor.putString(CONNECTION_WITH_SERVER, domainName);
        editor.apply();
        editor.commit();
    }

    public void setIsLogoutDone(boolean isLogoutDone) {
        editor = pref.edit();
        editor.putBoolean(IS_LOGOUT_DONE, isLogoutDone);
        editor.apply();
        editor.commit();
    }

    public boolean isLogOutDone() {
        return pref.getBoolean(IS_LOGOUT_DONE, false);
    }

}
