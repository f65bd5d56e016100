/*
 * Shows a filterable list of stock locations fetched through StockLocationsListMessage by a
 * SimpleOnlineListDataSource. Tapping a row puts the chosen object into the result intent under
 * the key that SimpleUIFilterEditorByServerParentId defines, then finishes with OK so the
 * launching screen can read the choice.
 */
package com.mibetro.corrigonet.ui.materialorders;

import android.content.Intent;

import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.messages.SimpleOnlineListMessage;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.ui.activities.lists.BaseFilteredListActivity;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.list.SimpleOnlineListDataHolder;
import com.mibetro.common.ui.datasources.list.SimpleOnlineListDataSource;
import com.mibetro.common.ui.filters.SimpleUIFilterEditorByServerParentId;
import com.mibetro.corrigonet.R;

public class StockLocationListActivity extends BaseFilteredListActivity<
        BaseOnlineListDataObject,
        SimpleOnlineListDataSource<BaseOnlineListDataObject, StockLocationListActivity.StockLocationsListMessage>,
        SimpleOnlineListDataHolder<BaseOnlineListDataObject>>
{
    @Override
    protected StaticTitleProvider getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.Filter_Title_StockLocation);
    }

    @Override
    protected SimpleOnlineListDataSource<BaseOnlineListDataObject, StockLocationsListMessage> createDataSource(Intent intent) {
        // The data source receives the message class rather than an instance, and uses it for
        // fetching the list.
        return new SimpleOnlineListDataSource<BaseOnlineListDataObject, StockLocationsListMessage>(StockLocationsListMessage.class);
    }

    @Override
    protected void onClick(BaseOnlineListDataObject listItem) {
        Intent i = new Intent();
        // The key belongs to the filter editor, which ties this list to that editor as the reader
        // of the result.
        IntentHelper.putExtra(i, SimpleUIFilterEditorByServerParentId.INTENT_SERVER_OBJ_RESULT, listItem);
        finishWithOK(i);
    }

    public static class StockLocationsListMessage extends SimpleOnlineListMessage<BaseOnlineListDataObject> {

        public StockLocationsListMessage() {
            // The two fixed strings and the element class are handed to the base list message
            // unchanged.
            super("sl", BaseOnlineListDataObject.class, "l");
        }

    }

}
