/*
 * Holds the outcome of checking a scanned barcode before a work-order action runs: an asset found
 * by lookup, an unknown barcode, or an offline scan. The three static factories fix the result
 * type and decide which asset data is kept. getDialogTitle turns the type into a localized dialog
 * title, and fillXmlRequest writes the asset id and barcode as request attributes. The parcel
 * constructor and writeToParcel carry the same five fields in one fixed order.
 */
package com.mibetro.corrigonet.ui.wo.actions;

import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.ui.asset.AssetBarcodeLookupResult;

public class ActionValidationResult implements MibetroParcelable {
    /**
     * Null only for offline results, so fillXmlRequest can leave the asset attribute out; unknown
     * results store 0 instead.
     */
    private final Integer _assetId;
    private final String _assetTitle;
    private final String _barcode;
    private final ResultType _resultType;
    private final boolean _canAddAsEWO;

    public ActionValidationResult(ParcelReader in) {
        _assetId = (Integer) in.readSerializable();
        _assetTitle = in.readString();
        _barcode = in.readString();
        _resultType = (ResultType) in.readSerializable();
        _canAddAsEWO = in.readBool();
    }

    /**
     * The title and the EWO flag come only from a lookup result; with no lookup they stay null and
     * false.
     */
    private ActionValidationResult(String barcode, ResultType resultType, Integer assetId, AssetBarcodeLookupResult lookupResult) {
        _barcode = barcode;
        _resultType = resultType;
        _assetId = assetId;
        if (lookupResult == null) {
            _assetTitle = null;
            _canAddAsEWO = false;
        } else {
            _assetTitle = lookupResult.getDisplayableName();
            _canAddAsEWO = lookupResult.canAddAsEWO();
        }
    }

    public static ActionValidationResult createOfflineResult(String barcode) {
        return new ActionValidationResult(barcode, ResultType.OFFLINE, null, null);
    }

    public static ActionValidationResult createUnknownResult(String barcode) {
        return new ActionValidationResult(barcode, ResultType.UNKNOWN, 0, null);
    }

    /**
     * The lookup result must be non-null, since its barcode and id are read before the constructor
     * runs.
     */
    public static ActionValidationResult createSuccessResult(AssetBarcodeLookupResult lookupResult) {
        return new ActionValidationResult(lookupResult.getBarcode(), ResultType.SUCCESS, lookupResult.getId(), lookupResult);
    }

    public LS getDialogTitle(LS actionName) {
        final LS result;
        switch (_resultType) {
            case SUCCESS:
                // Only the success title takes the asset title as a second format argument.
                result = LS.fromResId(R.string.Wo_DlgTitle_ScanActionOnAsset_2, actionName, _assetTitle);
                break;
            case UNKNOWN:
                result = LS.fromResId(R.string.Wo_DlgTitle_ScanActionOnUnknownAsset_1, actionName);
                break;
            case OFFLINE:
                result = LS.fromResId(R.string.Wo_DlgTitle_ScanActionOffline_1, actionName);
                break;
            default:
                throw new RuntimeException("Unexpected scan action validation result");
        }
        return result;
    }

    public void fillXmlRequest(XmlRequest request) {
        // Example: an offline result writes only b; an unknown result writes xa=0 and b; a success
        // writes the looked-up id as xa and then b.
        if (_assetId != null) {
            request.attribute("xa", _assetId.intValue());
        }
        request.attribute("b", _barcode);

    }

    enum ResultType {
        SUCCESS, UNKNOWN, OFFLINE
    }

    public Integer getAssetId() {
        return _assetId;
    }

    public String getAssetTitle() {
        return _assetTitle;
    }

    public boolean canAddAsEWO() {
        // The type check makes this false for any result not built from a lookup, whatever flag is
        // stored.
        return _canAddAsEWO && _resultType == ResultType.SUCCESS;
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        // The order must match the ParcelReader constructor, which reads the same fields in the
        // same sequence.
        dest.writeSerializable(_assetId);
        dest.writeString(_assetTitle);
        dest.writeString(_barcode);
        dest.writeSerializable(_resultType);
        dest.writeBool(_canAddAsEWO);
    }
}
