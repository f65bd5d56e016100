/*
 * Builds the time-sync request and turns its reply into a client-to-server clock offset.
 * fillRequest sends the local time and the current server-corrected time, adds device info at most
 * once per day, and records the local send time in _tCS as its last step, so handleResponse must
 * follow fillRequest on the same instance. handleResponse stamps the local receive time, reads the
 * server's receive time (t1) and send time (t2), and stores the computed offset through the
 * context.
 */
package com.mibetro.common.timesync;

import android.text.format.DateUtils;

import com.mibetro.common.CurrentTimeProvider;
import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.queue.BaseSingleMessage;
import com.mibetro.common.settings.UserSettingsManager;
import com.mibetro.common.utils.tools.DateTools;

import java.util.TimeZone;

public class TimeSynchronizeMessage extends BaseSingleMessage {

    private final static long SEND_DEVICE_INFO_INTERVAL = DateUtils.DAY_IN_MILLIS;
    private static final String ACTION_SEND_DEVICE_INFO = "sendDeviceInfo";

    private long _tCS;

    @Override
    protected String getTagName() {
        return "ts";
    }

    @Override
    protected void fillRequest(XmlRequest request) {
        request.attribute("tl", CurrentTimeProvider.currentLocalTime());
        request.attributeServerTime("ots", getContext().currentServerTime());
        UserSettingsManager manager = getContext().getUserSettingsManager();
        if (manager.isEnoughTimeSinceLastAction(ACTION_SEND_DEVICE_INFO,
                SEND_DEVICE_INFO_INTERVAL)) {
            request.attribute("di", Tools.getDeviceInfoForServerLog(getContext().getAndroidContext()));
            // The action time is recorded while the request is built, before any reply arrives.
            manager.updateLastActionTime(ACTION_SEND_DEVICE_INFO);
        }
        _tCS = CurrentTimeProvider.currentLocalTime();
    }

    @Override
    public void handleResponse(XmlResponseElement root) {
        super.handleResponse(root);
        long tCR = CurrentTimeProvider.currentLocalTime();
        long tSR = root.getDateAttribute("t1");
        long tSS = root.getDateAttribute("t2");
        getContext().setServerTimeOffsetMilliseconds(count(tCR, _tCS, tSS, tSR));
    }

    private long count(long tCR, long tCS, long tSS, long tSR) {
        Log.d(TAG, "client send request tCS: " + DateTools.formatDateTime_Debug(tCS));
        Log.d(TAG, "server send response tSS: " + DateTools.formatDateTime_Debug(tSS));
        Log.d(TAG, "client receive response tCR: " + DateTools.formatDateTime_Debug(tCR));
        // d_Avg cancels out of d_Min, so offset = ((tSR - tCS) + (tSS - tCR)) / 2. Example: tCS
        // 1000, tSR 6100, tSS 6200 and tCR 1400 give d_Avg 150, d_Min 9900 and offset 4950,
        // meaning server time is 4950 ms ahead of local time.
        long d_Avg = (tCR - tCS - tSS + tSR) / 2;
        long d_Min = tSR - d_Avg - tCS + tSS - (tCR - d_Avg);
        long offset = d_Min / 2;
        TimeZone timeZone = TimeZone.getDefault();
        Log.d(TAG, "Offset " + ((offset + Math.signum(offset) * 10 * 60 * 1000f) / (60 * 60 * 1000f)) +
                " TimeZone = '" + timeZone.getDisplayName() + "' tzo = " + timeZone.getOffset(CurrentTimeProvider.currentLocalTime()) / (60 * 60 * 1000));
        return offset;
    }

}
