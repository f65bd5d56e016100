/*
 * Holds one caption and value pair for a work order details row, plus an optional details type and
 * an optional custom field. The shorter constructors chain to the full one and pass null for the
 * parts they omit. The two flag getters only test those fields for null, so a field built from
 * just a caption and value is neither clickable nor a custom field.
 */
package com.mibetro.corrigonet.ui.wo;

import com.mibetro.corrigonet.wo.WOCustomField;

public class WODetailsUIField
{
    private final CharSequence _caption;
    private final CharSequence _value;
    private final WODetailsDataSource.WODetailsType _type;
    private final WOCustomField _customField;

    WODetailsUIField(CharSequence caption, CharSequence value, WODetailsDataSource.WODetailsType type, WOCustomField customField)
    {
        _caption = caption;
        _value = value;
        _type = type;
        _customField = customField;
    }

    WODetailsUIField(CharSequence caption, CharSequence value, WODetailsDataSource.WODetailsType type)
    {
        this(caption, value, type, null);
    }

    WODetailsUIField(CharSequence caption, CharSequence value)
    {
        this(caption, value, null);
    }

    CharSequence getCaption()
    {
        return _caption;
    }

    CharSequence getValue()
    {
        return _value;
    }

    /**
     * A row counts as clickable exactly when it has a type, so the type also decides what the
     * click does.
     */
    boolean isClickable()
    {
        return _type != null;
    }

    WODetailsDataSource.WODetailsType getType()
    {
        return _type;
    }

    boolean isCustomField()
    {
        return _customField != null;
    }

    WOCustomField getCustomField()
    {
        return _customField;
    }
}
