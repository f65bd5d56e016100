/*
 * Adapts View clicks to AbstractSafeClickListener: onClick passes no parameter to onAbstractClick,
 * and handle(Void) forwards to the parameterless handle() that subclasses implement.
 */
package com.mibetro.common.ui.controls;

import android.view.View;

public abstract class SafeClickListener extends AbstractSafeClickListener<Void> implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        onAbstractClick(null);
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
