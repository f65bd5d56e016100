/*
 * Builds the create request for an impairment. After the base attributes, it adds the type's
 * display name under "it" and the duration under "l" to the impairment tag, and it adds the
 * notification's string value under "d" to a notification tag.
 */
package com.mibetro.corrigonet.ui.impairments;

import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.serialization.ParcelReader;

public class CreateImpairmentMessage extends AbstractUpdateImpairmentMessage {
    public CreateImpairmentMessage(ImpairmentDetails impairment) {
       super(impairment);
    }

    public CreateImpairmentMessage(ParcelReader reader) {
        super(reader);
    }

    @Override
    protected void fillImpairmentTag(XmlRequest xmlRequest, ImpairmentDetails impairment) {
        super.fillImpairmentTag(xmlRequest, impairment);
        xmlRequest.attribute("it", impairment.getTypeDisplayableName());
        xmlRequest.attribute("l", impairment.getDuration());
    }

    @Override
    protected void fillNotificationTag(XmlRequest xmlRequest, ImpairmentNotification notification) {
        super.fillNotificationTag(xmlRequest, notification);
        xmlRequest.attribute("d", notification.getStringValue());
    }
}
