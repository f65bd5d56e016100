/*
 * One entry in the history of an attribute's value, holding a date and a value. It is filled from
 * an XML response element or a parcel, or built as the current value. The current value uses
 * Long.MAX_VALUE as its date, so list code can tell it apart from real history entries by
 * comparing against FAKE_CURRENT_DATE.
 */
package com.mibetro.corrigonet.ui;

import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.messages.OnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

public class AssetAttributeHistoricalValue implements OnlineListDataObject {
    // Фиктивная дата, обозначающая текущее значение
    public static final long FAKE_CURRENT_DATE = Long.MAX_VALUE;

    private long _date;
    private String _value;

    public AssetAttributeHistoricalValue() {
    }

    public AssetAttributeHistoricalValue(ParcelReader in) {
        _date = in.readLong();
        _value = in.readString();
    }

    private AssetAttributeHistoricalValue(String value, long date) {
        _date = date;
        _value = value;
    }

    /**
     * Создает информацию о текущем значении кастомного поля assetattribute
     * @param value текущее значение кастомного поля
     * @return AssetAttributeHistoricalValue
     */
    public static AssetAttributeHistoricalValue createCurrentValue(String value) {
        return new AssetAttributeHistoricalValue(value, FAKE_CURRENT_DATE);
    }

    public long getDate() {
        return _date;
    }

    public String getValue() {
        return _value;
    }

    @Override
    public void parseFromXml(XmlResponseElement response) {
        // The date comes from the "sd" attribute and the value from the "v" attribute.
        _date = response.getDateAttribute("sd");
        _value = response.getAttributeValue("v");
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        // Written as a long then a string, the same order the ParcelReader constructor reads them.
        dest.writeLong(_date);
        dest.writeString(_value);
    }
}
