/*
 * Lists the items of one work order and binds each row's asset path, asset, task, description and
 * disposition. Unless the work order is read-only, the user can edit the description and
 * disposition. DataSource loads the order's items and pairs each one with its disposition as a
 * WOItemData, and fillItemView binds one of these per row. The options menu starts the item wizard
 * to add an item, or to edit one, going directly to it or through a selection list. Changing a
 * disposition opens a pick list whose listener looks the item up again by local id, sets the new
 * disposition, saves it, sends an update message and reloads the screen.
 */
package com.mibetro.corrigonet.ui.wo;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.storage.StorageId;
import com.mibetro.common.ui.activities.lists.BaseListActivity;
import com.mibetro.common.ui.asynctask.DeletegatedUIActionAsyncTask;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.core.ActivityAction;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.CompositeTitle;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.list.NonParcelableListWithWODataHolder;
import com.mibetro.common.ui.datasources.list.NonParcelableListWithWODataSource;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.common.ui.dialogs.PersistentPickListDialog;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.data.Operation;
import com.mibetro.corrigonet.newwo.steps.WoItemWizard;
import com.mibetro.corrigonet.staticdata.Disposition;
import com.mibetro.corrigonet.ui.AssetAttributesActivity;
import com.mibetro.corrigonet.wo.WOItem;
import com.mibetro.corrigonet.wo.WOItemMessage;
import com.mibetro.corrigonet.wo.WorkOrder;
import com.j256.ormlite.dao.ForeignCollection;

import java.util.ArrayList;
import java.util.List;

