/*
 * Callbacks that BaseListAdapter uses to create and fill each data row's view.
 */
package com.mibetro.common.ui.activities.lists;

import android.view.View;

import com.mibetro.common.ui.core.MibetroActivity;

public interface ListActivity<T> extends MibetroActivity {
    View createItemView();

    void fillItemView(View baseView, T item);
}
