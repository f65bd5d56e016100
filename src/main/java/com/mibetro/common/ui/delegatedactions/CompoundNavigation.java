package com.mibetro.common.ui.delegatedactions;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.ui.core.BaseActivity;

/**
 * Navigates UI flow back until target activity in the <b>back stack</b> will not be found.
 *
 * {@code CompoundNavigation} interface should be used instead of just {@link ParcelableDelegatedUIAction#showUI(com.mibetro.common.ui.core.MibetroActivity activity)}
 * when you need to <b>create proper back stack</b>, but not just add Activity on top of current one.
 *
 * See {@link BaseSimpleTargetNavigation} and {@link BaseRootTargetNavigation} for more information about 'back' targets.
 */
public interface CompoundNavigation extends MibetroParcelable {

    /**
     * Result of {@linkplain #doForwardNavigation} method invocation
     */
    enum NavigationKind {
        /**
         * No forward UI flow navigation was performed
         */
        NoNavigation,

        /**
         * Intermediate forward UI flow navigation was performed.
         * May continue navigation using this action if there is not a reached 'back' target.
         */
        ForwardNavigationDone
    }

    /**
     * Checks if activity on the top of 'compound navigation' target stack is
     * can be treated as back activity target activity.
     * 
     * @param activity is top activity on the UI target stack
     * @return true if current activity is target one
     */
    boolean isTargetBackActivity(BaseActivity activity);

    /**
     * Makes intermediate forward UI flow navigation (usually it means navigation to another MibetroActivity) and
     * returns type of performed navigation or NoNavigation if was unable to perform one
     * 
     * @param parent is current activity which initiated navigation
     * @return navigation kind
     */
    NavigationKind doForwardNavigation(BaseActivity parent);
}
