/*
 * Fills an Android Menu for one BaseActivity, turning each add call into a MenuItem whose click
 * runs an ActivityAction against that activity. Every public add path goes through createMenuItem,
 * which records that the menu is non-empty, and then fillMenuItem, which sets the icon, wraps the
 * handler in a SafeMenuItemClickListener and lets the activity's action bar wrapper handle
 * placement. The prebuilt helpers supply fixed titles, icons and handlers. Some add nothing unless
 * the session grants a permission, and the refresh and filter helpers throw unless the activity is
 * an ActivityWithDataSource.
 */
package com.mibetro.common.ui.core;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.storage.StorageId;
import com.mibetro.common.ui.asynctask.DeletegatedUIActionAsyncTask;
import com.mibetro.common.ui.controls.SafeMenuItemClickListener;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.jcservice.ServerVersionHelper;
import com.mibetro.corrigonet.jcservice.Session;
import com.mibetro.corrigonet.newwo.CreateWoWizard;
import com.mibetro.corrigonet.ui.PreferencesActivity;
import com.mibetro.corrigonet.ui.asset.AssetBarcodeLookupHandler;
import com.mibetro.corrigonet.ui.barcode.ZXingHelper;
import com.mibetro.corrigonet.ui.onlinewo.FindWoListModel;
import com.mibetro.corrigonet.ui.wo.equipment.EquipmentOnlineListActivity;

public class MenuBuilder {
    private final BaseActivity _activity;
    private final Menu _menu;
    /**
     * Set to true by the first item created through this builder and never reset; items added
     * through a builder returned by addSubMenu set that builder's own flag instead.
     */
    private boolean _containsItems = false;

    public MenuBuilder(BaseActivity activity, Menu menu) {
        _activity = activity;
        _menu = menu;
    }

    /**
     * Stays false when every helper called so far skipped its item, for example
     * addCreateWOMenuItem without create permission.
     */
    public boolean isContainsItems() {
        return _containsItems;
    }

    /**
     * The handler may accept any supertype of ActivityT, so an ActivityAction<BaseActivity> fits
     * every call.
     */
    public <ActivityT extends BaseActivity> MenuItem add(int titleResId, int iconResource,
                                                         boolean showInActionBar, ActivityAction<? super ActivityT> clickHandler) {
        MenuItem menuItem = createMenuItem(titleResId);
        fillMenuItem(menuItem, iconResource, showInActionBar, clickHandler);
        return menuItem;
    }

    public <ActivityT extends BaseActivity> MenuItem add(String title, int iconResource,
                                                         boolean showInActionBar, ActivityAction<? super ActivityT> clickHandler) {
        MenuItem menuItem = createMenuItem(title);
        fillMenuItem(menuItem, iconResource, showInActionBar, clickHandler);
        return menuItem;
    }

    private MenuItem createMenuItem(int titleResId) {
        _containsItems = true;
        return _menu.add(titleResId);
    }

    private MenuItem createMenuItem(String title) {
        _containsItems = true;
        return _menu.add(title);
    }

    /**
     * The cast to ActivityT is unchecked, so a handler written for a different activity subtype
     * fails only when the item is clicked, not when it is added.
     */
    private <ActivityT extends BaseActivity> void fillMenuItem(
            MenuItem menuItem, int iconResource,
            boolean showInActionBar, final ActivityAction<? super ActivityT> clickHandler) {
        menuItem.setIcon(iconResource)
                .setOnMenuItemClickListener(new SafeMenuItemClickListener() {
                    @Override
                    protected void handle() {
                        clickHandler.onAction((ActivityT) MenuBuilder.this._activity);
                    }
                });
        _activity.getActionBarWrapper().prepareMenuItem(menuItem, showInActionBar);
    }

    /**
     * Short form that passes showInActionBar as false.
     */
    public <ActivityT extends BaseActivity> MenuItem add(int titleResource, int iconResource, final ActivityAction<? super ActivityT> clickHandler) {
        return add(titleResource, iconResource, false, clickHandler);
    }

    /**
     * Adapts a plain Runnable to an ActivityAction that ignores the activity; showInActionBar is
     * false here too.
     */
    public MenuItem add(int titleResource, int iconResource, final Runnable clickHandler) {
        return add(titleResource, iconResource, new ActivityAction<BaseActivity>() {
            @Override
            public void onAction(BaseActivity activity) {
                clickHandler.run();
            }
        });
    }

    public void addSettingsMenuItem() {
        add(R.string.Cmn_Btn_Settings, R.drawable.ic_settings, true, new ActivityAction<BaseActivity>() {
            @Override
            public void onAction(BaseActivity activity) {
                Intent i = new Intent(activity, PreferencesActivity.class);
                activity.startActivity(i);
            }
        });
    }

