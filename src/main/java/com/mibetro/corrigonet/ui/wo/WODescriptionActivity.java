/*
 * Lets the user edit the description of one work-order item. The activity takes a StorageId from
 * its launch intent and builds a DataSource that loads the item through a WOChildDataSource. The
 * loaded DataHolder then creates a UIDataHolder filled from the item's comments. The screen shows
 * that text, copies the edited field back before saving, and the save task writes the text into
 * the item's comments, stores the item, sends an UPDATE message and finishes with OK.
 */
package com.mibetro.corrigonet.ui.wo;

import android.content.Intent;
import android.widget.Button;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.storage.StorageId;
import com.mibetro.common.ui.asynctask.AsyncTaskKind;
import com.mibetro.common.ui.asynctask.MibetroAsyncTask;
import com.mibetro.common.ui.controls.EditText;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.AbstractDataSource;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.datasources.PersistIsLoadedState;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.data.Operation;
import com.mibetro.corrigonet.wo.WOItem;
import com.mibetro.corrigonet.wo.WOItemMessage;

public class WODescriptionActivity extends ActivityWithDataHolder<WODescriptionActivity.UIDataHolder,
        WODescriptionActivity.DataHolder, WODescriptionActivity.DataSource> {

    /**
     * Equals 3072 characters; the edit field applies it as a length filter.
     */
    private static final int MAX_DESCRIPTION_LENGTH = 3 * 1024;
    /**
     * Intent extra key whose value must be a Serializable StorageId, because createDataSource
     * casts it to that type.
     */
    public static final String INTENT_WO_ITEM_STORAGE_ID = "woItemStorageId";

    private EditText _descriptionField;

    @Override
    protected DataSource createDataSource(Intent intent) {
        // getSerializableExtra returns null when the extra is absent, and that null is passed on
        // into the DataSource.
        StorageId woItemStorageId = (StorageId) getIntent().getSerializableExtra(INTENT_WO_ITEM_STORAGE_ID);
        return new DataSource(woItemStorageId);
    }

    @Override
    protected StaticTitleProvider getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.Wo_ScrTitle_Description);
    }

    @Override
    protected void createUI() {
        setContentView(R.layout.wo_description);

        _descriptionField = (EditText) findViewById(R.id.wo_description_field);
        _descriptionField.setMaxLengthFilter(MAX_DESCRIPTION_LENGTH);

        Button saveBtn = (Button) findViewById(R.id.wo_description_save_btn);
        // The button uses the base class's submit listener rather than calling saveImpl directly.
        saveBtn.setOnClickListener(getSubmitClickListener());
    }

    @Override
    protected void onFillUIImpl(DataHolder dataHolder, UIDataHolder uiDataHolder) {
        super.onFillUIImpl(dataHolder, uiDataHolder);
        // For a fresh load this text comes from the item's comments, through
        // DataHolder.createDataHolder.
        _descriptionField.setText(uiDataHolder.getDescription());
    }

    @Override
    protected void fillDataHolder(UIDataHolder dataHolder) {
        // Copies the current field text into the holder, so saveImpl gets the edited value rather
        // than the loaded one.
        dataHolder.setDescription(_descriptionField.getStringValue());
    }

    @Override
    protected void saveImpl(final UIDataHolder dataHolder) {
        executeTask(new MibetroAsyncTask<BaseActivity, Void>(AsyncTaskKind.SAVE) {
            @Override
            protected Void makeBackgroundJob() throws Exception {
                // Changes the WOItem object held by the loaded data holder in place, so the
                // in-memory item also carries the new comments.
                WOItem woItem = WODescriptionActivity.this.getDataHolder().getChild();
                woItem.setComments(dataHolder.getDescription());

                getContext().getWorkOrderManager().saveWoItemToDB(woItem);

                // Sent only after saveWoItemToDB returns; if that save throws, no message is sent.
                getContext().getMessageManager().sendMessage(
                        new WOItemMessage(Operation.UPDATE, woItem));
                return null;
            }

            @Override
            protected void handleResult(Void object, BaseActivity activity) {
                activity.finishWithOK();
            }
        });
    }

    /**
     * Parcelable UI state. The ParcelReader constructor must read the base fields first and then
     * the description, matching the order in writeToParcel.
     */
    public static class UIDataHolder extends BaseDataHolder {
        private String _description;

        public UIDataHolder(String description) {
            _description = description;
        }

        public UIDataHolder(ParcelReader in) {
            super(in);
            _description = in.readString();
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            super.writeToParcel(dest);
            dest.writeString(_description);
        }

        public String getDescription() {
            return _description;
        }

        public void setDescription(String description) {
            _description = description;
        }
    }

    /**
     * getChild and createDataHolder both dereference _woItemDataHolder, so they depend on
     * loadDataImpl having set it first.
     */
    public static class DataHolder extends AbstractDataHolder implements IEditDataHolder<UIDataHolder> {
        private WOChildDataSource.DataHolder<WOItem> _woItemDataHolder;

        protected DataHolder() {
        }

        /**
         * Reached through createDataHolder(oldDataHolder) in loadDataImpl. _woItemDataHolder is
         * not copied here; loadDataImpl sets it right after.
         */
        protected DataHolder(DataHolder oldDataHolder) {
            super(oldDataHolder);
        }

        public WOChildDataSource.DataHolder<WOItem> getWoItemDataHolder() {
            return _woItemDataHolder;
        }

        public void setWoItemDataHolder(WOChildDataSource.DataHolder<WOItem> woItemDataHolder) {
            _woItemDataHolder = woItemDataHolder;
        }

        @Override
        public UIDataHolder createDataHolder(MibetroContext context, Intent intent) {
            return new UIDataHolder(_woItemDataHolder.getChild().getComments());
        }

        public WOItem getChild() {
            return _woItemDataHolder.getChild();
        }
    }

    static class DataSource extends AbstractDataSource<DataHolder> {
        private WOChildDataSource<WOItem> _woItemDataSource;

        protected DataSource(ParcelReader in) {
            super(in);
        }

        protected DataSource(StorageId woChildStorageId) {
            super(PersistIsLoadedState.ReLoadAfterRestore);

            // Loads the child by its storage id and requires it to be a WOItem.
            _woItemDataSource = new WOChildDataSource<WOItem>(woChildStorageId, WOItem.class);
        }

        @Override
        protected DataHolder createEmptyDataHolder() {
            return new DataHolder();
        }

        @Override
        protected DataHolder loadDataImpl(DataHolder oldDataHolder, boolean forceRefresh,
                                          DataSourceLoadingContext loadingContext) throws Exception {

            // The child source loads first, with the same forceRefresh flag, so its data holder is
            // ready when it is attached below.
            loadingContext.loadDataSource(_woItemDataSource, forceRefresh);

            DataHolder newDataHolder = createDataHolder(oldDataHolder);
            // The new holder shares the child's data holder object rather than a copy of the item.
            newDataHolder.setWoItemDataHolder(_woItemDataSource.getDataHolder());
            return newDataHolder;
        }
    }
}
