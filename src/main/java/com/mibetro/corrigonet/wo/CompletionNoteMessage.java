/*
 * Single request for the completion note of one work order, keyed by its local storage id.
 * fillRequest maps that id to the work order's server id, and handleResponse keeps a parsed note
 * for getNote, or null when the reply carries note id 0.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.queue.BaseSingleMessage;
import com.mibetro.common.storage.StorageId;

public class CompletionNoteMessage extends BaseSingleMessage {
    private CompletionNote _note;
    private final StorageId _storageId;

    public CompletionNoteMessage(StorageId storageId) {
        super(storageId);
        _storageId = storageId;
    }

    @Override
    protected String getTagName() {
        return "nf";
    }

    @Override
    protected void fillRequest(XmlRequest request) {
        // Sends the server id of the work order found by storage id, not the storage id itself.
        request.attribute("id", getContext().getWorkOrderManager().getAnyWoByStorageId(_storageId).getServerId());
    }

    @Override
    public void handleResponse(XmlResponseElement response) {
        super.handleResponse(response);
        int noteId = response.getIntAttribute("id");
        // A note id of 0 leaves no note, so getNote returns null until another response arrives.
        if (noteId != 0) {
            _note = new CompletionNote(response);
        } else {
            _note = null;
        }
    }

    public CompletionNote getNote() {
        return _note;
    }

    public static class CompletionNote {
        private final int _serverId;
        private final String _text;

        public CompletionNote(XmlResponseElement response) {
            _serverId = response.getIntAttribute("id");
            _text = response.getAttributeValue("t");
        }

        public int getServerId() {
            return _serverId;
        }

        public String getText() {
            return _text;
        }
    }
}
