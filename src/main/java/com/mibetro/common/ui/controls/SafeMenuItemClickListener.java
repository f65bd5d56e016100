/*
 * Adapts menu item clicks to AbstractSafeClickListener the same way, passing no parameter;
 * returning false leaves the event unconsumed, so the menu's normal handling still runs.
 */
package com.mibetro.common.ui.controls;

import android.view.MenuItem;

public abstract class SafeMenuItemClickListener extends AbstractSafeClickListener<Void> implements MenuItem.OnMenuItemClickListener {
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        onAbstractClick(null);
        return false;
    }

    @Override
    protected void handle(Void param) {
        handle();
    }

    /**
     * Handle click with safe check.
     */
    protected abstract void handle();
}
