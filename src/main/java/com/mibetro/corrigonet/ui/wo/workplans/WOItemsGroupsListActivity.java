/*
 * Shows a work order's items as a checklist and sends the checked items to the server as a work
 * plan update. Items that share a non-zero group id form one entry, and each ungrouped item forms
 * its own entry. DataSource loads the work order through WODataSource, builds and sorts the
 * entries, and stores them in a DataHolder together with the set of checked positions. The
 * activity binds each row's checkbox to that set through one shared OnCheckListener, which only
 * lets a group be chosen alone. Save checks that something is selected, sends the message in the
 * background and finishes with the created child work order.
 */
package com.mibetro.corrigonet.ui.wo.workplans;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.storage.StorageId;
import com.mibetro.common.ui.activities.lists.BaseListActivity;
import com.mibetro.common.ui.asynctask.AsyncTaskKind;
import com.mibetro.common.ui.asynctask.MibetroAsyncTask;
import com.mibetro.common.ui.controls.CheckBox;
import com.mibetro.common.ui.controls.CheckableDefaultFieldLayout;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.list.BaseListDataHolder;
import com.mibetro.common.ui.datasources.list.NonParcelableListDataHolder;
import com.mibetro.common.ui.datasources.list.NonParcelableListDataSource;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.ui.wo.WODataSource;
import com.mibetro.corrigonet.ui.wo.WODetailsActivity;
import com.mibetro.corrigonet.wo.WOItem;
import com.mibetro.corrigonet.wo.workplans.WorkPlanUpdateMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class WOItemsGroupsListActivity extends BaseListActivity<WOItemsGroupsListActivity.WoItemsGroup, WOItemsGroupsListActivity.DataSource, WOItemsGroupsListActivity.DataHolder> {
    /**
     * Parent work order id, read from the launching intent in init and sent with the update
     * message.
     */
    private StorageId _woId;
    /**
     * One listener serves every row; it finds the row's position through the checkbox tag set in
     * fillItemView, not by capturing it.
     */
    private final OnCheckListener _checkListener = new OnCheckListener();

    /**
     * Placed between item descriptions when an entry builds its label in getDescription.
     */
    private static final String WO_ITEM_GROUP_DELIMITER = "\n\n";

    @Override
    protected void init(Intent intent) {
        super.init(intent);
        _woId = IntentHelper.getWoId(intent);
    }

    @Override
    protected StaticTitleProvider getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.WoItem_ScrTitle_WoItems);
    }

    @Override
    protected void createUI() {
        super.createUI();

        // The Save button is added as a list footer, so it sits below the entries rather than
        // being one of the rows.
        Button btn = new Button(this);
        btn.setText(R.string.Cmn_Btn_Save);
        btn.setOnClickListener(new SafeClickListener() {
            @Override
            protected void handle() {
                onSave();
            }
        });
        addListFooterView(btn);
    }

    private void onSave() {
        // A non-null result is the message to show; saving only goes ahead when it is null, which
        // here means at least one entry is checked.
        final LS validationResult = validateSelection();
        if (validationResult != null) {
            alert(validationResult);
        } else {
            executeTask(new MibetroAsyncTask<BaseActivity, StorageId>(AsyncTaskKind.SAVE) {
                @Override
                protected StorageId makeBackgroundJob() throws Exception {
                    // Flattens the checked entries into their work order items, and a group entry
                    // contributes all of its items. The order follows getSelected, which walks a
                    // HashSet, so it is not the on-screen order.
                    final List<WOItem> woItems = new ArrayList<WOItem>();
                    for (final WoItemsGroup lineItem : getDataHolder().getSelected()) {
                        woItems.addAll(lineItem.getWoItems());
                    }
                    final WorkPlanUpdateMessage msg = new WorkPlanUpdateMessage(_woId, woItems);
                    // Sent online from the background job; afterwards the message supplies the id
                    // of the child work order, which becomes the task result.
                    getContext().getMessageManager().sendMessageOnline(msg);
                    return msg.getChildWoId();
                }

                @Override
                protected void handleResult(StorageId id, BaseActivity activity) {
                    // Finishes with OK and an intent that opens the details of the new child work
                    // order.
                    activity.finishWithOK(WODetailsActivity.createWoDetailsIntent(activity, id, false));
                }
            });
        }
    }

    @Override
    protected View createItemView(LayoutInflater layoutInflater) {
        return new CheckableDefaultFieldLayout(this);
    }

    @Override
    public void fillItemView(View reusableView, WoItemsGroup lineItem) {
        final CheckableDefaultFieldLayout field = (CheckableDefaultFieldLayout) reusableView;
        // The row's position in the records list. It is found by identity, since WoItemsGroup does
        // not override equals, and it keys the checked set and is stored as the checkbox tag.
        final int index = getDataHolder().getRecords().indexOf(lineItem);
        field.setLabel(lineItem.getDescription());
        field.applyLabelOnlyStyle();

        final CheckBox checkbox = field.getCheckView();
        // The listener is detached while the recycled checkbox gets this row's tag and state.
        // Otherwise restoring the state would run validation and write into the checked set. It is
        // attached again afterwards.
        checkbox.removeOnCheckedChangeListener(_checkListener);
        checkbox.setTag(index);
        checkbox.setChecked(getDataHolder().isSelected(index));
        checkbox.addOnCheckedChangeListener(_checkListener);

        // Tapping anywhere on the row toggles the checkbox, which goes through the same listener
        // and its validation.
        reusableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkbox.setChecked(!checkbox.isChecked());
            }
        });
    }

    private LS validateSelection() {
        return getDataHolder().getSelected().size() == 0 ? LS.fromResId(R.string.WorkPlan_DlgMsg_ChooseSomeItems) : null;
    }

    private LS validateCanSelect(int index, boolean isChecked) {
        // Unchecking is always allowed; checking is refused only when canSelect rejects the index.
        return !isChecked ? null : !getDataHolder().canSelect(index) ? LS.fromResId(R.string.WorkPlan_DlgMsg_CantSelect) : null;
    }

    /**
     * Row taps are handled by the click listener set on each view in fillItemView.
     */
    @Override
    protected void onClick(WoItemsGroup listItem) {
        // do nothing
    }

    @Override
    protected DataSource createDataSource(Intent intent) {
        return new DataSource(intent);
    }

    public static class DataHolder extends NonParcelableListDataHolder<WoItemsGroup> {
        /**
         * Positions of checked entries in the records list. It stays null until the first
         * loadDataList call creates it, so the selection methods must not run before data has
         * loaded.
         */
        private HashSet<Integer> _checkedIndices = null;

        public DataHolder() {}

        public DataHolder(BaseListDataHolder<WoItemsGroup> dataHolder) {
            super(dataHolder);
        }

        public void setSelected(int key, boolean value) {
            if (value) {
                _checkedIndices.add(key);
            } else {
                _checkedIndices.remove(key);
            }
        }

        public boolean isSelected(int key) {
            return _checkedIndices.contains(key);
        }

        public boolean canSelect(int index) {
            final boolean isGroup = getRecords().get(index).isGroup();
            // A group can be checked only when nothing is checked yet, and a single item only when
            // no group is checked. For example, with one item checked, checking a group is refused
            // while checking a second item is allowed.
            return isGroup && _checkedIndices.isEmpty() || !isGroup && !isGroupSelected();
        }

        private boolean isGroupSelected() {
            for(Integer index : _checkedIndices) {
                if(getRecords().get(index).isGroup()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns the checked entries in HashSet iteration order, not in list order.
         */
        public List<WoItemsGroup> getSelected() {
            final List<WoItemsGroup> selected = new ArrayList<WoItemsGroup>();
            for(Integer index : _checkedIndices) {
                selected.add(getRecords().get(index));
            }
            return selected;
        }
    }

    static class DataSource extends NonParcelableListDataSource<WoItemsGroup, DataHolder> {
        private final WODataSource _woDataSource;

        public DataSource(ParcelReader in) {
            super(in);
            // Reads the WODataSource after the base state, the same order writeToParcel writes
            // them.
            _woDataSource = in.readMibetroParcelable();
        }

        public DataSource(Intent intent) {
            _woDataSource = new WODataSource(intent);
        }

        @Override
        protected DataHolder loadDataList(DataHolder oldDataHolder, boolean forceRefresh, DataSourceLoadingContext loadingContext) throws Exception {
            // The work order must be loaded before its items are read below.
            loadingContext.loadDataSource(_woDataSource, forceRefresh);

            final Map<Integer, WoItemsGroup> groupedLineItems = new HashMap<Integer, WoItemsGroup>();
            final List<WoItemsGroup> nonGroupedLineItems = new ArrayList<WoItemsGroup>();
            for (WOItem woItem : _woDataSource.getWorkOrder().getItems()) {
                // Group id 0 means the item stands alone and becomes a single-item entry. Any
                // other id puts the item into the one entry for that id, which is created the
                // first time the id appears.
                if (woItem.getGroupId() == 0) {
                    nonGroupedLineItems.add(WoItemsGroup.createItem(woItem));
                } else {
                    if (!groupedLineItems.containsKey(woItem.getGroupId())) {
                        groupedLineItems.put(woItem.getGroupId(), WoItemsGroup.createGroup(woItem.getGroupId()));
                    }
                    groupedLineItems.get(woItem.getGroupId()).add(woItem);
                }
            }

            final ArrayList<WoItemsGroup> lineItemsList = new ArrayList<WoItemsGroup>();
            lineItemsList.addAll(groupedLineItems.values());
            lineItemsList.addAll(nonGroupedLineItems);
            // Groups come first, then larger entries before smaller ones. Negating
            // Boolean.compareTo puts true first, and negating the count comparison sorts by count
            // descending. For example, a 2-item group, a 3-item group and two single items end up
            // as the 3-item group, the 2-item group, then the singles.
            Collections.sort(lineItemsList, new Comparator<WoItemsGroup>() {
                @Override
                public int compare(WoItemsGroup lhs, WoItemsGroup rhs) {
                    int result = - Boolean.valueOf(lhs.isGroup()).compareTo(rhs.isGroup());
                    if(result == 0) {
                        result = -Integer.valueOf(lhs.getCount()).compareTo(rhs.getCount());
                    }
                    return result;
                }
            });

            final DataHolder newDataHolder = createDataHolder(oldDataHolder);
            // A null set means no earlier selection came through createDataHolder. Only then is a
            // fresh set made, and if there is exactly one entry it is checked by default.
            if (newDataHolder._checkedIndices == null) {
                newDataHolder._checkedIndices = new HashSet<Integer>();
                if (lineItemsList.size() == 1) {
                    newDataHolder.setSelected(0, true);
                }
            }

            // Runs after the default selection, so a forced load always ends with nothing checked.
            // On other loads the earlier positions are kept and applied to the rebuilt list.
            if (forceRefresh) {
                newDataHolder._checkedIndices.clear();
            }

            newDataHolder.setRecords(lineItemsList);
            return newDataHolder;
        }

        @Override
        protected DataHolder createEmptyDataHolder() {
            return new DataHolder();
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            super.writeToParcel(dest);
            // Written after the base state to match the order the ParcelReader constructor reads.
            dest.writeMibetroParcelable(_woDataSource);
        }
    }

    /**
     * One list entry: either a group of items that share a group id, or a single ungrouped item
     * with group id 0.
     */
    public static class WoItemsGroup {
        private final List<WOItem> _woItems;
        private final int _groupId;

        public static WoItemsGroup createGroup(int groupId) {
            return new WoItemsGroup(groupId);
        }

        public static WoItemsGroup createItem(WOItem woItem) {
            return new WoItemsGroup(woItem);
        }

        private WoItemsGroup(List<WOItem> woItems, int groupId) {
            _woItems = woItems;
            _groupId = groupId;
        }

        private WoItemsGroup(int groupId) {
            this(new ArrayList<WOItem>(), groupId);
        }

        private WoItemsGroup(WOItem woItem) {
            // Arrays.asList gives a fixed-size list, so add throws UnsupportedOperationException
            // on single-item entries; only entries from createGroup can grow.
            this(Arrays.asList(woItem), 0);
        }

        public boolean add(WOItem object) {
            return _woItems.add(object);
        }

        public int getCount() {
            return _woItems.size();
        }

        /**
         * Joins the item descriptions with a blank line between them. Items A and B give A, two
         * line breaks, then B; a single item gives its description alone, and an empty group gives
         * an empty string.
         */
        public String getDescription() {
            final StringBuilder sb = new StringBuilder();
            boolean first = true;
            for (WOItem woItem : _woItems) {
                if (first) {
                    first = false;
                } else {
                    sb.append(WO_ITEM_GROUP_DELIMITER);
                }
                sb.append(woItem.getItemDescription());
            }

            return sb.toString();
        }

        public int getGroupId() {
            return _groupId;
        }

        public boolean isGroup() {
            return _groupId != 0;
        }

        public List<WOItem> getWoItems() {
            return _woItems;
        }
    }

    private final class OnCheckListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // The tag is the row position set in fillItemView.
            final Integer index = (Integer) buttonView.getTag();
            if (index == null) {
                throw new IllegalStateException("Tag must be assigned to this view in fillUi().");
            }

            final LS validationResult = validateCanSelect(index, isChecked);

            if (validationResult == null) {
                getDataHolder().setSelected(index, isChecked);
            } else {
                // Unchecking fires this listener again with isChecked false. That call always
                // passes validation and just removes the index, which is already absent, from the
                // set.
                buttonView.setChecked(false);
                alert(validationResult);
            }
        }
    }
}
