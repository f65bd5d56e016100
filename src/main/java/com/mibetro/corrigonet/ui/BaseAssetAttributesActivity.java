/*
 * Shows the attributes of one asset as a list of label and value rows, and lets the user open an
 * attribute's edit or history screen. The outer DataSource first loads the inner
 * AssetAttributeDataSource, whose AssetAttributeListMessage fetches the asset's attribute values
 * and model id from the server. It then builds one row per metadata entry for the asset's model,
 * filling in any matching server value. The activity and DataSource both read the historical and
 * WO-context flags from the same intent, and these flags decide which rows are clickable and which
 * menu items appear. Subclasses choose whether warranty and history actions are offered and may
 * add their own menu items.
 */
package com.mibetro.corrigonet.ui;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.core.BaseContext;
import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.messages.SimpleOnlineListMessage;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.serialization.SerializationUtils;
import com.mibetro.common.ui.activities.lists.BaseListActivity;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.core.ActivityAction;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.IDataHolder;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataHolder;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataSource;
import com.mibetro.common.ui.datasources.list.ParcelableListDataHolder;
import com.mibetro.common.ui.datasources.list.ParcelableListDataSource;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.staticdata.AssetAttributeMetaData;
import com.mibetro.corrigonet.staticdata.CustomFieldType;
import com.mibetro.corrigonet.ui.customfields.CfTools;
import com.mibetro.corrigonet.ui.wo.WOListBySearchContextActivity;
import com.mibetro.corrigonet.wo.AssetAttribute;
import com.mibetro.corrigonet.wo.CustomFieldMetaDataHolder;
import com.mibetro.corrigonet.wo.HistoricalWOListMessage;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAssetAttributesActivity extends BaseListActivity<AssetAttributeDataHolder, BaseAssetAttributesActivity.DataSource, BaseAssetAttributesActivity.DataHolder> {

    /**
     * Intent keys read both by init and by the DataSource(Intent) constructor, so the two must
     * stay in step.
     */
    public static final String INTENT_IS_WO_CONTEXT = "isWoContext";
    public static final String INTENT_ASSET_INFO = "assetInfo";

    private boolean _isHistorical;
    private String _assetName;
    private boolean _isWoContext;

    @Override
    protected void init(Intent intent) {
        super.init(intent);
        _isHistorical = IntentHelper.getHistoricalView(intent);
        _isWoContext = intent.getBooleanExtra(INTENT_IS_WO_CONTEXT, false);

        // Expects the caller to have put an AssetInfo under INTENT_ASSET_INFO; only the name is
        // kept here, while the DataSource reads the same extra for the asset id and model id.
        final AssetInfo assetInfo = (AssetInfo) IntentHelper.getParcelableExtra(intent, INTENT_ASSET_INFO);
        _assetName = assetInfo.getAssetName();
    }

    @Override
    protected TitleProvider<IDataHolder> getTitleProvider() {
        // The title is the asset name, with a historical subtitle when the view is historical.
        return StaticTitleProvider.fromStringWithHistoricalSubtitle(_assetName, _isHistorical);
    }

    @Override
    protected DataSource createDataSource(Intent intent) {
        return new DataSource(intent);
    }

    @Override
    public final void onCreateOptionsMenu(MenuBuilder menuBuilder) {
        // Refresh is always offered; the remaining items depend on the subclass, the flags and the
        // session.
        super.onCreateOptionsMenu(menuBuilder);
        menuBuilder.addRefreshMenuItem();

        if (showWarrantyAndHistory()) {
            // The work order history item is hidden only when the view is both historical and in
            // WO context; for example historical with no WO context still shows it, labelled as
            // asset work orders.
            if (!_isHistorical || !_isWoContext) {
                menuBuilder.add(_isWoContext ? R.string.Wo_Btn_WorkOrderHistory : R.string.Asset_Btn_WorkOrders, R.drawable.ic_menu_wo_history, true, new ActivityAction<BaseActivity>() {
                    @Override
                    public void onAction(BaseActivity activity) {
                        // The asset id is read from the current data holder when the item is
                        // tapped, not when the menu is built, so it reflects the latest load.
                        WOListBySearchContextActivity.show(activity, getDataHolder().getAssetInfo().getAssetId(), HistoricalWOListMessage.SearchContext.Asset,
                                _isWoContext);
                    }
                });
            }
            // Warranty info needs both the subclass switch and the session's warranty setting.
            if (getContext().getSession().isWarranties()){
                menuBuilder.add(R.string.Warranty_Btn_WarrantyInfo, R.drawable.ic_menu_warranty, true, new ActivityAction<BaseActivity>() {
                    @Override
                    public void onAction(BaseActivity activity) {
                        WarrantyListModel warrantyListModel = new WarrantyListModel(getDataHolder().getAssetInfo());
                        warrantyListModel.showFirstActivity(activity);
                    }
                });
            }
        }
        // Called last, so subclass items come after the built-in ones; onCreateOptionsMenu itself
        // is final and cannot be overridden.
        onCreateExtraOptionsMenu(menuBuilder);
    }

    protected void onCreateExtraOptionsMenu(MenuBuilder menuBuilder) {
        // default implementation doesn't have any extra menu items
    }

    /**
     * Subclasses return true to offer the work order history and warranty menu items.
     */
    protected abstract boolean showWarrantyAndHistory();

    @Override
    public void fillItemView(View reusableView, AssetAttributeDataHolder listItem) {
        // Every list row view is expected to be a DefaultFieldLayout.
        DefaultFieldLayout assetField = (DefaultFieldLayout) reusableView;
        assetField.setGravity(Gravity.RIGHT);
        assetField.setLabelAndValueWeights();
        assetField.setLabel(listItem.getLabel());
        // The arrow uses the same test as onClick, so it marks exactly the rows that react to a
        // tap.
        assetField.setArrow(canEditOrViewHistory(listItem));
        final CustomFieldType type = listItem.getDataType();
        String value = listItem.getValue();
        // Empty values are shown unchanged; non-empty ones are turned into a string resource
        // according to the field type.
        if (!Tools.isEmpty(value)) {
            try {
                // If conversion throws for any reason, the value and type are logged and a
                // placeholder text is shown, so one bad value does not stop the list from being
                // drawn.
                value = getString(CfTools.getDisplayableValue(value, type));
            } catch (Exception e) {
                Log.w("AssetAttributeAdapter", "value = '" + value + "'");
                Log.w("AssetAttributeAdapter", "type = '" + type + "'");
                value = "!!Failure!!";
                Log.e("AssetAttributeAdapter", "", e);
            }
            assetField.setValue(value);
        } else {
            assetField.setValue(value);
        }
    }

    @Override
    protected void onClick(AssetAttributeDataHolder record) {
        // Taps on rows that fail canEditOrViewHistory do nothing.
        if (canEditOrViewHistory(record)) {
            final CustomFieldMetaDataHolder metaDataHolder = record.getMetaDataHolder();
            // Metadata with an unknown type shows a warning and stops here, before any handler is
            // built.
            if (!checkMetaDataAndShowWarning(metaDataHolder)) {
                AssetAttributeHandler editHandler = new AssetAttributeHandler(getDataHolder().getAssetInfo(), record, metaDataHolder);
                // History-tracked attributes open the history screen, which is read-only in a
                // historical view; other attributes go straight to the add or edit screen.
                if (record.isHistoryTracked()) {
                    final Intent i = new Intent(this, AssetAttributeHistoryActivity.class);
                    i.putExtra("isReadOnly", _isHistorical);
                    IntentHelper.putExtra(i, "editHandler", editHandler);
                    startActivity(i);
                } else {
                    editHandler.showAddOrEditScreen(this);
                }
            }
        }
    }

    private boolean canEditOrViewHistory(AssetAttributeDataHolder listItem) {
        // In a historical view only history-tracked rows are interactive; otherwise every row is.
        // For example, historical and not tracked gives false, so no arrow is shown and taps are
        // ignored.
        return !_isHistorical || listItem.isHistoryTracked();
    }

    /**
     * Returns true when the row must be blocked, after showing the warning; callers continue only
     * on false.
     */
    protected boolean checkMetaDataAndShowWarning(CustomFieldMetaDataHolder metaDataHolder) {
        if (metaDataHolder.getDataType() == CustomFieldType.UNKNOWN) {
            warning(R.string.Wo_DlgMsg_AssetAttributeEditNoMetadata);
            return true;
        }
        return false;
    }

    /**
     * Adds the model id reported by the server to the base online list holder.
     */
    public static class AssetAttributeDataSourceDataHolder extends BaseOnlineListDataHolder<AssetAttribute> {
        private int _modelId;

        public AssetAttributeDataSourceDataHolder() {
        }

        public AssetAttributeDataSourceDataHolder(BaseOnlineListDataHolder<AssetAttribute> dataHolder) {
            super(dataHolder);
        }

        public AssetAttributeDataSourceDataHolder(ParcelReader in) {
            super(in);
            // Parcel order is the base fields, then the model id, and it must match writeToParcel.
            _modelId = in.readInt();
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            super.writeToParcel(dest);
            dest.writeInt(_modelId);
        }

        public int getModelId() {
            return _modelId;
        }

        public void setModelId(int modelId) {
            _modelId = modelId;
        }
    }

    /**
     * Loads the raw attribute values of a single asset from the server, one request per asset id.
     */
    public static final class AssetAttributeDataSource extends BaseOnlineListDataSource<AssetAttribute, AssetAttributeListMessage,
            AssetAttributeDataSourceDataHolder> {
        private final AssetInfo _assetInfo;

        public AssetAttributeDataSource(AssetInfo assetInfo) {
            _assetInfo = assetInfo;
        }

        public AssetAttributeDataSource(ParcelReader in) {
            super(in);
            // Read order must mirror writeToParcelBeforeFilter, which writes the asset info after
            // the base fields.
            _assetInfo = (AssetInfo) in.readMibetroParcelable();
        }

        @Override
        protected AssetAttributeListMessage createMessage() {
            return new AssetAttributeListMessage(_assetInfo.getAssetId());
        }

        @Override
        protected void onHandleResponse(AssetAttributeDataSourceDataHolder newDataHolder, AssetAttributeDataSourceDataHolder oldDataHolder, BaseContext context, AssetAttributeListMessage message) {
            super.onHandleResponse(newDataHolder, oldDataHolder, context, message);
            // Copies the model id from the response message into the new holder so that the outer
            // DataSource can use it after loading.
            newDataHolder.setModelId(message.getModelId());
        }

        @Override
        protected void writeToParcelBeforeFilter(ParcelWriter dest) {
            super.writeToParcelBeforeFilter(dest);
            dest.writeMibetroParcelable(_assetInfo);
        }

        @Override
        protected AssetAttributeDataSourceDataHolder createEmptyDataHolder() {
            return new AssetAttributeDataSourceDataHolder();
        }
    }

    public static class DataSource extends ParcelableListDataSource<AssetAttributeDataHolder, DataHolder> {
        private final AssetInfo _initialAssetInfo;
        private final AssetAttributeDataSource _assetAttributeDataSource;
        private final boolean _isWoContext;

        /**
         * Parcel order is the base fields, the initial asset info, the inner data source and then
         * the WO flag, matching writeToParcel.
         */
        public DataSource(ParcelReader in) {
            super(in);
            _initialAssetInfo = (AssetInfo) in.readMibetroParcelable();
            _assetAttributeDataSource = (AssetAttributeDataSource) in.readMibetroParcelable();
            _isWoContext = in.readBool();
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            super.writeToParcel(dest);
            dest.writeMibetroParcelable(_initialAssetInfo);
            dest.writeMibetroParcelable(_assetAttributeDataSource);
            dest.writeBool(_isWoContext);
        }

        public DataSource(Intent intent) {
            _initialAssetInfo = (AssetInfo) IntentHelper.getParcelableExtra(intent, INTENT_ASSET_INFO);
            _assetAttributeDataSource = new AssetAttributeDataSource(_initialAssetInfo);
            _isWoContext = intent.getBooleanExtra(INTENT_IS_WO_CONTEXT, false);
        }

        @Override
        protected DataHolder loadDataList(DataHolder oldDataHolder, boolean forceRefresh, DataSourceLoadingContext loadingContext) throws Exception {
            // The inner source is loaded first, with forceRefresh passed through, because its
            // records and model id are needed below.
            loadingContext.loadDataSource(_assetAttributeDataSource, forceRefresh);
            final DataHolder newDataHolder = createDataHolder(oldDataHolder);
            // model id unknown up front: take the one reported by the server
            if (_initialAssetInfo.getAssetModelId() == -1) {
                newDataHolder.getAssetInfo().setAssetModelId(_assetAttributeDataSource.getDataHolder().getModelId());
            }
            List<AssetAttribute> assetAttributes = _assetAttributeDataSource.getDataHolder().getRecords();
            // Metadata is looked up by the model id in the new holder's asset info, which may just
            // have been taken from the server response.
            List<AssetAttributeMetaData> assetAttrsMetaData = loadingContext.getStaticData().getWOAssetAttributeMetaDataList(newDataHolder.getAssetInfo().getAssetModelId());
            ArrayList<AssetAttributeDataHolder> assetAttributeList = new ArrayList<AssetAttributeDataHolder>();
            // Rows follow the metadata list order, with one row per metadata entry; server
            // attributes with no matching metadata never appear.
            for (AssetAttributeMetaData metaData : assetAttrsMetaData) {
                // In WO context, metadata not flagged for WO display is skipped entirely.
                if (_isWoContext && !metaData.isDisplayInWo()) {
                    continue;
                }
                AssetAttributeDataHolder assetAttributeDataHolder = new AssetAttributeDataHolder();
                assetAttributeDataHolder.setMetaDataHolder(new CustomFieldMetaDataHolder(metaData));
                assetAttributeDataHolder.setHistoryTracked(metaData.isHistoryTracked());
                // Starts empty, so metadata with no server value still shows as a row with an
                // empty value.
                assetAttributeDataHolder.setValue("");
                // Scans every attribute for each metadata entry; if several attributes share a
                // metadata id, the last one wins.
                for (AssetAttribute attribute : assetAttributes) {
                    if (metaData.getServerId() == attribute.getMetaDataId()) {
                        assetAttributeDataHolder.setValue(attribute.getValue());
                        assetAttributeDataHolder.setServerId(attribute.getServerId());
                        assetAttributeDataHolder.setCid(attribute.getCid());
                    }
                }
                assetAttributeList.add(assetAttributeDataHolder);
            }
            newDataHolder.setRecords(assetAttributeList);
            return newDataHolder;
        }

        @Override
        protected DataHolder createEmptyDataHolder() {
            // An empty holder starts with the asset info taken from the intent, before any server
            // model id is applied.
            return new DataHolder(_initialAssetInfo);
        }
    }

    /**
     * Holds the built rows plus the asset info, whose model id loadDataList may fill in.
     */
    public static class DataHolder extends ParcelableListDataHolder<AssetAttributeDataHolder> {
        private AssetInfo _assetInfo;

        public DataHolder(AssetInfo assetInfo) {
            _assetInfo = assetInfo;
        }

        public DataHolder(DataHolder dataHolder) {
            // Builds its asset info with cloneViaParcel instead of reusing the other holder's
            // reference.
            _assetInfo = SerializationUtils.cloneViaParcel(dataHolder._assetInfo);
        }

        public DataHolder(ParcelReader in) {
            super(in);
            _assetInfo = (AssetInfo) in.readMibetroParcelable();
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            super.writeToParcel(dest);
            dest.writeMibetroParcelable(_assetInfo);
        }

        public AssetInfo getAssetInfo() {
            return _assetInfo;
        }

        public void setAssetInfo(AssetInfo assetInfo) {
            _assetInfo = assetInfo;
        }
    }

    /**
     * Request for the attribute list of one asset, which also captures the model id returned with
     * the response.
     */
    static class AssetAttributeListMessage extends SimpleOnlineListMessage<AssetAttribute> {
        private final int _assetId;

        private int _modelId;

        AssetAttributeListMessage(int assetId) {
            super("aa", AssetAttribute.class, "ai");
            _assetId = assetId;
        }

        @Override
        public void fillRequest(XmlRequest request) {
            super.fillRequest(request);
            // Adds the asset id and a fixed attribute to the request, after the base class has
            // filled in its own.
            request.attribute("id", _assetId);
            request.attribute("rm", "f");
        }

        @Override
        public void handleCustomResponseAttributes(XmlResponseElement response) {
            super.handleCustomResponseAttributes(response);
            // The model id comes from a response attribute and is read after the base class
            // handles the response.
            _modelId = response.getIntAttribute("xm");
        }

        public int getModelId() {
            return _modelId;
        }
    }
}
