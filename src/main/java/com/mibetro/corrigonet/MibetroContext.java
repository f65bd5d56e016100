/*
 * Contract for the app-wide context, adding to BackgroundContext the session lifecycle: login, a
 * code-driven logout and a UI logout that contacts the server. It also covers database reset,
 * access to the per-session managers and services, server-time conversion and locale control.
 */
package com.mibetro.corrigonet;

import com.mibetro.common.core.BackgroundContext;
import com.mibetro.common.jcservice.Credentials;
import com.mibetro.common.jcservice.OfflineException;
import com.mibetro.common.persistence.CommonPersistenceHelper;
import com.mibetro.common.queue.IMessageManager;
import com.mibetro.common.services.BaseAlarmBackgroundService;
import com.mibetro.common.settings.UserSettingsManager;
import com.mibetro.common.ui.asynctask.TaskProgressDisplay;
import com.mibetro.common.ui.lifecycle.LifeCycleActivitiesHelper;
import com.mibetro.corrigonet.alert.AlertManager;
import com.mibetro.corrigonet.jcservice.Client;
import com.mibetro.corrigonet.jcservice.LoginFailureException;
import com.mibetro.corrigonet.jcservice.Session;
import com.mibetro.corrigonet.preferences.PrefManager;
import com.mibetro.corrigonet.queue.ServerFailureException;
import com.mibetro.corrigonet.staticdata.StaticDataManager;
import com.mibetro.corrigonet.wo.WorkOrderManager;

public interface MibetroContext extends BackgroundContext {

    /**
     * Throws when the server rejects the credentials, fails, or cannot be reached.
     */
    void login(Credentials credentials, TaskProgressDisplay progressDisplay)
            throws ServerFailureException, LoginFailureException, OfflineException;

    // Should NOT be called from UI
    void logout();

    // Should be called from UI
    void logoutFromUI() throws ServerFailureException, OfflineException;

    /**
     * Drops and recreates every table, discarding all local data.
     */
    void resetDatabase();

    @Override
    StaticDataManager getStaticData();

    @Override
    UserSettingsManager getUserSettingsManager();

    LifeCycleActivitiesHelper getLifeCycleActivitiesHelper();

    /**
     * Returns null when no complete set of credentials was saved.
     */
    Credentials tryRestoreLastCredentials();

    PrefManager getPrefManager();

    BaseAlarmBackgroundService getGpsService();

    Client getClient();

    @Override
    boolean isLoggedIn();

    @Override
    AlertManager getAlertManager();

    @Override
    IMessageManager getMessageManager();

    @Override
    CommonPersistenceHelper getDBHelper();

    @Override
    WorkOrderManager getWorkOrderManager();

    @Override
    Session getSession();

    long currentServerTime();

    /**
     * Maps a local clock reading to server time using the synchronized offset.
     */
    long convertToServerTime(long localTime);

    void setServerTimeOffsetMilliseconds(long ms);

    void setLocale(String localeName);

    /**
     * Re-applies the locale stored in preferences.
     */
    void overrideLocale();
}
