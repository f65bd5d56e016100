/*
 * Holds the fields of one barcode lookup response next to the barcode that was sent. The id
 * defaults to 0 and the "pe" permission flag defaults to false when the attribute is absent. The
 * count attribute drives isSingleAsset. AssetType maps numeric asset type ids onto named
 * constants.
 */
package com.mibetro.corrigonet.ui.asset;

import com.mibetro.common.jcservice.XmlResponseElement;

public class AssetBarcodeLookupResult {
    private final String _barcode;
    private final int _id;
    private final String _displayableName;
    private final int _countFlag;
    private boolean _canAddAsEWO;

    public AssetBarcodeLookupResult(String barcode, XmlResponseElement response) {
        _barcode = barcode;
        _id = response.getIntAttribute("id", 0);
        _displayableName = response.getAttributeValue("d");
        // Unlike the id and "pe", the count is read with no default value.
        _countFlag = response.getIntAttribute("c");
        _canAddAsEWO = response.getBoolAttribute("pe", false);
    }

    public int getId() {
        return _id;
    }

    public String getDisplayableName() {
        return _displayableName;
    }

    /**
     * Only 1 counts as a single asset: 0 means no match and values above 1 mean several matches.
     */
    public boolean isSingleAsset() {
        return _countFlag == 1;
    }

    public boolean canAddAsEWO() {
        return _canAddAsEWO;
    }

    public String getBarcode() {
        return _barcode;
    }

    public enum AssetType {
        Unknown(0),
        Regular(1),
        Building(2),
        Unit(3),
        Community(4),
        RoomArea(5),
        Floor(6),
        Utility(7),
        Equipment(8);

        private final int _typeId;

        AssetType(int typeId) {
            _typeId = typeId;
        }

        /**
         * Scans the values in order. An id with no matching constant, such as 9 or -1, returns
         * Unknown instead of throwing.
         */
        public static AssetType fromInt(int typeId) {
            for (AssetType type : AssetType.values()) {
                if (type._typeId == typeId)
                    return type;
            }
            return Unknown;
        }
    }

}