    /**
     * The type is checked while the menu is built, so a wrong activity fails at once rather than
     * on click; the click reloads with LoadMode.FORCED.
     */
    public void addRefreshMenuItem() {
        if (!(_activity instanceof ActivityWithDataSource))
            throw new IllegalStateException("addRefreshMenuItem supported only for ActivityWithDataSource " + _activity);

        add(R.string.Cmn_Btn_Refresh, R.drawable.ic_menu_refresh, true, new ActivityAction<BaseActivity>() {
            @Override
            public void onAction(BaseActivity activity) {
                ((ActivityWithDataSource) activity).loadDataAndUpdateUI(ActivityWithDataSource.LoadMode.FORCED);
            }
        });
    }

    public <ActivityT extends BaseActivity>
    MenuItem addSaveMenuItem(ActivityAction<? super ActivityT> clickHandler) {
        return add(R.string.Cmn_Btn_Save, R.drawable.ic_menu_save, true, clickHandler);
    }

    /**
     * Same build-time type check as addRefreshMenuItem; the click only calls onSearchRequested.
     */
    private MenuItem addFilterMenuItem(int titleResource) {
        if (!(_activity instanceof ActivityWithDataSource))
            throw new IllegalStateException("addFilterMenuItem supported only for ActivityWithDataSource " + _activity);

        return add(titleResource, R.drawable.ic_menu_filter, true, new ActivityAction<BaseActivity>() {
            @Override
            public void onAction(BaseActivity activity) {
                activity.onSearchRequested();
            }
        });
    }

    /**
     * With true the title is Filter_Btn_ChangeFilter, with false it is Filter_Btn_SetFilter; the
     * filter icon is used either way.
     */
    public MenuItem addFilterMenuItem(boolean isFiltered) {
        return addFilterMenuItem(getSearchTitleId(isFiltered));
    }

    /**
     * The sub-menu uses Menu.NONE for group, id and order. The returned builder shares this
     * activity but adds its items to the sub-menu.
     */
    public MenuBuilder addSubMenu(int titleResource, int iconResource) {
        SubMenu subMenu = _menu.addSubMenu(Menu.NONE, Menu.NONE, Menu.NONE,
                titleResource).setIcon(iconResource);
        return new MenuBuilder(_activity, subMenu);
    }

    public static int getSearchTitleId(boolean isFiltered) {
        return isFiltered ? R.string.Filter_Btn_ChangeFilter : R.string.Filter_Btn_SetFilter;
    }

    private Session getSession() {
        return _activity.getContext().getSession();
    }

    /**
     * Adds nothing without create permission. On click, the activity runs a
     * DeletegatedUIActionAsyncTask whose makeBackgroundJob gets the action to perform from
     * CreateWoWizard.startWizard, using the task's loading context.
     */
    public void addCreateWOMenuItem() {
        if (getSession().hasCreateNewWoPermission())
            add(R.string.CreateWO_Btn_CreateWO, R.drawable.ic_menu_compose, true, new ActivityAction<BaseActivity>() {
                @Override
                public void onAction(BaseActivity activity) {
                    activity.executeTask(new DeletegatedUIActionAsyncTask() {
                        @Override
                        protected DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext loadingContext) throws Exception {
                            return CreateWoWizard.startWizard(loadingContext);
                        }
                    });
                }
            });
    }

    /**
     * Adds nothing without find permission; uses the same filter icon as addFilterMenuItem, but
     * the click starts FindWoListModel's first activity.
     */
    public void addFindWOMenuItem() {
        if (getSession().hasFindWoPermission()) {
            add(R.string.OnlineWoList_Btn_FindWO, R.drawable.ic_menu_filter,
                    true, new ActivityAction<BaseActivity>() {
                        @Override
                        public void onAction(BaseActivity activity) {
                            new FindWoListModel().showFirstActivity(activity);
                        }
                    });
        }
    }

    /**
     * woId is captured when the menu is built, so every click opens EquipmentOnlineListActivity
     * for that same id, with historical view and read-only both set to false.
     */
    public MenuItem addNewWoEquipment(final StorageId woId) {
        return add(R.string.WoEquipment_Btn_AddEquipment, R.drawable.ic_menu_add, true, new ActivityAction<BaseActivity>() {
            @Override
            public void onAction(BaseActivity activity) {
                Intent i = new Intent(activity, EquipmentOnlineListActivity.class);
                IntentHelper.putHistoricalView(i, false);
                IntentHelper.putReadOnly(i, false);
                IntentHelper.putWoId(i, woId);
                activity.startActivity(i);
            }
        });
    }

    /**
     * The item appears only if both the server version check and the session permission pass; the
     * click opens the scanner with AssetBarcodeLookupHandler.ACTION_SCAN_TAG.
     */
    public void addScanTagMenuItem() {
        if (ServerVersionHelper.isScanAssetSupported(getSession()) &&
                getSession().hasScanAssetPermission()) {
            add(R.string.ScanActions_Btn_ScanTag, R.drawable.ic_menu_qr_code,
                    true, new ActivityAction<BaseActivity>() {
                        @Override
                        public void onAction(BaseActivity activity) {
                            ZXingHelper.showScanBarcode(activity, AssetBarcodeLookupHandler.ACTION_SCAN_TAG, false);
                        }
                    });
        }
    }
}
