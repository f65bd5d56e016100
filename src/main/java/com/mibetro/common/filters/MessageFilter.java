/*
 * Contract for a parcelable filter that adds its criteria to an XmlRequest, given a BaseContext
 * for lookups.
 */
package com.mibetro.common.filters;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.serialization.MibetroParcelable;

public interface MessageFilter extends MibetroParcelable
{
    public void toXml(BaseContext context, XmlRequest request);
}
