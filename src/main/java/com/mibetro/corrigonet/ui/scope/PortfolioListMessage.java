/*
 * Online list request for portfolios, giving the base fixed short codes and
 * BaseOnlineListDataObject as item type.
 */
package com.mibetro.corrigonet.ui.scope;

import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.messages.SimpleOnlineListMessage;

public class PortfolioListMessage extends SimpleOnlineListMessage<BaseOnlineListDataObject>
{

    public PortfolioListMessage()
    {
        super("pl", BaseOnlineListDataObject.class, "p");
    }
}
