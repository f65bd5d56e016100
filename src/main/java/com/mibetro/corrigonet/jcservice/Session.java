/*
 * Holds the state of one login: credentials, user and database ids, a permission bit mask, a
 * module flag string, limits, team, community and portfolio ids, and the server version. saveState
 * writes this state to an Android SharedPreferences editor, and the SharedPreferences constructor
 * reads it back, both using the RequiredSessionStateKey constant names as keys. hasValidState
 * should be checked before restoring, because the constructor silently uses 0 or null for any
 * missing key. Feature checks combine isModuleEnabled, which reads one character of the module
 * string, with hasPermission, which tests one bit of the permission mask.
 */
package com.mibetro.corrigonet.jcservice;

import android.content.SharedPreferences;

import com.mibetro.common.jcservice.Credentials;
import com.mibetro.common.jcservice.ServerVersion;
import com.mibetro.common.settings.SharedPreferencesHelper;

import java.math.BigDecimal;
import java.util.Map;

public class Session {    
    /**
     * Each constant's name, from enum toString, is a preferences key, and hasValidState requires
     * every constant. A constant added here must therefore also be written in saveState. Renaming
     * a constant makes every previously saved session fail validation.
     */
    private enum RequiredSessionStateKey {
        MODULES,
        PERMISSIONS,
        CREDENTIALS_COMPANY,
        CREDENTIALS_DEVICE_ID,
        CREDENTIALS_USERNAME,
        CREDENTIALS_PASSWORD,
        USER_ID,
        DATABASE_ID,
        POLL_INTERVAL,
        USER_DISPLAYABLE_NAME,
        NTE_LIMIT,
        TEAM_ID,
        COMMUNITY_ID,
        PORTFOLIO_ID,
        WO_UPDATE_TIMEOUT,
        WO_EXP_ON_COMPLETE,
        SERVER_VERSION
    }

    private String _modules;
    private int _permissions;
    private Credentials _credentials;
    private int _userId;
    private int _databaseId;
    private String _userDisplayName;
    private boolean _finAdmin; // not persisted with the session state
    private int _pollInterval;
    private BigDecimal _nteLimit;
    private int _teamId;
    private int _communityId;
    private int _portfolioId;
    private int _woUpdateTimeout;
    private int _woExpOnComplete;
    /**
     * Starts at the default minimum version, and setServerVersion replaces a null argument with
     * that same default.
     */
    private ServerVersion _serverVersion = ServerVersion.DEFAULT_MIN_VERSION;

    public Session() {
    }

    /**
     * Restores a session written by saveState. A missing int key comes back as 0 and a missing
     * string key as null, so callers should run hasValidState first. A fresh Credentials is built
     * and filled field by field from the four credential keys.
     */
    public Session(SharedPreferences pref) {
        _modules = pref.getString(RequiredSessionStateKey.MODULES.toString(), null);
        _permissions = pref.getInt(RequiredSessionStateKey.PERMISSIONS.toString(), 0);
        _credentials = new Credentials();
        _credentials.setCompany(pref.getString(RequiredSessionStateKey.CREDENTIALS_COMPANY.toString(), null));
        _credentials.setDeviceId(pref.getString(RequiredSessionStateKey.CREDENTIALS_DEVICE_ID.toString(), null));
        _credentials.setPassword(pref.getString(RequiredSessionStateKey.CREDENTIALS_PASSWORD.toString(), null));
        _credentials.setUsername(pref.getString(RequiredSessionStateKey.CREDENTIALS_USERNAME.toString(), null));
        _userId = pref.getInt(RequiredSessionStateKey.USER_ID.toString(), 0);
        _userDisplayName = pref.getString(RequiredSessionStateKey.USER_DISPLAYABLE_NAME.toString(), null);
        _databaseId = pref.getInt(RequiredSessionStateKey.DATABASE_ID.toString(), 0);
        _pollInterval = pref.getInt(RequiredSessionStateKey.POLL_INTERVAL.toString(), 0);
        // Read through the helper, which pairs with SharedPreferencesHelper.putDecimal in
        // saveState, so both sides must keep using the same helper for this key.
        _nteLimit = SharedPreferencesHelper.getDecimal(pref, RequiredSessionStateKey.NTE_LIMIT.toString());
        _teamId = pref.getInt(RequiredSessionStateKey.TEAM_ID.toString(), 0);
        _communityId = pref.getInt(RequiredSessionStateKey.COMMUNITY_ID.toString(), 0);
        _portfolioId = pref.getInt(RequiredSessionStateKey.PORTFOLIO_ID.toString(), 0);
        _woUpdateTimeout = pref.getInt(RequiredSessionStateKey.WO_UPDATE_TIMEOUT.toString(), 0);
        _woExpOnComplete = pref.getInt(RequiredSessionStateKey.WO_EXP_ON_COMPLETE.toString(), 0);
        // The stored string is parsed by ServerVersion.fromSerializedString, the counterpart of
        // getSerializedString in saveState.
        _serverVersion = ServerVersion.fromSerializedString(pref.getString(RequiredSessionStateKey.SERVER_VERSION.toString(), ""));
    }

