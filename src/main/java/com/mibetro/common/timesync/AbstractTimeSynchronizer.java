package com.mibetro.common.timesync;

import com.mibetro.common.CurrentTimeProvider;
import com.mibetro.corrigonet.MibetroContext;

/**
 * Converts local time to server time in milliseconds.
 */
public abstract class AbstractTimeSynchronizer {

    protected final MibetroContext _context;

    protected AbstractTimeSynchronizer(MibetroContext context) {
        super();
        _context = context;
    }

    /**
     * @return server-corrected current time.
     */
    public long currentServerTime() {
        return convertToServerTime(CurrentTimeProvider.currentLocalTime());
    }

    /**
     * @param time local device time
     */
    public long convertToServerTime(long time) {
        // Server time = local time + bias; e.g. bias -2000 turns local 10000 into 8000.
        return getBiasInMillisecs() + time;
    }

    /**
     * Updates local bias used to convert local client time to server time.
     */
    public abstract void setServerTimeOffsetMilliseconds(
            long serverTimeOffsetMilliseconds);

    /**
     * @return time offset to server time in milliseconds
     */
    protected abstract long getBiasInMillisecs();

}
