/*
 * Background service that builds a poll message wired with the standard handlers and sends it
 * straight through the message manager on each wakeful run. canSendPoll and createPollMessage
 * share a last-poll timestamp in user settings: creating a message records the time, and
 * canSendPoll reports whether at least MIN_POLL_INTERVAL has passed since then. getService wraps
 * this class in an alarm-driven service whose interval is the session's poll interval in seconds,
 * converted by multiplying by 1000.
 */
package com.mibetro.corrigonet.poll;

import android.content.Context;
import android.content.Intent;

import com.mibetro.common.Log;
import com.mibetro.common.core.BaseContext;
import com.mibetro.common.jcservice.OfflineException;
import com.mibetro.common.jcservice.RequestsSequence;
import com.mibetro.common.queue.MessageManager;
import com.mibetro.common.services.BackgroundService;
import com.mibetro.common.services.BaseAlarmBackgroundService;
import com.mibetro.common.services.WakefulIntentService;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.alert.AlertHandlerImpl;
import com.mibetro.corrigonet.staticdata.StaticDataUpdateHandler;
import com.mibetro.corrigonet.wo.CommunitySettingsUpdateHandler;
import com.mibetro.corrigonet.wo.WoDetailsUpdateHandler;
import com.mibetro.corrigonet.wo.WoListUpdateHandler;
import com.mibetro.corrigonet.wo.workplans.WorkPlanUpdateHandler;

public class WakefulPollService extends WakefulIntentService {
    private static final String TAG = "WakefulPollService";
    private static final String KEY_LAST_POLL = "KEY_LAST_POLL";
    /**
     * 60 * 1000 = 60000, compared by the settings manager against the time stored under
     * KEY_LAST_POLL.
     */
    private static final long MIN_POLL_INTERVAL = 60 * 1000;

    public WakefulPollService() {
        super("WakefulPollService");
    }

    public static boolean canSendPoll(BaseContext context) {
        return context.getUserSettingsManager().isEnoughTimeSinceLastAction(KEY_LAST_POLL, MIN_POLL_INTERVAL);
    }

    public static PollMessage createPollMessage(BaseContext context) {
        final PollMessage pollMessage = new PollMessage();
        pollMessage.setAlertHandler(new AlertHandlerImpl(context));
        pollMessage.setServerUpdateHandler("pwl", new WoListUpdateHandler(context));
        pollMessage.setServerUpdateHandler("pw", new WoDetailsUpdateHandler(context));
        pollMessage.setServerUpdateHandler("ps", new StaticDataUpdateHandler(context));
        pollMessage.setServerUpdateHandler("pcms", new CommunitySettingsUpdateHandler(context));
        pollMessage.setServerUpdateHandler("pwp", new WorkPlanUpdateHandler(context));
        // The time is recorded when the message is built, not when it is sent, so a send that
        // fails later still counts as the last poll.
        context.getUserSettingsManager().updateLastActionTime(KEY_LAST_POLL);
        return pollMessage;
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        Log.d(TAG, "Try to send poll message 7x");
        MibetroContext context = getContext();
        try {
            final PollMessage message = createPollMessage(context);
            final MessageManager mngr = (MessageManager) context.getMessageManager();
            // Any failure here, offline or not, is logged and ends this run without rethrowing;
            // offline is reported separately from other errors.
            mngr.sendDirectMessage(message, RequestsSequence.PollService);
        } catch (OfflineException e) {
            Log.e(TAG, "Device is Offline", e);
        } catch (Exception e) {
            Log.e(TAG, "Unknown problem", e);
        }
    }

    public static BackgroundService getService(Context context, MibetroContext mibetroContext) {
        return new BaseAlarmBackgroundService(WakefulPollService.class, context, mibetroContext) {
            protected long getInterval() {
                // The session's interval is in seconds, so 300 becomes 300000. A session must
                // exist whenever the alarm service asks for its interval.
                return _mibetroContext.getSession().getPollInterval() * 1000;
            }
        };
    }
}