    /**
     * Writes one entry per RequiredSessionStateKey; _finAdmin is left out. The caller must commit
     * or apply the editor. _credentials must be non-null here, and the no-argument constructor
     * does not set it, so setCredentials must be called first. On Android, putString with a null
     * value removes the key, so a null module string or display name makes a later hasValidState
     * return false.
     */
    public void saveState(SharedPreferences.Editor editor) {
        editor.putString(RequiredSessionStateKey.MODULES.toString(), _modules);
        editor.putInt(RequiredSessionStateKey.PERMISSIONS.toString(), _permissions);
        editor.putString(RequiredSessionStateKey.CREDENTIALS_COMPANY.toString(), _credentials.getCompany());
        editor.putString(RequiredSessionStateKey.CREDENTIALS_DEVICE_ID.toString(), _credentials.getDeviceId());
        editor.putString(RequiredSessionStateKey.CREDENTIALS_PASSWORD.toString(), _credentials.getPassword());
        editor.putString(RequiredSessionStateKey.CREDENTIALS_USERNAME.toString(), _credentials.getUsername());
        editor.putInt(RequiredSessionStateKey.USER_ID.toString(), _userId);
        editor.putString(RequiredSessionStateKey.USER_DISPLAYABLE_NAME.toString(), _userDisplayName);
        editor.putInt(RequiredSessionStateKey.DATABASE_ID.toString(), _databaseId);
        editor.putInt(RequiredSessionStateKey.POLL_INTERVAL.toString(), _pollInterval);
        SharedPreferencesHelper.putDecimal(editor, RequiredSessionStateKey.NTE_LIMIT.toString(), _nteLimit);
        editor.putInt(RequiredSessionStateKey.TEAM_ID.toString(), _teamId);
        editor.putInt(RequiredSessionStateKey.COMMUNITY_ID.toString(), _communityId);
        editor.putInt(RequiredSessionStateKey.PORTFOLIO_ID.toString(), _portfolioId);
        editor.putInt(RequiredSessionStateKey.WO_UPDATE_TIMEOUT.toString(), _woUpdateTimeout);
        editor.putInt(RequiredSessionStateKey.WO_EXP_ON_COMPLETE.toString(), _woExpOnComplete);
        editor.putString(RequiredSessionStateKey.SERVER_VERSION.toString(), _serverVersion.getSerializedString());
    }

    /**
     * Returns true only when every RequiredSessionStateKey name is present, stopping at the first
     * missing one. Stored values are not inspected, so a key holding any value counts.
     */
    public static boolean hasValidState(SharedPreferences pref) {
        boolean hasAllKeys = true;
        Map<String, ?> all = pref.getAll();
        for (RequiredSessionStateKey key : RequiredSessionStateKey.values()) {
            if (!all.containsKey(key.toString())) {
                hasAllKeys = false;
                break;
            }
        }
        return hasAllKeys;
    }

    public String getUserDisplayName() {
        return _userDisplayName;
    }

    public void setUserDisplayName(String userDisplayName) {
        _userDisplayName = userDisplayName;
    }

    /**
     * Not saved with the rest of the state, so a session rebuilt from preferences reports false
     * until this is called again.
     */
    public void setFinAdmin(boolean finAdmin) {
        _finAdmin = finAdmin;
    }

    public boolean isFinAdmin() {
        return _finAdmin;
    }

    public void setModules(String modules) {
        _modules = modules;
    }

    public void setPermissions(int permissions) {
        _permissions = permissions;
    }

    /**
     * Returns the held instance itself, so changes made through it are what the next saveState
     * writes.
     */
    public Credentials getCredentials() {
        return _credentials;
    }

    public void setCredentials(Credentials credentials) {
        _credentials = credentials;
    }

    public void setUserId(int userId) {
        _userId = userId;
    }

    public void setDatabaseId(int databaseId) {
        _databaseId = databaseId;
    }

    private boolean isModuleEnabled(int moduleIndex) {
        // Each character of the module string is one flag, indexed from 0. A module is on only
        // when its character is '1', and an index past the end counts as off. For example, with
        // "1010", index 2 is on, index 3 is off and index 10 is off. _modules must be non-null.
        return _modules.length() > moduleIndex && _modules.charAt(moduleIndex) == '1';
    }

    public void setPollInterval(int pollInterval) {
        _pollInterval = pollInterval;
    }

    // Seconds; 0 means the default, anything else is at least the minimum
    public int getPollInterval() {
        // Traces: a stored 0 returns 300, a stored 30 returns 60, and a stored 120 returns 120.
        // Negative stored values are also below 60 and return 60.
        int pi = _pollInterval;
        if (pi == 0) {
            pi = 300;
        } else if (pi < 60){
            pi = 60;
        }

        return pi;
    }

    public void setNteLimit(BigDecimal nteLimit) {
        _nteLimit = nteLimit;
    }

    public BigDecimal getNteLimit() {
        return _nteLimit;
    }

    public int getUserId() {
        return _userId;
    }

    public int getDatabaseId() {
        return _databaseId;
    }

