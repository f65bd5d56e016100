/*
 * Hosts one ListView backed by a BaseListAdapter. createUI inflates the layout and wires clicks,
 * and onFillUI turns each data holder's records, plus up to two optional header items, into the
 * adapter's list. The list's scroll state is saved and reapplied around refills. Rows are built
 * and filled by createItemView and fillItemView, which the adapter calls back, and clicks on data
 * rows reach the abstract onClick. createUI must run before the header, footer and scroll-listener
 * helpers, since they use the adapter and list it creates.
 */
package com.mibetro.common.ui.activities.lists;

import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mibetro.common.Displayable;
import com.mibetro.common.Log;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.BundleReader;
import com.mibetro.common.serialization.BundleWriter;
import com.mibetro.common.ui.controls.AbstractSafeClickListener;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.FieldFactory;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.common.ui.datasources.list.ListDataHolder;
import com.mibetro.common.ui.datasources.list.ListDataSource;
import com.mibetro.corrigonet.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListActivity<T, DataSourceT extends ListDataSource<? extends T, ? extends DataHolderT>, DataHolderT extends ListDataHolder<T>>
        extends ActivityWithDataSource<DataSourceT, DataHolderT> implements ListActivity<T> {

    /**
     * Bridges the adapter's typed click to AbstractSafeClickListener; onClick is final, so
     * subclasses supply handle instead.
     */
    public static abstract class OnListItemClickListener<T>
            extends AbstractSafeClickListener<T> {
        public final void onClick(T item) {
            onAbstractClick(item);
        }
    }

    private static final String LIST_STATE_KEY = "__listState__";


    private BaseListAdapter<T> _adapter;
    private Parcelable _lastListState;
    private TextView _listNoDataMsgView;
    /**
     * Defaults to the base list layout; the int constructor replaces it before createUI inflates
     * it.
     */
    private int _layoutResID = R.layout.base_offline_list;
    private ListView _listView;

    protected BaseListActivity() {
    }

    protected BaseListActivity(int layoutResID) {
        _layoutResID = layoutResID;  // Used in "createUI()" method
    }

    @Override
    protected void createUI() {
        setContentView(_layoutResID);
        // Optional no-data message, kept invisible until onFillUI has set its text.
        _listNoDataMsgView = (TextView) findViewById(R.id.list_empty_view_msg);
        if (_listNoDataMsgView != null)
            _listNoDataMsgView.setVisibility(View.INVISIBLE);  // Shown again in onFillUI

        final ListView list = (ListView) findViewById(R.id.base_list);
        if (list == null) {
            throw new IllegalStateException("layout passed to createListUI should contain ListView with ID = R.id.base_list");
        }

        list.setEmptyView(findViewById(R.id.list_empty_view));
        // Raw list positions go to the adapter, which ignores positions that fall outside its item
        // rows.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                _adapter.onClick(position);
            }
        });
        _adapter = new BaseListAdapter<T>(BaseListActivity.this);
        // handle is overridden to pass the clicked item to this activity's abstract onClick.
        _adapter.setClickListener(new OnListItemClickListener<T>() {
            @Override
            protected void handle(T item) {
                BaseListActivity.this.onClick(item);
            }
        });
        list.setAdapter(_adapter);

        _listView = list;
    }

    @SuppressWarnings({"unused"})
    protected void addListHeaderView(View header) {
        _adapter.addHeaderView(header);
    }

    @SuppressWarnings({"unused"})
    protected void addListFooterView(View footer) {
        _adapter.addFooterView(footer);
    }

    @SuppressWarnings({"unused"})
    protected void setScrollListener(AbsListView.OnScrollListener scrollListener) {
        _listView.setOnScrollListener(scrollListener);
    }

    @Override
    protected void saveDataState(BundleWriter writer) {
        super.saveDataState(writer);
        // A non-null value here is a restored state that onFillUI has not yet applied, so it is
        // saved again rather than replaced by the current list's position.
        if (_lastListState == null)
            _lastListState = _listView.onSaveInstanceState();
        writer.putParcelable(LIST_STATE_KEY, _lastListState);
    }

    @Override
    protected void restoreDataState(BundleReader reader) {
        super.restoreDataState(reader);
        _lastListState = reader.getParcelable(LIST_STATE_KEY);
    }

    @SuppressWarnings({"unchecked"})
    @Override
    protected void onFillUI(DataHolderT dataHolder) {
        super.onFillUI(dataHolder);

        if (_listNoDataMsgView != null)
            _listNoDataMsgView.setVisibility(View.VISIBLE);
        List<? extends T> dataSourceRecords = dataHolder.getRecords();
        // The capacity leaves room for the two optional header items. Example: 3 records with both
        // header items give [always, nonEmpty, r1, r2, r3]; 0 records give just [always].
        ArrayList<T> records = new ArrayList<T>(dataSourceRecords.size() + 2);

        // Header items are ordinary rows in the adapter list, so they pass through fillItemView
        // and onClick like records.
        T alwaysHeaderItem = getAlwaysHeaderItem();
        if (alwaysHeaderItem != null) {
            records.add(alwaysHeaderItem);
        }

        if (dataSourceRecords.size() > 0) {
            T nonEmptyHeaderItem = getNonEmptyListHeaderItem();
            if (nonEmptyHeaderItem != null) {
                records.add(nonEmptyHeaderItem);
            }
        }
        records.addAll(dataSourceRecords);

        _adapter.setList(records);
        // The flag is set after setList has already notified, so the extra notify makes the list
        // see the new emptiness rule.
        _adapter.setCalculateEmptyByAllViews(showsCustomNoDataInList());
        _adapter.notifyDataSetChanged();

        if (_listNoDataMsgView != null) {
            final LS noDataTextLS = getNoDataText();
            // A null LS clears the message text.
            String s = (noDataTextLS == null) ? null : getString(noDataTextLS);
            _listNoDataMsgView.setText(s);
        }

        // Applied only once the adapter holds the new rows, then cleared so later refills keep the
        // current scroll position.
        if (_lastListState != null) {
            // State was restored
            _listView.onRestoreInstanceState(_lastListState);
            _lastListState = null;
        }
    }

    /**
     * When true, the adapter counts header and footer views, as well as records, in isEmpty.
     */
    protected boolean showsCustomNoDataInList() {
        return false;
    }

    /**
     * Picks the message from the data source's kind and state through EmptyListTextHelper.
     */
    protected LS getNoDataText() {
        return EmptyListTextHelper.getDefaultHelper()
                .getEmptyListText(getDataSource());
    }

    /**
     * Called by the adapter for each new data row; subclasses customise the row through the
     * inflater overload.
     */
    public final View createItemView() {
        return createItemView(getLayoutInflater());
    }

    protected View createItemView(LayoutInflater layoutInflater) {
        return FieldFactory.getValueAccentedField(this);
    }

    /**
     * Default rendering is a label-only field with an arrow, showing the item's displayable name.
     * Any other view type or a non-Displayable item throws, so custom rows must override this; a
     * null item throws in every case.
     */
    public void fillItemView(View reusableView, T listItem) {
        if (listItem == null) {
            throw new IllegalStateException("List item is null");
        }
        if (!(reusableView instanceof DefaultFieldLayout)
                || !(listItem instanceof Displayable)) {
            Log.d("Failed Item", String.valueOf(listItem));
            throw new IllegalStateException("If you need custom layout you have to override fillItemView");
        }

        DefaultFieldLayout layout = (DefaultFieldLayout) reusableView;
        layout.applyLabelOnlyStyle();
        layout.setArrow(true);
        layout.setLabel(((Displayable) listItem).getDisplayableName());
    }

    @SuppressWarnings({"UnusedDeclaration", "SameReturnValue"})
    protected T getNonEmptyListHeaderItem() {
        return null;
    }

    @SuppressWarnings({"UnusedDeclaration", "SameReturnValue"})
    protected T getAlwaysHeaderItem() {
        return null;
    }

    /**
     * Receives data records and header items, never views added with addListHeaderView or
     * addListFooterView.
     */
    protected abstract void onClick(T item);
}
