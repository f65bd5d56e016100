/*
 * Builds the ordered caption/value rows for a work order's detail screen on top of an inner
 * WODataSource that loads the work order itself. loadDataImpl loads the inner source first. It
 * then works out whether the status can be edited, builds the rows with buildFields, and collects
 * custom-field metadata the work order lacks, storing all three in a DataHolder that list
 * consumers read through getRecords. Each row may carry a WODetailsType, and buildFields passes
 * null instead when the session permissions, read-only state or historical view rule out acting on
 * that row. Parcel state is the superclass state followed by the inner data source.
 */
package com.mibetro.corrigonet.ui.wo;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.mibetro.common.Tools;
import com.mibetro.common.core.BaseContext;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.storage.StorageId;
import com.mibetro.common.ui.datasources.AbstractDataHolderWithWO;
import com.mibetro.common.ui.datasources.AbstractDataSource;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.PersistIsLoadedState;
import com.mibetro.common.ui.datasources.list.ListDataHolder;
import com.mibetro.common.ui.datasources.list.ListDataSource;
import com.mibetro.common.ui.helpers.UIContactAtHelper;
import com.mibetro.common.utils.PerfTimer;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.common.utils.tools.StringTools;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.jcservice.ServerVersionHelper;
import com.mibetro.corrigonet.jcservice.Session;
import com.mibetro.corrigonet.staticdata.CustomFieldType;
import com.mibetro.corrigonet.staticdata.Priority;
import com.mibetro.corrigonet.staticdata.StaticDataManager;
import com.mibetro.corrigonet.staticdata.SubType;
import com.mibetro.corrigonet.staticdata.WOCustomFieldMetaData;
import com.mibetro.corrigonet.ui.customfields.CfTools;
import com.mibetro.corrigonet.ui.wo.equipment.OnEquipmentUpdateAction;
import com.mibetro.corrigonet.wo.WOCustomField;
import com.mibetro.corrigonet.wo.WONote;
import com.mibetro.corrigonet.wo.WOPunch;
import com.mibetro.corrigonet.wo.WorkOrder;
import com.mibetro.corrigonet.wo.WorkOrderManager;
import com.j256.ormlite.dao.ForeignCollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WODetailsDataSource
  extends AbstractDataSource<WODetailsDataSource.DataHolder>
  implements ListDataSource<WODetailsUIField, WODetailsDataSource.DataHolder> {

  /**
   * Row kinds attached to actionable rows; a row built with a null kind is display-only, so the
   * same enum value can appear on several rows, as APPOINTMENT does for both the appointment and
   * start date rows.
   */
  public enum WODetailsType {
    STATUS, PARENT, CHILDREN, CUSTOMER, CUSTOMER_INSTRUCTIONS, CONTACT_INFO,
    LINE_ITEMS, INVOICE, EQUIPMENT, NTE, PO_NUMBER,
    ALL_COSTS, SERVICE_FEES, NOTES, COMPLETION_NOTE, PUNCHES,
    EMPLOYEE_ASSIGNED, EMPLOYEE_UNASSIGNED, APPOINTMENT, CUSTOM, 
    LOCATION, ATTACHMENTS
  }

  /**
   * Inner source that owns the work order and its data holder; every getter below delegates to it,
   * so its data is only meaningful after it has been loaded.
   */
  private final WODataSource _woDataSource;

  /**
   * Must read in the same order writeToParcel writes: superclass state first, then the inner
   * source.
   */
  public WODetailsDataSource(ParcelReader in) {
    super(in);
    _woDataSource = (WODataSource) in.readMibetroParcelable();
  }

  public WODetailsDataSource(Intent intent) {
    super(PersistIsLoadedState.ReLoadAfterRestore);
    _woDataSource = new WODataSource(intent);
  }

  public WorkOrder getWorkOrder() {
    return _woDataSource.getWorkOrder();
  }
  public StorageId getWoId() {
    return _woDataSource.getWoId();
  }

  public boolean isHistoricalView() {
    return _woDataSource.isHistoricalView();
  }

  /**
   * Reads the inner source's data holder, so it is only reliable after loadDataImpl has loaded
   * that source; calcCanEditStatus and buildFields are both called after that load.
   */
  public boolean isReadOnly() {
    return _woDataSource.getDataHolder().isWoReadOnly();
  }

  @Override
  protected DataHolder loadDataImpl(DataHolder oldDataHolder, boolean forceRefresh, DataSourceLoadingContext loadingContext) throws Exception {
    // The inner source is loaded first, with the same forceRefresh flag, because every step below
    // reads its work order and data holder.
    loadingContext.loadDataSource(_woDataSource, forceRefresh);
    final WorkOrder wo = _woDataSource.getWorkOrder();
    // A missing work order fails the whole load with an exception rather than producing an empty
    // row list.
    if (wo == null) {
      throw new IllegalStateException("WO is null");
    }
    final DataHolder dataHolder;
    // The copy keeps the previous holder's state, but the rows, metadata and status flag are all
    // reassigned below, so only the superclass part effectively carries over.
    if (oldDataHolder == null) {
      dataHolder = new DataHolder();
    } else {
      dataHolder = new DataHolder(oldDataHolder);
    }
    dataHolder.setWoDataHolder(_woDataSource.getDataHolder());
    // Computed before buildFields because the status row's action depends on it.
    dataHolder._canEditStatus = calcCanEditStatus(wo, loadingContext.getSession());
    PerfTimer.WO_DETAILS_SCREEN_UPDATE.start();
    dataHolder._uiFields = buildFields(_woDataSource.getDataHolder(), loadingContext, dataHolder._canEditStatus);
    PerfTimer.WO_DETAILS_SCREEN_UPDATE.print("After buildFields");
    // Queries the work order's custom fields a second time, independently of the query inside
    // buildFields.
    dataHolder._missingWoCustomFieldMetaData = loadMissingCustomFieldsMetaData(wo, loadingContext);
    return dataHolder;
  }

  /**
   * Appends rows in a fixed screen order, skipping some rows depending on data, session
   * permissions and server support. Custom-field rows are sorted among themselves and inserted as
   * one block after service fees and before notes.
   */
  private List<WODetailsUIField> buildFields(WODataHolder woDataHolder, DataSourceLoadingContext loadingContext, boolean canEditStatus) {
    final WorkOrder wo = woDataHolder.getWorkOrder();
    List<WODetailsUIField> fields = new ArrayList<WODetailsUIField>();
    final Session session = loadingContext.getSession();
    final StaticDataManager staticData = loadingContext.getStaticData();
    final WorkOrderManager woManager = loadingContext.getWorkOrderManager();

    // Number of the assigned provider WO
    if (wo.isAssignedToProvider()) {
      // The provider number row appears only for work orders assigned to a provider; its text
      // comes from getProviderFieldValue.
      fields.add(new WODetailsUIField(
        loadingContext.getString(R.string.Wo_CellTitle_ProviderNumber),
        WODetailsDataSource.getProviderFieldValue(
          loadingContext.getAndroidContext(), wo.getNumber(), wo.getProviderWoNumber())));
    }

    // The unknown fallback keeps the type row present even when the subtype id has no static data
    // entry.
    SubType subType = staticData.getSubTypeOrUnknown(wo.getSubTypeId());
    fields.add(new WODetailsUIField(
      loadingContext.getString(R.string.Wo_CellTitle_Type),
      loadingContext.getString(subType.getDisplayableName())));

    // if work plan is accessible and supported
    if (loadingContext.getSession().canAccessWorkPlan()&&
        ServerVersionHelper.isWorkPlanSupported(loadingContext.getSession())) {
      // if has parent than show it
      if (wo.getParentWoId() > 0) {
        fields.add(new WODetailsUIField(
          loadingContext.getString(R.string.Wo_CellTitle_Parent),"", WODetailsDataSource.WODetailsType.PARENT));
      }
      // if has children than show children count
      long childWOsCount = woManager.getChildWOsCount(wo.getStorageId());
      if  (childWOsCount > 0) {
        fields.add(new WODetailsUIField(
          loadingContext.getString(R.string.Wo_CellTitle_Children),
          String.valueOf(childWOsCount), WODetailsDataSource.WODetailsType.CHILDREN));
      }
    }
    // Tappable only when calcCanEditStatus allowed it during this load.
    fields.add(new WODetailsUIField(
      loadingContext.getString(R.string.Wo_CellTitle_Status),
      loadingContext.getString(wo.getStatus().getCaption()), canEditStatus ? WODetailsType.STATUS : null));

    // A reason row is added whenever a reason text exists, and also for these three statuses even
    // without one. For example, ONHOLD with an empty reason shows the Unknown text.
    boolean statusHasReason = WorkOrder.Status.NEED_ATTN == wo.getStatus()
      || WorkOrder.Status.ONHOLD == wo.getStatus()
      || WorkOrder.Status.CANCELLED == wo.getStatus();
    final String lastActionReason = wo.getLastActionReason();
    if (!Tools.isEmpty(lastActionReason) || statusHasReason) {
      fields.add(new WODetailsUIField(
        loadingContext.getString(R.string.Wo_Title_Reason),
        Tools.isEmpty(lastActionReason) ?
          loadingContext.getString(R.string.Cmn_Value_Unknown) : lastActionReason));
    }

    final Priority priority = staticData.getPriorityOrUnknown(wo.getPriorityId());
    fields.add(new WODetailsUIField(
      loadingContext.getString(R.string.Wo_CellTitle_Priority),
      priority.getStyledDisplayableName(loadingContext)));

    // will show appointment
    String pteValue = loadingContext.getString(wo.getPteType().getDisplayableName());
    // The appointment and start date rows share the APPOINTMENT kind and the same permission
    // check, so they are editable together or not at all.
    fields.add(new WODetailsUIField(
      loadingContext.getString(R.string.Wo_CellTitle_Appointment),
      pteValue, canEditItemAndCreateWo(session) ? WODetailsType.APPOINTMENT : null)
    );

    // will show start date
    fields.add(new WODetailsUIField(
      loadingContext.getString(R.string.Wo_CellTitle_StartDate),
      loadingContext.getString(wo.getScheduledStartString()),
      canEditItemAndCreateWo(session) ? WODetailsType.APPOINTMENT : null)
    );

    // will show creation date
    long creationDate = wo.getCreationDate();
    // A zero creation or due date is treated as unset and its row is omitted.
    if (creationDate != 0) {
      fields.add(new WODetailsUIField(
        loadingContext.getString(R.string.Wo_CellTitle_CreationDate),
        loadingContext.getString(DateTools.formatDateTimeRelative(creationDate))));
    }
    // will show due date
    long dueDate = wo.getDueDate();
    if (dueDate != 0) {
      fields.add(new WODetailsUIField(
        loadingContext.getString(R.string.Wo_CellTitle_DueDate),
        loadingContext.getString(DateTools.formatDateTimeRelative(dueDate))));
    }

    // will show customer
    if (Tools.isEmpty(wo.getCustomerName())) {
      // Without a customer name the row reads not-applicable and is not tappable. Special
      // instructions are shown only under a named customer, truncated to 100 characters.
      fields.add(new WODetailsUIField(
        loadingContext.getString(R.string.Wo_CellTitle_Customer),
        loadingContext.getString(R.string.Cmn_Value_NotApplicable)));
    } else {
      fields.add(new WODetailsUIField(
        loadingContext.getString(R.string.Wo_CellTitle_Customer),
        wo.getCustomerName(),
        WODetailsType.CUSTOMER));
      // will show customer instruction
      String instructions = wo.getCustomerInstructions();
      if (!Tools.isEmpty(instructions)) {
        fields.add(new WODetailsUIField(
          loadingContext.getString(R.string.Wo_CellTitle_SpecialInstructions),
          StringTools.truncateStringSmart(instructions,100),
          WODetailsType.CUSTOMER_INSTRUCTIONS));
      }
    }

    // will show contact
    String contact = wo.getContact();
    fields.add(new WODetailsUIField(
      loadingContext.getString(R.string.Wo_CellTitle_Contact),
      Tools.isEmpty(contact) ? loadingContext.getString(R.string.Cmn_Value_NotApplicable) : contact));

    // will show contact info
    if (Tools.isEmpty(wo.getContactNumber())) {
      fields.add(new WODetailsUIField(
        loadingContext.getString(R.string.Wo_CellTitle_ContactInfo),
        loadingContext.getString(R.string.Cmn_Value_NotApplicable)));
    } else {
      // The contact number row is tappable only when UIContactAtHelper reports it can handle that
      // value.
      fields.add(new WODetailsUIField(
        loadingContext.getString(R.string.Wo_CellTitle_ContactInfo),
        wo.getContactNumber(),
        UIContactAtHelper.canHandleContact(wo.getContactNumber()) ? WODetailsType.CONTACT_INFO : null));
    }

    // will show address/location
    final String locationLabel = loadingContext.getString(staticData.getWorkflowSettings().isStreetAddressShowed()
      ? R.string.Wo_CellTitle_Address : R.string.Wo_CellTitle_Location);
    // The label follows the workflow setting, while the row always carries LOCATION, even in
    // read-only mode.
    fields.add(new WODetailsUIField(locationLabel, wo.getLocation(),
      WODetailsType.LOCATION));

    // will show assignee
    if (wo.getEmployeeId() == 0) {
      // An employee id of 0 means unassigned. That row is tappable only when the data holder
      // allows editing the assignment, while an assigned employee row is always tappable.
      fields.add(new WODetailsUIField(loadingContext.getString(R.string.Wo_CellTitle_Assignee),
        loadingContext.getString(R.string.Wo_CellValue_Unassigned),
        woDataHolder.canEditAssignment() ? WODetailsType.EMPLOYEE_UNASSIGNED : null));
    } else {
      fields.add(new WODetailsUIField(
        loadingContext.getString(R.string.Wo_CellTitle_Assignee),
        wo.getEmployeeName(), WODetailsType.EMPLOYEE_ASSIGNED));
    }

    // will show description
    fields.add(new WODetailsUIField(
      getLabelWithWarrantyTip(loadingContext, R.string.Wo_CellTitle_WorkDescription, wo.hasActiveWarrantyItem()),
      wo.getDescription(), WODetailsType.LINE_ITEMS));

    // will show punches
    final ForeignCollection<WOPunch> punches = wo.getPunches();
    // Punches are listed only when at least one exists, showing the count.
    if (!punches.isEmpty()) {
      fields.add(new WODetailsUIField(
        loadingContext.getString(R.string.Wo_CellTitle_Punches),
        loadingContext.getString(R.string.Wo_CellValue_MultipleItems_1, punches.size()), WODetailsType.PUNCHES));
    }

    // will show billback
    if (session.isCharges() && session.canViewAndEditCharges()) {
      fields.add(new WODetailsUIField(
        loadingContext.getString(R.string.Wo_CellTitle_ChargeBack),
        getBillback(loadingContext, wo), isHistoricalView() ? null : WODetailsType.INVOICE));
    }

    if (ServerVersionHelper.isEquipmentWorkedOnSupported(session)) { 
      // Disabled only when the view is read-only and there is no equipment to view, so a read-only
      // user can still open existing equipment.
      fields.add(new WODetailsUIField(
        loadingContext.getString(R.string.Wo_CellTitle_Equipment),
        loadingContext.getString(wo.getEquipmentDisplayableValue()),
        isReadOnly() && !OnEquipmentUpdateAction.hasEquipmentsToView(wo) ? null : WODetailsType.EQUIPMENT));
    }

    // will show NTE
    fields.add(new WODetailsUIField(
      loadingContext.getString(R.string.Wo_CellTitle_NTE),
      loadingContext.getString(getNte(wo)),
      canEditNTE(session) ? WODetailsType.NTE : null));

    // will show Po Number
    String poNum;
    // An empty PO number shows not-applicable but stays editable when permissions allow.
    if (Tools.isEmpty(wo.getPoNumber())) {
      poNum = loadingContext.getString(R.string.Cmn_Value_NotApplicable);
    } else {
      poNum = wo.getPoNumber();
    }
    fields.add(new WODetailsUIField(
      loadingContext.getString(R.string.Wo_CellTitle_PONumber),
      poNum, canEditItemAndCreateWo(session) ? WODetailsType.PO_NUMBER : null));

    // will show costs
    int allCostsCount = wo.getAllCostsCount();
    String costsTitle;
    // A zero count shows "..." instead of a count text.
    if (allCostsCount > 0) {
      costsTitle = loadingContext.getString(R.string.Wo_CellValue_MultipleItems_1,
        allCostsCount);
    } else {
      costsTitle = "...";
    }
    fields.add(new WODetailsUIField(
      loadingContext.getString(R.string.Wo_CellTitle_Costs),
      costsTitle, isHistoricalView() ? null : WODetailsType.ALL_COSTS));

    // will show service fees
    if (ServerVersionHelper.isServiceFeesSupported(loadingContext.getSession()) &&
        loadingContext.getSession().canSeeAndEditServiceFees() &&
        loadingContext.getSession().isCustomerInvoice()
      ) {
      String serviceFees;
      if (loadingContext.getSession().canSeeServiceFeeRates()){
        serviceFees = loadingContext.getString(
                Tools.formatMoney(wo.getServiceFeesTotal()));
      } else {
        serviceFees = loadingContext.getString(R.string.Wo_CellValue_MultipleItems_1,
          wo.getNonDeletedServiceFees().size());
      }
      fields.add(new WODetailsUIField(
        loadingContext.getString(R.string.Wo_CellTitle_ServiceFees),
        serviceFees, isHistoricalView() ? null : WODetailsType.SERVICE_FEES));
    }

    // will show other custom fields
    List<WOCustomField> customFieldsList = woManager.getWOCustomFields(wo);
    // The metadata query takes an array, and the loop below indexes its result by i. It therefore
    // relies on one metadata entry per custom field, in the same order.
    WOCustomField[] customFields = new WOCustomField[customFieldsList.size()];
    customFieldsList.toArray(customFields);

    WOCustomFieldMetaData[] customFieldsMetaData = staticData.queryWOCustomFieldsMetaDataForWODetails(customFields);

    final List<WODetailsUIField> uiCustomFields = new ArrayList<WODetailsUIField>();
    if(customFields.length > 0){
      for(int i = 0; i < customFields.length; i++){
        // Fields of UNKNOWN type are shown but never editable, like all custom fields in read-only
        // mode.
        CustomFieldType cfType = customFieldsMetaData[i].getDataType();
        final String displayableValue = loadingContext.getString(CfTools.getDisplayableValue(customFields[i].getValue(),cfType));
        uiCustomFields.add(new WODetailsUIField(
          loadingContext.getString(customFieldsMetaData[i].getDisplayableName()),
          displayableValue,
          isReadOnly() || cfType == CustomFieldType.UNKNOWN ? null : WODetailsType.CUSTOM,
          customFields[i]));
      }
    }
    // Custom rows are sorted case-insensitively by caption, with nvl guarding a null caption
    // string. For example, "beta", "Alpha" and "Gamma" come out as Alpha, beta, Gamma.
    Collections.sort(uiCustomFields, new Comparator<WODetailsUIField>() {
      @Override
      public int compare(WODetailsUIField lhs, WODetailsUIField rhs) {
        return Tools.nvl(lhs.getCaption().toString()).compareToIgnoreCase(Tools.nvl(rhs.getCaption().toString()));
      }
    });
    fields.addAll(uiCustomFields);

    // will show notes
    final List<WONote> notes = wo.getAllSortedDisplayableNotes();
    if (!notes.isEmpty()) {
      int notesCount = notes.size();
      // The first entry of the sorted notes supplies the author shown as the last note. A count of
      // 1 uses the single-item text and larger counts use the multiple-items text.
      final WONote lastNote = notes.get(0);
      fields.add(new WODetailsUIField(
        loadingContext.getString(R.string.Wo_CellTitle_Notes),
        loadingContext.getString(notesCount > 1 ? R.string.Wo_CellValue_MultipleItems_1 : R.string.Wo_CellValue_SingleItem_1, notesCount) + "\n"
          + loadingContext.getString(R.string.Wo_CellValue_LastNoteAuthor_1, lastNote.getAuthor()),
        WODetailsType.NOTES));
    } else {
      // With no notes the row reads none and is tappable outside historical view, whereas existing
      // notes are tappable even in historical view.
      fields.add(new WODetailsUIField(
        loadingContext.getString(R.string.Wo_CellTitle_Notes),
        loadingContext.getString(R.string.Cmn_Value_None),
        isHistoricalView() ? null : WODetailsType.NOTES));
    }

    // attachments
    if (ServerVersionHelper.isWODocumentSupported(session)) {
      // The attachments row shows the count and is tappable only when the count is above zero.
      fields.add(new WODetailsUIField(
          loadingContext.getString(R.string.Wo_CellTitle_Attachments),
          String.valueOf(wo.getAttachmentsCount()),
          wo.getAttachmentsCount() > 0 ? WODetailsType.ATTACHMENTS : null));
    }

    // completion note
    fields.add(new WODetailsUIField(
      loadingContext.getString(R.string.Wo_CellTitle_CompletionNote),
      "...", WODetailsType.COMPLETION_NOTE));

    return fields;
  }


  /**
   * Returns one of four texts: not sent for an empty provider number; the non-connected text when
   * it equals "Sent"; plain sent when it matches the work order number; otherwise the
   * different-number text naming it. For example, number "100" with provider "200" yields the
   * different-number text with 200.
   */
  public static String getProviderFieldValue(Context context, String woNumber, String providerWoNumber) {
    String result;
    if (Tools.isEmpty(providerWoNumber)) {
      result = context.getString(R.string.Wo_CellValue_ProviderNumberNotSent);
    } else if ("Sent".equals(providerWoNumber)) {
      result = context.getString(R.string.Wo_CellValue_ProviderNumberSentToNonConnected);
    } else {
      result = context.getString(R.string.Wo_CellValue_ProviderNumberSent);
      if (!providerWoNumber.equals(woNumber)) {
        result = context.getString(R.string.Wo_CellValue_ProviderNumberSentDifferentNumber_1, providerWoNumber);
      }
    }
    return result;
  }

  public static Spannable getLabelWithWarrantyTip(BaseContext context, int labelResId, boolean isActiveWarranty) {
    String fieldLabel = context.getString(labelResId);
    String activeWarrantyLabel = context.getString(R.string.Wo_CellTitle_AssetWarrantyTip);
    // build string for label with tip for asset warranty
    Spannable sb = new SpannableString(fieldLabel);
    // The tip is appended only when the session has warranties and the work order has an active
    // warranty item. Otherwise the plain label is returned without spans.
    if (context.getSession().isWarranties() && isActiveWarranty) {
      String completeLabel = fieldLabel
        + " " + activeWarrantyLabel;
      int fullLen = completeLabel.length();
      sb = new SpannableString(completeLabel);
      // The span covers exactly the appended tip. For example, an 11-character label plus a space
      // and an 8-character tip gives fullLen 20, so the span runs from 12 to 20.
      sb.setSpan(
        new ForegroundColorSpan(0xFFE00000),
        fullLen - activeWarrantyLabel.length(), fullLen,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    return sb;
  }

  /**
   * Collects the descriptor ids of the work order's existing custom fields and asks static data
   * for the metadata not among them. With no custom fields the id array is empty.
   */
  private static List<WOCustomFieldMetaData> loadMissingCustomFieldsMetaData(WorkOrder wo,
      DataSourceLoadingContext context) {
    final WorkOrderManager woManager = context.getWorkOrderManager();
    final List<WOCustomField> customFieldsList = woManager.getWOCustomFields(wo);
    int size = customFieldsList.size();
    Integer[] ids = new Integer[size];
    for (int i = 0; i < size; i++) {
      ids[i] = customFieldsList.get(i).getDescriptorId();
    }
    return context.getStaticData().getRemainingWOCustomFieldMetaData(ids);
  }

  /** Has permission and not read only, so checks can user edit status */
  private boolean calcCanEditStatus(WorkOrder wo, Session session) {
    boolean result = false;
    if (!isReadOnly()) {
      WorkOrder.Status status = wo.getStatus();
      // Terminal statuses are never editable. ONHOLD and NEED_ATTN are editable only with the
      // reopen permission, and any other status is editable. For example, NEED_ATTN without
      // canReopen gives false.
      result = !status.isTerminal()
        && (session.canReopen() || (status != WorkOrder.Status.ONHOLD && status != WorkOrder.Status.NEED_ATTN));
    }
    return result;
  }

  private boolean canEditItemAndCreateWo(Session session) {
    // Shared by the appointment, start date and PO number rows.
    return !isReadOnly() && session.hasCreateNewWoPermission();
  }

  private String getBillback(DataSourceLoadingContext loadingContext, WorkOrder wo) {
    // Non-real work orders show Unknown, non-billback ones show No, and billback shows Yes, with
    // the AR bill status in parentheses when it is non-empty.
    return !wo.isRealWo() ? loadingContext.getString(R.string.Cmn_Value_Unknown)
      : (!wo.isBillback()
      ? loadingContext.getString(R.string.Cmn_Value_No)
      : (Tools.isEmpty(wo.getARBillStatus()) ? loadingContext.getString(R.string.Cmn_Value_Yes)
        : loadingContext.getString(R.string.Cmn_Value_Yes) + " (" + wo.getARBillStatus() + ")"));
  }

  private LS getNte(WorkOrder wo) {
    // Non-real work orders show Unknown instead of a money amount.
    return (!wo.isRealWo()) ? LS.fromResId(R.string.Cmn_Value_Unknown) : Tools.formatMoney(wo.getNte());
  }

  /** Not read only, has permit and isn't historical view tab*/
  private boolean canEditNTE(Session session) {
    return !isReadOnly() && session.canModifyNTE() && !isHistoricalView();
  }

  @Override
  public void writeToParcel(ParcelWriter dest) {
    // Order must match the ParcelReader constructor: superclass state, then the inner source.
    super.writeToParcel(dest);
    dest.writeMibetroParcelable(_woDataSource);
  }

  public WODataSource getWoDataSource() {
    return _woDataSource;
  }

  @Override
  protected DataHolder createEmptyDataHolder() {
    return new DataHolder();
  }

  /**
   * Result of one load; the row list, the missing metadata and the status flag are set only by
   * loadDataImpl.
   */
  public static class DataHolder extends AbstractDataHolderWithWO
    implements ListDataHolder<WODetailsUIField> {
    private List<WODetailsUIField> _uiFields;
    private List<WOCustomFieldMetaData> _missingWoCustomFieldMetaData;
    private boolean _canEditStatus;

    public DataHolder() {
    }

    public DataHolder(DataHolder dataHolder) {
      super(dataHolder);
      // References are shared with the source holder, not copied.
      _uiFields = dataHolder._uiFields;
      _missingWoCustomFieldMetaData = dataHolder._missingWoCustomFieldMetaData;
      _canEditStatus = dataHolder._canEditStatus;
    }

    /**
     * Restores only superclass state; the rows and metadata stay null and the status flag false
     * until the next load.
     */
    public DataHolder(ParcelReader in) {
      super(in);
    }

    public List<WOCustomFieldMetaData> getMissingWoCustomFieldMetaData() {
      return _missingWoCustomFieldMetaData;
    }

    public boolean canEditStatus() {
      return _canEditStatus;
    }

    @Override
    public List<WODetailsUIField> getRecords() {
      return _uiFields;
    }
  }
}
