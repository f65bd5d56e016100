package com.mibetro.common.ui.controls;

import com.mibetro.common.CurrentTimeProvider;

/**
 * Base of the safe click listeners: a click within 500 ms of the last handled one is taken as a
 * double click and ignored, so the action runs once.
 */
public abstract class AbstractSafeClickListener<T> {
    private static final long MIN_CLICK_INTERVAL_MILLIS = 500;
    private long _lastClickTime = 0;

    protected void onAbstractClick(T param) {
        final long now = CurrentTimeProvider.currentLocalTime();
        // Math.abs lets a click through after the clock jumps backwards. An ignored click does not
        // update _lastClickTime, so the 500 ms always counts from the last handled click.
        if (Math.abs(now - _lastClickTime) >= MIN_CLICK_INTERVAL_MILLIS) {
            _lastClickTime = now;
            handle(param);
        }
    }

    protected abstract void handle(T param);
}
