/*
 * Drives the support-library ActionBar that BaseActivity.getSupportActionBar returns, fetched once
 * in the constructor and possibly null. Each bar call is guarded, so without a bar setTitle only
 * titles the activity, invalidate, addTab and hide do nothing, and newTab returns null. Unlike the
 * other implementations it supports tabs, and it decides the up arrow by whether the activity is
 * the login activity, not by whether it is the root of the stack.
 */
package com.mibetro.common.ui.actionbar;

import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MibetroActivity;

public class ActionBarWrapperSupport implements ActionBarWrapper {

    private final BaseActivity _activity;

    private final ActionBar _actionBarOrNull;

    public ActionBarWrapperSupport(BaseActivity BaseActivity) {
        super();
        if (BaseActivity == null) {
            throw new IllegalArgumentException("activity is null");
        }
        this._activity = BaseActivity;
        this._actionBarOrNull = _activity.getSupportActionBar();
        // Asks the context's lifecycle helper whether this is the login activity; only then is the
        // up arrow left off.
        initActionBar(_activity.getContext().getLifeCycleActivitiesHelper().isLoginActivity(_activity));
    }

    private void initActionBar(final boolean isLoginActivity) {
        if (_actionBarOrNull != null) {
            int displayOptions = ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE;
            if (!isLoginActivity) {
                displayOptions |= ActionBar.DISPLAY_HOME_AS_UP;
            }
            _actionBarOrNull.setDisplayOptions(displayOptions);
        }
    }


    @Override
    public void invalidate(){
        if(_actionBarOrNull != null) {
            _activity.supportInvalidateOptionsMenu();
            _activity.supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void prepareMenuItem(MenuItem actionMenuItem, boolean showInActionBar) {
        MenuItemCompat.setShowAsAction(actionMenuItem, showInActionBar ?
                MenuItem.SHOW_AS_ACTION_IF_ROOM : MenuItem.SHOW_AS_ACTION_NEVER);
    }

    @Override
    public void setTitle(MibetroActivity activity, LS title, LS subtitle) {
        activity.setTitle(title);
        if (_actionBarOrNull != null) {
            // The title is set on both the activity and the bar, resolved to text through the
            // activity.
            _actionBarOrNull.setTitle(activity.getString(title));
            _actionBarOrNull
                    .setSubtitle(subtitle == null ? null : activity.getString(subtitle));
        }
    }

    @Override
    public void hide() {
        if (_actionBarOrNull != null) {
            _actionBarOrNull.hide();
        }
    }

    @Override
    public void initTabs() {
        if (_actionBarOrNull != null) {
            _actionBarOrNull.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        }

    }

    @Override
    public void addTab(ActionBar.Tab tab, boolean setSelected) {
        if (_actionBarOrNull != null) {
            _actionBarOrNull.addTab(tab, setSelected);
        }
    }

    @Override
    public ActionBar.Tab newTab() {
        // Callers must handle null here, which means the activity has no support action bar.
        return _actionBarOrNull != null ? _actionBarOrNull.newTab() : null;
    }


}
