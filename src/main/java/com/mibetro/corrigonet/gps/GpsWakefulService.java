/*
 * Takes a GPS fix in the background and reports it. doWakefulWork reads the request from the
 * intent and starts GpsLocation with a SimpleGpsResultProcessor, which calls sendGpsMessage when a
 * location arrives. sendGpsMessage first stores the fix, its request data and the server time in
 * user settings under one static lock. It then queues a GpsFixMessage only if the user is logged
 * in. getService builds the alarm-driven scheduler that restarts this service at the workflow's
 * fix interval.
 */
package com.mibetro.corrigonet.gps;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.mibetro.common.Log;
import com.mibetro.common.serialization.AndroidParcelSerializationContainer;
import com.mibetro.common.services.BaseAlarmBackgroundService;
import com.mibetro.common.services.WakefulIntentService;
import com.mibetro.common.settings.UserSettingsManager;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.staticdata.StaticDataManager;
import com.mibetro.corrigonet.staticdata.WorkflowSettings;

public class GpsWakefulService extends WakefulIntentService {

    private static final String TAG = "GpsWakefulService";

    /**
     * Intent extra key under which callers put a serialized GpsRequestData; when it is absent,
     * doWakefulWork falls back to a time-based request.
     */
    public static final String INTENT_GPS_REQUEST_DATA = "INTENT_GPS_REQUEST_DATA";

    /**
     * User-settings keys for the last stored fix; setLastGpsFix rewrites all three together.
     */
    public static final String SETTINGS_LOCATION = "Location";
    public static final String SETTINGS_REQUEST_DATA = "Request data";
    public static final String SETTINGS_LAST_FIX_SERVER_TIME = "LastFixServerTime";

    /**
     * Static, so it is shared by all instances and concurrent setLastGpsFix calls cannot
     * interleave their writes to the three keys.
     */
    private static final Object lastFixLock = new Object();

    public GpsWakefulService() {
        super("GpsWakefulService");
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        GpsRequestData requestData = (GpsRequestData) intent
                .getSerializableExtra(INTENT_GPS_REQUEST_DATA);
        // A missing extra yields a TIME request, so a fix is still taken and reported.
        if (requestData == null) {
            requestData = new GpsRequestData(GpsReason.TIME);
        }
        SimpleGpsResultProcessor locationResult = new SimpleGpsResultProcessor(
                requestData, getContext());
        // The wait for a fix is bounded at 30000 ms.
        GpsLocation.getLocation(this, locationResult, GpsLocation.DEFAULT_WAIT_INTERVAL);
    }

    public static void sendGpsMessage(MibetroContext context,
            GpsRequestData requestData, Location location) {
        // The fix is stored before the login check, so the last location is kept even when nothing
        // is sent.
        setLastGpsFix(location, requestData, context);
        Log.d(TAG, "RESULT Got the location!" + "\r\n" + location.getAccuracy()
                + " " + location.getLatitude() + "  "
                + location.getLongitude());
        if (context.isLoggedIn()) {
            context.getMessageManager().sendMessage(
                    new GpsFixMessage(location, requestData, context));
        }
    }

    public static void setLastGpsFix(Location location,
            GpsRequestData requestData, MibetroContext context) {
        synchronized (lastFixLock) {
            UserSettingsManager settings = context.getUserSettingsManager();
            settings.remove(SETTINGS_LOCATION);
            settings.set(SETTINGS_LOCATION,
                    new AndroidParcelSerializationContainer(location));
            settings.remove(SETTINGS_REQUEST_DATA);
            settings.set(SETTINGS_REQUEST_DATA, requestData);
            settings.remove(SETTINGS_LAST_FIX_SERVER_TIME);
            // The recorded time comes from the server's clock (currentServerTime), not the
            // device's, and is formatted by DateTools before being passed through getString.
            settings.set(SETTINGS_LAST_FIX_SERVER_TIME, context
                    .getString(DateTools.formatDateTime(context
                            .currentServerTime(), false)));
        }
    }

    public static BaseAlarmBackgroundService getService(final Context context,
            final MibetroContext mibetroContext,
            final StaticDataManager staticDataManager) {
        return new BaseAlarmBackgroundService(GpsWakefulService.class,
                context, mibetroContext) {
            @Override
            protected long getInterval() {
                // Read on each getInterval call rather than cached, so a changed fix interval in
                // static data applies whenever the scheduler next asks for the interval.
                WorkflowSettings workflowSettings = _mibetroContext
                        .getStaticData().getWorkflowSettings();
                return workflowSettings.getFixIntervalInMillis();
            }
        };
    }
}
