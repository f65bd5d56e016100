/*
 * Pairs an Intent that opens a filter's edit screen with the handler that applies that screen's
 * result back to the same filter.
 */
package com.mibetro.common.ui.filters;

import android.content.Context;
import android.content.Intent;

public interface UIFilterEditor<FilterT extends UIFilterWithEditor> {

    Intent createEditIntent(FilterT simpleUIFilterWithEditor, Context activity);

    void handleEditResult(FilterT simpleUIFilterWithEditor, Intent data);

}
