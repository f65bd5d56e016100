/*
 * Runs an IntentService subclass's work only while the application context reports a logged-in
 * user, and tracks runs not started by an alarm so other code can wait for them. The
 * "INTENT_START_FROM_ALARM" extra picks the path: an explicit run registers a fresh WaitableEvent
 * in a static map keyed by the concrete class, then signals and removes it in the finally block
 * after doWakefulWork. getAllExplicitTasksWaitable joins whatever events are registered at call
 * time. BaseAlarmBackgroundService hooks bracket both paths.
 */
package com.mibetro.common.services;

import android.app.IntentService;
import android.content.Intent;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.utils.concurrent.JoinedWaitable;
import com.mibetro.common.utils.concurrent.Waitable;
import com.mibetro.common.utils.concurrent.WaitableEvent;
import com.mibetro.corrigonet.MibetroContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class for intent service that can receive Alarm broadcasts.
 */
public abstract class WakefulIntentService extends IntentService {
	protected final String TAG;
	/**
	 * Explicit services received onHandlerIntent without alarm.
	 */
	private static final Map<Class<? extends WakefulIntentService>, WaitableEvent> _explicitRunWaitEvents = new HashMap<>();

	public WakefulIntentService(String name) {
		super(name);

		TAG = this.getClass().getSimpleName();
	}

	/**
	 * Returns an already signaled event when no explicit run is registered, otherwise a
	 * JoinedWaitable over a snapshot of the current events, so runs registered after this call are
	 * not included.
	 */
	public static Waitable getAllExplicitTasksWaitable() {
		synchronized (_explicitRunWaitEvents) {
			final Waitable result;

			if (_explicitRunWaitEvents.isEmpty()) {
				result = WaitableEvent.SIGNALED;
			} else {
				Log.i("WakefulIntentService", "Wait for explicit tasks: " + _explicitRunWaitEvents);

				// NOTE: we should get copy of values to avoid ConcurrentModificationException
				final List<WaitableEvent> waitables = new ArrayList<WaitableEvent>(_explicitRunWaitEvents.values());
				result = new JoinedWaitable(waitables);
			}

			return result;
		}
	}
	
	protected final MibetroContext getContext() {
		return (MibetroContext) getApplicationContext();
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		// A missing extra counts as an explicit run.
		final boolean startedFromAlarm = intent.getBooleanExtra("INTENT_START_FROM_ALARM", false);
		
		if (!startedFromAlarm) {
			Log.i(TAG, "Service " + this.getClass().getSimpleName() + " started from intent " + Tools.getExtrasInfoForLog(intent));
			
			BaseAlarmBackgroundService.onBeforeIntentServiceStarted(this, startedFromAlarm);

			synchronized (_explicitRunWaitEvents) {
				// Keyed by class, so a second explicit run of the same subclass replaces the
				// earlier entry.
				_explicitRunWaitEvents.put(this.getClass(), new WaitableEvent());
			}
		}
		
		Log.logMemory(TAG, "onHandleIntent");
		Log.logBattery(TAG, getApplicationContext());

		try {
			if (getContext().isLoggedIn()) {
				doWakefulWork(intent);
			} else {
				Log.i(TAG, "Skip work because not logged in.");
			}
		} finally {
			if (!startedFromAlarm) {
				synchronized (_explicitRunWaitEvents) {
					// Signal before removing so holders of a joined waitable are released.
					_explicitRunWaitEvents.get(this.getClass()).signalEvent();
					_explicitRunWaitEvents.remove(this.getClass());
				}
			}
			
			// Runs even when doWakefulWork throws or the user is not logged in.
			BaseAlarmBackgroundService.onAfterIntentServiceFinished(this, startedFromAlarm);
		}
	}
	
	/**
	 * Called on IntentService.onHandleIntent in case the user is logged in.
	 */
	protected abstract void doWakefulWork(Intent intent);
}
