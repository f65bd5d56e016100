/*
 * Lets the user drill down a repair code tree one level per screen until a code with no children
 * is chosen, then returns that code's id to the caller. Each instance lists the children of the
 * parent id it was started with, or the root codes when that id is 0. Tapping a code with children
 * starts another instance for a result. The chosen id then passes back up through onOkResult,
 * screen by screen, to the activity that started the first one.
 */
package com.mibetro.corrigonet.ui.wo.actions;

import android.content.Intent;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.activities.lists.BaseListActivity;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.list.NonParcelableListDataHolder;
import com.mibetro.common.ui.datasources.list.SimpleNonParcelableListDataSource;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.staticdata.RepairCode;

import java.util.List;

public class RepairCodesActivity extends BaseListActivity<RepairCode, RepairCodesActivity.DataSource,
        NonParcelableListDataHolder<RepairCode>> {

    /**
     * The same key carries the parent id into a screen and the chosen code id back out in the
     * result.
     */
    public static final String INTENT_REPAIR_CODE_ID = "repairCodeParentId";

    private int _repairCodeParentId;
    private boolean _isRoot;

    private static final int RESULT_REPAIR_CODES = 1;

    @Override
    protected void init(Intent intent) {
        super.init(intent);
        _repairCodeParentId = getIntent().getIntExtra(INTENT_REPAIR_CODE_ID, 0);
        // An id of 0 marks the top level; it selects both the category title and the root list.
        _isRoot = _repairCodeParentId == 0;
    }

    @Override
    protected StaticTitleProvider getTitleProvider() {
        return StaticTitleProvider.fromResId(_isRoot ? R.string.Wo_ScrTitle_RepairCategories
                : R.string.Wo_ScrTitle_RepairCodes);
    }

    @Override
    protected void onClick(RepairCode record) {
        final List<RepairCode> children = getContext().getStaticData().getRepairCodes(record.getServerId());
        // Example: the root screen shows category 5, which has children; tapping it opens a screen
        // listing the codes under 5. Tapping leaf 12 there returns 12, and this screen forwards 12
        // to its own caller.
        if (children.isEmpty()) {
            final Intent i = new Intent().putExtra(INTENT_REPAIR_CODE_ID, record.getServerId());
            finishWithOK(i);
        } else {
            final Intent i = new Intent(this, RepairCodesActivity.class);
            i.putExtra(INTENT_REPAIR_CODE_ID, record.getServerId());
            startActivityForResult(i, RESULT_REPAIR_CODES);
        }
    }

    @Override
    protected void onOkResult(int requestCode, Intent data) {
        super.onOkResult(requestCode, data);
        if (requestCode == RESULT_REPAIR_CODES) {
            // Forwards the leaf id unchanged, or 0 if the extra is missing.
            final int repairCodeId = data.getIntExtra(INTENT_REPAIR_CODE_ID, 0);
            final Intent i = new Intent();
            i.putExtra(INTENT_REPAIR_CODE_ID, repairCodeId);
            finishWithOK(i);
        }
    }

    @Override
    protected DataSource createDataSource(Intent intent) {
        // Uses the values set in init, so it must run after init.
        return new DataSource(_repairCodeParentId, _isRoot);
    }

    public static class DataSource extends SimpleNonParcelableListDataSource<RepairCode> {

        private final int _repairCodeParentId;
        private final boolean _isRoot;

        /**
         * Reads the parent id and then the root flag after the base fields, matching
         * writeToParcel.
         */
        public DataSource(ParcelReader in) {
            super(in);
            _repairCodeParentId = in.readInt();
            _isRoot = in.readBool();
        }

        public DataSource(int repairCodeParentId, boolean isRoot) {
            _repairCodeParentId = repairCodeParentId;
            _isRoot = isRoot;
        }

        @Override
        protected List<RepairCode> loadDataListImpl(boolean forceRefresh, DataSourceLoadingContext loadingContext)
                throws Exception {
            return _isRoot ? loadingContext.getStaticData().getRootRepairCodes() :
                    loadingContext.getStaticData().getRepairCodes(_repairCodeParentId);
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            super.writeToParcel(dest);
            dest.writeInt(_repairCodeParentId);
            dest.writeBool(_isRoot);
        }
    }
}
