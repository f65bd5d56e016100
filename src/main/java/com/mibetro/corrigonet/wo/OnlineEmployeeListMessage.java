/*
 * Online request for the employee list, parsing each e element of the el reply into a Tech.
 * Besides the list it keeps the reply's team id, team display name and specialty id, which stay 0
 * or null until a response is handled.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.messages.SimpleOnlineListMessage;

public class OnlineEmployeeListMessage extends SimpleOnlineListMessage<Tech> {

    private int _teamId;
    private String _teamDisplayableName;
    private int _specialtyId;


    public OnlineEmployeeListMessage() {
        super("el", Tech.class, "e");
    }

    @Override
    public void handleCustomResponseAttributes(XmlResponseElement response) {
        _teamId = response.getIntAttribute("xt");
        _teamDisplayableName = response.getAttributeValue("td");
        _specialtyId = response.getIntAttribute("xsp");
    }

    public int getTeamId() {
        return _teamId;
    }

    public String getTeamDisplayableName() {
        return _teamDisplayableName;
    }

    public int getSpecialtyId() {
        return _specialtyId;
    }
}
