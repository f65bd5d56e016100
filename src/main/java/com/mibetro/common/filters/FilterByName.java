/*
 * Filter that sends a text pattern under a caller-chosen XML attribute. Unlike
 * FilterByTextPattern, its pattern can be replaced after construction through setPattern.
 */
package com.mibetro.common.filters;

import com.mibetro.common.Tools;
import com.mibetro.common.core.BaseContext;
import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

public class FilterByName extends SingleAttributeMessageFilter
{
    public static final String DEFAULT_XML_ATTRIBUTE = "p";
    private String _pattern;

    /**
     * The attribute name, read by super, must come before the pattern, mirroring writeToParcel.
     */
    public FilterByName(ParcelReader in)
    {
        super(in);
        _pattern = in.readString();
    }

    /**
     * Argument order is pattern then attribute name, and DEFAULT_XML_ATTRIBUTE is not applied
     * here, so callers pass it themselves.
     */
    public FilterByName(String pattern, String xmlTag)
    {
        super(xmlTag);
        _pattern = pattern;
    }

    public void toXml(BaseContext context, XmlRequest request)
    {
        // A pattern that Tools.isEmpty rejects adds no attribute, so the request is not filtered
        // by name.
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

    public String getPattern()
    {
        return _pattern;
    }

    public void setPattern(String pattern)
    {
        _pattern = pattern;
    }
}
