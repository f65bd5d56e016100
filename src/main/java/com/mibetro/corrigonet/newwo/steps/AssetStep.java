/*
 * Lets the user choose the asset for a new work order item by browsing an asset tree loaded
 * through online list requests. DataSource builds AssetListMessage requests, each asking for
 * either the children or the siblings of one asset. The parent id and path from each response are
 * kept in DataHolder, so the list screen can drill down with loadChildren or step up with
 * loadSiblings. start loads the first list and, when it comes back empty without needing a search,
 * tries to select the root asset on its own. A chosen asset goes through ResultHandler into
 * WoItemDataHolder, and the wizard moves on to TaskStep.
 */
package com.mibetro.corrigonet.newwo.steps;

import com.mibetro.common.Displayable;
import com.mibetro.common.core.BaseContext;
import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.localization.LS;
import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.queue.MessageSender;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.storage.StorageId;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.filters.filters.DataFilterForSearch;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGenerator;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataHolder;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataSource;
import com.mibetro.common.ui.datasources.list.DataFiltersContainer;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.newwo.AbstractStepResultHandler;
import com.mibetro.corrigonet.newwo.AbstractStepWithListDataSource;
import com.mibetro.corrigonet.newwo.SimpleStepOnlineListMessage;
import com.mibetro.corrigonet.newwo.WoItemDataHolder;
import com.mibetro.corrigonet.ui.newwo.AssetListActivity;
import com.mibetro.corrigonet.wo.WOItem;
import com.mibetro.corrigonet.wo.WorkOrder;

import java.util.ArrayList;

public class AssetStep extends AbstractStepWithListDataSource<AssetStep.DataSource, AssetStep.DataHolder, WoItemDataHolder, AssetStep.Asset> {

    public AssetStep(){
    }

    private AssetStep(ParcelReader in) {
        super(in);
    }

    @Override
    public LS getTitle() {
        return LS.fromResId(R.string.CreateWO_ScrTitle_Asset);
    }

    @Override
    public DelegatedUIAction<BaseActivity> start(DataSourceLoadingContext loadingContext) throws Exception {
        final DataSource dataSource = getDataSource();

        DelegatedUIAction<BaseActivity> showListAction = new DelegatedUIAction<BaseActivity>() {
            @Override
            public void showUI(BaseActivity uiContext) {
                AssetListActivity.show(uiContext, AssetStep.this);
            }
        };

        return loadAssetsAndShowOrSkip(dataSource, loadingContext, showListAction);
    }

    /**
     * Loads the given source and then either shows the list or skips it. If the list needs no
     * search and holds no records, the root asset's siblings are loaded. When one of them has the
     * root asset's server id, that asset is picked with isAutoCompleted true and the screen is
     * never shown. Otherwise the sibling list becomes this step's data source and showListAction
     * displays it. A non-empty or search-requiring list is shown unchanged.
     */
    protected DelegatedUIAction<BaseActivity> loadAssetsAndShowOrSkip(final DataSource dataSource, DataSourceLoadingContext loadingContext, final DelegatedUIAction<BaseActivity> showListAction) throws Exception {
        DelegatedUIAction<BaseActivity> action = showListAction;
        loadingContext.loadDataSource(dataSource, true);
        DataHolder dataHolder = dataSource.getDataHolder();
        // A list flagged as needing a search is shown even with zero records; only an empty list
        // without that flag takes the skip path.
        if(!dataHolder.isNeedsSearch() && dataHolder.getRecords().size() == 0) {
            //let's skip screen: select the root asset automatically if it is among its siblings
            final DataSource nextDataSource = createDataSource(getWizardData(), getWizardData().getRootAssetId(), AssetListMessage.MODE_SIBLINGS);
            loadingContext.loadDataSource(nextDataSource, true);

            for(Asset asset : nextDataSource.getRecords()) {
                if(asset.getServerId() == getWizardData().getRootAssetId()) {
                    // For example, if the root asset id is 17 and a sibling with server id 17 is
                    // loaded, that record goes to handleResult and its returned action replaces
                    // showListAction.
                    return handleResult(loadingContext, asset, true);
                }
            }

            // root asset not found: show the sibling list instead
            setDataSource(nextDataSource);
        }
        return action;
    }

