/*
 * Online list request for teams, giving the base fixed short codes and BaseOnlineListDataObject as
 * item type.
 */
package com.mibetro.corrigonet.ui.scope;

import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.messages.SimpleOnlineListMessage;

public class TeamListMessage extends SimpleOnlineListMessage<BaseOnlineListDataObject> {
    public TeamListMessage() {
        super("tl",BaseOnlineListDataObject.class,"t");
    }
}
