/*
 * Offline queued request for one community's settings: the community id is sent as the id
 * attribute, and the reply is parsed into new settings and saved through the work order manager.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.queue.BaseOfflineMessage;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

public class CommunitySettingsMessage extends BaseOfflineMessage {
    private final int _communityId;

    private CommunitySettingsMessage(ParcelReader in) {
        super(in);
        // Reads the id after the base class state, matching writeToParcel, which writes it after
        // calling super.
        _communityId = in.readInt();
    }

    public CommunitySettingsMessage(int communityId) {
        _communityId = communityId;
    }

    @Override
    protected String getTagName() {
        return "cms";
    }

    @Override
    protected void fillRequest(XmlRequest request) {
        request.attribute("id", _communityId);
    }

    @Override
    public void handleResponse(XmlResponseElement response) {
        super.handleResponse(response);
        CommunityLevelSettings settings = new CommunityLevelSettings();
        // The settings object starts empty and is filled only from this reply before it is saved.
        settings.updateFromXml(response);
        getContext().getWorkOrderManager().saveCommunitySettings(settings);
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
        dest.writeInt(_communityId);
    }
}
