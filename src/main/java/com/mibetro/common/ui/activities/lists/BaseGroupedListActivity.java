/*
 * Shows a ListView whose adapter is a SectionGroup combining the adapters from getSectionAdapters
 * with any header and footer views. The list's scroll state goes through the data-state bundle:
 * restoreDataState keeps it in _listState, and createUI applies it after binding the adapter if it
 * was already restored. Each onFillUI replaces the sections and notifies the list.
 */
package com.mibetro.common.ui.activities.lists;

import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;

import com.mibetro.common.serialization.BundleReader;
import com.mibetro.common.serialization.BundleWriter;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.DataSource;
import com.mibetro.corrigonet.R;

import java.util.List;

/**
 * @see #addHeaderView(android.view.View), #addFooterView(android.view.View)
 */
public abstract class BaseGroupedListActivity<DataSourceT extends DataSource<DataHolderT>, DataHolderT extends AbstractDataHolder> extends ActivityWithDataSource<DataSourceT, DataHolderT> {

    public static final String STATE_KEY_LIST = "listState";

    /**
     * Any replacement layout must contain the base_list ListView and the list_empty_view used in
     * createUI.
     */
    private int _layoutResID = R.layout.base_offline_list;

    private Parcelable _listState;

    private ListView _list;

    private SectionGroup _adapter;

    protected BaseGroupedListActivity() {
    }

    protected BaseGroupedListActivity(int layoutResID) {
        _layoutResID = layoutResID;
    }

    @Override
    protected void saveDataState(BundleWriter out) {
        super.saveDataState(out);
        // Dereferences _list, so this relies on createUI having run.
        out.putParcelable(STATE_KEY_LIST, _list.onSaveInstanceState());
    }

    @Override
    protected void restoreDataState(BundleReader in) {
        super.restoreDataState(in);
        _listState = in.getParcelable(STATE_KEY_LIST);
    }

    protected void createUI() {
        setContentView(_layoutResID);
        _list = (ListView) findViewById(R.id.base_list);
        _list.setEmptyView(findViewById(R.id.list_empty_view));
        _list.setHeaderDividersEnabled(true);
        _list.setFooterDividersEnabled(true);
        _adapter = new SectionGroup(this);
        _adapter.setCalculateEmptyByAllViews(true);
        _adapter.bindToListView(_list);
        // Restores only a state already read by restoreDataState before createUI; otherwise the
        // list starts at the top.
        if (_listState != null) {
            _list.onRestoreInstanceState(_listState);
        }
    }

    protected void onFillUI(DataHolderT dataHolder) {
        super.onFillUI(dataHolder);
        _adapter.setList(getSectionAdapters());
        _adapter.notifyDataSetChanged();
    }

    /**
     * Header and footer calls require createUI to have created _adapter.
     */
    public final void addHeaderView(View view) {
        _adapter.addHeaderView(view);
    }

    public final void addFooterView(View view) {
        _adapter.addFooterView(view);
    }

    protected abstract List<? extends SectionAdapter> getSectionAdapters();

}
