/*
 * Base class for server-supplied reference records, each keyed by a server id and carrying a
 * display name. Subclasses call updateFromXml, initializeUnknownObject, the parcel constructor and
 * writeToParcel on this class first, then handle their own fields. For this reason, base fields
 * always come first in a parcel. Equality and hashing use only the concrete class and the server
 * id.
 */
package com.mibetro.corrigonet.staticdata;

import com.mibetro.common.Displayable;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;
import com.j256.ormlite.field.DatabaseField;

public class StaticData implements Displayable {
    public static final String DISPLAYABLE_NAME_FIELD = "displayableName";
	public static final String SERVER_ID_FIELD = "serverId";

	/**
	 * Primary key of each subclass table, so saving with an existing id replaces that row rather
	 * than adding one.
	 */
	@DatabaseField(columnName = SERVER_ID_FIELD, id = true)
	private int _serverId;

	@DatabaseField(columnName = DISPLAYABLE_NAME_FIELD)
	private String _displayableName;

	public StaticData() {}

    public StaticData(ParcelReader in) {
        _serverId = in.readInt();
        _displayableName = in.readString();
    }

	@Override
	public LS getDisplayableName() {
		return LS.fromString(_displayableName);
	}

	public String getRawDisplayableName() {
		return _displayableName;
	}

	public int getServerId() {
		return _serverId;
	}

	public void setServerId(final int serverId) {
		_serverId = serverId;
	}

    public void setDisplayableName(String displayableName) {
        _displayableName = displayableName;
    }

    public void updateFromXml(XmlResponseElement response) {
		// The "id" attribute gives the server id and "d" gives the display name.
		_serverId = response.getIntAttribute("id");
		_displayableName = response.getAttributeValue("d");
	}

	public void initializeUnknownObject(MibetroContext context, int serverId) {
		_serverId = serverId;
        // Server id 0 gets the N/A text; any other id gets the localized "Unknown" text.
        _displayableName = context.getString(serverId == 0 ? LS.N_A : LS.fromResId(R.string.Cmn_Value_Unknown));
	}

	@Override
	public String toString() {
		return String.format("{%s, id=%d, '%s'}", getClass().getSimpleName(), _serverId, _displayableName);
	}

	/**
	 * Consistent with equals: equal objects share a server id, so they get the same hash.
	 */
	@Override
   public int hashCode() {
		return _serverId;
   }

	/**
	 * Display name and subclass fields are ignored. Two Priority objects with id 3 are equal, but
	 * a Priority and a RepairCode with id 3 are not.
	 */
	@Override
   public boolean equals(Object obj) {
		if (this == obj) {
		    return true;
       }
		
		if (obj == null) {
		    return false;
       }
		
		if (getClass() != obj.getClass()) {
		    return false;
       }

		StaticData other = (StaticData) obj;
		if (_serverId != other._serverId) {
		    return false;
       }
		
		return true;
	}

	/**
	 * Writes the id, then the name, in the same order the parcel constructor reads them.
	 */
	public void writeToParcel(ParcelWriter dest) {
		dest.writeInt(_serverId);
		dest.writeString(_displayableName);
	}
}
