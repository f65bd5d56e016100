/*
 * Message filter that adds the current work-order scope to a request. It builds a ScopeHandler
 * from the given context when the request is written, so it keeps no state and has nothing to
 * write to or read from a parcel.
 */
package com.mibetro.corrigonet.filters;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.filters.MessageFilter;
import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.ui.scope.Scope;
import com.mibetro.corrigonet.ui.scope.ScopeHandler;

public class FilterByScope implements MessageFilter {

    public FilterByScope() {
    }

    public FilterByScope(ParcelReader in) {
    }

    @Override
    public void toXml(BaseContext context, XmlRequest request) {
        Scope scope = new ScopeHandler(context).getScope();
        request.attribute("st", scope.getScopeType().getValue());
        // The server id attribute is sent only for a positive id; for zero or a negative id only
        // the scope type is sent.
        if (scope.getServerId() > 0) {
            request.attribute("sv", scope.getServerId());
        }
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
    }
}