public class WOItemsActivity extends BaseListActivity<WOItemsActivity.WOItemData,
        WOItemsActivity.DataSource, NonParcelableListWithWODataHolder<WOItemsActivity.WOItemData>>
{
    /**
     * Both are assigned in onCreateOptionsMenu and shown or hidden in onPrepareOptionsMenu, so the
     * menu must be created before it is prepared.
     */
    private MenuItem _menuEdit;
    private MenuItem _menuAdd;

    @Override
    protected DataSource createDataSource(Intent intent)
    {
        Log.i(TAG, "Intent = " + Tools.getExtrasInfoForLog(intent));
        return new DataSource(intent);
    }

    @Override
    protected TitleProvider<NonParcelableListWithWODataHolder<WOItemData>> getTitleProvider()
    {
        // The one-argument overload supplies the title before any data is loaded, and the
        // two-argument one supplies it once the holder has its work order.
        return new TitleProvider<NonParcelableListWithWODataHolder<WOItemData>>()
        {
            @Override
            public CompositeTitle getScreenTitle(MibetroContext ctx)
            {
                return new CompositeTitle(LS.fromResId(R.string.WoItem_ScrTitle_WoItems));
            }

            @Override
            public CompositeTitle getScreenTitle(MibetroContext ctx, NonParcelableListWithWODataHolder<WOItemData> dataHolder)
            {
                WorkOrder workOrder = dataHolder.getWorkOrder();
                LS title = LS.fromResId(R.string.WoItem_ScrTitle_WoItems);
                // A historical view puts the order number into a formatted historical subtitle,
                // while the normal view shows the bare number as the subtitle.
                return dataHolder.isHistoricalView() ?
                        new CompositeTitle(title, LS.fromResId(R.string.Cmn_ScrTitle_Historical_1,
                                workOrder.getNumber())) :
                        new CompositeTitle(title, LS.fromString(workOrder.getNumber()));
            }
        };
    }


    @Override
    public View createItemView(LayoutInflater layoutInflater)
    {
        // The row is inflated without a parent, and fillItemView later finds every field in it by
        // id.
        return layoutInflater.inflate(R.layout.wo_items_item, null);
    }

    @Override
    public void fillItemView(View reusableView, WOItemData listItem)
    {
        // Rows are reused, so the description and disposition click handlers are set when
        // editable and cleared otherwise, so a recycled row keeps no handler from an earlier bind.
        final boolean isReadOnly = getDataHolder().isWoReadOnly();

        DefaultFieldLayout assetPath = (DefaultFieldLayout) reusableView.findViewById(R.id.wo_item_asset_path);
        DefaultFieldLayout asset = (DefaultFieldLayout) reusableView.findViewById(R.id.wo_item_asset);
        DefaultFieldLayout task = (DefaultFieldLayout) reusableView.findViewById(R.id.wo_item_task);
        DefaultFieldLayout description = (DefaultFieldLayout) reusableView.findViewById(R.id.wo_item_description);
        DefaultFieldLayout disposition = (DefaultFieldLayout) reusableView.findViewById(R.id.wo_item_disposition);

        final WOItem woItem = listItem.woItem;

        assetPath.setLabel(R.string.Wo_CellTitle_ItemAssetPath);
        assetPath.setValue(listItem.woItem.getAssetPath());
        // The asset path row is hidden when the path is empty, because not every item has a path.
        assetPath.setVisibility(Tools.isEmpty(listItem.woItem.getAssetPath()) ? View.GONE : View.VISIBLE);

        // The label carries a warranty tip only when the item has an active warranty.
        asset.setLabel(WODetailsDataSource.getLabelWithWarrantyTip(getContext(),
                R.string.Wo_CellTitle_ItemAsset, woItem.isActiveWarranty()));
        asset.setValue(listItem.woItem.getAssetName());
        // The asset row stays clickable even when the order is read-only, because it only opens
        // the attribute screen and passes along whether this is a historical view.
        asset.setOnClickListenerAndArrow(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                AssetAttributesActivity.show(WOItemsActivity.this,
                        woItem,
                        getDataHolder().isHistoricalView());
            }
        });

        task.setLabel(R.string.Wo_CellTitle_Task);
        task.setValue(listItem.woItem.getTaskName());

        description.setLabel(R.string.Wo_CellTitle_ItemDescription);
        description.setValue(listItem.woItem.getComments());
        if (!isReadOnly)
        {
            description.setOnClickListenerAndArrow(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Intent intent = new Intent(WOItemsActivity.this, WODescriptionActivity.class);
                    // The description screen gets only the item's storage id under this key and
                    // has to load the item itself.
                    intent.putExtra("woItemStorageId", woItem.getStorageId());
                    startActivity(intent);
                }
            });
        }
        else
        {
            description.setOnClickListenerAndArrow(null);
        }

        disposition.setLabel(R.string.Wo_CellTitle_ItemDisposition);
        // The disposition name comes from the Disposition that DataSource loaded for this row, not
        // from the item's disposition id, so it reflects the state of the last load.
        disposition.setValue(listItem.disposition.getDisplayableName());
        if (!isReadOnly)
        {
            disposition.setOnClickListenerAndArrow(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // This goes through the shared static handler, which other screens can call
                    // with their own activity.
                    onChangeDisposition(WOItemsActivity.this, woItem);
                }
            });
        }
        else
        {
            disposition.setOnClickListenerAndArrow(null);
        }
    }

    /**
     * Tapping a whole row does nothing; all interaction goes through the per-field click handlers
     * set in fillItemView.
     */
    @Override
    protected void onClick(WOItemData record)
    {
    }

    @Override
    protected void onCreateOptionsMenu(MenuBuilder menuBuilder)
    {
        super.onCreateOptionsMenu(menuBuilder);
        // The work order id is captured once, when the menu is built, and both menu actions use it
        // later.
        final StorageId woId = getDataHolder().getWorkOrder().getStorageId();

        _menuEdit = menuBuilder.add(R.string.WoItem_Btn_EditWoItemAsset, R.drawable.ic_menu_edit, true, new ActivityAction<BaseActivity>()
        {
            @Override
            public void onAction(BaseActivity activity)
            {
                final List<WOItemData> woItems = getDataSource().getRecords();
                // With exactly one item, the wizard opens on that item straight away. With zero or
                // several items, the user first picks one from the selection list screen, which
                // gets the work order data holder.
                if (woItems.size() == 1)
                {
                    executeTask(new DeletegatedUIActionAsyncTask()
                    {
                        @Override
                        protected DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext loadingContext) throws Exception
                        {
                            // The wizard is prepared inside the background task, which returns the
                            // UI action to run next.
                            return WoItemWizard.startWizard(loadingContext, woId, woItems.get(0).woItem);
                        }
                    });
                }
                else
                {
                    startActivity(IntentHelper.createWOActivityIntent(WOItemsActivity.this,
                            SelectWOItemToEditListActivity.class, getDataSource().getWoDataSource().getDataHolder()));
                }
            }
        });

        _menuAdd = menuBuilder.add(R.string.WoItem_Btn_AddWoItem, R.drawable.ic_menu_add, true, new ActivityAction<BaseActivity>()
        {
            @Override
            public void onAction(BaseActivity activity)
            {
                executeTask(new DeletegatedUIActionAsyncTask()
                {
                    @Override
                    protected DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext loadingContext) throws Exception
                    {
                        // Adding an item starts the wizard with only the work order id, so no
                        // existing item is passed.
                        return WoItemWizard.startWizard(loadingContext, woId);
                    }
                });
            }
        });

        menuBuilder.addRefreshMenuItem();
    }

    @Override
    protected void onPrepareOptionsMenu(NonParcelableListWithWODataHolder<WOItemData> dataHolder)
    {
        super.onPrepareOptionsMenu(dataHolder);
        final boolean isReadOnly = dataHolder.isWoReadOnly();
        // Add and edit share one rule: they are visible only when the order is editable and the
        // session has the create-new-work-order permission.
        final boolean enabled = !isReadOnly && getContext().getSession().hasCreateNewWoPermission();
        _menuAdd.setVisible(enabled);
        _menuEdit.setVisible(enabled);
    }

    /**
     * Static so that other activities can offer the same disposition picker for any WOItem.
     */
    public static void onChangeDisposition(BaseActivity callerActivity, final WOItem woItem)
    {
        final MibetroContext context = callerActivity.getContext();
        List<Disposition> list = new ArrayList<Disposition>();
        // The empty disposition comes first in the list, so the user can clear the current choice.
        list.add(Disposition.createEmptyDisposition(callerActivity));
        // The allowed choices are looked up from the item's current disposition id, and the empty
        // entry sits ahead of them.
        final List<Disposition> dispositions = context.getStaticData().getDispositions(woItem.getDispositionId());
        list.addAll(dispositions);

        callerActivity.showDialog(PersistentPickListDialog.createDialog(R.string.Wo_DlgTitle_Disposition,
                list, new OnChooseDispositionListener(woItem.getLocalId())));
    }

    public static class OnChooseDispositionListener implements PersistentPickListDialog.OnItemClickListener<BaseActivity, Disposition>
    {
        private final int _localId;

        public OnChooseDispositionListener(int localId)
        {
            _localId = localId;
        }

        @Override
        public void onClick(BaseActivity activity, Disposition selectedObject)
        {
            final MibetroContext context = activity.getContext();
            // The order of steps matters: the item is fetched fresh, changed, saved to the
            // database and then announced with an UPDATE message, and only after that is the
            // screen reloaded so that it shows the stored state.
            final WOItem woItem = activity.getContext().getWorkOrderManager().getWOChildByLocalId(_localId, WOItem.class);
            // Choosing the leading empty entry stores whatever server id that placeholder carries.
            woItem.setDispositionId(selectedObject.getServerId());
            context.getWorkOrderManager().saveWoItemToDB(woItem);
            context.getMessageManager().sendMessage(new WOItemMessage(Operation.UPDATE, woItem));
            activity.loadDataAndUpdateUI();
        }
    }

    static class DataSource extends NonParcelableListWithWODataSource<WOItemData>
    {
        public DataSource(ParcelReader in)
        {
            // This constructor restores the data source from a parcel, while the Intent
            // constructor builds it from the launching intent.
            super(in);
        }

        public DataSource(Intent intent)
        {
            super(intent);
        }

        @Override
        protected List<WOItemData> loadDataListImpl(boolean forceLoad,
                                                    DataSourceLoadingContext loadingContext, WODataHolder woDataHolder) throws Exception
        {

            final ForeignCollection<WOItem> itemsCollection = woDataHolder.getWorkOrder().getItems();
            // The foreign collection is copied into a list once, so the same order is used for the
            // array query and for the pairing loop.
            final List<WOItem> itemsList = new ArrayList<WOItem>(itemsCollection);
            final WOItem[] items = new WOItem[itemsList.size()];
            final WOItem[] itemsArray = itemsList.toArray(items);
            // The returned array lines up with the items by index, and the loop depends on that.
            // For example, items [A, B] give dispositions[0] for A and dispositions[1] for B.
            final Disposition[] dispositions = loadingContext.getStaticData().queryDispositionsForWOItemList(itemsArray);
            final List<WOItemData> records = new ArrayList<WOItemData>(itemsList.size());
            for (int i = 0; i < itemsList.size(); i++)
            {
                records.add(new WOItemData(itemsList.get(i), dispositions[i]));
            }
            return records;
        }
    }

    /**
     * A single row's record: one item and the Disposition that was loaded for it at the same time.
     */
    static class WOItemData
    {
        public final WOItem woItem;
        public final Disposition disposition;

        public WOItemData(WOItem woItem, Disposition disposition)
        {
            this.woItem = woItem;
            this.disposition = disposition;
        }
    }
}
