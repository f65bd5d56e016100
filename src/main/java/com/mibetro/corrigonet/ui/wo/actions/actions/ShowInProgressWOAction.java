/*
 * Navigates from any activity in one of two ways. When a work order storage id is held, it opens
 * that order's details screen. When the id is null, it finishes the current activity with a result
 * navigation that opens the list of open work orders. The id is the only state parceled.
 */
package com.mibetro.corrigonet.ui.wo.actions.actions;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.storage.StorageId;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.ParcelableActivityAction;
import com.mibetro.common.ui.delegatedactions.BaseRootTargetNavigation;
import com.mibetro.common.ui.delegatedactions.CompoundNavigation;
import com.mibetro.corrigonet.ui.mywork.DefaultWOListActivity;
import com.mibetro.corrigonet.ui.wo.WODetailsActivity;
import com.mibetro.corrigonet.wo.mywork.SummaryCategory;

class ShowInProgressWOAction implements ParcelableActivityAction<BaseActivity>  {
    private final StorageId _singleWoInProgress;

    public ShowInProgressWOAction(ParcelReader in) {
        // May read back null, which selects the open-list branch in onAction.
        _singleWoInProgress = (StorageId) in.readSerializable();
    }

    ShowInProgressWOAction(StorageId singleWoInProgress) {
        _singleWoInProgress = singleWoInProgress;
    }

    public void onAction(BaseActivity activity) {
        if (_singleWoInProgress != null)
            WODetailsActivity.show(activity, _singleWoInProgress);
        else
            activity.finishWithResultAction(new GoToOpenWorkOrdersAction());
    }

    public void writeToParcel(ParcelWriter dest) {
        dest.writeSerializable(_singleWoInProgress);
    }

    public static class GoToOpenWorkOrdersAction extends BaseRootTargetNavigation {
        /**
         * The no-argument constructor builds a new navigation, and the parcel constructor restores
         * the base state.
         */
        public GoToOpenWorkOrdersAction() {}
        public GoToOpenWorkOrdersAction(ParcelReader in) {
            super(in);
        }

        /**
         * Opens the open work order list on top of the given parent and reports that forward
         * navigation is done.
         */
        public CompoundNavigation.NavigationKind doForwardNavigation(BaseActivity parent) {
            DefaultWOListActivity.createActivityWrapper(SummaryCategory.Open).showUI(parent);
            return CompoundNavigation.NavigationKind.ForwardNavigationDone;
        }
    }
}
