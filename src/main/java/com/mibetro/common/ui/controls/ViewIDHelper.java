package com.mibetro.common.ui.controls;

import android.view.View;
import android.view.ViewGroup;

import com.mibetro.common.utils.AndroidVersion;
import com.mibetro.common.utils.UniqueIdGenerator;

/**
 * Gives the children of a compound view new unique ids, so two instances in one layout do not
 * share child ids in the saved view state. The compound view keeps its own id.
 */
final class ViewIDHelper {
    private ViewIDHelper() {
    }

    static void resetViewIds(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            // Children without an id keep none. Views without an id do not save their state.
            if (child.getId() != View.NO_ID) {
                // View.generateViewId exists only on newer platforms, so the older ones use the
                // app's own generator.
                child.setId(AndroidVersion.isGeneratedViewIdsSupported()
                        ? View.generateViewId()
                        : UniqueIdGenerator.generateNextGlobalId());
            }
            if (child instanceof ViewGroup) {
                // Recurses, so nested children get new ids too.
                resetViewIds((ViewGroup) child);
            }
        }
    }
}
