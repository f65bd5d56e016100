/*
 * Builds filters keyed on the shared "id" XML attribute; a server id of 0 yields a filter that
 * writes nothing.
 */
package com.mibetro.common.filters;

public class CommonKnownMessageFiltersFactory
{
    public static String ID_XML_ATTRIBUTE  = "id";

    public static MessageFilter createFilterByServerId(int ascServerId)
    {
        return new FilterByParentServerId(ID_XML_ATTRIBUTE, ascServerId);
    }
}
