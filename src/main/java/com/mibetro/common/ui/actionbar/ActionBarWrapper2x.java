/*
 * Implements the wrapper with no action bar at all: the menu, item and hide calls do nothing, the
 * title goes to the activity with any subtitle joined by " - ", and every tab method throws
 * IllegalStateException.
 */
package com.mibetro.common.ui.actionbar;

import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.core.MibetroActivity;

public class ActionBarWrapper2x implements ActionBarWrapper {


    @Override
    public void invalidate(){
        // do nothing
    }

    @Override
    public void prepareMenuItem(MenuItem actionMenuItem, boolean showInActionBar) {
        // do nothing
    }

    @Override
    public void setTitle(MibetroActivity activity, LS title, LS subtitle) {
        // The title is required, and this check runs before the activity is touched; the subtitle
        // may be null.
        if (title == null) {
            throw new NullPointerException();
        }

        if (subtitle == null) {
            activity.setTitle(title);
        } else {
            // Example: title Orders with subtitle Open is shown as "Orders - Open".
            activity.setTitle(LS.concat(title, LS.fromString(" - "), subtitle));
        }
    }

    @Override
    public void hide() {
        // do nothing
    }

    @Override
    public void initTabs() {
        throw new IllegalStateException("We do not expect tabs for this kind of activity by now.");

    }

    @Override
    public void addTab(ActionBar.Tab tab, boolean setSelected) {
        throw new IllegalStateException("We do not expect tabs for this kind of activity by now.");
    }

    @Override
    public ActionBar.Tab newTab() {
        throw new IllegalStateException("We do not expect tabs for this kind of activity by now.");
    }
}
