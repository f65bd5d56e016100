/*
 * Keeps a persistent first-in-first-out queue of outgoing messages in a database table and sends
 * them from a background loop, one per wake-up, through processMessage. sendMessage stores a
 * message and wakes the loop; sendMessageOnline sends a message directly, but first waits for the
 * queue to drain while the loop runs. The loop thread and waiting callers share the offline
 * counter, the last offline exception and the last login failure: processMessage sets them and a
 * waiting caller reads them to stop early. The offline counter also picks the loop's sleep
 * interval.
 */
package com.mibetro.common.queue;

import android.content.Context;

import com.mibetro.common.ErrorReporter;
import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.jcservice.JCServiceException;
import com.mibetro.common.jcservice.OfflineException;
import com.mibetro.common.jcservice.RequestsSequence;
import com.mibetro.common.jcservice.ServerResponseWrapper;
import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.localization.LS;
import com.mibetro.common.persistence.Dao;
import com.mibetro.common.persistence.DeleteBuilder;
import com.mibetro.common.persistence.QueryBuilder;
import com.mibetro.common.persistence.Where;
import com.mibetro.common.services.BaseBackgroundLoopingService;
import com.mibetro.common.storage.StorageId;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.jcservice.Client;
import com.mibetro.corrigonet.jcservice.LoginFailureException;
import com.mibetro.corrigonet.queue.ServerFailureException;
import com.mibetro.corrigonet.wo.WorkOrder;

import java.util.List;

public class MessageManager extends BaseBackgroundLoopingService<MibetroContext> implements IMessageManager {

    /**
     * Sleep times in seconds, indexed by the number of offline failures since the last non-offline
     * result.
     */
    private static final int[] OFFLINE_INTERVALS = new int[]{0, 1, 2, 3, 4, 5, 7, 10, 15,
            20, 30, 45, 60, 90, 120, 150, 200, 300};

    /**
     * Set by the sending thread on a login failure and rethrown by a caller waiting in
     * sendMessageOnline.
     */
    private volatile LoginFailureException _loginFailureException = null;
    private volatile boolean _hasMessageWaitingForQueue = false;
    private int _offlineCounter = 0;
    private OfflineException _lastOfflineException = null;
    /**
     * Guards the offline counter and last offline exception, which the loop thread writes and
     * waiting callers read.
     */
    private final Object _offlineLock = new Object();

    public MessageManager(MibetroContext _context, Context appContext) {
        super(_context, appContext);
    }

    /**
     * Sends the queue from the calling thread before the background loop starts. Server failures
     * are only logged, because the failing message is removed anyway; other failures propagate.
     */
    public void sendWholeQueueBeforeStart() throws LoginFailureException, OfflineException {
        long size = size();
        Log.i(TAG, "Sending queue of size " + size);
        //We are trying to send each message twice and stopping if we failed
        int cnt = 0;
        while (!isEmpty()) {
            String errMsg;
            cnt++;
            //Just checking that there is no infinite loop
            if (cnt > 2 * size + 1) {
                Log.e(TAG, "Strangely failed to sendWholeQueueBeforeStart in  " + cnt + " iterations");
                errMsg = getContext().getString(LS.fromResId(R.string.HttpQueue_Error_FailedToSendMessages));
                throw new RuntimeException(errMsg);
            }
            //The queue manager should not be started at this point so we are calling sending directly
            try {
                sendSingleMessageAndThrow();
            } catch (ServerFailureException e) {
                Log.d(TAG, "Sending unsent data:" + e);
            }
        }

    }

    int getOfflineCounter() {
        synchronized (_offlineLock) {
            return _offlineCounter;
        }
    }

    private void incrementOfflineDelay(OfflineException e) {
        synchronized (_offlineLock) {
            _offlineCounter++;
            _lastOfflineException = e;
        }
    }

