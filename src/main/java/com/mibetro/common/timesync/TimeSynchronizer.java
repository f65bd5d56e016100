/*
 * Persists the server offset as a decimal string in user settings under OFFSET_KEY; each
 * conversion reads it back instead of caching it.
 */
package com.mibetro.common.timesync;

import com.mibetro.common.Tools;
import com.mibetro.common.settings.UserSettingsManager;
import com.mibetro.corrigonet.MibetroContext;

/**
 * Keeps server time bias in user settings.
 */
public class TimeSynchronizer extends AbstractTimeSynchronizer {

    public static final String OFFSET_KEY = "time.synch.offset";

    public TimeSynchronizer(MibetroContext context) {
        super(context);
    }

    @Override
    protected long getBiasInMillisecs() {
        UserSettingsManager manager = _context.getUserSettingsManager();
        String value = manager.getString(OFFSET_KEY);
        // No stored value means no correction yet, so local time is used unchanged; a non-numeric
        // value makes Long.parseLong throw NumberFormatException.
        if (Tools.isEmpty(value)) {
            return 0;
        }
        return Long.parseLong(value);
    }

    @Override
    public void setServerTimeOffsetMilliseconds(long offset) {
        UserSettingsManager manager = _context.getUserSettingsManager();
        manager.set(OFFSET_KEY, Long.toString(offset));
    }
}
