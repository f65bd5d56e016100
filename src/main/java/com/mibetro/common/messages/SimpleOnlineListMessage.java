/*
 * Builds a list message without subclassing by passing the request tag, item class and child tag.
 * The base class then parses matching children into that class.
 */
package com.mibetro.common.messages;

import com.mibetro.common.jcservice.XmlResponseElement;

import java.util.ArrayList;

/**
 * Convenience message to write straight-forward lists in a single Java class.
 */
public class SimpleOnlineListMessage<T extends OnlineListDataObject> extends BaseOnlineListMessage<T> {

    private final Class<T> _clazz;
    private final String _childXmlTag;

    public SimpleOnlineListMessage(String xmlTag, Class<T> clazz, String childXmlTag) {
        super(xmlTag);
        _clazz = clazz;
        _childXmlTag = childXmlTag;
    }

    /**
     * Delegates to the response's parseList, which builds one item of _clazz per child element
     * with tag _childXmlTag.
     */
    @Override
    protected ArrayList<T> parseChildren(XmlResponseElement response) {
        return response.parseList(_childXmlTag, _clazz);
    }
}