    @Override
    protected DataSource createDataSource(WoItemDataHolder wizardData) {
        return new DataSource(wizardData);
    }

    /**
     * Used by the skip path to open an explicit asset and mode instead of the defaults taken from
     * the wizard data.
     */
    protected DataSource createDataSource(WoItemDataHolder wizardData, int assetId, String mode) {
        return new DataSource(wizardData, assetId, mode);
    }

    /**
     * List state from one asset query. Besides the records, it remembers which asset and mode were
     * requested, the parent id the response reported and the path of the level, all set by
     * DataSource.onHandleResponse.
     */
    public static class DataHolder extends BaseOnlineListDataHolder<Asset> {

        private int _searchAssetId;
        private String _searchMode;
        private int _parentAssetId;
        private String _currentPath;

        public DataHolder(){
            super();
        }

        public DataHolder(DataHolder dataHolder){
            super(dataHolder);
        }

        /**
         * Reads the four fields after the base state, in the same order writeToParcel writes them;
         * changing one side without the other breaks restoring.
         */
        public DataHolder(ParcelReader in){
            super(in);
            _searchAssetId = in.readInt();
            _searchMode = in.readString();
            _parentAssetId = in.readInt();
            _currentPath = in.readString();
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            super.writeToParcel(dest);
            dest.writeInt(_searchAssetId);
            dest.writeString(_searchMode);
            dest.writeInt(_parentAssetId);
            dest.writeString(_currentPath);
        }


        public int getSearchAssetId() {
            return _searchAssetId;
        }

        public void setSearchAssetId(int searchAssetId) {
            _searchAssetId = searchAssetId;
        }

        public String getSearchMode() {
            return _searchMode;
        }

        public void setSearchMode(String searchMode) {
            _searchMode = searchMode;
        }

        public int getParentAssetId() {
            return _parentAssetId;
        }

        public void setParentAssetId(int parentAssetId) {
            _parentAssetId = parentAssetId;
        }

        public String getCurrentPath() {
            return _currentPath;
        }

        public void setCurrentPath(String currentPath) {
            _currentPath = currentPath;
        }

        /**
         * A parent id of 0, read from the response's pid attribute, marks the top level. For
         * example, pid 0 gives true and pid 5 gives false.
         */
        public boolean isRoot(){
            return getParentAssetId() == 0;
        }
    }

    /**
     * Online asset list bound to one work order item. _assetId and _mode only set the first query;
     * after that, createMessage follows the data holder.
     */
    public static class DataSource extends BaseOnlineListDataSource<Asset, AssetListMessage, DataHolder> {
        private final WoItemDataHolder _wizardData;
        private final int _assetId;
        private final StorageId _woId;
        private final String _mode;

        /**
         * With no asset chosen yet, the list opens at the root asset's children. With one chosen,
         * it opens at that asset's siblings, the level the current choice sits on.
         */
        public DataSource(WoItemDataHolder wizardData){
            _wizardData = wizardData;
            _woId = wizardData.getWoStorageId();
            if(wizardData.getAsset() == null){
                _assetId = wizardData.getRootAssetId();
                _mode = AssetListMessage.MODE_CHILDREN;
            }
            else{
                _assetId = wizardData.getAssetId();
                _mode = AssetListMessage.MODE_SIBLINGS;
            }
        }

        public DataSource(WoItemDataHolder wizardData, int assetId, String mode){
            _wizardData = wizardData;
            _woId = wizardData.getWoStorageId();
            _assetId = assetId;
            _mode = mode;
        }


        /**
         * Fields follow the base state in the order writeToParcelBeforeFilter writes them.
         */
        private DataSource(ParcelReader in) {
            super(in);
            _wizardData = (WoItemDataHolder) in.readMibetroParcelable();
            _assetId = in.readInt();
            _woId = (StorageId) in.readSerializable();
            _mode = in.readString();
        }

        @Override
        protected void writeToParcelBeforeFilter(ParcelWriter dest) {
            super.writeToParcelBeforeFilter(dest);
            dest.writeMibetroParcelable(_wizardData);
            dest.writeInt(_assetId);
            dest.writeSerializable(_woId);
            dest.writeString(_mode);
        }