    private void resetOfflineDelayAfterSuccess() {
        Log.i(TAG, "resetOfflineDelayAfterSuccess " + _offlineCounter);
        synchronized (_offlineLock) {
            _offlineCounter = 0;
            _lastOfflineException = null;
        }
    }

    @Override
    public boolean isEmpty() {
        // Checks by fetching the first row rather than counting.
        RawMessage msg = next();
        return msg == null;
    }

    @Override
    public long getSleepInterval() {
        // Not logged in: wait 10 minutes, expressed in milliseconds.
        if (!getContext().getClient().isLoggedIn()) {
            return 10 * 60 * 1000;
        }
        // Counter 0 gives no wait and counter 3 gives 3000 ms; any counter of 17 or more uses the
        // last entry, 300 seconds.
        return OFFLINE_INTERVALS[Math.min(getOfflineCounter(), OFFLINE_INTERVALS.length - 1)] * 1000;
    }

    public long size() {
        QueryBuilder<RawMessage, Integer> qb = getDBHelper().queryBuilder(RawMessage.class);
        return qb.queryForCountAll();
    }

    public boolean hasMessageWaitingForQueue() {
        return _hasMessageWaitingForQueue;
    }

    /**
     * Oldest message first: the lowest id.
     */
    RawMessage next() {
        QueryBuilder<RawMessage, Integer> qb = getDBHelper().queryBuilder(RawMessage.class);
        qb.orderBy("id", true);
        return qb.queryForFirst();
    }

    void remove(RawMessage rawMessage) {
        Dao<RawMessage, Integer> dao = getDBHelper().getDaoWrapper(RawMessage.class);
        dao.delete(rawMessage);
    }

    /**
     * Stores the message and wakes the loop; sending happens later on the loop thread.
     */
    public void sendMessage(OfflineMessage message) {
        message.setContext(getContext());
        Dao<RawMessage, Integer> dao = getDBHelper().getDaoWrapper(RawMessage.class);
        dao.create(new RawMessage(message));
        Log.i(TAG, "Put message " + message + " into queue.");
        wakeUp();
    }

    @Override
    public void sendMessageOnline(Message message) throws ServerFailureException, LoginFailureException, OfflineException {
        if (!isAlive()) {
            Log.i(TAG, "Send message " + message + " directly because HttpQueue is not started yet.");
        } else {
            // Raised while this caller waits for the queue, and cleared in the finally block.
            _hasMessageWaitingForQueue = true;
            try {
                int queueSize = (int) size();
                // Allows one minute per queued message, at most five, plus 61 seconds: with 2
                // queued messages that is 181000 ms, and with 10 it is 361000 ms.
                long waitTimeOut = Math.min(5, queueSize) * 60 * 1000 + 61 * 1000;
                Log.d(TAG, "sendMessageOnline waits for queue of size " + queueSize + " for " + waitTimeOut + " msg = " + message);
                long waitTimeOutSeconds = waitTimeOut / 1000;
                // Number of 500 ms polls: 181000 ms gives 362.
                int maxCounterValue = (int) (waitTimeOut / 500);
                long counter = 0;
                int lastOfflineCounter = getOfflineCounter();
                // Clears any older login failure so that only one raised during this wait stops
                // it.
                _loginFailureException = null;
                while (!isEmpty()) {
                    if (_loginFailureException != null) {
                        throw _loginFailureException;
                    }

                    getContext().getClient().throwIfKnownOffline();

                    int newOfflineCounter = getOfflineCounter();
                    // A rise in the offline counter means the loop hit an offline error while this
                    // caller waited, so that error ends the wait.
                    if (newOfflineCounter > lastOfflineCounter) {
                        if (_lastOfflineException != null) {
                            throw _lastOfflineException;
                        } else {
                            Log.e(TAG, "newOfflineCounter > lastOfflineCounter while _lastOfflineException is null. " +
                                    "Throw fake offline exception.");
                            throw Client.createDefaultOfflineException();
                        }
                    } else if (newOfflineCounter < lastOfflineCounter) {
                        //If our offline counter was reset then we should start to harvest the error from now
                        lastOfflineCounter = newOfflineCounter;
                    }

                    // Keeps waking the loop so the queue drains without waiting out its sleep
                    // interval.
                    wakeUp();
                    counter++;
                    if (counter >= maxCounterValue) {
                        throw new OfflineException(getContext().getString(LS.fromResId(R.string.HttpQueue_Error_OnlineRequestTimedOut_1, waitTimeOutSeconds)));
                    }

                    Tools.sleep(500);
                }
            } finally {
                _hasMessageWaitingForQueue = false;
            }
        }
        // Reached when the queue is empty or the loop is not running.
        sendDirectMessage(message, RequestsSequence.OnlineMessages);
    }