    private boolean hasPermission(int perm) {
        // Every caller in this class passes a single-bit constant, and the result is true when
        // that bit is set. For example, with _permissions 20 (16 + 4), hasManagerPermission and
        // hasCreateNewWoPermission return true, while hasReassignPermission (64) returns false.
        return (_permissions & perm) != 0;
    }

    public boolean hasAllPendingPermission() {
        return hasPermission(8192);
    }

    public boolean hasManagerPermission() {
        return hasPermission(16);
    }

    public boolean hasFindWoPermission() {
        return hasPermission(128);
    }

    public boolean hasCreateNewWoPermission() {
        return hasPermission(4);
    }

    public boolean hasMobileTimecardPermission() {
        return hasPermission(4096);
    }

    public boolean hasReassignPermission() {
        return hasPermission(64);
    }

    public boolean hasMaterialSearchPermission() {
        return hasPermission(32768);
    }

    public boolean hasReceiveMaterialsPermission() {
        return hasPermission(16384);
    }

    /**
     * Private, so it is reached only through canAccessImpairments, which also requires the module
     * to be enabled.
     */
    private boolean hasImpairmentsPermission() {
        return hasPermission(65536);
    }

    private boolean hasWorkPlansPermission() {
        return hasPermission(8);
    }

    public boolean hasPmRmPermission() {
        return hasPermission(4194304);
    }

    public boolean canOnHold() {
        return hasPermission(1);
    }

    public boolean canCancel() {
        return hasPermission(2);
    }

    public boolean canReopen() {
        return hasPermission(512);
    }

    public boolean hasSignatureCapturePermission() {
        return hasPermission(131072);
    }

    public boolean hasScanActionsPermission() {
        return hasPermission(262144);
    }

    public boolean hasScanAssetPermission() {
        return hasPermission(8388608);
    }

    public boolean canViewAndEditCharges() {
        // Also true when ServerVersionHelper reports that the session's server version does not
        // support this permission. In that case the mask bit is ignored.
        return hasPermission(524288)
                || !ServerVersionHelper.isEditChargesPermissionSupported(this);
    }
    
    private boolean hasDisplayEditServiceFeesPermission() {
        return hasPermission(1048576);
    }
    
    public boolean canSeeServiceFeeRates() {
        return hasPermission(2097152);
    }

    /**
     * Each module check reads a fixed index into the module string; charges uses the first
     * character.
     */
    public boolean isCharges() {
        return isModuleEnabled(0);
    }

    public boolean isMaterials() {
        return isModuleEnabled(10);
    }

    public boolean isFax() {
        return isModuleEnabled(11);
    }

    public boolean isPmRm() {
        return isModuleEnabled(22);
    }

    public boolean isWorkPlans() {
        return isModuleEnabled(23);
    }

    public boolean isWarranties() {
        return isModuleEnabled(24);
    }

    public boolean isTimecards() {
        return isModuleEnabled(40);
    }
    
    private boolean isImpairments() {
        return isModuleEnabled(43);
    }
    
    public boolean isCustomerInvoice() {
        return isModuleEnabled(46);
    }

    public boolean canModifyNTE() {
        return hasPermission(2048);
    }

    public void setTeamId(int teamId) {
        _teamId = teamId;
    }

    public int getTeamId() {
        return _teamId;
    }

    public void setCommunityId(int communityId) {
        _communityId = communityId;
    }

    public int getCommunityId() {
        return _communityId;
    }

    public void setPortfolioId(int portfolioId) {
        _portfolioId = portfolioId;
    }

    public int getPortfolioId() {
        return _portfolioId;
    }

    public void setWoUpdateTimeout(int woUpdateTimeout) {
        _woUpdateTimeout = woUpdateTimeout;
    }

    public void setWoExpOnComplete(int woExpOnComplete) {
        _woExpOnComplete = woExpOnComplete;
    }

    public int getWoUpdateTimeout() {
        return _woUpdateTimeout;
    }

    public int getWoExpOnComplete() {
        return _woExpOnComplete;
    }

    public ServerVersion getServerVersion() {
        return _serverVersion;
    }

    public void setServerVersion(ServerVersion serverVersion) {
        _serverVersion = serverVersion == null ? ServerVersion.DEFAULT_MIN_VERSION : serverVersion;
    }

    /**
     * Each canAccess or canSee combination requires both the module character and the matching
     * permission bit; either one alone yields false.
     */
    public boolean canAccessImpairments() {
    	return isImpairments() && hasImpairmentsPermission();
    }
    
    public boolean canSeeAndEditServiceFees() {
    	return isCustomerInvoice() && hasDisplayEditServiceFeesPermission();
    }

    public boolean canAccessWorkPlan() {
        return isWorkPlans() && hasWorkPlansPermission();
    }

    public boolean canAccessMaterialOrders() {
        return isMaterials() && hasReceiveMaterialsPermission();
    }
    
    public boolean canAccessMaterialSearch() {
        return isMaterials() && hasMaterialSearchPermission();
    }
    
    public boolean canAccessTimeCards() {
        return isTimecards() && hasMobileTimecardPermission();
    }
}
