/*
 * Presents one list as a section of items, with a header added only when a title is given. Each
 * inner position is used directly as an index into the list. Subclasses create and fill the item
 * views and handle clicks on items.
 */
package com.mibetro.common.ui.activities.lists;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.mibetro.common.Log;
import com.mibetro.common.localization.LS;

import java.util.List;

public abstract class Section<T> extends BaseSectionAdapter<T>{
    protected final String TAG = getClass().getSimpleName();

    /**
     * A null title adds no header, so the section shows only its items.
     */
    public Section(Context context, LS title, List<T> list) {
        super(context, list);
        if (title != null)
            addHeaderView(new DefaultHeaderViewFactory(title));
    }

    public Section(Context context, List<T> list) {
        this(context, null, list);
    }

    @Override
    protected void onInnerClick(int pos, T item) {
        onClick(item);
    }

    @Override
    protected int getInnerCount() {
        // Each element of the list is one inner row, so an empty list gives zero rows.
        return _list.size();
    }

    @Override
    protected T getExactInnerItem(int pos) {
        return _list.get(pos);
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    protected int getInnerItemViewType(int pos) {
        return 0;
    }

    @Override
    protected boolean isInnerEnabled(int pos) {
        return true;
    }

    @Override
    protected View getInnerView(int position, T item, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled view is reused as it is and only filled again, so createItemView runs only
        // when the list has no view to give back.
        if (v == null)
            v = createItemView();

        // Set default layout params, because ListView overrides them
        if (v.getLayoutParams() != null)
            Log.d(TAG, "BaseListAdapter overrides layout params for view " + v);
        // The width and height are replaced on every call, for new and recycled views alike; any
        // params already set are only logged and then overwritten.
        v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        fillItemView(v, item);

        return v;
    }

    public abstract View createItemView();

    public abstract void fillItemView(View view, T list);


    protected abstract void onClick(T item);
}
