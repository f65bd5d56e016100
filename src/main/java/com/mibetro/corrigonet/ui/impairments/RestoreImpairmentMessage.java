/*
 * Builds the restore request for an impairment. After the superclass fills the impairment tag, it
 * adds the impairment id and the value of ImpairmentStatus.RESOLVED as attributes.
 */
package com.mibetro.corrigonet.ui.impairments;

import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.serialization.ParcelReader;

public class RestoreImpairmentMessage extends AbstractUpdateImpairmentMessage {
	public RestoreImpairmentMessage(ImpairmentDetails impairment) {
		super(impairment);
	}


	public RestoreImpairmentMessage(ParcelReader in) {
		super(in);
	}


	@Override
	protected void fillImpairmentTag(XmlRequest request, ImpairmentDetails impairment) {
		super.fillImpairmentTag(request, impairment);
		request.attribute("id", impairment.getId());
		request.attribute("s", ImpairmentStatus.RESOLVED.getValue());
	}
}
