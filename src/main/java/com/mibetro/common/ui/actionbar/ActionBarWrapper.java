/*
 * Abstracts the action-bar operations activities need, such as menu invalidation, item placement,
 * titles, hiding and tabs; ActionBarWrapper2x, ActionBarWrapper4x and ActionBarWrapperSupport in
 * this package implement it. The tab methods use the support-library ActionBar.Tab type.
 */
package com.mibetro.common.ui.actionbar;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.core.MibetroActivity;

/**
 * Implements common functionality of ActionBar for abstract classes in inheritance tree..
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public interface ActionBarWrapper {

    void invalidate();

    void prepareMenuItem(MenuItem actionMenuItem, boolean showInActionBar);

    void setTitle(MibetroActivity activity, LS title, LS subtitle);

    void hide();

    void initTabs();

    void addTab(ActionBar.Tab tab, boolean setSelected);

    ActionBar.Tab newTab();
}
