/*
 * A queued offline request that asks the server to clean up data for one community, work order or
 * work plan. The request is tagged "dc" and carries the server id and a one-character type. The
 * parcel form stores the type as a one-character string after the base class fields, followed by
 * the server id.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.queue.BaseOfflineMessage;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

/**
 * Provides message to cleanup temporal information thru RMS
 */
public class RmsCleanupMessage extends BaseOfflineMessage {

    public static final char TYPE_COMMUNITY = 'c';
    public static final char TYPE_WO_DETAILS = 'w';
    public static final char TYPE_WORK_PLAN = 'p';

    private int _serverId;
    private char _type;

    public RmsCleanupMessage(ParcelReader in) {
        super(in);
        // The type char was written as a one-character string, so charAt(0) recovers it. Example:
        // 'w' is written as "w" and read back as 'w'.
        _type = in.readString().charAt(0);
        _serverId = in.readInt();
    }

    /**
     *
     * @param type
     *            constants TYPE_COMMUNITY, TYPE_WO_DETAILS or TYPE_WORK_PLAN
     * @param serverId
     *            server id  of community/WO/work plan
     */
    public RmsCleanupMessage(char type, int serverId) {
        // Relies on the base class no-argument constructor.
        _serverId = serverId;
		_type = type;
	}

    @Override
    protected String getTagName() {
        return "dc";
    }

    @Override
    protected void fillRequest(XmlRequest request) {
        // Sends the numeric server id as id and the type char as t.
        request.attribute("id", _serverId);
        request.attribute("t", _type);
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
        // Must stay before writeInt to match the read order in the parcel constructor.
        dest.writeString(String.valueOf(_type));
        dest.writeInt(_serverId);
    }
}
