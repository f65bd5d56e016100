/*
 * Online list data source that creates each request message by instantiating a stored message
 * class, and writes that class into its parcel state.
 */
package com.mibetro.common.ui.datasources.list;

import com.mibetro.common.Tools;
import com.mibetro.common.messages.BaseOnlineListMessage;
import com.mibetro.common.messages.OnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

public final class SimpleOnlineListDataSource<T extends OnlineListDataObject, MessageT extends BaseOnlineListMessage<T>>
        extends BaseOnlineListDataSourceWithSimpleDataHolder<T, MessageT>{

    private final Class<MessageT> _messageClass;

    public SimpleOnlineListDataSource(ParcelReader reader) {
        super(reader);
        // Read after super(reader), matching writeToParcelBeforeFilter, which writes the class
        // after the base part.
        _messageClass = reader.readSerializedClassObject();
    }

    public SimpleOnlineListDataSource(Class<MessageT> messageClass) {
        _messageClass = messageClass;
    }

    @Override
    protected final MessageT createMessage() {
        // Creates a new instance of the stored class on every call through
        // Tools.newPrivateInstance; the cast to MessageT is unchecked.
        return (MessageT) Tools.newPrivateInstance(_messageClass);
    }

    @Override
    protected void writeToParcelBeforeFilter(ParcelWriter writer) {
        super.writeToParcelBeforeFilter(writer);
        writer.writeSerializedClassObject(_messageClass);
    }
}
