/*
 * Builds the queued request that sends an impairment and its notifications as XML. fillRequest
 * writes the impairment's attributes onto a uim tag, then nests one in tag per notification, in
 * the order getNotifications returns them. Subclasses may change how attributes are written, but
 * not the tag name or this nesting, because both of those methods are final. The impairment is
 * parcelled after the base message state, so the message can be stored and restored.
 */
package com.mibetro.corrigonet.ui.impairments;

import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.queue.BaseSingleMessage;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

public abstract class AbstractUpdateImpairmentMessage extends BaseSingleMessage {

    // <in xin="{0}" a="{1}" t="{2}"/>
    private static final String NOTIFICATION_TAG_NAME = "in";

    // <uim xit="{0}" xp="{1}" d="{2}" r="{3}" sd="{4}">{5}</uim>
    private static final String IMPAIRMENT_TAG_NAME = "uim";

    private ImpairmentDetails _impairment;

    public AbstractUpdateImpairmentMessage(ImpairmentDetails impairment) {
        _impairment = impairment;
    }

    public AbstractUpdateImpairmentMessage(ParcelReader in) {
        super(in);
        // Read order must match writeToParcel: base state first, then the impairment.
        _impairment = in.readMibetroParcelable();
    }

    @Override
    protected final String getTagName() {
        return IMPAIRMENT_TAG_NAME;
    }

    @Override
    protected final void fillRequest(XmlRequest request) {
        fillImpairmentTag(request, _impairment);
        for (ImpairmentNotification notification : _impairment.getNotifications()) {
            request.startTag(NOTIFICATION_TAG_NAME);
            fillNotificationTag(request, notification);
            request.endTag(NOTIFICATION_TAG_NAME);
        }
    }

    /**
     * Attribute names follow the uim template above; sd is written through attributeLocalTime
     * rather than as a plain value.
     */
    protected void fillImpairmentTag(XmlRequest request, ImpairmentDetails impairment) {
        request.attribute("xit", _impairment.getTypeId());
        request.attribute("xp", _impairment.getCommunityId());
        request.attribute("d", _impairment.getDescription());
        request.attribute("r", _impairment.getReason());
        request.attributeLocalTime("sd", _impairment.getStartDate());
    }

    protected void fillNotificationTag(XmlRequest request, ImpairmentNotification notification) {
        request.attribute("xin", notification.getNotificationTypeId());
        request.attribute("a", notification.getContactAddress());
        // t carries the getType value of the contact address type, not the type object.
        request.attribute("t", notification.getContactAddressType().getType());
    }

    @Override
    protected void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
        // Written after the base state, the same order the ParcelReader constructor reads.
        dest.writeMibetroParcelable(_impairment);
    }
}
