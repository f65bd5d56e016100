/*
 * Represents a labor code with default, disabled and work-order-related flags. Reading from XML
 * unpacks the flags from a single numeric "f" attribute. Parcels carry them as three booleans in a
 * fixed order after the base fields, and database columns are named by the public field constants.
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
public class LaborCode extends StaticData implements Displayable, MibetroParcelable {
    /**
     * Column names shared with queries that filter on these flags.
     */
    public static final String IS_DEFAULT_FIELD = "isDefault";
    public static final String IS_DISABLED_FIELD = "isDisabled";
    public static final String IS_WO_RELATED_FIELD = "isWORelated";


    // bit flags of the "f" attribute
    private static final byte DISABLED = 0x01;
    /**
     * Each flag is tested with its own mask, so one "f" value can set several flags at once.
     */
    private static final byte WO_RELATED = 0x02;
    private static final byte DEFAULT = 0x04;

    /**
     * Means absence of labor code for fetched object
     */
    public static final int NO_LABOR_CODE_ID = Integer.MIN_VALUE;
    
    @DatabaseField(columnName = IS_DEFAULT_FIELD)
    private boolean _isDefault;

    @DatabaseField(columnName = IS_DISABLED_FIELD)
    private boolean _isDisabled;

    @DatabaseField(columnName = IS_WO_RELATED_FIELD)
    private boolean _isWORelated;

    public LaborCode() {
    }

    /**
     * The read order here must match the order used in writeToParcel.
     */
    public LaborCode(ParcelReader in) {
        super(in);
        _isDefault = in.readBool();
        _isDisabled = in.readBool();
        _isWORelated = in.readBool();
    }

    @Override
    public void updateFromXml(XmlResponseElement response) {
        super.updateFromXml(response);

        String value = response.getAttributeValue("f");
        // A missing "f" means no flags are set. For example, "5" is binary 101, which sets
        // DISABLED and DEFAULT but not WO_RELATED. Byte.parseByte throws for text that is not a
        // number or is above 127.
        byte options = value == null ? 0 : Byte.parseByte(value);

        _isDefault = (options & DEFAULT) == DEFAULT;
        _isDisabled = (options & DISABLED) == DISABLED;
        _isWORelated = (options & WO_RELATED) == WO_RELATED;
    }

    @Override
    public void initializeUnknownObject(MibetroContext context, int serverId) {
        // The placeholder for an unknown id gets all three flags cleared.
        super.initializeUnknownObject(context, serverId);
        _isDefault = false;
        _isDisabled = false;
        _isWORelated = false;
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
        dest.writeBool(_isDefault);
        dest.writeBool(_isDisabled);
        dest.writeBool(_isWORelated);
    }

}
