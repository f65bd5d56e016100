/*
 * Edit handler for one asset attribute that ties the generic custom-field edit flow to a specific
 * asset and its AssetAttributeDataHolder. showAddOrEditScreen picks the add or edit screen based
 * on the stored value. When the base flow saves, saveValue sends the value to the server online
 * and then copies the value, cid and server id back into the shared data holder.
 */
package com.mibetro.corrigonet.ui;

import com.mibetro.common.Tools;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.data.Operation;
import com.mibetro.corrigonet.ui.customfields.EditCustomFieldHandler;
import com.mibetro.corrigonet.wo.AssetAttribute;
import com.mibetro.corrigonet.wo.AssetAttributeMessage;
import com.mibetro.corrigonet.wo.CustomFieldMetaDataHolder;

public class AssetAttributeHandler extends EditCustomFieldHandler {
    private final int _assetId;
    private final AssetAttributeDataHolder _dataHolder;

    public AssetAttributeHandler(ParcelReader in)
        {
        super(in);
        _assetId = in.readInt();
        _dataHolder = (AssetAttributeDataHolder)in.readMibetroParcelable();
        }

    /**
     * The asset name becomes the parent name in the base class. The asset id is kept for outgoing
     * messages.
     */
    public AssetAttributeHandler(AssetInfo assetInfo, AssetAttributeDataHolder dataHolder, CustomFieldMetaDataHolder metaData) {
        super(metaData, assetInfo.getAssetName());
        _assetId = assetInfo.getAssetId();
        _dataHolder = dataHolder;
    }

    public AssetAttributeDataHolder getDataHolder()
        {
        return _dataHolder;
        }

    public boolean isValueEmpty()
        {
        return Tools.isEmpty(getValue());
        }

    public String getValue()
        {
        return _dataHolder.getValue();
        }

    public int getAssetId() {
        return _assetId;
    }

    public void showAddOrEditScreen(BaseActivity activity)
        {
        String value = getValue();
        // If Tools.isEmpty reports the value as empty, the add screen opens. Otherwise the edit
        // screen opens with the current value filled in.
        if (Tools.isEmpty(value)) {
            showAddScreen(activity);
        } else {
            showEditScreen(activity, value);
        }
        } 

    @Override
    protected void saveValue(final MibetroContext context, final String value, final Operation operation) throws Exception
        {
        // Отсылаем обновленное значение на сервер
        final AssetAttribute assetAttribute = new AssetAttribute();
        assetAttribute.setServerId(_dataHolder.getServerId());
        assetAttribute.setValue(value);
        assetAttribute.setMetaDataId(getMetaData().getDescriptorId());
        assetAttribute.setCid(_dataHolder.getCid());
        final AssetAttributeMessage msg = new AssetAttributeMessage(operation, _assetId, assetAttribute);
        // The message is sent before the local holder is updated. If sendMessageOnline throws, the
        // exception propagates and the holder keeps its old value, cid and server id.
        context.getMessageManager().sendMessageOnline(msg);
        // Обновляем локальный datahandler
        _dataHolder.setValue(value);
        // The cid and server id are taken from the message after sending, not from the attribute
        // that was built above.
        _dataHolder.setCid(msg.getCid());
        _dataHolder.setServerId(msg.getServerId());
        }

    @Override
    public void writeToParcel(ParcelWriter dest)
        {
        // Must match the ParcelReader constructor: base-class state first, then the asset id, then
        // the data holder.
        super.writeToParcel(dest);
        dest.writeInt(_assetId);
        dest.writeMibetroParcelable(_dataHolder);
        }
    }
