/*
 * Base list screen of navigation entries, where each Item pairs a display name with its own click
 * listener. A tap hands this activity and the tapped item to that item's listener, so subclasses
 * only supply a data source of Items.
 */
package com.mibetro.corrigonet.ui;

import com.mibetro.common.Displayable;
import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.activities.lists.BaseListActivity;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.list.NonParcelableListDataHolder;
import com.mibetro.common.ui.datasources.list.SimpleNonParcelableListDataSource;

public abstract class BaseNavigationActivity<DataSourceT extends SimpleNonParcelableListDataSource<BaseNavigationActivity.Item>> extends BaseListActivity<BaseNavigationActivity.Item, DataSourceT, NonParcelableListDataHolder<BaseNavigationActivity.Item>> {

    @Override
    protected void onClick(Item listItem) {
        final OnItemClickListener clickListener = listItem.getClickListener();
        // Called without a null check, so every Item must be built with a listener.
        clickListener.onClick(this, listItem);
    }

    protected static interface OnItemClickListener {
        public void onClick(BaseActivity activity, Item item);
    }

    protected static class Item implements Displayable {
        private final String _displayableName;
        private final OnItemClickListener _clickListener;

        public Item(String displayableName, OnItemClickListener clickListener) {
            _displayableName = displayableName;
            _clickListener = clickListener;
        }

        public LS getDisplayableName() {
            // The name is kept as a plain string and wrapped in an LS on each call.
            return LS.fromString(_displayableName);
        }

        public OnItemClickListener getClickListener() {
            return _clickListener;
        }
    }


}
