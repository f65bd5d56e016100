package com.mibetro.corrigonet.ui;

import android.content.Intent;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.ui.asset.AssetBarcodeLookupResult;
import com.mibetro.corrigonet.wo.WOItem;

public class AssetAttributesActivity extends BaseAssetAttributesActivity {

    /**
     * Открывает активити со списком asset attribute для конкретного asset.
     *
     * @param caller       объект, который запускает активити
     * @param assetInfo    asset для которого показываем список custom fields
     */
    public static void show(BaseActivity caller, AssetBarcodeLookupResult assetInfo)
        {

        final Intent i = new Intent(caller, AssetAttributesActivity.class);
        IntentHelper.putExtra(i, "assetInfo", new AssetInfo(assetInfo));
        // Opening from a barcode lookup is never a historical view and never in a work order
        // context.
        IntentHelper.putHistoricalView(i, false);
        i.putExtra("isWoContext", false);
        caller.startActivity(i);
        }

    /**
     * Открывает активити со списком asset attribute для конкретного asset.
     *
     * @param caller       объект, который запускает активити
     * @param wo           Work Order, для которого выбран asset из списка.
     * @param isHistorical признак исторического просмотра
     */
    public static void show(BaseActivity caller, WOItem wo, boolean isHistorical)
        {

        final Intent i = new Intent(caller, AssetAttributesActivity.class);
        IntentHelper.putExtra(i, "assetInfo", new AssetInfo(wo));
        IntentHelper.putHistoricalView(i, isHistorical);
        // The work order variant passes the caller's historical flag through and marks the screen
        // as being in a work order context.
        i.putExtra("isWoContext", true);
        caller.startActivity(i);
        }

    @Override
    protected boolean showWarrantyAndHistory()
        {
        // This screen always shows the warranty and history sections.
        return true;
        }

    @Override
    protected LS getNoDataText()
        {
        return LS.fromResId(R.string.Asset_Value_NoAttributes);
        }

}
