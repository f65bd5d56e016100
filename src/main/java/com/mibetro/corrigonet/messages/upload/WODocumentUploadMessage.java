/*
 * Queues an offline request that uploads one document attached to a work order, carrying its
 * storage id, file name, displayable name, format and kind. The public constructor builds the
 * message, and setChunksInfo must supply the chunk details before fillRequest runs, because
 * fillRequest calls into them. The message can be written to a parcel and read back in between;
 * the private reading constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.mibetro.corrigonet.messages.upload;

import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.messages.chunks.ChunksInfo;
import com.mibetro.common.messages.chunks.UploadMessageWithChunks;
import com.mibetro.common.queue.BaseOfflineMessage;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.storage.StorageId;

public class WODocumentUploadMessage extends BaseOfflineMessage implements
		UploadMessageWithChunks {

	private final StorageId _woStorageId;
	private final String _fileName;
	private final String _displayableName;
	private final WODocumentExtension _extension;
	private final WODocumentType _type;
	/**
	 * Not final because it arrives after construction through setChunksInfo. It stays null until
	 * then.
	 */
	private ChunksInfo _chunksInfo;

	private WODocumentUploadMessage(ParcelReader dr) {
		super(dr);
		_woStorageId = (StorageId) dr.readSerializable();
		_fileName = dr.readString();
		_displayableName = dr.readString();
		_extension = (WODocumentExtension) dr.readSerializable();
		_type = (WODocumentType) dr.readSerializable();
		_chunksInfo = (ChunksInfo) dr.readSerializable();
	}

	public WODocumentUploadMessage(StorageId woStorageId, String fileName,
			String displayableName, WODocumentExtension extension,
			WODocumentType type) {
		super(woStorageId);
		_woStorageId = woStorageId;
		_fileName = fileName;
		_displayableName = displayableName;
		_extension = extension;
		_type = type;
	}

	@Override
	protected String getTagName() {
		return "wdu";
	}

	@Override
	protected void fillRequest(XmlRequest request) {
		request.attribute("id", "0");
		// The work order is looked up by its local storage id when the request is built, and its
		// server id is what gets sent.
		request.attribute("xw", getContext().getWorkOrderManager()
				.getAnyWoByStorageId(_woStorageId).getServerId());
		request.attribute("d", _displayableName);
		request.attribute("f", _fileName);
		request.attribute("xe", _extension.getId());
		request.attribute("xt", _type.getId());
		// Chunk attributes are added last, after the document's own attributes.
		_chunksInfo.fillRequest7x(request);
	}

	@Override
	public void setChunksInfo(ChunksInfo chunksInfo) {
		_chunksInfo = chunksInfo;
	}

	@Override
	public void writeToParcel(ParcelWriter dw) {
		// Superclass state is written first, matching super(dr) in the reading constructor, which
		// is then followed by the fields in the same order.
		super.writeToParcel(dw);
		dw.writeSerializable(_woStorageId);
		dw.writeString(_fileName);
		dw.writeString(_displayableName);
		dw.writeSerializable(_extension);
		dw.writeSerializable(_type);
		dw.writeSerializable(_chunksInfo);
	}
}
