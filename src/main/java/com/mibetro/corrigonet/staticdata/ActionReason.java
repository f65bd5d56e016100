/*
 * Describes a reason tied to a one-character action code, filled from a server XML element or a
 * parcel and stored as a database row. The parcel constructor and writeToParcel must keep the same
 * field order, after the base fields.
 */
package com.mibetro.corrigonet.staticdata;

import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.MibetroContext;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class ActionReason extends StaticData implements MibetroParcelable {
    /**
     * Column name exposed so queries can filter by action.
     */
    public static final String ACTION_FIELD = "action";

    @DatabaseField(columnName = ACTION_FIELD)
    private char _action;

    @DatabaseField
    private int _reasonId;

    public ActionReason() {
    }

    public ActionReason(ParcelReader in) {
        super(in);
        _action = in.readChar();
        _reasonId = in.readInt();
    }

    @Override
    public void updateFromXml(final XmlResponseElement response) {
        super.updateFromXml(response);
        // A missing "a" attribute leaves the current action unchanged. A value of any length other
        // than one is rejected, so "AB" throws and "C" sets 'C'.
        String value = response.getAttributeValue("a");
        if (value != null) {
            if (value.length() != 1) {
                throw new IllegalArgumentException("bad action attr: " + value);
            }
            _action = value.charAt(0);
        }

        value = response.getAttributeValue("ar");
        if (value != null) {
            // A missing "ar" keeps the current reason id. A non-numeric value makes parseInt throw
            // NumberFormatException.
            _reasonId = Integer.parseInt(value);
        }
    }

    @Override
    public void initializeUnknownObject(MibetroContext context, int serverId) {
        super.initializeUnknownObject(context, serverId);
        // The placeholder for an unknown server id gets action 'U' and reason id 0.
        _action = 'U';
        _reasonId = 0;
    }

    public int getReasonId() {
        return _reasonId;
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
        dest.writeChar(_action);
        dest.writeInt(_reasonId);
    }
}
