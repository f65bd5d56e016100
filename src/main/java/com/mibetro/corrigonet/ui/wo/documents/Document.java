/*
 * Holds one work-order document entry from an online list. On top of the base fields it reads the
 * creation date, URL and author from the XML attributes "dt", "u" and "b". The parcel constructor
 * reads in exactly the order writeToParcel writes: base fields, then date, URL and author.
 * Changing one order without the other would corrupt restored objects.
 */
package com.mibetro.corrigonet.ui.wo.documents;

import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

public class Document extends BaseOnlineListDataObject {

    private long _dateCreated;
    private String _url;
    private String _author;


    /**
     * Fields keep their defaults, 0 and null, until parseFromXml fills them.
     */
    public Document() {
    }

    public Document(ParcelReader in) {
        super(in);
        _dateCreated = in.readLong();
        _url = in.readString();
        _author = in.readString();
    }

    @Override
    public void parseFromXml(XmlResponseElement e) {
        super.parseFromXml(e);
        _dateCreated = e.getDateAttribute("dt");
        _url = e.getAttributeValue("u");
        _author = e.getAttributeValue("b");
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
        dest.writeLong(_dateCreated);
        dest.writeString(_url);
        dest.writeString(_author);
    }

    public long getDateCreated() {
        return _dateCreated;
    }

    public String getUrl() {
        return _url;
    }

    public String getAuthor() {
        return _author;
    }

    
}
