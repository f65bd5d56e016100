/*
 * Represents a disposition whose numeric state says whether it is completed, canceled or neither.
 * The state is parsed from XML, carried through parcels and stored as a column. isTerminal
 * combines the two end states.
 */
package com.mibetro.corrigonet.staticdata;

import android.content.Context;

import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.MibetroContext;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Disposition extends StaticData implements MibetroParcelable {
    /**
     * 1 means completed and 2 means canceled. 0, or any other value, counts as neither.
     */
    @DatabaseField
    private int _state;

    public Disposition() {
    }

    public Disposition(ParcelReader in) {
        super(in);
        // Read after the base fields, matching the write order in writeToParcel.
        _state = in.readInt();
    }

    @Override
    public void updateFromXml(final XmlResponseElement response) {
        super.updateFromXml(response);

        String value = response.getAttributeValue("c");
        // A missing "c" attribute gives state 0. A non-numeric value makes parseInt throw.
        _state = value == null ? 0 : Integer.parseInt(value);
    }

    @Override
    public void initializeUnknownObject(MibetroContext context, final int serverId) {
        super.initializeUnknownObject(context, serverId);
        _state = 0;
    }

    public boolean isCompleted() {
        return _state == 1;
    }

    public boolean isCanceled() {
        return _state == 2;
    }

    /**
     * True for state 1 or 2, false for 0 or any other number.
     */
    public boolean isTerminal() {
        return isCompleted() || isCanceled();
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
        dest.writeInt(_state);
    }
    
    /**
     * Sets displayable name to 'N\A' and leaves state of completed and canceled fields - falsy.
     */
    public static final Disposition createEmptyDisposition(Context context) {
    	// Server id and state keep their default of 0, so the result is neither completed nor
    	// canceled. Under StaticData.equals it matches any other Disposition with server id 0.
    	Disposition disposition = new Disposition();
    	disposition.setDisplayableName(LS.N_A.toString(context));
    	return disposition;
    }

}
