/*
 * Drives the framework android.app.ActionBar of the activity wrapped by a
 * LifeCycleActivityLauncher, so the activity passed in must also be one, or the casts throw
 * ClassCastException. The bar is fetched once in the constructor and may be null, and every bar
 * call is guarded for that case. Titles go to the activity and subtitles to the bar, menu
 * invalidation also reaches a parent activity, and all tab methods throw IllegalStateException.
 */
package com.mibetro.common.ui.actionbar;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.view.MenuItem;

import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.core.MibetroActivity;
import com.mibetro.common.ui.lifecycle.LifeCycleActivityLauncher;

/**
 * Implements common functionality of ActionBar for abstract classes in inheritance tree..
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ActionBarWrapper4x<ActivityT extends Activity & MibetroActivity> implements ActionBarWrapper{

    private final ActivityT _activity;

    private final ActionBar _actionBarOrNull;

    public ActionBarWrapper4x(ActivityT activity) {
        super();
        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        }
        _activity = activity;
        _actionBarOrNull = ((LifeCycleActivityLauncher) (_activity)).getWrappedActivity().getActionBar();
        initActionBar(activity.isRootStackActivity());
    }

    private void initActionBar(final boolean isRootActivity) {
        if (_actionBarOrNull != null) {
            // setDisplayOptions replaces all flags: a root activity gets home and title only, and
            // any other activity also gets the up arrow.
            int displayOptions = ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE;
            if (!isRootActivity) {
                displayOptions |= ActionBar.DISPLAY_HOME_AS_UP;
            }
            _actionBarOrNull.setDisplayOptions(displayOptions);
        }
    }


    @Override
    public void invalidate() {
        Activity wactivity = ((LifeCycleActivityLauncher) (_activity))
                .getWrappedActivity();
        wactivity.invalidateOptionsMenu();

        // A child activity's menu belongs to its hosting parent, so the parent is invalidated too.
        if (wactivity.isChild()) {
            wactivity.getParent().invalidateOptionsMenu();
        }
    }

    @Override
    public void prepareMenuItem(MenuItem actionMenuItem, boolean showInActionBar) {
        actionMenuItem.setShowAsAction(showInActionBar ?
                MenuItem.SHOW_AS_ACTION_IF_ROOM : MenuItem.SHOW_AS_ACTION_NEVER);
    }

    @Override
    public void setTitle(MibetroActivity activity, LS title, LS subtitle) {
        activity.setTitle(title);
        // A null subtitle clears the bar's subtitle; an LS subtitle is resolved to text through
        // the activity.
        if (_actionBarOrNull != null) {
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
        throw new IllegalStateException("We do not expect tabs for this kind of activity by now.");

    }

    @Override
    public void addTab(android.support.v7.app.ActionBar.Tab tab, boolean setSelected) {
        throw new IllegalStateException("We do not expect tabs for this kind of activity by now.");
    }

    @Override
    public android.support.v7.app.ActionBar.Tab newTab() {
        throw new IllegalStateException("We do not expect tabs for this kind of activity by now.");
    }


}
