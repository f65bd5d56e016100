/*
 * Shows the home work screen: a list of work-order categories, each with a count taken from local
 * data, plus a side drawer of actions that depends on the session's permissions. The nested
 * DataSource builds the rows. On a forced refresh it first sends a poll and work-order list
 * request online, it runs a cleanup at most about hourly, and then it counts each category
 * locally. Any content view set on the activity is wrapped inside a drawer layout, so
 * setContentView must run before onFillUI, onPostCreateImpl and the key and configuration
 * handlers, which all use the drawer fields it assigns. Tapping a row with a nonzero count opens
 * that category's list screen, and the drawer entries are rebuilt each time the UI is filled.
 */
package com.mibetro.corrigonet.ui.mywork;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mibetro.common.localization.LS;
import com.mibetro.common.queue.OnlineBatchMessage;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.actionbar.SwipeNavigationAdapter;
import com.mibetro.common.ui.activities.lists.BaseListActivity;
import com.mibetro.common.ui.asynctask.DeletegatedUIActionAsyncTask;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.FieldFactory;
import com.mibetro.common.ui.core.ActivityAction;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.list.ParcelableListDataHolder;
import com.mibetro.common.ui.datasources.list.SimpleParcelableListDataSource;
import com.mibetro.common.ui.delegatedactions.ActivityIntentWrapper;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.common.ui.lifecycle.LogoutTask;
import com.mibetro.common.utils.tools.StringTools;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.jcservice.ServerVersionHelper;
import com.mibetro.corrigonet.jcservice.Session;
import com.mibetro.corrigonet.newwo.CreateWoWizard;
import com.mibetro.corrigonet.poll.WakefulPollService;
import com.mibetro.corrigonet.ui.PreferencesActivity;
import com.mibetro.corrigonet.ui.TeamWorkActivity;
import com.mibetro.corrigonet.ui.asset.AssetBarcodeLookupHandler;
import com.mibetro.corrigonet.ui.barcode.ZXingHelper;
import com.mibetro.corrigonet.ui.impairments.ImpairmentsListActivity;
import com.mibetro.corrigonet.ui.materialorders.MaterialOrdersListModel;
import com.mibetro.corrigonet.ui.materials.DefaultMaterialsSearchHandler;
import com.mibetro.corrigonet.ui.onlinewo.FindWoListModel;
import com.mibetro.corrigonet.ui.timecard.TimecardListActivity;
import com.mibetro.corrigonet.ui.wo.costs.ProductSearchListModel;
import com.mibetro.corrigonet.wo.CleanupService;
import com.mibetro.corrigonet.wo.WOListMessage;
import com.mibetro.corrigonet.wo.mywork.MyWorkAlertCategoryData;
import com.mibetro.corrigonet.wo.mywork.MyWorkAllPendingCategoryData;
import com.mibetro.corrigonet.wo.mywork.MyWorkCategoryData;
import com.mibetro.corrigonet.wo.mywork.MyWorkDefaultCategoryData;
import com.mibetro.corrigonet.wo.mywork.SummaryCategory;

import java.util.ArrayList;
import java.util.List;

public class MyWorkActivity extends BaseListActivity<MyWorkItem, MyWorkActivity.DataSource, ParcelableListDataHolder<MyWorkItem>> {

    /**
     * Assigned in setContentView and null until then; the fill, key, menu-button and configuration
     * overrides use it without a null check.
     */
    private DrawerLayout _drawerLayout;
    /**
     * Created in setContentView; links the action bar home button to the drawer and is read by the
     * options, post-create and configuration overrides.
     */
    private ActionBarDrawerToggle _drawerToggle;
    /**
     * Backs the drawer's navigation list; whether it reports any entries decides if the drawer is
     * unlocked and if the toggle may consume menu items.
     */
    private SwipeNavigationAdapter<BaseActivity> _swipeNavigationAdapter;

    @Override
    public boolean isRootStackActivity() {
        return true;
    }

    @Override
    protected DataSource createDataSource(Intent intent) {
        return new DataSource();
    }

