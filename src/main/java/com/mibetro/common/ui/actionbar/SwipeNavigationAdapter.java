/*
 * Shows a list of SwipeNavigationItem titles as label-only field rows with white text and reports
 * row clicks to an optional listener. setList copies the given items into the adapter's own list
 * and refreshes the view, and getView binds one item per row, reusing recycled rows. The adapter
 * never runs an item's action itself: the listener gets the item and position and may call
 * onAction with an activity.
 */
package com.mibetro.common.ui.actionbar;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.FieldFactory;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.ActivityAction;
import com.mibetro.common.ui.core.MibetroActivity;
import com.mibetro.corrigonet.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter showing swipe navigation items as label-only fields.
 */
public class SwipeNavigationAdapter<ActivityT extends MibetroActivity> extends BaseAdapter {
    private final ActivityT _activity;
    private final List<SwipeNavigationItem<ActivityT>> _list = new ArrayList<SwipeNavigationItem<ActivityT>>();
    private SwipeNavigationClickListener _clickListener = null;


    public SwipeNavigationAdapter(ActivityT activity) {
        _activity = activity;
    }

    @Override
    public int getCount() {
        return _list.size();
    }

    @Override
    public Object getItem(int position) {
        return _list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow an item across setList calls.
        return position;
    }

    public void setList(List<SwipeNavigationItem<ActivityT>> list) {
        // Clearing and copying keeps later changes to the caller's list out of the adapter; a null
        // list throws after the old items are already cleared.
        _list.clear();
        _list.addAll(list);
        notifyDataSetChanged();
    }

    public void setClickListener(SwipeNavigationClickListener clickListener) {
        _clickListener = clickListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled convertView is cast without a check, so it must be a row this adapter
        // created.
        DefaultFieldLayout v = (DefaultFieldLayout) createView(convertView);
        final SwipeNavigationItem<ActivityT> navItem = (SwipeNavigationItem<ActivityT>) getItem(position);
        v.setLabel(navItem.getTitle());
        // A fresh listener is set on every bind so a recycled row reports its current item and
        // position; _clickListener is read at click time, so a listener set later still applies.
        v.setOnClickListener(new SafeClickListener() {
            @Override
            protected void handle() {
                if (_clickListener != null) {
                    _clickListener.onClick(navItem, position);
                }
            }
        });

        return v;
    }

    private View createView(View convertView) {
        View v;
        if (convertView == null) {
            final DefaultFieldLayout defaultField = FieldFactory.getDefaultField(_activity.getBaseContext());
            defaultField.applyLabelOnlyStyle();
            defaultField.getLabelView().setTextColor(Color.WHITE);
            defaultField.setBackgroundResource(R.drawable.abc_list_selector_holo_dark);

            v = defaultField;
        } else {
            v = convertView;
        }
        return v;
    }

    public interface SwipeNavigationClickListener<ActivityT extends MibetroActivity> {
        void onClick(SwipeNavigationItem<ActivityT> navItem, int position);
    }

    public static class SwipeNavigationItem<ActivityT extends MibetroActivity> {
        private final LS _title;
        private final ActivityAction<ActivityT> _action;

        public SwipeNavigationItem(LS title, ActivityAction<ActivityT> action) {
            _title = title;
            _action = action;
        }

        public LS getTitle() {
            return _title;
        }

        public void onAction(ActivityT activity) {
            _action.onAction(activity);
        }
    }
}