    public void sendDirectMessage(Message message, RequestsSequence seq) throws ServerFailureException, LoginFailureException, OfflineException {
        processMessage(message, seq);
    }

    /**
     * Sends next message from queue to server. Any failure is logged and not rethrown.
     */
    @Override
    public void sendSingleMessage() {
        try {
            sendSingleMessageAndThrow();
        } catch (Exception e) {
            Log.d(TAG, "", e);
        }
    }

    /**
     * Sends the oldest queued message. It stays queued only on an offline or login failure; on
     * success, server failure or a runtime error it is removed, so a failed message is not
     * retried. Nothing happens when the client is not logged in or the queue is empty.
     */
    void sendSingleMessageAndThrow() throws ServerFailureException, LoginFailureException, OfflineException, RuntimeException {
        RawMessage rawMessage = next();
        if (!getContext().getClient().isLoggedIn()) {
            Log.i(TAG, "Skip sendSingleMessageAndThrow because client is not logged in.");
            return;
        }
        if (rawMessage == null) {
            Log.i(TAG, "Skip sendSingleMessageAndThrow because rawMessage is null.");
            return;
        }
        Log.d(TAG, "sending " + rawMessage);


        boolean removeFromQueue = true;
        Message message = null;
        try {
            message = rawMessage.deserializeMessage();
            processMessage(message, RequestsSequence.OfflineQueue);
        } catch (OfflineException e) {
            removeFromQueue = false;
            throw e;
        } catch (LoginFailureException e) {
            removeFromQueue = false;
            throw e;
        } catch (ServerFailureException e) {
            // A server failure also becomes a user alert with the message's own error text.
            String serverErrorDescription = getContext().getString(message.getErrorDescription(e));
            if (serverErrorDescription != null) {
                getContext().getAlertManager().addServerError(e.getShortCodeDescription(), Tools.nvl(serverErrorDescription));
            }
            throw e;
        } catch (RuntimeException re) {
            Log.d(TAG, "Runtime exception in HttpQueue", re);
            getContext().getAlertManager().addError(LS.fromResId(R.string.HttpQueue_Error_General),
                    LS.fromResId(R.string.HttpQueue_Error_General) + ":\n" + re);
            throw re;
        } finally {
            // Message stays in queue only when offline or login failed
            if (removeFromQueue) {
                remove(rawMessage);
            }
        }
    }

