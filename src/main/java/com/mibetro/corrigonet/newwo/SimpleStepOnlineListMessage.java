/*
 * Builds an online-list request that also carries wizard data held from construction; subclasses
 * add request fields by overriding the two-argument hook, which does nothing by default.
 */
package com.mibetro.corrigonet.newwo;

import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.messages.SimpleOnlineListMessage;
import com.mibetro.common.serialization.MibetroParcelable;

public class SimpleStepOnlineListMessage<T extends BaseOnlineListDataObject, WazardDataT extends MibetroParcelable>
      extends SimpleOnlineListMessage<T> {
   private final WazardDataT _wizardData;

   public SimpleStepOnlineListMessage(WazardDataT wizardData, String xmlTag, Class<T> dataObjectClass, String resultNodeName) {
      super(xmlTag, dataObjectClass, resultNodeName);
      _wizardData = wizardData;
   }

   @Override
   public final void fillRequest(XmlRequest request) {
      super.fillRequest(request);
      fillRequest(request, _wizardData);
   }

   protected void fillRequest(XmlRequest request, WazardDataT wizardData) {
   }
}
