/*
 * Parcelable callback that is handed a recording's audio as a buffered stream together with a
 * MibetroContext, and may throw IOException.
 */
package com.mibetro.common.ui.activities.voice;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.corrigonet.MibetroContext;

import java.io.BufferedInputStream;
import java.io.IOException;

public interface AudioRecordHandler extends MibetroParcelable
{
    void handleRecord(MibetroContext context, BufferedInputStream stream) throws IOException;
}