    /**
     * Builds the request, sends it through the client and passes the binary and XML parts of the
     * reply to the message. Any outcome except an offline error resets the offline counter,
     * including login and server failures. Server, service and runtime errors also delete every
     * queued message tied to the same work order.
     */
    void processMessage(Message message, RequestsSequence sequence) throws ServerFailureException, LoginFailureException, OfflineException {
        boolean isOffline = false;
        try {
            message.setContext(getContext());
            XmlRequest request = message.getRequest();
            // Sending message
            Client client = getContext().getClient();
            // Messages that prohibit sequence numbers are sent with NoSequence, whatever sequence
            // the caller asked for.
            ServerResponseWrapper responseWrapper = client.sendRequest(request, message.prohibitSequenceNumbers() ? RequestsSequence.NoSequence : sequence, message.shouldForceSecure());
            message.setBinaryResponse(responseWrapper.binaryResponse);
            message.handleResponse(responseWrapper.xmlResponse);
        } catch (OfflineException oe) {
            Log.e(TAG, "OfflineException happened", oe);
            incrementOfflineDelay(oe);
            isOffline = true;
            new ErrorReporter(getAppContext()).incrementOfflineExceptionsCount();
            throw oe;
        } catch (LoginFailureException lfe) {
            Log.e(TAG, "LoginFailureException happened", lfe);
            handleLoginException(lfe);
            throw lfe;
        } catch (ServerFailureException sfe) {
            _logError(sfe, message);
            deleteDependedMessages(message);
            message.handleError(sfe);
            throw sfe;
        } catch (JCServiceException jcse) {
            _logError(jcse, message);
            deleteDependedMessages(message);
            // Attaches the failed message to the service exception before rethrowing it.
            jcse.setMibetroMessage(message);
            throw jcse;
        } catch (RuntimeException re) {
            _logError(re, message);
            deleteDependedMessages(message);
            throw re;
        } finally {
            if (!isOffline) {
                resetOfflineDelayAfterSuccess();
            }
        }
    }

    /**
     * Builds the log line without letting a failure in getXmlForLogging replace the error being
     * logged.
     */
    private void _logError(final Exception e, final Message message) {
        String messageClass = message != null ? message.getClass().toString() : "null";

        String xmlForLogging = "null";
        if (message != null) {
            try {
                xmlForLogging = message.getXmlForLogging();
            } catch (RuntimeException re) {
                Log.e(TAG, "Failed to getXmlForLogging for " + messageClass, re);
                xmlForLogging = "error";
            }
        }

        Log.e(TAG, "Unexpected error for '" + messageClass + "', request '" + xmlForLogging + "'", e);
    }

    private void handleLoginException(LoginFailureException lfe) {
        // Stored for a caller waiting in sendMessageOnline.
        _loginFailureException = lfe;
        getContext().getAlertManager().addLogoutError(lfe);
    }

    private void deleteDependedMessages(Message failedMessage) {
        if (failedMessage == null) {
            Log.e(TAG, "deleteDependedMessages: failedMessage is null)");
        } else {
            StorageId woStorageId = failedMessage.getDependentWOStorageId();
            if (woStorageId != null) {
                deleteDependentMessages(woStorageId);
            }
        }
    }

    /**
     * Deletes queued rows by the work order's local ID, and also by its server ID once the work
     * order exists on the server. If the work order is no longer found, it matches on whichever
     * kind of ID the storage ID holds.
     */
    private void deleteDependentMessages(StorageId woDependentStorageId) {
        DeleteBuilder<RawMessage, ?> db = getDBHelper().deleteBuilder(RawMessage.class);
        Where<RawMessage, ?> where = db.where();

        WorkOrder wo = getContext().getWorkOrderManager().getAnyWoByStorageId(
                woDependentStorageId);
        if (wo != null) {
            where.eq("dependWOLocalId", wo.getLocalId());
            Log.i(TAG, "Clearing messages by local ID " + wo.getLocalId());
            if (wo.isCreatedOnServer()) {
                where.or().eq("dependWOServerId",
                        wo.getServerId());
                Log.i(TAG, "Clearing messages by server ID "
                        + wo.getServerId());
            }
        } else {
            where.eq(woDependentStorageId.isLocalId() ? "dependWOLocalId"
                    : "dependWOServerId", woDependentStorageId.getId());
            Log.i(TAG, "Clearing messages by storage ID " + woDependentStorageId);
        }
        int deleted = db.delete();
        Log.d(TAG, "Removed " + deleted + " failed and depended messages from Queue");
    }

    /**
     * Local work order IDs of all queued messages, one entry per row.
     */
    public List<Integer> getDependedIDs() {
        return getDBHelper().queryBuilder(RawMessage.class).queryForSpecificIntColumn("dependWOLocalId");
    }
}
