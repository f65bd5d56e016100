/*
 * Stores a work order subtype: the WOType it belongs to and whether it is the overall default and
 * the default for its type. These values come from the XML attributes t, f and s on top of the
 * base fields. A placeholder gets WOType.Unknown and both flags false. The type column is named by
 * TYPE_FIELD so that queries can filter on it.
 */
package com.mibetro.corrigonet.staticdata;

import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.wo.WOType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class SubType extends StaticData {

    /**
     * Column name shared with the queries that filter subtypes by WOType.
     */
    public static final String TYPE_FIELD = "type";

    @DatabaseField(columnName = TYPE_FIELD)
    private WOType _type;
    @DatabaseField
    private boolean _isDefault;
    @DatabaseField
    private boolean _isDefaultForType;

    public SubType() {}

    public WOType getType() {
        return _type;
    }

    public boolean isDefault() {
        return _isDefault;
    }

    public boolean isDefaultForType() {
        return _isDefaultForType;
    }

    @Override
    public void updateFromXml(XmlResponseElement response) {
        super.updateFromXml(response);
        // The integer attribute t is converted through WOType.valueOf(int).
        _type = WOType.valueOf(response.getIntAttribute("t"));
        _isDefault = response.getBoolAttribute("f");
        _isDefaultForType = response.getBoolAttribute("s");
    }

    @Override
    public void initializeUnknownObject(MibetroContext context, int serverId) {
        super.initializeUnknownObject(context, serverId);
        _type = WOType.Unknown;
        _isDefault = false;
        _isDefaultForType = false;
    }
}
