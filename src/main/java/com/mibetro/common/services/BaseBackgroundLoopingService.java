/*
 * Runs a dedicated looper thread that calls sendSingleMessage repeatedly until isEmpty, pausing
 * getSleepInterval between calls. wakeUp posts a fresh message, and the UI-activation broadcast
 * triggers wakeUp. startImpl creates the LoopingThread. Its run prepares the looper, registers the
 * receiver, builds the handler and loops. stopImpl quits the looper, and run's finally calls
 * onAfterStop, which unregisters the receiver and completes the base stop. Starting posts no
 * message, so work begins with the first wakeUp.
 */
package com.mibetro.common.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mibetro.common.Log;
import com.mibetro.common.core.BaseContext;
import com.mibetro.common.persistence.CommonPersistenceHelper;

public abstract class BaseBackgroundLoopingService<ContextT extends BaseContext> extends BaseBackgroundService implements BackgroundLoopingService {
    /**
     * Named after the runtime subclass.
     */
    protected final String TAG = getClass().getSimpleName();

    private final Context _appContext;
    private final ContextT _context;
    /**
     * Null until the first start; each start replaces it.
     */
    private LoopingThread _queue;
    /**
     * Receiving this action calls wakeUp.
     */
    private final IntentFilter _intentFilter = new IntentFilter("com.mibetro.common.ui.active.broadcast");
    private final BroadcastReceiver _broadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "waking up service " + BaseBackgroundLoopingService.this + " on ui activation.");
            wakeUp();
        }
    };

    protected final Context getAppContext() {
        return _appContext;
    }

    protected final ContextT getContext() {
        return _context;
    }

    protected final CommonPersistenceHelper getDBHelper() {
        return _context.getDBHelper();
    }

    protected BaseBackgroundLoopingService(ContextT context, Context appContext) {
        _appContext = appContext;
        _context = context;
    }

    void registerUIStateReceiver() {
        // Called on the looping thread before looping, and paired with the unregister in
        // onAfterStop.
        _appContext.registerReceiver(_broadcastReceiver, _intentFilter);
    }

    void unregisterUIStateReceiver() {
        _appContext.unregisterReceiver(_broadcastReceiver);
    }
    /**
     * Called by the looping thread when it quits.
     */
    public void onAfterStop() {
        // Unregistering comes first, so no wake-up arrives after the base stop handling.
        unregisterUIStateReceiver();
        super.onAfterStop();
    }
    public final void wakeUp() {
        Log.d(TAG, "wakeUp " + (_queue != null));
        // Ignored while the service is not alive.
        if (isAlive()) {
            _queue.wakeUp();
        }
    }
    /**
     * The immediately flag is not used; a new thread is created on every start.
     */
    protected void startImpl(boolean immediately) {
        Log.d(TAG, "Start looping service");
        _queue = new LoopingThread(this, TAG);
        _queue.start();
    }
    protected void stopImpl() {
        Log.d(TAG, "Stop looping service " + (_queue != null));
        if (_queue != null) {
            _queue.stopLooper();
        }
    }

    public static class LoopingThread extends Thread {
        private final BaseBackgroundLoopingService _service;
        private Handler _handler;
        private final String TAG;
        /**
         * Numbers messages for the log only.
         */
        private int _msgCounter = 0;
        /**
         * Guarded by this thread's monitor; run checks it after creating the handler.
         */
        private boolean _stopRequested = false;

        public LoopingThread(final BaseBackgroundLoopingService service, String tag) {
            super(tag);
            _service = service;
            TAG = tag + ".LoopingThread";
        }

        public void wakeUp() {
            Log.d(TAG, "wakeUp " + (_handler != null));
            // A wake-up that arrives before the handler exists is dropped.
            if (_handler != null) {
                _handler.sendMessage(getNextMessage());
            }
        }

        public void stopLooper() {
            // If run() has not created the handler yet, it quits the looper once it does.
            synchronized (this) {
                if (_handler == null) {
                    _stopRequested = true;
                    return;
                }
            }
            // Quitting discards pending messages, including delayed reschedules; Looper.loop then
            // returns and run calls onAfterStop.
            _handler.getLooper().quit();
        }

        private Message getNextMessage() {
            Message msg = _handler.obtainMessage();
            msg.arg1 = ++_msgCounter;
            return msg;
        }

        public void run() {
            Log.d(TAG, "Preparing queue");
            Looper.prepare(); // Init a Looper.

            // Registered before the try, so the onAfterStop in finally always has a registration
            // to undo.
            _service.registerUIStateReceiver();
            try {
                // Each message sends one item and reschedules itself while the service queue is not empty.
                _handler = new Handler() {
                    public void handleMessage(Message msg) {
                        Log.i(TAG, "Processing message " + msg.arg1);
                        try {
                            _service.sendSingleMessage();
                        } finally {
                            // Being in finally, the reschedule is queued even if sendSingleMessage
                            // throws; the exception still leaves Looper.loop and ends the thread
                            // through run's finally.
                            if (!_service.isEmpty()) {
                                if (_service.isAlive()) {
                                    final long delay = _service.getSleepInterval();
                                    Message delayedMsg = getNextMessage();
                                    sendMessageDelayed(delayedMsg, delay);
                                    // For example, a delay of 5000 ms is logged as 5.0.
                                    final double delaySec = delay / 1000.0;
                                    Log.i(TAG, "Reschedule message sending once again after " + delaySec + ". msgID = " + delayedMsg.arg1);
                                } else {
                                    Log.i(TAG, "Service queue is not empty but service is not alive.");
                                }
                            }
                        }
                    }
                };

                synchronized (this) {
                    // Handles a stop requested before the handler existed; quitting before loop
                    // makes Looper.loop return at once.
                    if (_stopRequested) {
                        Looper.myLooper().quit();
                    }
                }
                Log.d(TAG, "Queue is ready to loop " + this + " " + this._service);
                Looper.loop();
                Log.d(TAG, "Stopped looping " + this + " " + this._service);
            } finally {
                // Runs however run exits, including after an exception.
                _service.onAfterStop();
            }
        }
    }

}
