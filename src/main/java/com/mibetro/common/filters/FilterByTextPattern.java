/*
 * Immutable filter that sends a text pattern under an XML attribute, defaulting to "p" when only a
 * pattern is given.
 */
package com.mibetro.common.filters;

import com.mibetro.common.Tools;
import com.mibetro.common.core.BaseContext;
import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

public class FilterByTextPattern extends SingleAttributeMessageFilter
{
    public static String DEFAULT_XML_ATTRIBUTE = "p";
    private final String _pattern;

    /**
     * Reads the name through super before the pattern, matching writeToParcel.
     */
    public FilterByTextPattern(ParcelReader in)
    {
        super(in);
        _pattern = in.readString();
    }

    /**
     * The attribute name comes first here, opposite to FilterByName's constructor.
     */
    public FilterByTextPattern(String attributeName, String pattern)
    {
        super(attributeName);
        _pattern = pattern;
    }

    public FilterByTextPattern(String pattern)
    {
        this(DEFAULT_XML_ATTRIBUTE, pattern);
    }

    /**
     * A pattern that Tools.isEmpty rejects adds no attribute.
     */
    public void toXml(BaseContext context, XmlRequest request)
    {
        if (!Tools.isEmpty(_pattern))
        {
            request.attribute(getXmlAttributeName(), _pattern);
        }
    }

    public void writeToParcel(ParcelWriter dest)
    {
        super.writeToParcel(dest);
        dest.writeString(_pattern);
    }

}
