/*
 * Persisted custom-field value attached to a work order, mapped to a database table and refreshed
 * from server XML on top of what WOChild reads.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.jcservice.XmlResponseElement;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class WOCustomField extends WOChild {
    @DatabaseField
    private int descriptorId;
    @DatabaseField
    private String value;

    public int getDescriptorId() {
        return descriptorId;
    }

    public void setDescriptorId(int descriptorId) {
        this.descriptorId = descriptorId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * The descriptor id from "xd" is always overwritten, while the stored value changes only when
     * "v" is present, so a response without "v" keeps the current value.
     */
    @Override
    public void updateFromXml(XmlResponseElement response) {
        super.updateFromXml(response);
        descriptorId = response.getIntAttribute("xd");
        // This local shadows the field, hence this.value below.
        String value = response.getAttributeValue("v");
        if (value != null) {
            this.value = value;
        }
    }
}
