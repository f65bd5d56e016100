/*
 * Frames rows supplied by a subclass with header and footer sections: header factories first, then
 * getInnerCount rows, then footer factories. Each public per-position method resolves the section
 * by offset. For inner rows it shifts the position to a zero-based inner index before calling the
 * abstract hook, so subclasses never see header offsets. Header and footer views come from
 * ViewFactory objects queried on each getView, and per-position enablement lets those rows be made
 * unclickable. Example: 1 header, 4 inner rows and 2 footers give a count of 7, with inner indexes
 * 0–3 at positions 1–4 and footers 0–1 at positions 5–6.
 */
package com.mibetro.common.ui.activities.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.controls.FieldFactory;
import com.mibetro.common.ui.controls.HeaderView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSectionAdapter<T> extends SectionAdapter {
    /**
     * Supplies a header or footer view on demand, and says whether that row is clickable.
     */
    public static interface ViewFactory {
        View getView(Context context, LayoutInflater inflater, ViewGroup parent);
        boolean isViewEnabled();
    }

    private final List<ViewFactory> _headerViews = new ArrayList<ViewFactory>();
    private final List<ViewFactory> _footerViews = new ArrayList<ViewFactory>();

    protected List<T> _list = new ArrayList<T>();
    private boolean _calculateEmptyByAllViews = false;

    private final Context _context;
    private final LayoutInflater _inflater;

    public BaseSectionAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    /**
     * Stores the caller's list itself, not a copy, so changes the caller makes show through _list.
     */
    public BaseSectionAdapter(Context context, List<T> records) {
        _list = records;
        _context = context;
        _inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @SuppressWarnings({"UnusedDeclaration"})
    protected final LayoutInflater getInflater() {
        return _inflater;
    }

    /**
     * Routes ListView clicks through onClick, so only inner rows reach onInnerClick, then installs
     * this adapter.
     */
    public final void bindToListView(ListView listView) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                BaseSectionAdapter.this.onClick(position);
            }
        });
        listView.setAdapter(this);
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public final void setCalculateEmptyByAllViews(boolean calculateEmptyByAllViews) {
        _calculateEmptyByAllViews = calculateEmptyByAllViews;
    }

    public final boolean isEmpty() {
        // Emptiness is judged from _list, not from getInnerCount; with the flag set, any header or
        // footer makes the adapter non-empty.
        return _calculateEmptyByAllViews
                ? _list.isEmpty() && _headerViews.isEmpty() && _footerViews.isEmpty()
                : _list.isEmpty();
    }

    public final void addHeaderView(ViewFactory viewFactory) {
        _headerViews.add(viewFactory);
        notifyDataSetChanged();
    }


    public final void addFooterView(ViewFactory viewFactory) {
        _footerViews.add(viewFactory);
        notifyDataSetChanged();
    }

    /**
     * Plain views are wrapped in a factory that returns the same instance each time and marks the
     * row enabled.
     */
    public final void addHeaderView(View view) {
        addHeaderView(new ExistingViewFactory(view, true));
    }

    public final void addFooterView(View view) {
        addFooterView(new ExistingViewFactory(view, true));
    }

    private boolean isHeaderPosition(int position) {
        return (position < _headerViews.size());
    }

    private boolean isInnerListPosition(int position) {
        return (position >= _headerViews.size()) && (position < _headerViews.size() + getInnerCount());
    }

    private int adjustListPosition(int position) {
        return position - _headerViews.size();
    }

    private int adjustFooterPosition(int position) {
        return position - _headerViews.size() - getInnerCount();
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        // Headers and footers are rebuilt through their factory on every call and ignore
        // convertView; only inner rows receive it.
        return isHeaderPosition(position)
                ? createHeaderFooterView(_headerViews.get(position), parent)
                : isInnerListPosition(position)
                      ? getInnerView(adjustListPosition(position), getExactItem(position), convertView, parent)
                      : createHeaderFooterView(_footerViews.get(adjustFooterPosition(position)), parent);
    }

    private View createHeaderFooterView(ViewFactory factory, ViewGroup parent) {
        final View view = factory.getView(_context, _inflater, parent);
        // A GONE view is swapped for a blank View, so the position still returns a view.
        return View.GONE == view.getVisibility()
                ? new View(_context)
                : view;
    }

    protected abstract View getInnerView(int position, T item, View convertView, ViewGroup parent);

    public final int getCount() {
        return _headerViews.size() + _footerViews.size() + getInnerCount();
    }

    public final Object getItem(int position) {
        return getExactItem(position);
    }

    private T getExactItem(int position) {
        // Returns null for header and footer positions, so getItem and onClick see items only for
        // inner rows.
        return isInnerListPosition(position) ? getExactInnerItem(adjustListPosition(position)) : null;
    }

    protected abstract T getExactInnerItem(int position);

    public final void onClick(int position) {
        if (isInnerListPosition(position)) {
            onInnerClick(adjustListPosition(position), getExactItem(position));
        }
    }

    protected abstract void onInnerClick(int position, @SuppressWarnings({"UnusedDeclaration"}) T item);

    public final long getItemId(int position) {
        return position;
    }

    protected abstract int getInnerCount();

    public final int getItemViewType(int position) {
        // Headers and footers report IGNORE_ITEM_VIEW_TYPE and are left out of recycling;
        // subclasses choose inner types from their own zero-based index.
        return isInnerListPosition(position)
                   ? getInnerItemViewType(adjustListPosition(position))
                   : IGNORE_ITEM_VIEW_TYPE;
    }

    protected abstract int getInnerItemViewType(int position);

    public final boolean isEnabled(int position) {
        return isHeaderPosition(position)
                ? _headerViews.get(position).isViewEnabled()
                : isInnerListPosition(position)
                      ? isInnerEnabled(adjustListPosition(position))
                      : _footerViews.get(adjustFooterPosition(position)).isViewEnabled();
    }

    protected abstract boolean isInnerEnabled(int position);

    /**
     * Returning false makes ListView ask isEnabled for each position, which lets header, footer
     * and inner rows be disabled individually.
     */
    public final boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Wraps an existing view; every getView call hands back that same instance.
     */
    static class ExistingViewFactory implements ViewFactory {
        private final View _view;
        private final boolean _isViewEnabled;

        ExistingViewFactory(View view, boolean viewEnabled) {
            _view = view;
            _isViewEnabled = viewEnabled;
        }

        public View getView(Context context, LayoutInflater inflater, ViewGroup parent) {
            return _view;
        }

        public boolean isViewEnabled() {
            return _isViewEnabled;
        }
    }

    /**
     * Builds a new header view without a divider, holding the localized text, on each request; the
     * row is reported as enabled.
     */
    protected static class DefaultHeaderViewFactory implements ViewFactory {
        private final LS _header;

        protected DefaultHeaderViewFactory(LS header) {
            _header = header;
        }
        
        public View getView(Context context, LayoutInflater inflater, ViewGroup parent) {
            final HeaderView view = FieldFactory.getHeaderNoDividerField(context);
            view.setText(_header.toString(context));
            return view;
        }

        @Override
        public boolean isViewEnabled() {
            return true;
        }
    }
}
