/*
 * Represents a specialty that needs only the shared server id and display name, so every behavior
 * comes from StaticData.
 */
package com.mibetro.corrigonet.staticdata;

import com.mibetro.common.Displayable;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.corrigonet.MibetroContext;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Specialty extends StaticData implements Displayable, MibetroParcelable {

    public Specialty() {}

    public Specialty(ParcelReader in) {
       super(in);
    }

   /**
    * Calls the base implementation and adds nothing, so unknown specialties get only the id and
    * the N/A or Unknown name.
    */
   @Override
   public void initializeUnknownObject(MibetroContext context, final int serverId) {
       super.initializeUnknownObject(context, serverId);
   }

}
