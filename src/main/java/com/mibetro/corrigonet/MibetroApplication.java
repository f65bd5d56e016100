/*
 * Android application object that serves as the context for the whole process. On first use it
 * lazily builds the preferences manager and the ORMLite database helper, and it restores a saved
 * login session if one exists. Each session gets its own managers and background services. Login
 * creates a Client, and postLoginInit then builds the managers, drops the database if the user
 * changed, runs an online sync and starts the services. Logout stops the services in reverse
 * order, waits for them and wipes the saved session. Most accessors call ensureInitialized first,
 * so any entry point can trigger initContext.
 */
package com.mibetro.corrigonet;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.mibetro.common.MibetroExceptionHandler;
import com.mibetro.common.CurrentTimeProvider;
import com.mibetro.common.ErrorReporter;
import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.core.ContextInit;
import com.mibetro.common.jcservice.Credentials;
import com.mibetro.common.jcservice.OfflineException;
import com.mibetro.common.localization.LS;
import com.mibetro.common.persistence.CommonPersistenceHelper;
import com.mibetro.common.queue.IMessageManager;
import com.mibetro.common.queue.MessageManager;
import com.mibetro.common.queue.OnlineBatchMessage;
import com.mibetro.common.services.BackgroundService;
import com.mibetro.common.services.BaseAlarmBackgroundService;
import com.mibetro.common.services.WakefulIntentService;
import com.mibetro.common.settings.UserSettingsManager;
import com.mibetro.common.timesync.AbstractTimeSynchronizer;
import com.mibetro.common.timesync.TimeSynchronizeMessage;
import com.mibetro.common.timesync.TimeSynchronizer;
import com.mibetro.common.timesync.TimeSynchronizerService;
import com.mibetro.common.ui.asynctask.AsyncTasksQueue;
import com.mibetro.common.ui.asynctask.BackgroundTasksQueue;
import com.mibetro.common.ui.asynctask.TaskProgressDisplay;
import com.mibetro.common.ui.lifecycle.LifeCycleActivitiesHelper;
import com.mibetro.common.utils.concurrent.JoinedWaitable;
import com.mibetro.common.utils.concurrent.Waitable;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.corrigonet.alert.AlertManager;
import com.mibetro.corrigonet.gps.GpsLocation;
import com.mibetro.corrigonet.gps.GpsWakefulService;
import com.mibetro.corrigonet.jcservice.Client;
import com.mibetro.corrigonet.jcservice.LoginFailureException;
import com.mibetro.corrigonet.jcservice.Session;
import com.mibetro.corrigonet.persistence.PersistenceHelper;
import com.mibetro.corrigonet.poll.WakefulPollService;
import com.mibetro.corrigonet.preferences.PrefManager;
import com.mibetro.corrigonet.queue.ServerFailureException;
import com.mibetro.corrigonet.staticdata.Priority;
import com.mibetro.corrigonet.staticdata.StaticData;
import com.mibetro.corrigonet.staticdata.StaticDataManager;
import com.mibetro.corrigonet.staticdata.StaticDataMessage;
import com.mibetro.corrigonet.staticdata.StaticDataTypes;
import com.mibetro.corrigonet.ui.LoginActivity;
import com.mibetro.corrigonet.ui.mywork.MyWorkActivity;
import com.mibetro.corrigonet.wo.WOListMessage;
import com.mibetro.corrigonet.wo.WorkOrderManager;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MibetroApplication extends Application implements MibetroContext, ContextInit {
    private static final String TAG = "MibetroApplication";

    /**
     * Preferences file that holds the saved client session and the logged-in flag;
     * clearApplicationState wipes it on logout and after a database upgrade.
     */
    private static final String APP_STORAGE_NAME = "ApplicationState";
    /**
     * Kept in a separate file from the session state so that logout does not erase it; the next
     * login compares against it to decide whether the database must be dropped.
     */
    private static final String AUTOLOGIN_STORAGE_NAME = "autologin";

    private static final String PREFERENCES_AUTOLOGIN_USERNAME = "username";
    private static final String PREFERENCES_AUTOLOGIN_PASSWORD = "password";
    private static final String PREFERENCES_AUTOLOGIN_COMPANY = "company";
    private static final String PREFERENCES_AUTOLOGIN_DEVICE_ID = "deviceId";

    private static final String PREFERENCES_LOGGED_IN = "isLoggedIn";

    @Override
    public Context getAndroidContext() {
        return this;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.init(this);
        // The UI thread id and a Handler are handed to the handler installed for every thread;
        // onCreate runs on the main thread, so the Handler is bound to the main looper.
        Thread.setDefaultUncaughtExceptionHandler(new MibetroExceptionHandler(this, new Handler(), Thread.currentThread().getId()));

        Thread.currentThread().setName("UI");

        // Clean task queues data that may be left from the former application state
        AsyncTasksQueue.getGlobalQueue().clearQueue();
        // Both global task queues are emptied at process start, before any activity can enqueue
        // work.
        BackgroundTasksQueue.getGlobalQueue().clearQueue();
    }

    @Override
    public void onTerminate() {
        Log.i(TAG, "Android.onTerminate");
        super.onTerminate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.i(TAG, "Android.onConfigurationChanged " + newConfig);
        String locale = getPrefManager().getLocale();
        // Android's configuration change replaces the app's locale with the system one; when the
        // language differs from the stored preference, the preference is applied again. Example:
        // stored "de" and system "en" re-applies "de".
        if (!locale.equals(newConfig.locale.getLanguage())) {
            overrideLocale();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        Log.logMemory(TAG, "Android.onLowMemory");
    }

    /**
     * Guards one-time initialization; the flag is volatile so the unlocked fast-path check sees a
     * write made under the lock by another thread.
     */
    private final Object _initLock = new Object();
    private volatile boolean _isInitialized = false;

    @Override
    public final void initContext() {
        if (!_isInitialized) {
            Log.d(TAG, "Context is not initialized (outer)");
            synchronized (_initLock) {
                if (_isInitialized) {
                    Log.d(TAG, "Context is already initialized (inner)");
                } else {
                    Log.d(TAG, "initializing context");

                    _prefManager = new PrefManager(this);
                    _persistenceHelper = OpenHelperManager.getHelper(this, PersistenceHelper.class);

                    // This is to ensure that db is initialized before use
                    _persistenceHelper.getWritableDatabase();

                    // After a schema upgrade, the saved session and the error reporter state are
                    // discarded, so no old session is restored into the new schema.
                    if (_persistenceHelper.isUpgraded()) {
                        clearApplicationState();
                        new ErrorReporter(this).clearState();
                    }

                    // Set before the restore so that any getter reached from the restore code
                    // returns at once. The lock is reentrant, so without this the same thread
                    // would run initialization again.
                    _isInitialized = true;

                    // A restore needs both a valid client state and the logged-in flag, which
                    // postLoginInit writes only after its whole sync sequence succeeds.
                    if (hasValidApplicationState()) {
                        Log.d(TAG, "Restoring previous application state");

                        _client = new Client(this, _prefManager.getServerUrl());
                        Session session = _client.restoreState(getApplicationState());

                        initApplication(session);
                        // A restored session schedules the services' first run immediately,
                        // because no sync was just done, unlike after a fresh login.
                        startAllServices(true);
                    }
                }
            }
        }
    } // initContext

    private void ensureInitialized() {
        if (!_isInitialized) {
            // The stack trace in the log shows which caller forced late initialization.
            Log.d(TAG, "Enforce context init. " + Tools.getCurrentStackTrace());
            synchronized (_initLock) {
                if (!_isInitialized) {
                    initContext();
                }
            }
        }
    }

    private PrefManager _prefManager;

    private boolean hasValidApplicationState() {
        SharedPreferences pref = getApplicationState();
        return Client.hasValidState(pref)
                && isLoggedInState();
    }

    private SharedPreferences getApplicationState() {
        return getSharedPreferences(APP_STORAGE_NAME, MODE_PRIVATE);
    }

    private SharedPreferences.Editor getApplicationStateEditor() {
        return this.getApplicationState().edit();
    }

    /**
     * Persists the client's session into the state file with a synchronous commit, so it survives
     * a process kill that happens right after login.
     */
    private void saveClientState() {
        SharedPreferences.Editor editor = getApplicationStateEditor();
        getClient().saveState(editor);
        editor.commit();
    }

    public void clearApplicationState() {
        getApplicationStateEditor().clear().commit();
    }

    private void setLoggedInState(boolean isLoggedIn) {
        SharedPreferences.Editor editor = getApplicationStateEditor();
        editor.putBoolean(PREFERENCES_LOGGED_IN, isLoggedIn);
        editor.commit();
    }

    private boolean isLoggedInState() {
        return getApplicationState().getBoolean(PREFERENCES_LOGGED_IN, false);
    }

    @Override
    public LifeCycleActivitiesHelper getLifeCycleActivitiesHelper() {
        // A new helper is built on each call with the login and my-work activity classes.
        return new LifeCycleActivitiesHelper(LoginActivity.class, MyWorkActivity.class);
    }

    /**
     * Fails with IllegalStateException if any service of the previous session has not fully
     * stopped, so a new set can never run beside an old one. Logout therefore has to wait for the
     * services before login can run again.
     */
    private void initApplication(Session session) {
        for (BackgroundService service : _allServices) {
            if (service.getAliveState() != BackgroundService.ServiceState.NotWorking) {
                throw new IllegalStateException("Cannot start new " + service.getClass().getSimpleName() +
                        " while existing one is still alive: " + service.getAliveState());
            }
        }
        _allServices.clear();

        _messageManager = new MessageManager(this, this);

        _alertManager = new AlertManager(this, this);

        _staticDataManager = new StaticDataManager(this);

        _settingsManager = new UserSettingsManager(this);

        _timeSync = new TimeSynchronizer(this);

        _woManager = new WorkOrderManager(this, session.getUserId(), session.getUserDisplayName());

        // Work order IDs still referenced by queued messages are passed along so that cache
        // cleanup keeps them.
        List<Integer> dependedWoIDs = _messageManager.getDependedIDs();
        _woManager.cleanCacheBeforeSystemStart(dependedWoIDs);

        // The order of addition matters: stopAllServices stops the services in the reverse of this
        // order.
        _allServices.add(_messageManager);
        _allServices.add(_alertManager);
        _allServices.add(WakefulPollService.getService(this, this));
        _gpsService = GpsWakefulService.getService(this, this, _staticDataManager);
        _allServices.add(_gpsService);
        _allServices.add(TimeSynchronizerService.getService(this, this));
    }

    private void startAllServices(boolean scheduleFirstRunImmediately) {
        Log.d(TAG, "Starting background services");
        for (BackgroundService service : _allServices) {
            service.start(scheduleFirstRunImmediately);
        }
    }

    private void stopAllServices() {
        Log.d(TAG, "Stopping all services");
        // Pending GPS location requests are cancelled before the services are stopped.
        GpsLocation.cancelAll();

        // The shared list is reversed in place, so the time sync service stops first and the
        // message manager last; the list stays reversed until initApplication clears it.
        Collections.reverse(_allServices);
        for (BackgroundService service : _allServices) {
            service.stop();
        }
    }

    /**
     * Collects stop events only for services that are still alive, plus the explicit wakeful
     * tasks, and joins them into one wait.
     */
    private void waitForAllServicesStop() {
        List<Waitable> stopEvents = new ArrayList<Waitable>();
        for (BackgroundService service : _allServices) {
            if (service.getAliveState() != BackgroundService.ServiceState.NotWorking) {
                stopEvents.add(service.getStopWaitEvent());
            }
        }

        stopEvents.add(WakefulIntentService.getAllExplicitTasksWaitable());

        JoinedWaitable waitable = new JoinedWaitable(stopEvents);
        try {
            // 3 * 60 * 1000 = 180000 ms, so the wait lasts at most three minutes. On timeout the
            // services still alive are logged and logout carries on anyway.
            boolean res = waitable.await(3 * 60 * 1000L);

            Log.i(TAG, "Wait for services result = " + res);

            if (!res) {
                for (BackgroundService service : _allServices) {
                    if (service.getAliveState() != BackgroundService.ServiceState.NotWorking) {
                        Log.e(TAG, "Service " + service + " is still alive: " + service.getAliveState());
                    }
                }
            }
        } catch (InterruptedException e) {
            // On interrupt the wait is abandoned and logout continues without restoring the
            // interrupt flag.
            Log.e(TAG, "Wait for services", e);
        }
    }

    @Override
    public void login(Credentials credentials, TaskProgressDisplay progressDisplay)
            throws ServerFailureException, LoginFailureException, OfflineException {
        if (null == credentials) throw new IllegalArgumentException("credentials is null");
        if (null == progressDisplay) throw new IllegalArgumentException("progressDisplay is null");

        ensureInitialized();

        // A fresh Client is built on each attempt with the server URL currently in preferences.
        // Login exceptions propagate before any manager or service is created.
        _client = new Client(this, _prefManager.getServerUrl());
        Session s = _client.login(credentials);

        // !! assume that session is checked later

        postLoginInit(s, progressDisplay);
    }

    // real logout
    private void logoutImpl() {
        // Order matters: services stop and are awaited before the client is marked logged out and
        // the session state is wiped. The saved credentials file stays untouched.
        Log.i(TAG, "start logoutImpl");

        stopAllServices();

        waitForAllServicesStop();

        if (null != getClient()) {
            getClient().markNotLoggedIn();
        }

        clearApplicationState();

        Log.i(TAG, "logout finished.");
    }

    @Override
    public void logoutFromUI() throws ServerFailureException, OfflineException {
        ensureInitialized();

        Log.i(TAG, "logoutFromUI started...");
        boolean isOffline = false;
        try {
            // A time sync message is sent online first, but only while the message queue still
            // holds messages.
            if (!getMessageManager().isEmpty()) {
                getMessageManager().sendMessageOnline(new TimeSynchronizeMessage());
            }

            // Don't check request result - logout locally anyway
            getClient().logout();
        } catch (LoginFailureException lfe) {
            // A rejected login is only logged, and the local logout in finally still runs.
            Log.i(TAG, "Login request failed with LoginFailureException: " + lfe);
        } catch (OfflineException oe) {
            // When offline, the exception is rethrown and the local logout is skipped, so the user
            // stays logged in locally. A ServerFailureException still reaches finally and logs out
            // locally.
            isOffline = true;
            throw oe;
        } finally {
            if (!isOffline) {
                // Local logout happens after the client logout request
                logoutImpl();
            }
        }
    }

    // logout not from UI, but from code
    @Override
    public void logout() {
        // A local logout only; no request is sent to the server.
        ensureInitialized();

        Log.i(TAG, "logout started...");
        logoutImpl();
    }

    private void saveLastCredentials(Credentials credentials) {
        // Unfilled credentials are ignored, so a partial set never overwrites a complete stored
        // one.
        if (!credentials.isFilled()) {
            Log.i(TAG, "Trying to save non-filled credentials " + credentials);
            return;
        }
        SharedPreferences sharedPreferences = getSharedPreferences(AUTOLOGIN_STORAGE_NAME,
                MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREFERENCES_AUTOLOGIN_USERNAME, credentials.getUsername());
        editor.putString(PREFERENCES_AUTOLOGIN_PASSWORD, credentials.getPassword());
        editor.putString(PREFERENCES_AUTOLOGIN_COMPANY, credentials.getCompany());
        editor.putString(PREFERENCES_AUTOLOGIN_DEVICE_ID, credentials.getDeviceId());
        editor.commit();
    }

    @Override
    public Credentials tryRestoreLastCredentials() {
        ensureInitialized();

        SharedPreferences sharedPreferences = getSharedPreferences(AUTOLOGIN_STORAGE_NAME,
                MODE_PRIVATE);
        // Returns null when nothing was ever saved. Missing values default to empty strings, which
        // makes isFilled fail and also returns null.
        if (!sharedPreferences.contains(PREFERENCES_AUTOLOGIN_USERNAME)) {
            return null;
        }
        Credentials credentials = new Credentials();
        credentials.setUsername(sharedPreferences.getString(PREFERENCES_AUTOLOGIN_USERNAME, ""));
        credentials.setPassword(sharedPreferences.getString(PREFERENCES_AUTOLOGIN_PASSWORD, ""));
        credentials.setCompany(sharedPreferences.getString(PREFERENCES_AUTOLOGIN_COMPANY, ""));
        credentials.setDeviceId(sharedPreferences.getString(PREFERENCES_AUTOLOGIN_DEVICE_ID, ""));
        if (!credentials.isFilled()) {
            Log.i(TAG, "Trying to restore non credentials " + credentials);
            return null;
        }
        return credentials;
    }

    private void postLoginInit(Session s, TaskProgressDisplay progressDisplay)
            throws ServerFailureException, LoginFailureException, OfflineException {

        // Steps run in order, and any exception from a step aborts the rest, which leaves the
        // logged-in flag and client state unsaved.
        if (null == s) throw new IllegalArgumentException("session is null");
        if (null == progressDisplay) throw new IllegalArgumentException("progressDisplay is null");

        Log.d(TAG, "postLoginInit started...");

        initApplication(s);

        // 1. Check if it was the same user logged in.
        Credentials newCredentials = s.getCredentials();
        Credentials oldCredentials = tryRestoreLastCredentials();

        Log.d(TAG, "PREVIOUS USER: " + oldCredentials);
        Log.d(TAG, "CURRENT  USER: " + newCredentials);
        // The database is dropped when no earlier user is stored or the user differs, so one
        // user's data never shows for another.
        if (null == oldCredentials || !newCredentials.isTheSameUser(oldCredentials)) {
            progressDisplay.setProgressMessage(
                    LS.fromResId(R.string.Cmn_DlgTitle_DeletingOldDB));
            resetDatabase();
        }

        // Saved only after the comparison above, otherwise the check would always see the same
        // user.
        saveLastCredentials(newCredentials);

        // 2. Sync time - send TimeSynchronizeMessage
        _messageManager.sendMessageOnline(new TimeSynchronizeMessage());

        // 3. check date
        Log.d(TAG, "Current server time: " + DateTools.formatDateTime_Debug(currentServerTime()));

        progressDisplay.setProgressMessage(LS.fromResId(R.string.Cmn_DlgTitle_InitialSync));

        // 4. Initial upload
        _messageManager.sendWholeQueueBeforeStart();

        // The Priority table's row count tells whether the database is empty. After resetDatabase
        // it is 0.
        final boolean isDbEmpty = (0 == getDBHelper().getDaoWrapper(Priority.class).countOf());
        Log.i(TAG, "isDbEmpty = " + isDbEmpty);

        final OnlineBatchMessage batch = new OnlineBatchMessage();

        // 5. Initial sync of static data
        for (StaticDataMessage<? extends StaticData> m : StaticDataTypes.buildMessages()) {
            batch.addMessage(m);
        }

        if (isDbEmpty) {
            // empty db: static data first, then the work order list separately
            _messageManager.sendMessageOnline(batch);
            _messageManager.sendMessageOnline(new WOListMessage());
        } else {
            // When data already exists, the work order list request rides in the same batch as the
            // static data.
            batch.addMessage(new WOListMessage());
            _messageManager.sendMessageOnline(batch);
        }

        // The logged-in flag is written only after the sync succeeded; hasValidApplicationState
        // needs it to restore the session on the next start.
        setLoggedInState(true);

        // 6. Save active session data
        saveClientState();

        progressDisplay.setProgressMessage(LS.fromResId(R.string.Cmn_DlgTitle_StartingServices));

        // The first run is not scheduled immediately, because the initial sync just finished.
        startAllServices(false);

        Log.d(TAG, "postLoginInit is finished.");
    }

    private WorkOrderManager _woManager;

    private MessageManager _messageManager = null;
    private AlertManager _alertManager = null;
    private AbstractTimeSynchronizer _timeSync;
    private PersistenceHelper _persistenceHelper;
    private StaticDataManager _staticDataManager;
    private UserSettingsManager _settingsManager;
    private Client _client = null;
    private BaseAlarmBackgroundService _gpsService;

    /**
     * Holds the current session's services in start order; it is empty until initApplication runs.
     */
    private List<BackgroundService> _allServices = Collections.synchronizedList(new ArrayList<BackgroundService>());

    @Override
    public Client getClient() {
        ensureInitialized();
        return _client;
    }

    @Override
    public Session getSession() {
        return _client.getSession();
    }

    @Override
    public boolean isLoggedIn() {
        ensureInitialized();
        // All three must hold: a client exists, the client reports logged in, and the persisted
        // flag is set.
        return ((null != _client) && _client.isLoggedIn() && isLoggedInState());
    }

    @Override
    public IMessageManager getMessageManager() {
        ensureInitialized();
        return _messageManager;
    }

    @Override
    public AlertManager getAlertManager() {
        ensureInitialized();
        return _alertManager;
    }

    @Override
    public CommonPersistenceHelper getDBHelper() {
        ensureInitialized();
        return _persistenceHelper;
    }

    @Override
    public BaseAlarmBackgroundService getGpsService() {
        // Null until initApplication has run; unlike most getters, it does not call
        // ensureInitialized.
        return _gpsService;
    }

    @Override
    public long currentServerTime() {
        ensureInitialized();
        return _timeSync.currentServerTime();
    }

    @Override
    public long convertToServerTime(long localTime) {
        ensureInitialized();
        return _timeSync.convertToServerTime(localTime);
    }

    @Override
    public void setServerTimeOffsetMilliseconds(long offset) {
        ensureInitialized();
        _timeSync.setServerTimeOffsetMilliseconds(offset);
    }

    @Override
    public void resetDatabase() {
        ensureInitialized();
        Log.d(TAG, "Reset is started...");

        // The helper is fetched again, then every table is dropped and recreated, so all stored
        // rows are lost.
        _persistenceHelper = OpenHelperManager.getHelper(this, PersistenceHelper.class);
        _persistenceHelper.dropTables();
        _persistenceHelper.createTables();
        Log.d(TAG, "Reset is finished...");
    }

    @Override
    public StaticDataManager getStaticData() {
        ensureInitialized();
        return _staticDataManager;
    }

    @Override
    public UserSettingsManager getUserSettingsManager() {
        ensureInitialized();
        return _settingsManager;
    }

    @Override
    public WorkOrderManager getWorkOrderManager() {
        ensureInitialized();
        // Before any session exists this is null; the stack trace is logged to find the caller,
        // but null is still returned.
        if (null == _woManager) {
            Log.e(TAG, "_woManager is null\r\n" + Tools.getCurrentStackTrace());
        }
        return _woManager;
    }

    @Override
    public PrefManager getPrefManager() {
        ensureInitialized();
        return _prefManager;
    }

    private boolean _isUIStateActive;
    private long _uiStateDeactivatedTime;

    @Override
    public boolean isUIStateActive() {
        // The UI counts as active for 2000 ms after the last pause, so moving between activities
        // does not look inactive. Paused at 10000: active at 11500, inactive at 12001.
        return _isUIStateActive || (_uiStateDeactivatedTime + 2000 > CurrentTimeProvider.currentLocalTime());
    }

    @Override
    public void onActivityResumed() {
        _isUIStateActive = true;

        // Receivers of these broadcasts learn when the app comes to the foreground or leaves it.
        sendBroadcast(new Intent("com.mibetro.common.ui.active.broadcast"));
    }

    @Override
    public void onActivityPaused() {
        _isUIStateActive = false;
        _uiStateDeactivatedTime = CurrentTimeProvider.currentLocalTime();

        sendBroadcast(new Intent("com.mibetro.common.ui.inactive.broadcast"));
    }

    @Override
    public String getString(LS string) {
        return string.toString(this);
    }

    @Override
    public void setLocale(String localeName) {
        // The Locale is built from the language name alone. The application resources are updated
        // and the JVM default is replaced, which also affects formatting in background code.
        Locale locale = new Locale(localeName);
        Configuration config = new Configuration(getApplicationContext().getResources().getConfiguration());
        config.locale = locale;
        DisplayMetrics metrics = getBaseContext().getResources().getDisplayMetrics();
        getApplicationContext().getResources().updateConfiguration(config, metrics);

        Locale.setDefault(locale);
    }

    @Override
    public void overrideLocale() {
        setLocale(getPrefManager().getLocale());
    }
}