        @Override
        protected DataFiltersContainer<OnlineFilterGenerator> createUiFilters() {
            return DataFiltersContainer.createSearch();
        }

        @Override
        protected AssetListMessage createMessage() {
            // Once a holder exists, refreshes repeat the search mode and asset id stored in it.
            // For example, a holder recording children of asset 42 makes a refresh ask again for
            // children of 42, not for the starting asset.
            if(getDataHolder() != null)
                return new AssetListMessage(_wizardData, getDataHolder().getSearchMode(), getDataHolder().getSearchAssetId(), _woId);
            else
                return new AssetListMessage(_wizardData, _mode, _assetId, _woId);
        }

        @Override
        protected void onHandleResponse(DataHolder newDataHolder, DataHolder oldDataHolder, BaseContext context, AssetListMessage message) {
            // Storing the message's query, the reported parent id and the path in the new holder
            // is what lets createMessage, loadSiblings and isRoot work from the current level.
            super.onHandleResponse(newDataHolder, oldDataHolder, context, message);
            newDataHolder.setSearchAssetId(message.getSearchAssetId());
            newDataHolder.setSearchMode(message.getMode());
            newDataHolder.setParentAssetId(message.getParentAssetId());
            newDataHolder.setCurrentPath(message.getAssetsPath());
        }

        public final void loadChildren(BaseContext context, MessageSender messageSender, int assetId) throws Exception {
            DataFilterForSearch<OnlineFilterGenerator> searchFilter = getUiFilters().getSearchFilter();
            // The search filter is cleared before moving, so a filter entered on one level does
            // not narrow the next list.
            if(searchFilter != null)
                searchFilter.getDataHolder().clear();

            // Drill-down: asks for the children of the given asset and replaces the current holder
            // with the result.
            AssetListMessage msg = new AssetListMessage(_wizardData, AssetListMessage.MODE_CHILDREN, assetId, _woId);
            setDataHolder(loadOnlineList(msg, null, context, messageSender));
        }

        public final void loadSiblings(BaseContext context, MessageSender messageSender) throws Exception {
            DataFilterForSearch<OnlineFilterGenerator> searchFilter = getUiFilters().getSearchFilter();
            if(searchFilter != null)
                searchFilter.getDataHolder().clear();

            // Goes up a level by listing the siblings of the current list's parent. It needs a
            // loaded data holder, because it reads that holder's parent id.
            AssetListMessage msg = new AssetListMessage(_wizardData, AssetListMessage.MODE_SIBLINGS, getDataHolder().getParentAssetId(), _woId);
            setDataHolder(loadOnlineList(msg, null, context, messageSender));
        }


        @Override
        protected DataHolder createEmptyDataHolder() {
            return new DataHolder();
        }
    }


    /**
     * Request for one level of the asset tree, parsed into Asset records. The mode, asset id and
     * work order id are fixed when the message is built, while the parent id and path are filled
     * in from the response.
     */
    public static class AssetListMessage extends SimpleStepOnlineListMessage<Asset, WoItemDataHolder> {
        private static final String MODE_CHILDREN = "c";
        public static final String MODE_SIBLINGS = "s";

        private String _assetsPath;
        private int _parentAssetId;

        private final String _mode;
        private final int _searchAssetId;
        private final StorageId _woId;

        protected AssetListMessage(WoItemDataHolder wizardData, String mode, int searchAssetId, StorageId woId) {
            super(wizardData, "al", Asset.class, "a");
            _mode = mode;
            _searchAssetId = searchAssetId;
            _woId = woId;
        }

        @Override
        protected void fillRequest(XmlRequest request, WoItemDataHolder wizardData) {
            super.fillRequest(request, wizardData);

            WorkOrder wo = null;

            if(_woId != null)
                wo = getContext().getWorkOrderManager().getAnyWoByStorageId(_woId);

            // With a non-zero asset id the query is keyed by that asset, otherwise by the work
            // order's server id. For example, searchAssetId 42 sends t="a" and id=42, while 0
            // sends t="w" and the work order's id; xw is added whenever the work order was found.
            request.attribute("t", _searchAssetId != 0 ? "a" : "w");
            request.attribute("id", _searchAssetId != 0 ? _searchAssetId : wo.getServerId());
            request.attribute("m", _mode);
            if(wo != null)
                request.attribute("xw", wo.getServerId());
        }

