/*
 * An immutable pair of a localized title and subtitle, passed to setCompositeTitle; the
 * one-argument constructor leaves the subtitle null.
 */
package com.mibetro.common.ui.core;

import com.mibetro.common.localization.LS;

public final class CompositeTitle {
    private final LS _title;
    private final LS _subTitle;

    public CompositeTitle(LS title, LS subTitle) {
        this._title = title;
        this._subTitle = subTitle;
    }

    public CompositeTitle(LS title) {
        this(title, null);
    }

    public LS getTitle() {
        return _title;
    }

    public LS getSubTitle() {
        return _subTitle;
    }
}
