/*
 * Holds one status option for a bill, read from a server XML element or restored from a parcel. It
 * carries a display text, a read-only flag and a closable flag on top of the shared id and name.
 * The parcel constructor reads fields in exactly the order writeToParcel writes them, after the
 * base class's own fields, so the two must change together.
 */
package com.mibetro.corrigonet.staticdata;

import com.mibetro.common.Displayable;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class ARBillStatusMetaData extends StaticData implements Displayable, MibetroParcelable {

    private String _text;

    private boolean _readOnly;

    private boolean _isClosable;

    public ARBillStatusMetaData() {
    }

    public ARBillStatusMetaData(ParcelReader in) {
        super(in);
        _text = in.readString();
        _readOnly = in.readBool();
        _isClosable = in.readBool();
    }

    @Override
    public void updateFromXml(final XmlResponseElement response) {
        super.updateFromXml(response);

        // The attributes "t", "ro" and "c" map to the text, read-only and closable flags.
        _text = response.getAttributeValue("t");
        _readOnly = response.getBoolAttribute("ro");
        _isClosable = response.getBoolAttribute("c");
    }

    @Override
    public void initializeUnknownObject(MibetroContext context, final int serverId) {
        super.initializeUnknownObject(context, serverId);

        // The placeholder is marked read-only. _isClosable is not touched here and keeps whatever
        // value it already had.
        _text = context.getString(LS.fromResId(R.string.Cmn_Value_Unknown));
        _readOnly = true;
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
        dest.writeString(_text);
        dest.writeBool(_readOnly);
        dest.writeBool(_isClosable);
    }

    public boolean isReadOnly() {
        return _readOnly;
    }
}
