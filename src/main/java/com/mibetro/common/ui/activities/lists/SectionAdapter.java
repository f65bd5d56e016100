/*
 * Base adapter whose subclasses also handle a click at a row position.
 */
package com.mibetro.common.ui.activities.lists;

import android.widget.BaseAdapter;

public abstract class SectionAdapter extends BaseAdapter{
    public abstract void onClick(int pos);
}
