/*
 * Gives code running inside one async task a data source loading context bound to that task. It
 * records which data sources were loaded and in which refresh mode, so that repeated requests
 * within the task are skipped. It passes every other request on to the task's Android context or
 * its MibetroContext. It also serves as the message manager it hands out, so an online send first
 * asks the task to show its progress UI and only then passes the message on.
 */
package com.mibetro.common.ui.asynctask;

import android.content.Context;

import com.mibetro.common.Log;
import com.mibetro.common.jcservice.OfflineException;
import com.mibetro.common.localization.LS;
import com.mibetro.common.persistence.CommonPersistenceHelper;
import com.mibetro.common.queue.IMessageManager;
import com.mibetro.common.queue.Message;
import com.mibetro.common.queue.OfflineMessage;
import com.mibetro.common.settings.UserSettingsManager;
import com.mibetro.common.ui.datasources.DataSource;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.alert.AlertManager;
import com.mibetro.corrigonet.jcservice.LoginFailureException;
import com.mibetro.corrigonet.jcservice.Session;
import com.mibetro.corrigonet.queue.ServerFailureException;
import com.mibetro.corrigonet.staticdata.StaticDataManager;
import com.mibetro.corrigonet.wo.WorkOrderManager;

import java.util.HashMap;
import java.util.Map;

final class InternalDataSourceLoadingContext implements DataSourceLoadingContext, IMessageManager {

    private final String TAG = getClass().getSimpleName();

    /**
     * Maps each data source to the forceRefresh value of its recorded load; a missing key means it
     * was not loaded yet in this context.
     */
    private final Map<DataSource, Boolean> _loadedDataSources = new HashMap<DataSource, Boolean>();

    private final MibetroAsyncTask<?, ?> _asyncTask;

    InternalDataSourceLoadingContext(MibetroAsyncTask<?, ?> asyncTask) {
        if (asyncTask == null) {
            throw new IllegalArgumentException("asyncTask is null");
        }
        _asyncTask = asyncTask;
    }

    public void loadDataSource(DataSource dataSource, boolean forceRefresh) throws Exception {
        Boolean previousRefreshMode = _loadedDataSources.get(dataSource);
        // Loads if the source was never loaded, or if it was loaded without refresh and a refresh
        // is now asked for. For example, false then true loads twice, while true then false, or
        // false then false, loads once.
        if (previousRefreshMode == null || (!previousRefreshMode && forceRefresh)) {
            Log.i(TAG, "Loading DS: " + dataSource + " mode = " + forceRefresh + ".");
            dataSource.loadData(forceRefresh, this);
            // Recorded only after loadData returns, so a load that throws is tried again on the
            // next request.
            _loadedDataSources.put(dataSource, forceRefresh);
        } else {
            Log.i(TAG, "Skip loading " + dataSource + " mode = " + forceRefresh +
                       " because it was already loaded in this async task.");
        }
    }

    // region Delegated calls
    public Context getAndroidContext() {
        return _asyncTask.getAndroidContext();
    }

    private MibetroContext getContext() {
        return _asyncTask.getContext();
    }

    public boolean isLoggedIn() {
        return getContext().isLoggedIn();
    }

    public Session getSession() {
        return getContext().getSession();
    }

    public CommonPersistenceHelper getDBHelper() {
        return getContext().getDBHelper();
    }

    public StaticDataManager getStaticData() {
        return getContext().getStaticData();
    }

    public WorkOrderManager getWorkOrderManager() {
        return getContext().getWorkOrderManager();
    }

    public AlertManager getAlertManager() {
        return getContext().getAlertManager();
    }

    public IMessageManager getMessageManager() {
        // Returns this context rather than the shared message manager, so online sends go through
        // sendMessageOnline below and request the progress UI.
        return this;
    }


    public UserSettingsManager getUserSettingsManager() {
        return getContext().getUserSettingsManager();
    }

    public void sendMessageOnline(Message message) throws ServerFailureException, LoginFailureException, OfflineException {
        // Progress is requested before the send; showProgressUI posts to the task's UI handler and
        // does nothing unless the task is in progress.
        _asyncTask.showProgressUI();

        getContext().getMessageManager().sendMessageOnline(message);
    }

    public void sendMessage(OfflineMessage message) {
        getContext().getMessageManager().sendMessage(message);
    }

    public void wakeUp() {
        getContext().getMessageManager().wakeUp();
    }

    public boolean isEmpty() {
        return getContext().getMessageManager().isEmpty();
    }

    public String getString(LS localizedString) {
        return getContext().getString(localizedString);
    }

    public String getString(int stringResId, Object... replacements) {
        return getContext().getString(stringResId, replacements);
    }

    // endregion
}
