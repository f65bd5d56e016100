package com.mibetro.common.services;

import com.mibetro.common.Log;
import com.mibetro.common.utils.concurrent.Waitable;
import com.mibetro.common.utils.concurrent.WaitableEvent;

/**
 * Lifecycle is NotWorking -> Alive (start) -> Stopping (stop) -> NotWorking (onAfterStop); all
 * state and stop-event access goes through _lifeCycleLock.
 */
public abstract class BaseBackgroundService implements BackgroundService {
	protected final String TAG;
	private final Object _lifeCycleLock = new Object();
	/**
	 * Starts signaled so waiting on a never-started service returns at once.
	 */
	private WaitableEvent _stopWaitEvent = WaitableEvent.SIGNALED;
	private ServiceState _aliveState = ServiceState.NotWorking;

	protected BaseBackgroundService() {
		TAG = this.getClass().getSimpleName();
	}

	@Override
	public final Waitable getStopWaitEvent() {
		// Access under the lock because can be modified by start().
		synchronized (_lifeCycleLock) {
			return _stopWaitEvent;
		}
	}

	@Override
	public final ServiceState getAliveState() {
		synchronized (_lifeCycleLock) {
			return _aliveState;
		}
	}

	@Override
	public final boolean isAlive() {
		synchronized (_lifeCycleLock) {
			return ServiceState.Alive == _aliveState;
		}
	}

	@Override
	public final void start(boolean scheduleImmediately) {
		// Put initial value for fully stopped service.
		synchronized(_lifeCycleLock) {
			// initial state is NotWorking but service can be in the Stopping state after alarm stop because there is no
			// way to wait for it to stop.
			if (_aliveState != ServiceState.NotWorking) {
				// A service left in Stopping must reach onAfterStop before it can be started
				// again.
				throw new IllegalStateException("Can't start service " + this.getClass().getCanonicalName() + " that is not fully stopped yet: " + _aliveState);
			}
			_aliveState = ServiceState.Alive;
			// A fresh unsignaled event per run, so waiters from this run block until onAfterStop
			// signals it.
			_stopWaitEvent = new WaitableEvent();
		}

		// Called outside the lock so startImpl cannot deadlock against stop() or onAfterStop().
		startImpl(scheduleImmediately);
	}

	protected abstract void startImpl(boolean scheduleImmediately);

	@Override
	public final void stop() {
		// Reads _aliveState without the lock, so the logged state may be stale.
		Log.i(TAG, "Stopping service " + this.getClass().getCanonicalName() + " state = " + _aliveState);

		boolean doStop = false;
		synchronized(_lifeCycleLock) {
			// Lock here to ensure that service is choosen to stop while it is alive.

			if (ServiceState.Alive == _aliveState) {
				// Only one caller can move Alive to Stopping, so stopImpl runs at most once per
				// start.
				_aliveState = ServiceState.Stopping;
				doStop = true;
			}
		}
		if (doStop) {
			stopImpl();
		}
	}

	protected abstract void stopImpl();

	/**
	 * Subclasses must call this when stopping completes, or the service can never restart and stop
	 * waiters never return.
	 */
	protected void onAfterStop() {
		// Here service can be in either stopping or fully stopped state.
		synchronized(_lifeCycleLock) {
			_aliveState = ServiceState.NotWorking;

			// Signalled while still holding the lock, so a concurrent start() cannot replace the
			// event before it is released.
			_stopWaitEvent.signalEvent();
		}
	}
}
