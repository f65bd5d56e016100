/*
 * Runs one time synchronization for each delivered intent by sending a TimeSynchronizeMessage
 * straight through the MessageManager with no request sequence. getService wraps this service
 * class in a BaseAlarmBackgroundService whose interval is SYNCHRONIZATION_DELAY, one hour in
 * milliseconds.
 */
package com.mibetro.common.timesync;

import android.content.Context;
import android.content.Intent;

import com.mibetro.common.Log;
import com.mibetro.common.jcservice.OfflineException;
import com.mibetro.common.jcservice.RequestsSequence;
import com.mibetro.common.queue.MessageManager;
import com.mibetro.common.services.BackgroundService;
import com.mibetro.common.services.BaseAlarmBackgroundService;
import com.mibetro.common.services.WakefulIntentService;
import com.mibetro.corrigonet.MibetroContext;

public class TimeSynchronizerService extends WakefulIntentService {

    private static final String TAG = "TimeSynchronizerService";

    public final static int SYNCHRONIZATION_DELAY = 60 * 60 * 1000;// 1 hour

    public TimeSynchronizerService() {
        super("TimeSynchronizer");
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        Log.d(TAG, "Try to send time sync 7x");
        // The application object must be a MibetroContext; this cast sits outside the try, so a
        // mismatch is not caught below.
        MibetroContext context = (MibetroContext) getApplicationContext();
        try {
            MessageManager manager = (MessageManager) context.getMessageManager();
            manager.sendDirectMessage(new TimeSynchronizeMessage(), RequestsSequence.NoSequence);
        } catch (OfflineException e) {
            Log.e(TAG, "Device is Offline", e);
        } catch (Exception e) {
            Log.e(TAG, "Unknown problem", e);
        }
    }

    public static BackgroundService getService(Context context, MibetroContext mibetroContext) {
        BaseAlarmBackgroundService service = new BaseAlarmBackgroundService(
                TimeSynchronizerService.class, context, mibetroContext) {
            @Override
            protected long getInterval() {
                return SYNCHRONIZATION_DELAY;
            }
        };
        return service;
    }

}
