package com.mibetro.common.queue;

import com.mibetro.common.serialization.SerializationUtils;
import com.mibetro.common.storage.StorageId;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * represents a single queue message that can be saved into a database. Contains the following information:
 *  <ol>
 *      <li>Message class</li>
 *      <li>Message state data in a serializable byte array form</li>
 *      <li>Dependent Storage WO local id if present (0 otherwize)</li>
 *      <li>Dependent Storage WO server id if present (0 otherwize)</li>
 *  </ol>
 *
 * At most one of the this message dependent ids should be greater than 0.
 * If both dependent ids are 0 it means that the message doesn't depend on any object.
 */
@DatabaseTable
public class RawMessage {

    public static final String ID_FIELD = "id";
    public static final String DEPENDENT_LOCAL_ID_FIELD = "dependWOLocalId";
    public static final String DEPENDENT_SERVER_ID_FIELD = "dependWOServerId";

    // row identifier in the table
    @DatabaseField(columnName = ID_FIELD, generatedId = true)
    private Integer _id;

    // message class name
    @DatabaseField
    private String _messageClassName;

    // id of the local dependent WO, if exists
    @DatabaseField(columnName = DEPENDENT_LOCAL_ID_FIELD)
    private int _dependentWOLocalId;

    // serialized parcelable state
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private byte[] _data;

    // id of the server dependent WO, if exists
    @DatabaseField(columnName = DEPENDENT_SERVER_ID_FIELD)
    private int _dependentWOServerId;

    ////////////////////////////////////////////////////////////////////////////////

    public RawMessage() {
    }

    /**
     * Only the simple class name is recorded. Two message classes with the same simple name in
     * different packages would be indistinguishable here.
     */
    public RawMessage(OfflineMessage message) {
        if (message == null) {
            throw new IllegalArgumentException("message is null");
        }
        _messageClassName = message.getClass().getSimpleName();

        // With no dependency, both ids keep their default of 0. Otherwise only one of them is set,
        // depending on whether the storage id is local or server-side.
        StorageId storageId = message.getDependentWOStorageId();
        if (storageId != null) {
            if (storageId.isLocalId()) {
                _dependentWOLocalId = storageId.getId();
            } else {
                _dependentWOServerId = storageId.getId();
            }
        }
        // The message is rebuilt only from this byte state; the class name and dependency ids are
        // not needed for that.
        _data = SerializationUtils.getParcelableState(message);
    }

    /**
     * Restores the message from the stored parcelable state. The cast assumes the stored data came
     * from an OfflineMessage.
     */
    OfflineMessage deserializeMessage() {
        return (OfflineMessage)SerializationUtils.getParcelableFromState(_data);
    }
    ////////////////////////////////////////////////////////////////////////////////

    @Override
    public String toString() {
        // A zero dependency id is omitted from the output, so a message with no dependency shows
        // only its id and class name.
        return "RawMessage{" +
                "_id=" + _id +
                ", _messageClassName='" + _messageClassName + '\'' +
                ((_dependentWOServerId!=0) ? ", _dependentWOServerId=" + _dependentWOServerId : "") +
                ((_dependentWOLocalId!=0) ? ", _dependentWOLocalId=" + _dependentWOLocalId : "") + '}';
    }

    ////////////////////////////////////////////////////////////////////////////////

}