        @Override
        public void handleCustomResponseAttributes(XmlResponseElement response) {
            super.handleCustomResponseAttributes(response);
            // pid becomes DataHolder's parent id, so 0 here makes isRoot true. l becomes the path
            // set on the parsed assets.
            _parentAssetId = response.getIntAttribute("pid");
            _assetsPath = response.getAttributeValue("l");
        }

        @Override
        protected ArrayList<Asset> parseChildren(XmlResponseElement response) {
            // Each asset gets the message's current _assetsPath, so all records of one response
            // carry the same path.
            ArrayList<Asset> assets = super.parseChildren(response);
            for(Asset a : assets)
                a.setAssetPath(_assetsPath);
            return assets;
        }

        public String getMode() {
            return _mode;
        }

        public int getSearchAssetId() {
            return _searchAssetId;
        }

        public int getParentAssetId() {
            return _parentAssetId;
        }

        public String getAssetsPath() {
            return _assetsPath;
        }
    }

    /**
     * One selectable asset. Server id and name come from the base record, while the model id and
     * the children flag come from the xm and c attributes.
     */
    public static class Asset extends BaseOnlineListDataObject {

        private int _modelId;
        private boolean _hasChildren;
        private String _assetPath;

        public Asset() {
        }

        /**
         * Builds an asset from an existing work order item, taking its id, name, path and model;
         * _hasChildren is left false.
         */
        public Asset(WOItem woItem) {
            setServerId(woItem.getAssetId());
            setDisplayableName(woItem.getAssetName());
            _assetPath = woItem.getAssetPath();
            _modelId = woItem.getModelId();
        }

        /**
         * Reads fields after the base record, in the order writeToParcel writes them.
         */
        public Asset(ParcelReader in){
            super(in);
            _modelId = in.readInt();
            _hasChildren = in.readBool();
            _assetPath = in.readString();
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            super.writeToParcel(dest);
            dest.writeInt(_modelId);
            dest.writeBool(_hasChildren);
            dest.writeString(_assetPath);
        }

        @Override
        public void parseFromXml(XmlResponseElement response) {
            super.parseFromXml(response);
            _modelId = response.getIntAttribute("xm");
            _hasChildren = response.getBoolAttribute("c");
        }

        public boolean hasChildren(){
            return _hasChildren;
        }

        public int getModelId(){
            return _modelId;
        }

        public String getAssetPath(){
            return _assetPath;
        }

        public void setAssetPath(String parentAssetPath){
            _assetPath = parentAssetPath;
        }
    }

    public static class ResultHandler extends AbstractStepResultHandler<WoItemDataHolder, AssetStep.Asset> {

        public ResultHandler() {
        }

        private ResultHandler(ParcelReader in) {
            super(in);
        }

        /**
         * Records the chosen asset and whether it was picked automatically, then always continues
         * to TaskStep with the same wizard data.
         */
        @Override
        public DelegatedUIAction<BaseActivity> handleResult(DataSourceLoadingContext loadingContext, AssetStep.Asset result, boolean isAutoCompleted) throws Exception {
            WoItemDataHolder wizardData = getWizardData();
            wizardData.setAsset(result);
            wizardData.setAssetAutoSelected(isAutoCompleted);
            return startNextStep(loadingContext, TaskStep.class, TaskStep.ResultHandler.class, wizardData);
        }
    }

    /**
     * The two actions offered for an asset, select or drill down, each labelled from its string
     * resource.
     */
    public static enum AssetAction implements Displayable {
        SELECT(R.string.CreateWO_DlgBtn_Select),
        DRILL_DOWN(R.string.CreateWO_DlgBtn_DrillDown);

        private final int _titleResId;

        private AssetAction(int titleResId){
            _titleResId = titleResId;
        }

        @Override
        public LS getDisplayableName() {
            return LS.fromResId(_titleResId);
        }
    }
}
