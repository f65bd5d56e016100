/*
 * Runs a WakefulIntentService subclass on a repeating wakeup alarm. startImpl registers a receiver
 * for a broadcast action named after that class and schedules the alarm that fires it. On each
 * alarm, unless the class is already marked running, a shared partial wake lock is acquired, the
 * class is marked active and the service is started. Static state keyed by intent service class
 * (running set, live instance map, one reference-counted wake lock) is changed under one lock by
 * onBeforeIntentServiceStarted and onAfterIntentServiceFinished. Stopping cancels the alarm; if a
 * run is still active, onAfterStop is deferred until that run finishes.
 */
package com.mibetro.common.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.os.SystemClock;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.corrigonet.MibetroContext;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Alarm -> IntentService
 * Schedules a repeating alarm whose broadcast action comes from getServiceIntent
 * and runs tasks using the given intent service class.
 */
public abstract class BaseAlarmBackgroundService extends BaseBackgroundService {
    /**
     * Tag of the single wake lock shared by every subclass in the process.
     */
    private static final String LOCK_NAME_STATIC = "com.mibetro.common.services.WakefulIntentService";
    private static final String STATIC_TAG = BaseAlarmBackgroundService.class.getSimpleName() + "_static";
    private static final Object _alarmLifeCycleStaticLock = new Object();
    /**
     * Intent service classes marked running, each holding one wake-lock reference; changed only
     * under _alarmLifeCycleStaticLock.
     */
    private static final Set<Class<?>> _currentlyActiveServices = new HashSet<Class<?>>();
    /**
     * Latest started instance per intent service class; a newer start replaces the entry and
     * onAfterStop removes it.
     */
    private static final Map<Class<?>, BaseAlarmBackgroundService> _aliveServices = new HashMap<Class<?>, BaseAlarmBackgroundService>();
    /**
     * Created lazily by getPowerLock and then reused.
     */
    private static PowerManager.WakeLock _powerLock = null;
    /**
     * Extra key that marks intents started by onAlarm.
     */
    static final String INTENT_START_FROM_ALARM = "INTENT_START_FROM_ALARM";
    private final BroadcastReceiver _alarmReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            onAlarm(context, intent);
        }
    };
    protected final MibetroContext _mibetroContext;
    private final Context _context;
    private final Class<? extends WakefulIntentService> _intentServiceClazz;
    private String _dbgStartStackTrace;

    /**
     * Skips the tick while the class is marked running, so alarm ticks never overlap a run of the
     * same class; otherwise the wake-lock reference is taken before startService, keeping the
     * device awake until onAfterIntentServiceFinished releases it.
     */
    private void onAlarm(Context context, Intent intent) {
        Log.i(TAG, "onAlarm: starting intent service " + _intentServiceClazz.getSimpleName());
        if (_currentlyActiveServices.contains(_intentServiceClazz)) {
            Log.e(TAG, "Skip service " + _intentServiceClazz.getSimpleName() + " because WIS is currently running.");
        } else {
            onBeforeIntentServiceStarted(context, _intentServiceClazz, false);

            final Intent serviceIntent = new Intent();
            serviceIntent.putExtra(INTENT_START_FROM_ALARM, true);
            runSingleTask(serviceIntent);
        }
    }

    protected BaseAlarmBackgroundService(Class<? extends WakefulIntentService> wakefulServiceClazz, Context context, MibetroContext mibetroCtx) {
        _intentServiceClazz = wakefulServiceClazz;
        _context = context;
        _mibetroContext = mibetroCtx;
    }

    /**
     * Starts the intent service with the extras of the given intent.
     * @param serviceIntent intent whose extras are passed to the service
     */
    public void runSingleTask(Intent serviceIntent) {
        // Explicit intent for the service class; only the extras of serviceIntent are copied, not
        // its action.
        final Intent servInt = new Intent(_context, _intentServiceClazz);
        servInt.putExtras(serviceIntent);
        _context.startService(servInt);
    }

 
    /**
     * The first trigger and the period both use the safe interval: getInterval() of 30000 gives
     * 60000 ms, while 300000 is kept.
     */
    protected void startImpl(boolean immediately) {
        final long safeInterval = getSafeInterval();
        Log.i(TAG, "Starting service " + _intentServiceClazz.getSimpleName() + " interval = " +
                DateTools.formatTimeIntervalDbg(getInterval()) + " safeInterval = " + DateTools.formatTimeIntervalDbg(safeInterval));
        _dbgStartStackTrace = Tools.getCurrentStackTrace();
        synchronized (_alarmLifeCycleStaticLock) {
            BaseAlarmBackgroundService oldService = _aliveServices.get(_intentServiceClazz);
            if (oldService != null) {
                Log.w(TAG, "Starting service " + this + " while old service " + oldService + " still exists. Old alive =" + oldService.isAlive() + "\r\n" +
                        "new stack " +Tools.getCurrentStackTrace() +"\r\n" +
                        "old stack" + oldService._dbgStartStackTrace);
            }
            // Replaces any older entry, so finish callbacks reach this newest instance.
            _aliveServices.put(_intentServiceClazz, this);
            final Intent serviceIntent = getServiceIntent();

            final String intentAction = serviceIntent.getAction();
            // The action comes from getCanonicalName, which is null for anonymous and local
            // classes.
            if(intentAction == null){
                throw new IllegalStateException("action in getServiceIntent() is null");
            }
            IntentFilter intentFilter = new IntentFilter(intentAction);
            _context.registerReceiver(_alarmReceiver, intentFilter);
            // Request code 0, flags 0 and the same action let stopImpl rebuild a matching
            // PendingIntent to cancel.
            final PendingIntent operation = PendingIntent.getBroadcast(_context, 0, serviceIntent, 0);

            AlarmManager alarmManager = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
            // ELAPSED_REALTIME_WAKEUP wakes the device; immediately triggers now, otherwise after
            // one safe interval.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    immediately ? SystemClock.elapsedRealtime() : SystemClock.elapsedRealtime() + safeInterval, // Do it immediately
                    safeInterval, operation);
        }
    }

    protected void stopImpl() {
        Log.i(TAG, "Stopping  service " + _intentServiceClazz.getSimpleName());
        synchronized (_alarmLifeCycleStaticLock) {
            _context.unregisterReceiver(_alarmReceiver);
            final PendingIntent operation = PendingIntent.getBroadcast(_context, 0, getServiceIntent(), 0);
            AlarmManager alarmManager = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(operation);

            // When no run is active the stop completes now; otherwise onAfterIntentServiceFinished
            // completes it once it sees the Stopping state.
            if (!BaseAlarmBackgroundService._currentlyActiveServices.contains(_intentServiceClazz)) {
                Log.i(TAG, "There is no active IntentService now. " + _intentServiceClazz.getSimpleName());
                onAfterStop();
            } else {
                Log.i(TAG, "Wait for IntentService. " + _intentServiceClazz.getSimpleName());
            }
        }
    }

    public void onAfterStop(){
        // Drops the entry for this intent service class before the base stop handling.
        BaseAlarmBackgroundService._aliveServices.remove(_intentServiceClazz);
        super.onAfterStop();
    }

    private Intent getServiceIntent() {
        return new Intent(_intentServiceClazz.getCanonicalName());
    }


    protected abstract long getInterval();


    private long getSafeInterval() {
        // At least one minute
        return Math.max(60 * 1000, getInterval());
    }

    /**
     * Reference counting means every acquire needs a matching release before the lock lets the
     * device sleep.
     */
    private static PowerManager.WakeLock getPowerLock(Context context) {
        synchronized (_alarmLifeCycleStaticLock) {
            if (_powerLock == null) {
                final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                _powerLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME_STATIC);
                _powerLock.setReferenceCounted(true);
            }

            //Android uses the term wake lock in a slightly backwards way. Normally one thinks of a lock as a mechanism to make sure that multiple processes don't access the same resource.
            // In Android however, wake locks actually keep the device awake and prevent the "sleep" process from occurring
            Log.d("LOCK", _powerLock.toString());
            return _powerLock;
        }
    }

    /**
     * Logs when the running mark differs from expectedActive; a reference is acquired only if the
     * class isn't marked, so each class holds at most one reference.
     */
    private static void onBeforeIntentServiceStarted(Context context, Class<? extends WakefulIntentService> wisClazz, boolean expectedActive) {
        synchronized (_alarmLifeCycleStaticLock) {
            if (!expectedActive && _currentlyActiveServices.contains(wisClazz)) {
                Log.e(STATIC_TAG, "Unexpectedly service " + wisClazz.getSimpleName() + " is still running.");
            }
            if (expectedActive && !_currentlyActiveServices.contains(wisClazz)) {
                Log.e(STATIC_TAG, "Unexpectedly service " + wisClazz.getSimpleName() + " is not running. " + Tools.getCurrentStackTrace());
            }
            if (!_currentlyActiveServices.contains(wisClazz)) {
                getPowerLock(context).acquire();
                _currentlyActiveServices.add(wisClazz);
            }
        }
    }

    static void onBeforeIntentServiceStarted(WakefulIntentService wis, boolean expectedActive) {
        // The service instance serves as the Context for getting the wake lock.
        onBeforeIntentServiceStarted(wis, wis.getClass(), expectedActive);
    }

    /**
     * Unmarks the class, completes a pending stop of the live instance, throws if an alarm-started
     * run finishes with no live instance, then releases one lock reference.
     */
    static void onAfterIntentServiceFinished(WakefulIntentService wis, boolean startedFromAlarm) {
        synchronized (_alarmLifeCycleStaticLock) {
            @SuppressWarnings("unchecked")
            Class<? extends WakefulIntentService> wisClazz = (Class<? extends WakefulIntentService>) wis.getClass();
            _currentlyActiveServices.remove(wisClazz);

            if (_aliveServices.containsKey(wisClazz)) {
                final BaseAlarmBackgroundService bas = _aliveServices.get(wisClazz);
                if (ServiceState.Stopping == bas.getAliveState()) {
                    Log.i("WakefulIntentService", "IntentService " + wisClazz.getSimpleName() + " has finished. Fire stop wait event.");
                    bas.onAfterStop();
                }
            } else if (startedFromAlarm)  {
                throw new IllegalStateException("IntentService " + wisClazz.getSimpleName() + " has finished but there is no alive background service.");
            }

            final PowerManager.WakeLock powerLock = getPowerLock(wis);
            // Releasing a reference-counted wake lock more times than it was acquired throws, so
            // release happens only while it is held.
            if (powerLock.isHeld()) {
                powerLock.release();
            }
        }
    }
}
