/*
 * Runs one offline request and response cycle that keeps the local table of a single static data
 * class up to date. fillRequest asks for a full download when that table is empty and for changes
 * otherwise. handleResponse clears the table on a full reply, merges inserted and modified rows,
 * deletes removed ones and saves the merged rows in bulk. The class object is written to the
 * parcel after the base state and read back in the same order, so a queued message can be
 * restored.
 */
package com.mibetro.corrigonet.staticdata;

import com.mibetro.common.Tools;
import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.queue.BaseOfflineMessage;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.wo.RecordStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Message used to request static data items from Mibetro.net.
 * 
 */
public class StaticDataMessage<T extends StaticData> extends BaseOfflineMessage {

    /**
     * Chooses the table and the XML type code that StaticDataTypes has registered for this class.
     */
    private final Class<T> _clazz;

    /**
     * Must read in the same order that writeToParcel writes: base state first, then the class
     * object.
     */
    private StaticDataMessage(ParcelReader in) {
        super(in);
        _clazz = in.readSerializedClassObject();
    }

    public StaticDataMessage(Class<T> clazz) {
        _clazz = clazz;
    }

    @Override
    protected String getTagName() {
        return "ds";
    }

    @Override
    protected void fillRequest(XmlRequest request) {
        StaticDataDbHelper helper = new StaticDataDbHelper(getContext().getDBHelper());
        // request all items if we have no local cache of them,
        // or request changes otherwise
        request.attribute("rm", helper.isTypeEmpty(_clazz) ? 'f' : 'c');

        // The class must be registered in StaticDataTypes, because info is used without a null
        // check.
        StaticDataTypes.StaticDataTypeInfo info = StaticDataTypes.getRequestTypeInfo(_clazz);
        request.attribute("id", info.xmlTypeName);
        if (info.loadAll) {
            // Sent only for classes registered with loadAll, which in the registry is LaborCode
            // alone.
            request.attribute("a", "1");
        }
        request.attribute("w", 0);        
    }

    /**
     * When XML response arrive, update static data to the its latest state.
     */
    @Override
    public void handleResponse(XmlResponseElement response) {
        super.handleResponse(response);

        StaticDataDbHelper helper = new StaticDataDbHelper(getContext().getDBHelper());

        // A full reply replaces the table, so every existing row is deleted before the children
        // are applied.
        boolean isFull = "f".equals(response.getAttributeValue("rm"));
        if (isFull) {
            helper.deleteAllFromDB(_clazz);
        }
        StaticDataTypes.StaticDataTypeInfo info = StaticDataTypes.getRequestTypeInfo(_clazz);

        List<T> itemsToAdd = new ArrayList<T>();
        for (XmlResponseElement childElement : response.getChildren(info.xmlTypeName)) {
            int serverId = childElement.getIntAttribute("id");
            RecordStatus rs = RecordStatus.of(childElement);

            switch (rs) {
                case Inserted:
                case Modified:

                    // An existing row is updated in place so that it keeps its identity, and a new
                    // instance is made only for ids that are not cached.
                    T item = helper.getByServerId(serverId, _clazz);
                    if (item == null) {
                        item = Tools.newInstance(_clazz);
                    }
                    item.updateFromXml(childElement);
                    // add to list and then bulk save to db
                    itemsToAdd.add(item);
                    break;
                // Deletes happen at once, while inserts and updates wait for the bulk save after
                // the loop.
                case Deleted:
                    helper.deleteFromDB(serverId, _clazz);
                    break;
                default:
                    // Any status other than Inserted, Modified or Deleted aborts the whole
                    // response, so the bulk save below does not run.
                    throw new RuntimeException("unsupported @rs status: " + rs);
            }
        }
        helper.bulkSaveToDB(itemsToAdd, _clazz);
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
        dest.writeSerializedClassObject(_clazz);
    }
}