    @Override
    protected StaticTitleProvider getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.App_ScrTitle_MyWork);
    }

    @Override
    protected void onClick(MyWorkItem item) {
        // Rows with a zero count do nothing on tap. Every row built by DataSource.createItem
        // carries a list-activity wrapper, so for those rows the call is made on a non-null value.
        if (item.getCount() != 0) {
            //noinspection ConstantConditions
            item.getListActivity().showUI(this);
        }
    }

    @Override
    protected View createItemView(LayoutInflater inflater) {
        return FieldFactory.getLabelAccentedField(this);
    }

    @Override
    public void fillItemView(final View convertView, final MyWorkItem myWorkItem) {
        // The cast relies on createItemView producing a DefaultFieldLayout for each row.
        final DefaultFieldLayout row = (DefaultFieldLayout) convertView;
        row.setLabelAndSmallValueWeights();

        // The label is styled as emergency text when MyWorkItem.isRedText holds, that is, when the
        // category is important and its count is nonzero.
        row.setLabel(StringTools.getEmergencyText(myWorkItem.getLabel(), myWorkItem.isRedText()));
        row.setValue(String.valueOf(myWorkItem.getCount()));
        row.setGravity(Gravity.RIGHT);
        // The arrow shows only for positive counts: a count of 3 gets an arrow, and 0 gets none.
        row.setArrow(myWorkItem.getCount() > 0);
    }

    @Override
    protected void onFillUI(ParcelableListDataHolder<MyWorkItem> dataHolder) {
        super.onFillUI(dataHolder);

        // Drawer entries are rebuilt from the current session on every fill, so permission changes
        // show up after the list reloads.
        final List<SwipeNavigationAdapter.SwipeNavigationItem<BaseActivity>> navItems = new ArrayList<>();
        fillSwipeNavigationItems(navItems);
        _swipeNavigationAdapter.setList(navItems);

        // Locks the drawer closed when the adapter reports no entries, and unlocks it otherwise.
        _drawerLayout.setDrawerLockMode(!isSwipeMenuEnabled() ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Appends entries in a fixed order, each guarded by its own session check; Settings and Logout
     * are always added last, so the list holds at least those two. Each action receives the
     * activity it runs on as a parameter rather than capturing this one.
     */
    private void fillSwipeNavigationItems(final List<SwipeNavigationAdapter.SwipeNavigationItem<BaseActivity>> navItems) {
        final Session session = getContext().getSession();

        if (session.hasCreateNewWoPermission()) {
            navItems.add(new SwipeNavigationAdapter.SwipeNavigationItem<>(LS.fromResId(R.string.CreateWO_Btn_CreateWO), new ActivityAction<BaseActivity>() {
                @Override
                public void onAction(final BaseActivity activity) {
                    // The wizard start runs as a background task, and the delegated UI action it
                    // returns is then applied on the activity.
                    activity.executeTask(new DeletegatedUIActionAsyncTask() {
                        @Override
                        protected DelegatedUIAction<BaseActivity> makeBackgroundJob(final DataSourceLoadingContext dataSourceLoadingContext) throws Exception {
                            return CreateWoWizard.startWizard(dataSourceLoadingContext);
                        }
                    });
                }
            }));
        }

        if (session.hasFindWoPermission()) {
            navItems.add(new SwipeNavigationAdapter.SwipeNavigationItem<>(LS.fromResId(R.string.OnlineWoList_Btn_FindWO), new ActivityAction<BaseActivity>() {
                @Override
                public void onAction(final BaseActivity activity) {
                    new FindWoListModel().showFirstActivity(activity);
                }
            }));
        }

        if (session.hasManagerPermission()) {
            navItems.add(new SwipeNavigationAdapter.SwipeNavigationItem<>(LS.fromResId(R.string.Home_CellTitle_MyTeamWork), new ActivityAction<BaseActivity>() {
                @Override
                public void onAction(final BaseActivity activity) {
                    activity.startActivity(new Intent(activity, TeamWorkActivity.class));
                }
            }));
        }

        if (session.canAccessTimeCards()) {
            navItems.add(new SwipeNavigationAdapter.SwipeNavigationItem<>(LS.fromResId(R.string.TimeCard_Btn_Timecard), new ActivityAction<BaseActivity>() {
                @Override
                public void onAction(final BaseActivity activity) {
                    activity.startActivity(new Intent(activity, TimecardListActivity.class));
                }
            }));
        }

        if (session.canAccessMaterialOrders()) {
            navItems.add(new SwipeNavigationAdapter.SwipeNavigationItem<>(LS.fromResId(R.string.Home_CellTitle_MaterialOrders), new ActivityAction<BaseActivity>() {
                @Override
                public void onAction(final BaseActivity activity) {
                    new MaterialOrdersListModel().showFirstActivity(activity);
                }
            }));
        }

        if (session.canAccessMaterialSearch()) {
            navItems.add(new SwipeNavigationAdapter.SwipeNavigationItem<>(LS.fromResId(R.string.Product_Btn_FindMaterials), new ActivityAction<BaseActivity>() {
                @Override
                public void onAction(final BaseActivity activity) {
                    final ProductSearchListModel listModel = new ProductSearchListModel(LS.fromResId(R.string.Products_ScrTitle_FindProducts), new DefaultMaterialsSearchHandler());
                    listModel.showFirstActivity(activity);
                }
            }));
        }

        if (session.canAccessImpairments()) {
            navItems.add(new SwipeNavigationAdapter.SwipeNavigationItem<>(LS.fromResId(R.string.Home_CellTitle_Impairments), new ActivityAction<BaseActivity>() {
                @Override
                public void onAction(final BaseActivity activity) {
                    activity.startActivity(new Intent(activity, ImpairmentsListActivity.class));
                }
            }));
        }

        // The scan entry needs both server support and the user's permission; the scan result
        // comes back through onOkResult under the ACTION_SCAN_TAG request code.
        if (ServerVersionHelper.isScanAssetSupported(session) && session.hasScanAssetPermission()) {
            navItems.add(new SwipeNavigationAdapter.SwipeNavigationItem<>(LS.fromResId(R.string.ScanActions_Btn_ScanTag), new ActivityAction<BaseActivity>() {
                @Override
                public void onAction(final BaseActivity activity) {
                    ZXingHelper.showScanBarcode(activity, AssetBarcodeLookupHandler.ACTION_SCAN_TAG, false);
                }
            }));
        }

        navItems.add(new SwipeNavigationAdapter.SwipeNavigationItem<>(LS.fromResId(R.string.Cmn_Btn_Settings), new ActivityAction<BaseActivity>() {
            @Override
            public void onAction(final BaseActivity activity) {
                activity.startActivity(new Intent(activity, PreferencesActivity.class));
            }
        }));

        navItems.add(new SwipeNavigationAdapter.SwipeNavigationItem<>(LS.fromResId(R.string.Cmn_Btn_Logout), new ActivityAction<BaseActivity>() {
            @Override
            public void onAction(final BaseActivity activity) {
                activity.executeTask(new LogoutTask());
            }
        }));
    }

    @Override
    protected boolean canCreateMenu() {
        // The options menu is built only while a user is logged in.
        return getContext().isLoggedIn();
    }

    @Override
    public void onCreateOptionsMenu(final MenuBuilder menuBuilder) {
        menuBuilder.addCreateWOMenuItem();
        menuBuilder.addRefreshMenuItem();
    }

    @Override
    public boolean onSearchRequestedImpl() {
        // Opens the find-work-order list only when permitted; the method returns false in both
        // cases.
        if (getContext().getSession().hasFindWoPermission()) {
            new FindWoListModel().showFirstActivity(this);
        }
        return false;
    }

    @Override
    protected void onOkResult(final int requestCode, final Intent data) {
        super.onOkResult(requestCode, data);

        // Only the scan-tag request is handled here. The barcode lookup task is scheduled through
        // scheduleDelayedTaskFromOnOkResult instead of running directly inside the result
        // callback.
        if (requestCode == AssetBarcodeLookupHandler.ACTION_SCAN_TAG) {
            final String barcodeData = ZXingHelper.getBarCodeFromZXingIntent(data);
            scheduleDelayedTaskFromOnOkResult(AssetBarcodeLookupHandler.createScanBarcodeResultTask(this, barcodeData));
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates without a parent and hands the view to the View overload, so both overloads go
        // through the drawer wrapping.
        final View content = getLayoutInflater().inflate(layoutResID, null);
        setContentView(content);
    }

    @Override
    public void setContentView(final View view) {
        // The main layout is the shell holding the drawer layout, the content frame and the
        // navigation frame; the caller's view is placed inside content_frame.
        final View fullView = getLayoutInflater().inflate(R.layout.main, null);
        _drawerLayout = (DrawerLayout) fullView.findViewById(R.id.drawer_layout);
        final FrameLayout frame = (FrameLayout) fullView.findViewById(R.id.content_frame);
        final LinearLayout navigationFrame = (LinearLayout) fullView.findViewById(R.id.navigation_frame);
        final ListView navigationList = (ListView) fullView.findViewById(R.id.navigation_list);

        _swipeNavigationAdapter = new SwipeNavigationAdapter<>(this);
        _swipeNavigationAdapter.setClickListener(new SwipeNavigationAdapter.SwipeNavigationClickListener<BaseActivity>() {
            @Override
            public void onClick(final SwipeNavigationAdapter.SwipeNavigationItem<BaseActivity> item, final int position) {
                // Closes the drawer before running the chosen action, so the screen the action
                // opens does not appear over an open drawer.
                _drawerLayout.closeDrawer(navigationFrame);

                // Run the chosen action shortly after the drawer starts closing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        item.onAction(MyWorkActivity.this);
                    }
                }, 100);
            }
        });
        navigationList.setAdapter(_swipeNavigationAdapter);

        // The toggle uses the drawer icon and the open and close menu strings as the descriptions
        // for the action bar button.
        _drawerToggle = new ActionBarDrawerToggle(this, _drawerLayout, R.drawable.ic_drawer, R.string.App_Btn_OpenMenu, R.string.App_Btn_CloseMenu) {
            @Override
            public void onDrawerOpened(final View drawerView) {
                super.onDrawerOpened(drawerView);
                final ListView listView = (ListView) drawerView.findViewById(R.id.navigation_list);
                // When the drawer opens with its list's scrollY above zero, the list is scrolled
                // back to its first entry.
                if (listView.getScrollY() > 0) {
                    listView.smoothScrollToPosition(0);
                }

            }
        };
        // Registering the toggle as the drawer listener keeps its indicator in step with the
        // drawer's open state.
        _drawerLayout.setDrawerListener(_drawerToggle);

        // The caller's view is added to the frame before the whole shell becomes the activity's
        // real content view.
        frame.addView(view);
        super.setContentView(fullView);
    }

    private boolean isSwipeMenuEnabled() {
        // The null check covers calls made before setContentView has created the adapter.
        return _swipeNavigationAdapter != null && !_swipeNavigationAdapter.isEmpty();
    }

    @Override
    public boolean onOptionsItemSelectedImpl(final MenuItem item) {
        // The toggle may consume the home item only while the drawer is enabled; otherwise the
        // base class handles the item.
        if (isSwipeMenuEnabled() && _drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelectedImpl(item);
    }

    @Override
    protected void onPostCreateImpl(final Bundle savedInstanceState) {
        super.onPostCreateImpl(savedInstanceState);
        // Syncing after post-create aligns the drawer indicator with any drawer state restored
        // from the saved instance.
        _drawerToggle.syncState();
    }

    @Override
    public boolean onKeyDownImpl(final int keyCode, final KeyEvent event) {
        // Order matters, and the short-circuit stops at the first handler that consumes the key:
        // the drawer sees the key first, then the hardware Menu key toggles the drawer, and only
        // then does the base class get the key.
        return _drawerLayout.onKeyDown(keyCode, event) || (keyCode == KeyEvent.KEYCODE_MENU && handleMenuButtonClick())
                || super.onKeyDownImpl(keyCode, event);
    }

    /**
     * Returns false when the drawer is in any lock mode other than unlocked, so the Menu key falls
     * through to the base handler; otherwise it opens or closes the drawer depending on its
     * visibility and consumes the key.
     */
    private boolean handleMenuButtonClick() {
        final View navigationFrame = _drawerLayout.findViewById(R.id.navigation_frame);
        final boolean result;

        if (_drawerLayout.getDrawerLockMode(navigationFrame) != DrawerLayout.LOCK_MODE_UNLOCKED) {
            result = false;
        } else {
            if (_drawerLayout.isDrawerVisible(navigationFrame)) {
                _drawerLayout.closeDrawer(navigationFrame);
            } else {
                _drawerLayout.openDrawer(navigationFrame);
            }
            result = true;
        }

        return result;
    }

    @Override
    public boolean onKeyUpImpl(final int keyCode, final KeyEvent event) {
        // As on key down, the drawer gets the key before the base class.
        return _drawerLayout.onKeyUp(keyCode, event) || super.onKeyUpImpl(keyCode, event);
    }


    @Override
    public void onConfigurationChangedImpl(final Configuration newConfig) {
        super.onConfigurationChangedImpl(newConfig);
        // The toggle must be told about configuration changes so its indicator is redrawn for the
        // new configuration.
        _drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Supplies the list rows; the ParcelReader constructor restores an instance through the
     * parcelable base class.
     */
    static class DataSource extends SimpleParcelableListDataSource<MyWorkItem> {

        /**
         * Key under which the user settings manager records when cleanup last ran.
         */
        private static final String CLEAN_UP_KEY = "DB_CLEAN_UP_KEY";
        /**
         * 60 * 60 * 1000 = 3,600,000 ms.
         */
        private static final long CLEAN_UP_INTERVAL = 60 * 60 * 1000; // 1 hour

        DataSource() {
        }

        DataSource(final ParcelReader src) {
            super(src);
        }

        /**
         * A forced refresh first sends the online request, and an exception there aborts the whole
         * load. Cleanup runs on a forced refresh or when the settings manager reports the one-hour
         * interval has passed. The timestamp is updated before cleanup, so a failing cleanup waits
         * for the next interval or forced refresh. Counts are always read from local data.
         */
        @Override
        protected List<MyWorkItem> loadDataListImpl(final boolean forcedRefresh, final DataSourceLoadingContext ctx) throws Exception {
            if (forcedRefresh) {
                doRefreshRequest(ctx);
            }

            if (forcedRefresh || ctx.getUserSettingsManager().isEnoughTimeSinceLastAction(CLEAN_UP_KEY, CLEAN_UP_INTERVAL)) {
                ctx.getUserSettingsManager().updateLastActionTime(CLEAN_UP_KEY);
                new CleanupService(ctx).cleanOnMyWork();
            }

            return loadDataLocally(ctx);
        }

        /**
         * Batches an optional poll message with a work-order list request into a single online
         * send; the poll goes in only when WakefulPollService allows one.
         */
        private void doRefreshRequest(final DataSourceLoadingContext ctx) throws Exception {
            final OnlineBatchMessage message = new OnlineBatchMessage();

            if (WakefulPollService.canSendPoll(ctx)) {
                message.addMessage(WakefulPollService.createPollMessage(ctx));
            }
            message.addMessage(new WOListMessage());

            ctx.sendMessageOnline(message);
        }

        /**
         * Rows come in a fixed order: the alert row first, then ten default categories. All
         * Pending is inserted after Open only with its permission, and PM is added last only for
         * isPmRm sessions. With neither there are 1 + 10 = 11 rows; with both there are 13.
         */
        private ArrayList<MyWorkItem> loadDataLocally(final DataSourceLoadingContext ctx) {
            final ArrayList<MyWorkItem> list = new ArrayList<>();

            list.add(createAlertItem(ctx));

            final Session session = ctx.getSession();

            list.add(createDefaultItem(ctx, SummaryCategory.Emergency));
            list.add(createDefaultItem(ctx, SummaryCategory.New));
            list.add(createDefaultItem(ctx, SummaryCategory.Open));
            if (session.hasAllPendingPermission()) {
                list.add(createAllPendingItem(ctx));
            }
            list.add(createDefaultItem(ctx, SummaryCategory.Appointments));
            list.add(createDefaultItem(ctx, SummaryCategory.Scheduled));
            list.add(createDefaultItem(ctx, SummaryCategory.Unscheduled));
            list.add(createDefaultItem(ctx, SummaryCategory.OnHold));
            list.add(createDefaultItem(ctx, SummaryCategory.NeedAttn));
            list.add(createDefaultItem(ctx, SummaryCategory.Completed));
            list.add(createDefaultItem(ctx, SummaryCategory.Request));
            if (session.isPmRm()) {
                list.add(createDefaultItem(ctx, SummaryCategory.PM));
            }

            return list;
        }

        /**
         * Pairs alert category data with the alerts list screen opened on tap.
         */
        private MyWorkItem createAlertItem(final DataSourceLoadingContext ctx) {
            return createItem(ctx, new MyWorkAlertCategoryData(), new ActivityIntentWrapper(new Intent(), AlertsListActivity.class));
        }

        /**
         * Pairs the all-pending category data with its own list screen.
         */
        private MyWorkItem createAllPendingItem(final DataSourceLoadingContext ctx) {
            return createItem(ctx, new MyWorkAllPendingCategoryData(), new ActivityIntentWrapper(new Intent(), AllPendingWoListActivity.class));
        }

        /**
         * Category data and the list wrapper are both built from the same SummaryCategory, so each
         * row opens the list that matches its count.
         */
        private MyWorkItem createDefaultItem(final DataSourceLoadingContext ctx, final SummaryCategory summaryCategory) {
            return createItem(ctx, new MyWorkDefaultCategoryData(summaryCategory), DefaultWOListActivity.createActivityWrapper(summaryCategory));
        }

        /**
         * Runs one count query per row through the category's query builder. The caption is
         * resolved from its resource via the context, and the importance flag comes from the
         * category data.
         */
        private MyWorkItem createItem(final DataSourceLoadingContext ctx, final MyWorkCategoryData categoryData, final ActivityIntentWrapper listActivity) {
            final long count = categoryData.getCategoryQueryBuilder(ctx).getCount();
            return new MyWorkItem(ctx.getString(categoryData.getCaption()), count, categoryData.isImportant(), listActivity);
        }
    }
}
