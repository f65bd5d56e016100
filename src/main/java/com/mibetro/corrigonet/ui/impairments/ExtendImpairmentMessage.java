/*
 * Builds the extend request. On top of the base impairment attributes, it writes the impairment
 * id, its duration and the ACTIVE status value, so an extended impairment is always sent as
 * active.
 */
package com.mibetro.corrigonet.ui.impairments;

import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.serialization.ParcelReader;

public class ExtendImpairmentMessage extends AbstractUpdateImpairmentMessage {
    public ExtendImpairmentMessage(ImpairmentDetails impairment) {
        super(impairment);
    }

    public ExtendImpairmentMessage(ParcelReader reader) {
        super(reader);
    }

    @Override
    protected void fillImpairmentTag(XmlRequest xmlRequest, ImpairmentDetails impairment) {
        super.fillImpairmentTag(xmlRequest, impairment);
        xmlRequest.attribute("id", impairment.getId());
        xmlRequest.attribute("l", impairment.getDuration());
        xmlRequest.attribute("s", ImpairmentStatus.ACTIVE.getValue());
    }
}
