/*
 * Identifies an asset by id, model id and name. It can be built from a work order, an equipment
 * object, a barcode lookup result or a parcel. Only the work-order constructor supplies a model
 * id; the others set MODEL_ID_NOT_SET, which setAssetModelId can replace later. The id and name
 * are final once the object is built.
 */
package com.mibetro.corrigonet.ui;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.ui.asset.AssetBarcodeLookupResult;
import com.mibetro.corrigonet.wo.WOItem;
import com.mibetro.corrigonet.wo.equipment.EquipmentOnlineDataObject;
import com.mibetro.corrigonet.wo.equipment.WOEquipment;

public class AssetInfo implements MibetroParcelable {
    /**
     * The value -1 marks that the source object carried no model id.
     */
    public static final int MODEL_ID_NOT_SET = -1;

    private final int _assetId;
    private int _assetModelId;
    private final String _assetName;

    public AssetInfo(ParcelReader in) {
        _assetId = in.readInt();
        _assetModelId = in.readInt();
        _assetName = in.readString();
    }

    public AssetInfo(WOItem wo) {
        _assetId = wo.getAssetId();
        _assetModelId = wo.getModelId();
        _assetName = wo.getAssetName();
    }

    public AssetInfo(EquipmentOnlineDataObject woEquipment) {
        // For online equipment, the server id serves as the asset id and the string value serves
        // as the name.
        _assetId = woEquipment.getServerId();
        _assetModelId = MODEL_ID_NOT_SET;
        _assetName = woEquipment.getStringValue();
    }

    public AssetInfo(AssetBarcodeLookupResult assetInfo) {
        _assetId = assetInfo.getId();
        _assetModelId = MODEL_ID_NOT_SET;
        _assetName = assetInfo.getDisplayableName();
    }

    public AssetInfo(WOEquipment woEquipment) {
        _assetId = woEquipment.getAssetId();
        _assetModelId = MODEL_ID_NOT_SET;
        _assetName = woEquipment.getAssetName();
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        // Must follow the order the ParcelReader constructor reads: asset id, model id, then name.
        dest.writeInt(_assetId);
        dest.writeInt(_assetModelId);
        dest.writeString(_assetName);
    }

    public int getAssetId() {
        return _assetId;
    }

    public int getAssetModelId() {
        return _assetModelId;
    }

    public void setAssetModelId(int assetModelId) {
        _assetModelId = assetModelId;
    }


    public String getAssetName() {
        return _assetName;
    }
}
