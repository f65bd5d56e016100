/*
 * Server service entry with no fields beyond StaticData. It is stored as its own ORMLite table,
 * and the parcel constructor restores only the base state. Its placeholder setup only delegates to
 * StaticData.
 */
package com.mibetro.corrigonet.staticdata;

import com.mibetro.common.Displayable;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.corrigonet.MibetroContext;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Has no fields beyond StaticData. The parcel constructor restores base state through StaticData.
 */
@DatabaseTable
public class WONService extends StaticData implements Displayable, MibetroParcelable {

    public WONService() {
    }

    public WONService(ParcelReader in) {
        super(in);
    }

    @Override
    public void initializeUnknownObject(MibetroContext context, int serverId) {
        super.initializeUnknownObject(context, serverId);
    }
}
