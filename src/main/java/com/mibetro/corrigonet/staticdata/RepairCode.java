/*
 * Represents a repair code that can point to a parent code by server id. The parent id is read
 * from XML and carried through parcels after the base fields.
 */
package com.mibetro.corrigonet.staticdata;

import com.mibetro.common.Displayable;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.MibetroContext;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class RepairCode extends StaticData implements Displayable, MibetroParcelable {
    /**
     * Column name exposed so queries can select codes by parent.
     */
    public static final String PARENT_ID_FIELD = "parentId";

    @DatabaseField(columnName = PARENT_ID_FIELD)
    private int _parentId;

    public RepairCode() {}

    /**
     * Reads the parent id after the base fields, matching writeToParcel.
     */
    public RepairCode(ParcelReader in) {
        super(in);
        _parentId = in.readInt();
    }

    @Override
    public void updateFromXml(final XmlResponseElement response) {
        super.updateFromXml(response);

        String value = response.getAttributeValue("p");
        // A missing "p" attribute stores 0. A non-numeric value makes parseInt throw.
        _parentId = value == null ? 0 : Integer.parseInt(value);
    }

    @Override
    public void initializeUnknownObject(MibetroContext context, int serverId) {
        super.initializeUnknownObject(context, serverId);
        _parentId = 0;
    }

    /**
     * True exactly when the parent id is 0, whether that came from a missing attribute, from "0",
     * or from the unknown placeholder.
     */
    public boolean isLeaf() {
        return _parentId == 0;
    }

    @Override
	public void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
		dest.writeInt(_parentId);
	}
}
