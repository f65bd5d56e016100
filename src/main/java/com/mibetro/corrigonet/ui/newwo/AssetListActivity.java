/*
 * Lets the user browse assets level by level as one step of the new work order wizard and pick
 * one. The AssetStep passed in the intent supplies the data source, the title and the handling of
 * the chosen asset. Rows for assets with children show an arrow. Tapping such an asset offers to
 * select it or drill into its children, while an asset without children is selected straight away.
 * An up button and a menu item, both hidden at the root, reload the list through the data source's
 * loadSiblings, and the title appends the current path.
 */
package com.mibetro.corrigonet.ui.newwo;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.ui.activities.lists.BaseFilteredListActivity;
import com.mibetro.common.ui.asynctask.DeletegatedUIActionAsyncTask;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.ActivityAction;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.CompositeTitle;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.DataSourceLoader;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.common.ui.dialogs.PersistentPickListDialog;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.newwo.steps.AssetStep;

public class AssetListActivity extends BaseFilteredListActivity<AssetStep.Asset, AssetStep.DataSource, AssetStep.DataHolder> {

    /**
     * Intent extra key for the parcelled AssetStep; show writes it and init reads it back.
     */
    private static final String INTENT_WIZARD_STEP = "wizardStep";

    private AssetStep _wizardStep;
    private Button _upBtn;
    private MenuItem _menuGoUp;

    public AssetListActivity() {
        super(R.layout.asset_online_list);
    }

    /**
     * The wizard step travels in the intent; init restores it and createDataSource then takes the
     * list's data source from it.
     */
    public static void show(BaseActivity activity, AssetStep wizardStep) {
        Intent i = new Intent(activity, AssetListActivity.class);
        IntentHelper.putExtra(i, INTENT_WIZARD_STEP, wizardStep);
        activity.startActivity(i);
    }

    @Override
    protected void init(Intent intent) {
        super.init(intent);
        _wizardStep = IntentHelper.getParcelableExtra(intent, INTENT_WIZARD_STEP);
    }

    @Override
    protected TitleProvider<? super AssetStep.DataHolder> getTitleProvider() {
        return new TitleProvider<AssetStep.DataHolder>() {
            @Override
            public CompositeTitle getScreenTitle(MibetroContext context) {
                return new CompositeTitle(_wizardStep.getTitle());
            }

            @Override
            public CompositeTitle getScreenTitle(MibetroContext context, AssetStep.DataHolder dataHolder) {
                // One trailing ">" is dropped from the path, so "Site>Building>" is shown as
                // "Site>Building".
                String currentPath = dataHolder.getCurrentPath();
                if (currentPath.endsWith(">")) {
                    currentPath = currentPath.substring(0, currentPath.length() - 1);
                }
                return new CompositeTitle(_wizardStep.getTitle(), LS.fromString(currentPath));
            }
        };
    }

    @Override
    protected void createUI() {
        super.createUI();
        _upBtn = (Button) findViewById(R.id.up_btn);
        _upBtn.setOnClickListener(new SafeClickListener() {
            @Override
            protected void handle() {
                goUp();
            }
        });
    }

    @Override
    protected void onCreateOptionsMenu(MenuBuilder menuBuilder) {
        super.onCreateOptionsMenu(menuBuilder);

        // Kept in a field so onPrepareOptionsMenu can toggle it; the action takes the same goUp
        // path as the button.
        _menuGoUp = menuBuilder.add(R.string.CreateWO_Btn_GoUp, R.drawable.ic_menu_navigate_up, true, new ActivityAction<AssetListActivity>() {
            @Override
            public void onAction(AssetListActivity activity) {
                activity.goUp();
            }
        });
    }

    @Override
    protected void onPrepareOptionsMenu(AssetStep.DataHolder dataHolder) {
        super.onPrepareOptionsMenu(dataHolder);

        // Hidden at the root level, matching the up button's visibility in onFillUI.
        _menuGoUp.setVisible(!dataHolder.isRoot());
    }

    void goUp() {
        // Reloads through reFilterListAndUpdateUI, passing a loader that asks the data source for
        // siblings with the loading context's message manager.
        reFilterListAndUpdateUI(new DataSourceLoader<AssetStep.DataSource>() {
            @Override
            public void loadDataImpl(AssetStep.DataSource dataSource, DataSourceLoadingContext loadingContext) throws Exception {
                dataSource.loadSiblings(loadingContext, loadingContext.getMessageManager());
            }
        });
    }

    @Override
    protected void onFillUI(AssetStep.DataHolder dataHolder) {
        super.onFillUI(dataHolder);

        _upBtn.setVisibility(dataHolder.isRoot() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void fillItemView(View reusableView, AssetStep.Asset asset) {
        // After the base fills the row, it is cast to DefaultFieldLayout, so the item layout must
        // be that type; the arrow marks assets that have children.
        super.fillItemView(reusableView, asset);

        ((DefaultFieldLayout) reusableView).setArrow(asset.hasChildren());
    }

    @Override
    protected void onClick(AssetStep.Asset asset) {
        if (asset.hasChildren()) {
            // The pick list offers every AssetAction value, and the listener keeps the tapped
            // asset for whichever action is chosen.
            showDialog(PersistentPickListDialog.createEnumDialog(R.string.CreateWO_DlgTitle_ChooseAction, AssetStep.AssetAction.values(), new AssetActionClickListener(asset)));
        } else {
            selectAsset(asset);
        }
    }

    private void selectAsset(final AssetStep.Asset asset) {
        // The wizard step handles the chosen asset inside a background task and returns the UI
        // action that follows from the choice.
        executeTask(new DeletegatedUIActionAsyncTask() {
            @Override
            protected DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext loadingContext) throws Exception {
                return _wizardStep.handleResult(loadingContext, asset, false);
            }
        });
    }

    @Override
    protected AssetStep.DataSource createDataSource(Intent intent) {
        // The list uses the data source owned by the wizard step, which requires init to have set
        // _wizardStep beforehand.
        return _wizardStep.getDataSource();
    }

    /**
     * Static listener that holds only the asset; the activity is passed in to onClick on each
     * call.
     */
    private static class AssetActionClickListener implements PersistentPickListDialog.OnItemClickListener<AssetListActivity, AssetStep.AssetAction> {

        private final AssetStep.Asset _asset;

        public AssetActionClickListener(AssetStep.Asset asset) {
            _asset = asset;
        }

        @Override
        public void onClick(AssetListActivity activity, AssetStep.AssetAction which) {
            if (which == AssetStep.AssetAction.SELECT) {
                activity.selectAsset(_asset);
            } else if (which == AssetStep.AssetAction.DRILL_DOWN) {
                activity.reFilterListAndUpdateUI(new DataSourceLoader<AssetStep.DataSource>() {
                    @Override
                    public void loadDataImpl(AssetStep.DataSource dataSource, DataSourceLoadingContext loadingContext) throws Exception {
                        // Drilling down reloads the list with the children of the chosen asset,
                        // looked up by its server id.
                        dataSource.loadChildren(loadingContext, loadingContext.getMessageManager(), _asset.getServerId());
                    }
                });
            } else {
                // Any AssetAction other than SELECT and DRILL_DOWN ends here with an exception.
                throw new IllegalStateException("Unexpected action with selected asset");
            }
        }
    }
}
