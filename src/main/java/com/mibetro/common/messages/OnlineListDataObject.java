/*
 * Contract for list items that can be parcelled and filled from an XML response element.
 */
package com.mibetro.common.messages;

import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.serialization.MibetroParcelable;

public interface OnlineListDataObject extends MibetroParcelable {
    void parseFromXml(XmlResponseElement response);
}
