/*
 * Holds the choices for one WO item inside the wizard: root asset, asset, task and description.
 * When the item is tied to a stored WO, it also holds that WO's storage id and the item's local
 * id. Three constructors set the mode: a new item under a root asset, a search driven by an
 * existing WO, or an edit prefilled from an existing item.
 */
package com.mibetro.corrigonet.newwo;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.storage.StorageId;
import com.mibetro.corrigonet.newwo.steps.AssetStep;
import com.mibetro.corrigonet.newwo.steps.TaskStep;
import com.mibetro.corrigonet.wo.WOItem;

public class WoItemDataHolder implements MibetroParcelable {
   /**
    * Only the storage-id-only constructor sets this true; it is final and round-trips through the
    * parcel.
    */
   private final boolean _woBasedSearch;

   private int _rootAssetId;
   private String _description;
   private int _woItemLocalId;
   private StorageId _woStorageId;
   private AssetStep.Asset _asset;
   private TaskStep.Task _task;
   private boolean _assetAutoSelected = false;
   private boolean _taskAutoSelected = false;

   public WoItemDataHolder(int rootAssetId, String description) {
      _woBasedSearch = false;
      _rootAssetId = rootAssetId;
      _description = description;
   }

   public WoItemDataHolder(StorageId woId) {
      // In this mode no root asset or item local id is set, so both getters return 0.
      _woBasedSearch = true;
      _woStorageId = woId;
      _description = null;
   }

   /**
    * Prefills asset, task and description from the existing item, so getAssetId works without a
    * later setAsset call.
    */
   public WoItemDataHolder(StorageId woId, WOItem woItem) {
      _woBasedSearch = false;
      _woStorageId = woId;
      _rootAssetId = woItem.getAssetId();
      _woItemLocalId = woItem.getLocalId();
      _asset = new AssetStep.Asset(woItem);
      _task = new TaskStep.Task(woItem);
      _description = woItem.getComments();
   }

   /**
    * Reads in the same order as writeToParcel; the storage id goes through Java serialization
    * rather than the parcelable path.
    */
   private WoItemDataHolder(ParcelReader in) {
      _woBasedSearch = in.readBool();
      _woItemLocalId = in.readInt();
      _rootAssetId = in.readInt();
      _woStorageId = (StorageId) in.readSerializable();
      _asset = (AssetStep.Asset) in.readMibetroParcelable();
      _task = (TaskStep.Task) in.readMibetroParcelable();
      _description = in.readString();
      _assetAutoSelected = in.readBool();
      _taskAutoSelected = in.readBool();
   }

   @Override
   public void writeToParcel(ParcelWriter dest) {
      dest.writeBool(_woBasedSearch);
      dest.writeInt(_woItemLocalId);
      dest.writeInt(_rootAssetId);
      dest.writeSerializable(_woStorageId);
      dest.writeMibetroParcelable(_asset);
      dest.writeMibetroParcelable(_task);
      dest.writeString(_description);
      dest.writeBool(_assetAutoSelected);
      dest.writeBool(_taskAutoSelected);
   }

   /**
    * Throws instead of returning a default when no asset was chosen; WoDataHolder.getAssetId
    * passes this exception on.
    */
   public int getAssetId() {
      if (_asset == null) {
         throw new IllegalStateException("Asset has never been set during wizard");
      }
      return _asset.getServerId();
   }

   public AssetStep.Asset getAsset() {
      return _asset;
   }

   public void setAsset(AssetStep.Asset asset) {
      _asset = asset;
   }

   public TaskStep.Task getTask() {
      return _task;
   }

   public void setTask(TaskStep.Task task) {
      _task = task;
   }

   public String getDescription() {
      return _description;
   }

   public void setDescription(String description) {
      _description = description;
   }

   public int getRootAssetId() {
      return _rootAssetId;
   }

   /**
    * True for both storage-id constructors, so it separates work on an existing WO from a fresh
    * item, whereas isWoBasedSearch is true only in the search mode.
    */
   public boolean isWoItemWizard() {
      return _woStorageId != null;
   }

   public StorageId getWoStorageId() {
      return _woStorageId;
   }

   public boolean isWoBasedSearch() {
      return _woBasedSearch;
   }

   public boolean isAssetAutoSelected() {
      return _assetAutoSelected;
   }

   public void setAssetAutoSelected(boolean assetAutoSelected) {
      _assetAutoSelected = assetAutoSelected;
   }

   public boolean isTaskAutoSelected() {
      return _taskAutoSelected;
   }

   public void setTaskAutoSelected(boolean taskAutoSelected) {
      _taskAutoSelected = taskAutoSelected;
   }

   public int getWoItemLocalId() {
      return _woItemLocalId;
   }
}
