/*
 * Lets the user pick an impairment type from a list loaded from the server, and returns the pick
 * to the caller. SimpleOnlineListDataSource loads the list through ImpairmentTypesListMessage.
 */
package com.mibetro.corrigonet.ui.impairments;

import android.content.Intent;

import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.ui.activities.lists.BaseListActivity;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.list.SimpleOnlineListDataHolder;
import com.mibetro.common.ui.datasources.list.SimpleOnlineListDataSource;
import com.mibetro.corrigonet.R;

public class ImpairmentTypesListActivity extends BaseListActivity<BaseOnlineListDataObject,
                                                                  SimpleOnlineListDataSource<BaseOnlineListDataObject, ImpairmentTypesListMessage>,
                                                                  SimpleOnlineListDataHolder<BaseOnlineListDataObject>> {

    public static final String INTENT_IMPAIRMENT_TYPE = "impairmentType";

    @Override
    protected void onClick(BaseOnlineListDataObject listItem) {
        Intent intent = new Intent();
        IntentHelper.putExtra(intent, INTENT_IMPAIRMENT_TYPE, listItem);
        finishWithOK(intent);
    }

    @Override
    protected SimpleOnlineListDataSource<BaseOnlineListDataObject, ImpairmentTypesListMessage> createDataSource(Intent intent) {
        return new SimpleOnlineListDataSource<BaseOnlineListDataObject, ImpairmentTypesListMessage>(ImpairmentTypesListMessage.class);
    }

    @Override
    protected StaticTitleProvider getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.Impairment_ScrTitle_ImpairmentType);
    }
}
