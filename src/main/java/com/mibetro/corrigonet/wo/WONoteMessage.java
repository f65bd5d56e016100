/*
 * Sends a note change under the "n" tag with its time, text and type. The author is not sent.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.corrigonet.data.Operation;

public class WONoteMessage extends WOChildUpdateMessage<WONote> {

	private WONoteMessage(ParcelReader pr) {
		super(pr);
	}

	public WONoteMessage(Operation operation, WONote note) {
		super(operation, note, WONote.class, "n");
	}

	@Override
	protected void fillUpdateXml(WONote note, XmlRequest req) {
		// The locally stored time is converted to the server's time before it is written.
		req.attributeServerTime("d", getContext().convertToServerTime(note.getLastUpdate()));
		req.attribute("n", note.getText());
		req.attribute("t", note.getType().getValue());
	}

}
