/*
 * Requests the historical work order list for an asset, a work order location or a customer,
 * parsing each w element of the sh reply into a HistoricalWorkOrder. The search context supplies
 * the one-character m attribute, and the context id names which asset, location or customer is
 * meant.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.localization.LS;
import com.mibetro.common.messages.SimpleOnlineListMessage;
import com.mibetro.corrigonet.R;

public class HistoricalWOListMessage extends SimpleOnlineListMessage<HistoricalWorkOrder> {
    public enum SearchContext {
        Asset('a', R.string.Enum_WoHistoryContextType_Asset),
        WorkOrderLocation('w', R.string.Enum_WoHistoryContextType_WoLocation),
        Customer('l', R.string.Enum_WoHistoryContextType_Customer);

        private final char _xmlChar;
        private final int _uiNameResId;

        SearchContext(char xmlChar, int uiNameResId) {
            _xmlChar = xmlChar;
            _uiNameResId = uiNameResId;
        }

        public char getXmlChar() {
            return _xmlChar;
        }

        public LS getUiName() {
            return LS.fromResId(_uiNameResId);
        }
    }

    private final int _contextId;

    private final SearchContext _mode;

    public HistoricalWOListMessage(int contextId, SearchContext mode) {
        super("sh", HistoricalWorkOrder.class, "w");
        _contextId = contextId;
        _mode = mode;
    }

    @Override
    public void fillRequest(XmlRequest request) {
        // Calls the base first so its list attributes stay in the request, then adds the mode
        // character and the context id.
        super.fillRequest(request);
        request.attribute("m", _mode.getXmlChar());
        request.attribute("id", _contextId);
    }
}
