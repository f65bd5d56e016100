/*
 * Presents added header views, then the item list, then footer views as one flat sequence of
 * positions, mapping each position to its section by offsets. Item rows are created and filled
 * through the owning ListActivity, and clicks reach the click listener only for item rows.
 * Example: with 2 headers, 3 items and 1 footer, getCount is 6, positions 2–4 are items 0–2, and
 * position 5 is footer 0.
 */
package com.mibetro.common.ui.activities.lists;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaseListAdapter<T> extends BaseAdapter {

    protected final String TAG = this.getClass().getSimpleName();

    private final ListActivity<T> _activity;

    private List<T> _list = Collections.emptyList();
    private final List<View> _headerViews = new ArrayList<View>();
    private final List<View> _footerViews = new ArrayList<View>();

    private BaseListActivity.OnListItemClickListener<T> _clickListener = null;
    private boolean _calculateEmptyByAllViews = false;

    @SuppressWarnings({"unchecked"})
    public <ActivityT extends Activity & ListActivity<T>> BaseListAdapter(ActivityT activity) {
        _activity = (ListActivity<T>) activity;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v;

        if (isHeaderPosition(position)) {
            // Header and footer views are returned as they are, never recycled or refilled.
            v = transformHeaderFooterView(_headerViews.get(position));
        } else if (isInnerListPosition(position)) {
            if (convertView == null) {
                v = _activity.createItemView();
            } else {
                v = convertView;
            }
            // Layout params are reset on both new and recycled rows, so each row fills the list
            // width and wraps its height.
            v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            _activity.fillItemView(v, getInnerItem(position));
        } else {
            v = transformHeaderFooterView(_footerViews.get(adjustFooterPosition(position)));
        }

        return v;
    }

    private View transformHeaderFooterView(View view) {
        // A GONE header or footer is replaced by a fresh empty View created from the wrapped
        // activity.
        return View.GONE == view.getVisibility()
                ? new View(_activity.getWrappedActivity())
                : view;
    }

    public void onClick(int position) {
        if ((isInnerListPosition(position)) && (_clickListener != null)) {
            _clickListener.onClick(getInnerItem(position));
        }
    }

    public int getCount() {
        return _headerViews.size() + _footerViews.size() + _list.size();
    }

    public Object getItem(int position) {
        return isInnerListPosition(position) ? getInnerItem(position) : null;
    }

    public int getViewTypeCount() {
        return 1;
    }

    public int getItemViewType(int position) {
        // Only item rows share view type 0 and are recycled; headers and footers use
        // IGNORE_ITEM_VIEW_TYPE, which ListView does not recycle.
        return isInnerListPosition(position) ? 0 : IGNORE_ITEM_VIEW_TYPE;
    }

    public long getItemId(int position) {
        return position;
    }

    private boolean isHeaderPosition(int position) {
        return (position < _headerViews.size());
    }

    private boolean isInnerListPosition(int position) {
        return (position >= _headerViews.size()) && (position < _headerViews.size() + _list.size());
    }

    private int adjustListPosition(int position) {
        return position - _headerViews.size();
    }

    private int adjustFooterPosition(int position) {
        return position - _headerViews.size() - _list.size();
    }

    private T getInnerItem(int position) {
        return _list.get(adjustListPosition(position));
    }

    public void setList(List<T> list) {
        // Copies the list, so later changes to the caller's list do not reach the adapter until
        // setList is called again.
        _list = new ArrayList<T>(list);
        notifyDataSetChanged();
    }

    public void addHeaderView(View view) {
        _headerViews.add(view);
        notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        _footerViews.add(view);
        notifyDataSetChanged();
    }

    public void setClickListener(BaseListActivity.OnListItemClickListener<T> listener) {
        _clickListener = listener;
    }

    public boolean isCalculateEmptyByAllViews() {
        return _calculateEmptyByAllViews;
    }

    public void setCalculateEmptyByAllViews(boolean calculateEmptyByAllViews) {
        _calculateEmptyByAllViews = calculateEmptyByAllViews;
    }

    public boolean isEmpty() {
        // When the flag is false, headers and footers alone still count as empty, which lets the
        // list's empty view show.
        return _calculateEmptyByAllViews
                ? _list.isEmpty() && _headerViews.isEmpty() && _footerViews.isEmpty()
                : _list.isEmpty();
    }
}
