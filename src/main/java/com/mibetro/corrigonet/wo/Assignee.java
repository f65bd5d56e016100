/*
 * Base for anyone a work order can be assigned to; it counts as assigned when its server id is
 * non-zero, and subclasses supply the provider type.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;

public abstract class Assignee extends BaseOnlineListDataObject {
    public Assignee() {}

    public Assignee(ParcelReader in) {
        super(in);
    }

    public boolean isAssigned() {
        return getServerId() != 0;
    }

    public abstract ProviderType getProviderType();
}
