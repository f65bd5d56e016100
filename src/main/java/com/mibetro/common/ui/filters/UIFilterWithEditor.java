/*
 * A filter that takes edit results by request code and returns true when it handled one.
 */
package com.mibetro.common.ui.filters;

import android.content.Intent;

public interface UIFilterWithEditor extends UIFilter {
    public boolean handleEditResult(int requestCode, Intent intent);
}
