/*
 * Request and response for one impairment's details. fillRequest always sends the id, and when the
 * id is 0 it also sends the community and type ids. handleResponse parses the reply into
 * ImpairmentDetails and checks it against the requested id. Each constructor sets one request form
 * and leaves the other fields at 0. All three ids are parcelled after the base message state in a
 * fixed order that the ParcelReader constructor mirrors.
 */
package com.mibetro.corrigonet.ui.impairments;

import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.queue.BaseSingleMessage;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

public class ImpairmentDetailsMessage extends BaseSingleMessage {

    private static final String TAG_NAME = "im";
    private ImpairmentDetails _impairment;
    private int _impairmentId;
    private int _communityId;
    private int _impairmentTypeId;

    public ImpairmentDetailsMessage(int impairmentId) {
        _impairmentId = impairmentId;
    }

    public ImpairmentDetailsMessage(int communityId, int impairmentTypeId){
	    _communityId = communityId;
	    _impairmentTypeId = impairmentTypeId;
    }
    
    public ImpairmentDetailsMessage(ParcelReader in) {
        super(in);
	    _impairmentId = in.readInt();
	    _communityId = in.readInt();
	    _impairmentTypeId = in.readInt();	    
    }

    protected String getTagName() {
        return TAG_NAME;
    }

    protected void fillRequest(XmlRequest request) {
        request.attribute("id", _impairmentId);
	    // Id 0 comes only from the community and type constructor. Example: new
	    // ImpairmentDetailsMessage(5, 3) sends id 0, xp 5 and xit 3.
	    if(_impairmentId == 0){
           request.attribute("xp", _communityId); 
	       request.attribute("xit",_impairmentTypeId);
	    }	
    }

    @Override
    public void handleResponse(XmlResponseElement response) {
        super.handleResponse(response);
        // Passing the requested id makes parseFromXml reject a reply for any other id; for a
        // request with id 0, the reply id must also be 0.
        _impairment = ImpairmentDetails.parseFromXml(response, _impairmentId);
    }

    public ImpairmentDetails getImpairment() {
        return _impairment;
    }

    @Override
    protected void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
        dest.writeInt(_impairmentId);
        dest.writeInt(_communityId);
        dest.writeInt(_impairmentTypeId);
    }
}
