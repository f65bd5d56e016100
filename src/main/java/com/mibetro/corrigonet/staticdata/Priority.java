/*
 * Represents a priority level that may be flagged as an emergency. The flag is read from XML and
 * is used to style the priority's name for display.
 */
package com.mibetro.corrigonet.staticdata;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.utils.tools.StringTools;
import com.mibetro.corrigonet.MibetroContext;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Priority extends StaticData {

	/**
	 * Fixed server ids for the three standard priorities.
	 */
	public static final int ID_EMERGENCY = 1;
	public static final int ID_URGENT = 2;
	public static final int ID_USUAL = 3;

    /**
     * Column name exposed so queries can filter emergency priorities.
     */
    public static final String IS_EMERGENCY_FIELD = "isEmergency";

    @DatabaseField(columnName = IS_EMERGENCY_FIELD)
    private boolean _isEmergency;

    @Override
    public void updateFromXml(final XmlResponseElement response) {
        super.updateFromXml(response);
        // The "e" attribute sets the emergency flag.
        _isEmergency = response.getBoolAttribute("e");
    }

    @Override
    public void initializeUnknownObject(MibetroContext context, final int serverId) {
        super.initializeUnknownObject(context, serverId);
        // An unknown priority is treated as an emergency, so it is shown styled like one rather
        // than as an ordinary priority.
        _isEmergency = true;
    }

    public boolean isEmergency() {
        return _isEmergency;
    }

    /**
     * Makes the text for UI representation.
     * If the priority is an emergency one, the text will be colored with a red color.
     */
    public CharSequence getStyledDisplayableName(BaseContext context) {
    	return _isEmergency ? StringTools.getColoredText(context, getDisplayableName(), 0xFFE00000) : context.getString(getDisplayableName());
    }
}
