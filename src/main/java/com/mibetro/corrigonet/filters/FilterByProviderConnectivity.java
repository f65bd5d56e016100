/*
 * Message filter that writes one boolean request attribute saying whether providers that are not
 * connected should be included; the attribute key "n" is handed to the superclass.
 */
package com.mibetro.corrigonet.filters;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.filters.SingleAttributeMessageFilter;
import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.controls.YesNo;
import com.mibetro.corrigonet.ui.wo.assignment.ProvidersSearchHelper;

public class FilterByProviderConnectivity extends SingleAttributeMessageFilter {

	public static final YesNo DEFAULT_VALUE = YesNo.NO;

	public FilterByProviderConnectivity() {
		super("n");
	}

	public FilterByProviderConnectivity(ParcelReader in) {
		super(in);
	}

	@Override
	public void toXml(BaseContext context, XmlRequest request) {
		// The value is read from the context each time the request is built, not held by this
		// filter, so it follows the current search setting.
		request.attribute(getXmlAttributeName(),
                ProvidersSearchHelper.getIncludeNonConnectedProviders(context).toBoolean());
	}
}
