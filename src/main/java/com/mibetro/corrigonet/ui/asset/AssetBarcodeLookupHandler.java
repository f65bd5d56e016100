/*
 * Builds the background task that looks up a scanned barcode and reacts to the server's answer.
 * When exactly one asset matches, it opens the asset attributes screen. Zero or several matches
 * both end in a dismissable "asset not found by tag" dialog. The task is created without a work
 * order, so the lookup is not tied to one.
 */
package com.mibetro.corrigonet.ui.asset;

import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.asynctask.MibetroAsyncTask;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.dialogs.PersistentAlertDialog;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.ui.AssetAttributesActivity;
import com.mibetro.corrigonet.ui.RequestCodes;

public class AssetBarcodeLookupHandler {
    /**
     * Aliases the shared scan-tag request code under this handler's name.
     */
    public static final int ACTION_SCAN_TAG = RequestCodes.SCAN_TAG;

    public static MibetroAsyncTask<BaseActivity, ?> createScanBarcodeResultTask(BaseActivity activity, String barCode) {
        return new AssetBarcodeLookupTask<BaseActivity>(barCode) {
            @Override
            protected void handleResult(AssetBarcodeLookupResult result, BaseActivity activity) {
                // True only for a count flag of exactly 1, so a count of 0 or 2 takes the dialog
                // branch.
                if (result.isSingleAsset()) {
                    AssetAttributesActivity.show(activity, result);
                } else {
                    activity.showDialog(PersistentAlertDialog.dismissDialog(LS.fromResId(R.string.ScanActions_DlgMsg_AssetNotFoundByTag)));
                }
            }
        };
    }

}
