/*
 * Lists the items of a work order, each shown as a label-only row with an arrow. Tapping a row
 * starts the item wizard for that item in a background task, using the work order's storage id and
 * the tapped item. Loading and the list holder type are taken from WOItemsActivity.DataSource.
 */
package com.mibetro.corrigonet.ui.wo;

import android.content.Intent;
import android.view.View;

import com.mibetro.common.ui.activities.lists.BaseListActivity;
import com.mibetro.common.ui.asynctask.DeletegatedUIActionAsyncTask;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.list.NonParcelableListWithWODataHolder;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.newwo.steps.WoItemWizard;

public class SelectWOItemToEditListActivity extends BaseListActivity<WOItemsActivity.WOItemData,
        WOItemsActivity.DataSource, NonParcelableListWithWODataHolder<WOItemsActivity.WOItemData>> {

    @Override
    protected StaticTitleProvider getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.WoItem_ScrTitle_WoItems);
    }

    @Override
    public void fillItemView(View reusableView, final WOItemsActivity.WOItemData lineItem) {
        // Rows are cast to DefaultFieldLayout, so the list's row view must be that type.
        DefaultFieldLayout field = (DefaultFieldLayout) reusableView;
        field.setLabel(lineItem.woItem.getItemDescription());
        field.setArrow(true);
        field.applyLabelOnlyStyle();
    }

    @Override
    protected void onClick(final WOItemsActivity.WOItemData listItem) {
        executeTask(new DeletegatedUIActionAsyncTask() {
            @Override
            protected DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext loadingContext) throws Exception {
                // The wizard setup runs in the background with the loading context and returns a
                // UI action. The work order comes from the list's loaded holder.
                return WoItemWizard.startWizard(loadingContext, SelectWOItemToEditListActivity.this.getDataHolder().getWorkOrder().getStorageId(), listItem.woItem);
            }
        });
    }

    @Override
    protected WOItemsActivity.DataSource createDataSource(Intent intent) {
        // The same data source that WOItemsActivity uses, built from the launching intent.
        return new WOItemsActivity.DataSource(intent);
    }
}
