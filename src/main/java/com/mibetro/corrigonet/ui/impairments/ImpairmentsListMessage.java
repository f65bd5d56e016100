/*
 * Declares the online list request whose response items are parsed as ImpairmentsListItem.
 */
package com.mibetro.corrigonet.ui.impairments;

import com.mibetro.common.messages.SimpleOnlineListMessage;

public class ImpairmentsListMessage extends SimpleOnlineListMessage<ImpairmentsListItem> {
	public ImpairmentsListMessage() {
		super("iml", ImpairmentsListItem.class, "im");
	}
}
