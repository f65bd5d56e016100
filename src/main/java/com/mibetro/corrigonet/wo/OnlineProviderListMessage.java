/*
 * Online list request under tag prl whose p elements each parse into a Provider.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.messages.SimpleOnlineListMessage;

public class OnlineProviderListMessage extends SimpleOnlineListMessage<Provider> {

    public OnlineProviderListMessage() {
        super("prl", Provider.class, "p");
    }

}
