/*
 * Defines the persisted work order record and fills it from an XML service response, where
 * updateFromXml's response mode decides which attributes are read. The nested Status and PteType
 * enums turn numeric server ids into localized captions, and the two resolve unknown ids
 * differently. The provider WO number and the stored send state are kept in step through
 * setProviderWoNumber and setNotSent. The accessors over child collections filter and sort the
 * lazily loaded rows into fresh lists. The can... checks combine status, assignee type, send state
 * and priority to decide which actions are allowed.
 */
package com.mibetro.corrigonet.wo;

import android.content.Context;

import com.mibetro.common.CurrentTimeProvider;
import com.mibetro.common.Displayable;
import com.mibetro.common.Tools;
import com.mibetro.common.core.BaseContext;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.localization.LS;
import com.mibetro.common.storage.ConcurrencyObject;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.common.utils.tools.JCServiceTools;
import com.mibetro.common.utils.tools.Predicate;
import com.mibetro.common.utils.tools.StringTools;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.wo.equipment.WOEquipment;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@DatabaseTable
public class WorkOrder extends ConcurrencyObject {
    /**
     * Bit mask tested against _woRules by isCostsReadOnly; only the lowest bit is checked.
     */
    private static final int WO_FLAG_COSTS_READ_ONLY = 1;

    /**
     * Column names shared by the DatabaseField annotations below, so that queries can refer to the
     * same names as the mapping.
     */
    public static final String TYPE_FIELD = "type";
    public static final String NUMBER_FIELD = "number";
    public static final String PTE_TYPE_FIELD = "pteType";
    public static final String COMMUNITY_ID_FIELD = "communityId";
    public static final String CUSTOMER_ID_FIELD = "customerId";
    public static final String CUSTOMER_NAME_FIELD = "customerName";
    public static final String STATUS_FIELD = "status";
    public static final String DUE_DATE_FIELD = "dueDate";
    public static final String PRIORITY_ID_FIELD = "priorityId";
    public static final String EMPLOYEE_ID_FIELD = "employeeId";
    public static final String LAST_UPDATE_TIME_FIELD = "lastUpdateTime";
    public static final String SCHEDULE_START_DATE_FIELD = "scheduleStartDate";
    public static final String ROOT_WO_ID_FIELD = "rootWoId";

    /**
     * Provider WO number that marks a work order sent to a non-connected provider; any other
     * non-empty number counts as sent to a connected one.
     */
    public static final String SENT_TO_NON_CONNECTED_PROVIDER_NUMBER = "Sent";
    /**
     * Values stored in _providerType; updateFromXml falls back to ASSIGNEE_NOT_PROVIDER when the
     * "ep" attribute is absent.
     */
    public static final int ASSIGNEE_NOT_PROVIDER = 0;
    public static final int ASSIGNEE_NON_CONNECTED_PROVIDER = 1;
    public static final int ASSIGNEE_CONNECTED_PROVIDER = 2;

    /**
     * Server status codes paired with caption resources and a highlight flag; code 4 has no
     * constant, so valueOf(4) throws.
     */
    public enum Status {
        OPEN(1, R.string.Enum_WoStatus_PickedUp, false),
        OPEN_PAUSED(2, R.string.Enum_WoStatus_Paused, true),
        CANCELLED(3, R.string.Enum_WoStatus_Cancelled, false),
        NEED_ATTN(5, R.string.Enum_WoStatus_NeedAttention, true),
        NEW(6, R.string.Enum_WoStatus_New, true),
        ONHOLD(7, R.string.Enum_WoStatus_OnHold, true),
        OPEN_IN_PROGRESS(8, R.string.Enum_WoStatus_InProgress, true),
        COMPLETED(9, R.string.Enum_WoStatus_Completed, false),
        ;

        private final int _statusId;
        private final int _titleResId;
        /**
         * Whether status must be highlighted with some color
         */
        private final boolean _highlight;

        private Status(int statusId, int titleResId, boolean highlight) {
            _statusId = statusId;
            _titleResId = titleResId;
            _highlight = highlight;
        }

        public int getStatusId() {
            return _statusId;
        }

        public LS getCaption() {
            return LS.fromResId(_titleResId);
        }

        public boolean isHighlight() {
            return _highlight;
        }

        /**
         * Highlighted statuses get their caption colored with a fixed ARGB value through
         * StringTools; the rest return the plain localized string.
         */
        public CharSequence getStyledCaption(BaseContext context) {
            return _highlight
                    ? StringTools.getColoredText(context, getCaption(), 0xfff58027)
                    : context.getString(getCaption());
        }

        /**
         * Linear search over the constants; an unlisted id such as 4 or 10 raises
         * IllegalArgumentException rather than returning a default, unlike PteType.valueOf.
         */
        public static Status valueOf(int statusId) {
            for (Status status : values()) {
                if (status._statusId == statusId)
                    return status;
            }
            throw new IllegalArgumentException("Incorrect parameter: " + statusId);
        }

        /**
         * Only CANCELLED and COMPLETED reach the default branch and count as terminal, so a new
         * constant is terminal unless it is added to the list.
         */
        public boolean isTerminal() {
            switch (this) {
                case OPEN:
                case OPEN_PAUSED:
                case NEW:
                case OPEN_IN_PROGRESS:
                case NEED_ATTN:
                case ONHOLD:
                    return false;
                default:
                    return true;
            }
        }
    }

    /**
     * Employee id meaning no assignee; isUnassigned compares _employeeId with it.
     */
    public final static int UNASSIGNED_ID = 0;
    @DatabaseField(columnName = NUMBER_FIELD)
    private String _number;
    @DatabaseField(columnName = PTE_TYPE_FIELD)
    private PteType _pteType;
    @DatabaseField
    private String _description;
    @DatabaseField(columnName = LAST_UPDATE_TIME_FIELD)
    private long _lastUpdateTime;
    @DatabaseField(columnName = COMMUNITY_ID_FIELD)
    private int _communityId;
    @DatabaseField(columnName = PRIORITY_ID_FIELD)
    private int _priorityId;
    @DatabaseField(columnName = CUSTOMER_ID_FIELD)
    private int _customerId;
    @DatabaseField(columnName = CUSTOMER_NAME_FIELD)
    private String _customer;
    @DatabaseField
    private String _customerInstructions;
    @DatabaseField
    private String _zipCode;
    @DatabaseField
    private String _contact;
    @DatabaseField
    private String _contactNumber;
    /**
     * Holds only the first character of the "cpf" attribute, or 0 when that attribute is empty.
     */
    @DatabaseField
    private char _contactNumberType;
    /**
     * Set and cleared only through setFull and setNotFull; canMakeUnassigned refuses any record
     * that is not full.
     */
    @DatabaseField
    private boolean _full;
    @DatabaseField(columnName = SCHEDULE_START_DATE_FIELD)
    private long _scheduleStartDate;
    @DatabaseField(columnName = STATUS_FIELD)
    private Status _status;
    @DatabaseField(columnName = TYPE_FIELD)
    private WOType _type;
    @DatabaseField
    private int _subTypeId;
    /**
     * The literal is the same text as EMPLOYEE_ID_FIELD.
     */
    @DatabaseField(columnName = "employeeId")
    private int _employeeId;
    @DatabaseField
    private String _employeeName;
    /**
     * One of the ASSIGNEE_... constants; isAssignedToProvider accepts 1 or 2.
     */
    @DatabaseField
    private int _providerType;
    @DatabaseField(columnName = DUE_DATE_FIELD)
    private long _dueDate;
    @DatabaseField
    private long _creationDate;
    @DatabaseField
    private String _location;
    @ForeignCollectionField
    private ForeignCollection<WOPunch> _punches;
    @DatabaseField
    private String _poNumber;
    /**
     * Defaults to NEW when the response has no "so" attribute.
     */
    @DatabaseField
    private Status _nextStatusAfterReOpen;
    @DatabaseField
    private String _lastActionReason;
    @DatabaseField
    private boolean _billback;
    @DatabaseField
    private String _arBillStatus;
    @DatabaseField
    private BigDecimal _nte;
    @ForeignCollectionField
    private ForeignCollection<WOItem> _items;
    @DatabaseField
    private BigDecimal _invoiceTotals;
    /**
     * With eager = false the rows are loaded on iteration, so each filter or sort below runs its
     * own query.
     */
    @ForeignCollectionField(eager = false)
    private ForeignCollection<WONote> _notes;
    @ForeignCollectionField(eager = false)
    private ForeignCollection<WOLaborCost> _laborCosts;
    @ForeignCollectionField(eager = false)
    private ForeignCollection<WOMaterialCost> _materialCosts;
    @ForeignCollectionField(eager = false)
    private ForeignCollection<WOServiceFee> _serviceFees;
    @ForeignCollectionField(eager = false)
    private ForeignCollection<WOSpotPurchaseCost> _purchaseCosts;
    @ForeignCollectionField(eager = false)
    private ForeignCollection<WOMiscCost> _miscCosts;
    @ForeignCollectionField(eager = false)
    private ForeignCollection<WOCustomField> _customFields;
    @ForeignCollectionField(eager = false)
    private ForeignCollection<WOEquipment> _equipments;
    @DatabaseField
    private int _attachmentsCount;
    @DatabaseField(columnName = ROOT_WO_ID_FIELD)
    private int _rootWoId;
    @DatabaseField
    private int _parentWoId;
    /**
     * Bit flags from the "rf" attribute; see WO_FLAG_COSTS_READ_ONLY.
     */
    @DatabaseField
    private int _woRules;
    @DatabaseField
	private boolean _checkAssetAttributes;
    @DatabaseField
    private String _providerWoNumber;
    @DatabaseField
    private boolean _possiblyCoveredByWarranty;
    /**
     * Derived from _providerWoNumber and stored as a column; setProviderWoNumber and setNotSent
     * are the only places that change it.
     */
    @DatabaseField
    private int _woWonState;

    /**
     * Values of _woWonState, computed by wonStateFromProviderNumber.
     */
    private static final int WO_WON_NOT_SENT = 0;
    private static final int WO_WON_SENT_TO_NON_CONNECTED = 1;
    private static final int WO_WON_SENT_TO_CONNECTED = 2;

    public boolean isFull() {
        return _full;
    }

    public void setFull() {
        _full = true;
    }

    public void setNotFull() {
        _full = false;
    }

    public Status getStatus() {
        return _status;
    }

    public WOType getType() {
        return _type;
    }

    public void setType(WOType type) {
        _type = type;
    }

    public PteType getPteType() {
        return _pteType;
    }

    public void setStatus(Status status) {
        _status = status;
    }

    /**
     * True for the three OPEN... statuses and false for NEW, NEED_ATTN, ONHOLD, CANCELLED and
     * COMPLETED.
     */
    public boolean isPickedUpStatus() {
        return _status == WorkOrder.Status.OPEN
                || _status == WorkOrder.Status.OPEN_PAUSED
                || _status == WorkOrder.Status.OPEN_IN_PROGRESS;
    }

    public int getCustomerId() {
        return _customerId;
    }

    public String getContact() {
        return _contact;
    }

    public String getContactNumber() {
        return _contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        _contactNumber = contactNumber;
    }

    public int getSubTypeId() {
        return _subTypeId;
    }

    public void setSubTypeId(int subTypeId) {
        _subTypeId = subTypeId;
    }

    public String getPoNumber() {
        return _poNumber;
    }

    public void setPoNumber(String poNumber) {
        _poNumber = poNumber;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public int getPriorityId() {
        return _priorityId;
    }

    public int getCommunityId() {
        return _communityId;
    }

    public String getNumber() {
        return _number;
    }

    public String getDescription() {
        return _description;
    }

    public long getDueDate() {
        return _dueDate;
    }

    public void setDueDate(long dueDate) {
        _dueDate = dueDate;
    }

    public long getCreationDate() {
        return _creationDate;
    }

    public void setCreationDate(long creationDate) {
        this._creationDate = creationDate;
    }

    public int getEmployeeId() {
        return _employeeId;
    }

    public void setEmployeeId(int id) {
        _employeeId = id;
    }

    public void setEmployeeName(String employeeName) {
        _employeeName = employeeName;
    }

    public void setProviderType(int providerId) {
        _providerType = providerId;
    }

    public long getScheduleStartDate() {
        return _scheduleStartDate;
    }

    /**
     * A schedule start of 0 means none was set, and the not-defined caption is shown instead of a
     * date.
     */
    public LS getScheduledStartString() {
        return getScheduleStartDate() != 0 ? DateTools.formatDateTimeRelative(getScheduleStartDate()) : LS.fromResId(R.string.Cmn_Date_NotDefined);
    }

    public String getLocation() {
        return _location;
    }

    public String getCustomerName() {
        return _customer;
    }

    public int getRootWoId() {
        return _rootWoId;
    }

    public int getParentWoId() {
        return _parentWoId;
    }

    public void setRootWoId(int rootWoId) {
        _rootWoId = rootWoId;
    }

    /**
     * Attributes are read in layers: type, number, dates and customer are read in every mode.
     * Status, schedule date and PTE type are skipped for WO_CREATE. The block from "bb" to "bs" is
     * skipped for WO_LIST. The next status, employee, provider, invoice total and PO number are
     * read only when the mode is neither WO_LIST nor WO_CREATE.
     */
    public void updateFromXml(XmlResponseElement element, WorkOrderManager.WOResponseMode responseMode) {
        // Lets the base class read its own attributes first, before this class reads the work
        // order fields.
        super.updateFromXml(element);

        _number = element.getAttributeValue("n");
        _priorityId = element.getIntAttribute("p");

        _type = WOType.valueOf(element.getIntAttribute("t"));
        _description = element.getAttributeValue("d");
        _location = element.getAttributeValue("l");

        // For WO_CREATE, status, schedule start and PTE type keep whatever values the object
        // already had.
        if (responseMode != WorkOrderManager.WOResponseMode.WO_CREATE) {
            _status = Status.valueOf(element.getIntAttribute("s"));
            _scheduleStartDate = element.getDateAttribute("sd");
            _pteType = PteType.valueOf(element.getIntAttribute("xa"));
        }

        _dueDate = JCServiceTools.parseJCServiceDateTime(element.getAttributeValue("dd"));
        _creationDate = JCServiceTools.parseJCServiceDateTime(element.getAttributeValue("cd"));

        _customerId = element.getIntAttribute("lid");
        _customer = element.getAttributeValue("cs");
        _subTypeId = element.getIntAttribute("xu");

        // For WO_LIST, every field below keeps its earlier value, so a list refresh does not clear
        // details that a fuller response loaded.
        if (responseMode != WorkOrderManager.WOResponseMode.WO_LIST) {
            if (responseMode != WorkOrderManager.WOResponseMode.WO_CREATE) {
                final String nextStatusCode = element.getAttributeValue("so");
                // A missing "so" attribute maps to NEW; a present value must parse as an int and
                // match a Status id, or the parse or valueOf call throws.
                if (nextStatusCode == null)
                    _nextStatusAfterReOpen = Status.NEW;
                else
                    _nextStatusAfterReOpen = Status.valueOf(Integer.parseInt(nextStatusCode));

                _employeeId = element.getIntAttribute("xe");
                _employeeName = element.getAttributeValue("e");
                final String providerIdStr = element.getAttributeValue("ep");
                // A missing "ep" attribute means not a provider; otherwise its integer is stored
                // as is, for example "2" gives ASSIGNEE_CONNECTED_PROVIDER.
                _providerType = (providerIdStr == null) ? ASSIGNEE_NOT_PROVIDER : Integer.parseInt(providerIdStr);

                _invoiceTotals = new BigDecimal(element.getAttributeValue("i"));
                _poNumber = element.getAttributeValue("ip");
            }

            _billback = element.getBoolAttribute("bb");
            _nte = new BigDecimal(element.getAttributeValue("nte"));
            _possiblyCoveredByWarranty = element.getBoolAttribute("w");

            _customerInstructions = element.getAttributeValue("csi");
            _contact = element.getAttributeValue("cn");
            _contactNumber = element.getAttributeValue("cp");
            final String ncTypeCodeStr = element.getAttributeValue("cpf");
            // Takes the first character of "cpf"; for example "M..." stores 'M', and an empty
            // value stores 0.
            _contactNumberType = Tools.isEmpty(ncTypeCodeStr) ? 0 : ncTypeCodeStr.charAt(0);
            _communityId = element.getIntAttribute("xp");
            _woRules = element.getIntAttribute("rf");
            _checkAssetAttributes = element.getBoolAttribute("ach");
            _lastActionReason = element.getAttributeValue("sr");

            parseProviderWoNumberFromResponse(element);
            _zipCode = element.getAttributeValue("z");
            // An absent "dc" attribute gives 0 attachments; "xwp" and "xwu" below use the same
            // default for the root and parent ids.
            _attachmentsCount = element.getIntAttribute("dc", 0);

            _rootWoId = element.getIntAttribute("xwp", 0);
            _parentWoId = element.getIntAttribute("xwu", 0);

            _arBillStatus = element.getAttributeValue("bs");
        }
    }

    /**
     * Normalizes a value that Tools.isEmpty treats as empty to null before storing it, and goes
     * through the setter so that _woWonState is recomputed.
     */
    private void parseProviderWoNumberFromResponse(XmlResponseElement element) {
        String number = element.getAttributeValue("pn");
        if (Tools.isEmpty(number))
            number = null;
        setProviderWoNumber(number);
    }

    /**
     * Example: "Sent" gives WO_WON_SENT_TO_NON_CONNECTED, "A-17" gives WO_WON_SENT_TO_CONNECTED,
     * and a value Tools.isEmpty treats as empty gives WO_WON_NOT_SENT.
     */
    private static int wonStateFromProviderNumber(String providerWoNumber) {
        return Tools.isEmpty(providerWoNumber) ? WO_WON_NOT_SENT :
                SENT_TO_NON_CONNECTED_PROVIDER_NUMBER.equals(providerWoNumber) ? WO_WON_SENT_TO_NON_CONNECTED :
                        WO_WON_SENT_TO_CONNECTED;
    }

    /**
     * Stamps the record with CurrentTimeProvider's local time; toString prints this value.
     */
    public void setLastUpdateTime() {
        this._lastUpdateTime = CurrentTimeProvider.currentLocalTime();
    }

    public long getLastUpdateTime() {
        return _lastUpdateTime;
    }

    public boolean isBillback() {
        return _billback;
    }

    public void setBillback(boolean billBack) {
        _billback = billBack;
    }

    public String getARBillStatus() {
        return _arBillStatus;
    }

    public void setARBillStatus(String status) {
        _arBillStatus = status;
    }

    public BigDecimal getInvoiceTotals() {
        return _invoiceTotals;
    }

    public BigDecimal getNte() {
        return _nte;
    }

    public void setNte(BigDecimal nte) {
        _nte = nte;
    }

    public void setCommunityId(int communityId) {
        _communityId = communityId;
    }

    public void setNumber(String number) {
        _number = number;
    }

    public void setPriorityId(int priorityId) {
        _priorityId = priorityId;
    }

    public void setCustomerId(int customerId) {
        _customerId = customerId;
    }

    public void setCustomer(String customer) {
        _customer = customer;
    }

    public String getCustomerInstructions() {
        return _customerInstructions;
    }

    public void setCustomerInstructions(String customerInstructions) {
        _customerInstructions = customerInstructions;
    }

    public void setContact(String contact) {
        _contact = contact;
    }

    public ForeignCollection<WOItem> getItems() {
        return _items;
    }

    public ForeignCollection<WOPunch> getPunches() {
        return _punches;
    }

    /**
     * Copies the punches into a new list and sorts that copy ascending by sort order, so the
     * foreign collection itself is not reordered.
     */
    public List<WOPunch> getSortedPunches() {
        final ArrayList<WOPunch> result = new ArrayList<WOPunch>(_punches);
        Collections.sort(result, new Comparator<WOPunch>() {
            @Override
            public int compare(WOPunch punch1, WOPunch punch2) {
                return Tools.compare(punch1.getSortOrder(), punch2.getSortOrder());
            }
        });

        return result;
    }

    public ForeignCollection<WOCustomField> getCustomFields() {
        return _customFields;
    }

    /**
     * Sorts the given list in place by negating the comparison, so the newest last update comes
     * first, and returns the same list.
     */
    private List<WONote> sortNotes(List<WONote> notes) {
        Collections.sort(notes, new Comparator<WONote>() {
            @Override
            public int compare(WONote wonote1, WONote wonote2) {
                //reverse compare
                return -Tools.compare(wonote1.getLastUpdate(), wonote2.getLastUpdate());
            }
        });
        return notes;
    }

    /**
     * Keeps only PUBLIC notes, newest first.
     */
    public List<WONote> getSortedPublicNotes() {
        return sortNotes(Tools.filter(_notes, new Predicate<WONote>() {
            @Override
            public boolean matches(WONote item) {
                return item.getType() == NoteType.PUBLIC;
            }
        }));
    }

    /**
     * Keeps PUBLIC, REGULAR, SENT and RECEIVED notes, newest first; other note types such as
     * COMPLETION are left out.
     */
    public List<WONote> getAllSortedDisplayableNotes() {
        return sortNotes(Tools.filter(_notes, new Predicate<WONote>() {
            @Override
            public boolean matches(WONote item) {
                final NoteType type = item.getType();
                return type == NoteType.PUBLIC || type == NoteType.REGULAR || type == NoteType.SENT || type == NoteType.RECEIVED;
            }
        }));
    }

    /**
     * Returns the first COMPLETION note the iteration meets, or null when none exists.
     */
    public WONote getCompletionNote() {
        for (WONote note : _notes) {
            if (note.getType() == NoteType.COMPLETION)
                return note;
        }

        return null;
    }

    /**
     * Calls getCompletionNote twice, so the notes are iterated twice; returns "" when no
     * completion note exists.
     */
    public String getCompletionNoteText() {
        return getCompletionNote() == null ? "" : getCompletionNote().getText();
    }

    /**
     * Adds the sizes of four filtered lists: labor, material, misc and spot purchase costs.
     * Service fees and equipment are not counted.
     */
    public int getAllCostsCount() {
        return getNonDeletedLaborCosts().size()
                + getNonDeletedMaterialCosts().size()
                + getNonDeletedMiscCosts().size()
                + getNonDeletedSpotPurchaseCosts().size();
    }

    public List<WOLaborCost> getNonDeletedLaborCosts() {
        return filterNonDeleted(_laborCosts);
    }

    public List<WOMiscCost> getNonDeletedMiscCosts() {
        return filterNonDeleted(_miscCosts);
    }

    public List<WOSpotPurchaseCost> getNonDeletedSpotPurchaseCosts() {
        return filterNonDeleted(_purchaseCosts);
    }

    public List<WOMaterialCost> getNonDeletedMaterialCosts() {
        return filterNonDeleted(_materialCosts);
    }

    public List<WOServiceFee> getNonDeletedServiceFees() {
        return filterNonDeleted(_serviceFees);
    }

    public List<WOEquipment> getNonDeletedEquipments() {
        return filterNonDeleted(_equipments);
    }

    /**
     * Totals the service fees left after filterNonDeleted, using WOMoneyCost.calculateTotal.
     */
    public BigDecimal getServiceFeesTotal() {
        return WOMoneyCost.calculateTotal(getNonDeletedServiceFees());
    }

    /**
     * Sums calculateDuration over the filtered labor costs as an int; with no labor costs the
     * total is 0.
     */
    public int getLaborCostsTotal() {
        int result = 0;
        for (WOLaborCost cost : getNonDeletedLaborCosts()) {
            result += cost.calculateDuration();
        }

        return result;
    }

    public BigDecimal getMaterialCostsTotal() {
        return WOMoneyCost.calculateTotal(getNonDeletedMaterialCosts());
    }

    public void setLocation(String location) {
        this._location = location;
    }

    public void setPteType(PteType pteType) {
        this._pteType = pteType;
    }

    public void setScheduleStartDate(long scheduleStartDate) {
        this._scheduleStartDate = scheduleStartDate;
    }

    public String getEmployeeName() {
        return _employeeName;
    }

    /**
     * The static form lets callers test a raw state value; both sent states count, and only
     * WO_WON_NOT_SENT gives false.
     */
    public static boolean isSentToProvider(int woWonState) {
        return WO_WON_SENT_TO_CONNECTED == woWonState || WO_WON_SENT_TO_NON_CONNECTED == woWonState;
    }

    public boolean isSentToProvider() {
        return isSentToProvider(_woWonState);
    }

    /**
     * True when the employee id is UNASSIGNED_ID.
     */
    public boolean isUnassigned() {
        return _employeeId == UNASSIGNED_ID;
    }

    public void setInvoiceTotals(BigDecimal invoiceTotals) {
        this._invoiceTotals = invoiceTotals;
    }

    public final boolean isAssignedToConnectedProvider() {
        return ASSIGNEE_CONNECTED_PROVIDER == _providerType;
    }

    /**
     * True when the provider type is 1 or 2; 0, or any other value, counts as not assigned to a
     * provider.
     */
    public final boolean isAssignedToProvider() {
        return ASSIGNEE_CONNECTED_PROVIDER == _providerType || ASSIGNEE_NON_CONNECTED_PROVIDER == _providerType;
    }

    public boolean isSentToConnectedProvider() {
        return WO_WON_SENT_TO_CONNECTED == _woWonState;
    }

    public void setNextStatusAfterReOpen(Status status) {
        this._nextStatusAfterReOpen = status;
    }

    public Status getNextStatusAfterReOpen() {
        return _nextStatusAfterReOpen;
    }

    public String getLastActionReason() {
        return _lastActionReason;
    }

    public void setLastActionReason(String actionReason) {
        _lastActionReason = actionReason;
    }

    /**
     * Debug text that combines the base class's toString with the update time, the full flag, the
     * status, the number and the employee id.
     */
    @Override
    public String toString() {
        return String.format("{%s, lastUpdateTime=%s, full=%s, status=%s, " +
                "number='%s', employeeId=%d}", super.toString(), DateTools.formatDateTime_Debug(_lastUpdateTime), _full, _status, _number, _employeeId);
    }

    /**
     * The iterator is closed in finally so the database cursor is released even after the early
     * return; a failure while closing is rethrown unchecked.
     */
    public WOItem getFirstItem() {
        CloseableIterator<WOItem> iterator = null;
        try {
            iterator = _items.closeableIterator();
            return iterator.next();
        } finally {
            if (iterator != null) {
                try {
                    // close can throw SQLException, which this method cannot declare, so it is
                    // wrapped in a RuntimeException.
                    iterator.close();
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * A server id of 0 marks a record that has no server counterpart.
     */
    public boolean isRealWo() {
        return getServerId() != 0;
    }

    /**
     * All three checks must pass: the record is fully loaded, the status is NEW, and the priority
     * is not an emergency according to the context's static data.
     */
    public boolean canMakeUnassigned(MibetroContext context) {
        if (!isFull())
            return false;

        if (Status.NEW != getStatus())
            return false;

        if (context.getStaticData().isPriorityEmergency(getPriorityId()))
            return false;

        return true;
    }

    /**
     * Example: a NEW order with provider type 1 and no provider number can be sent; once a number
     * is set, _woWonState changes and this returns false.
     */
    public boolean canSendToProvider() {
        return !isSentToProvider() && isAssignedToProvider() && getStatus() == Status.NEW;
    }

    /**
     * Example: an ONHOLD order with provider number "Sent" and provider type 1 returns true; the
     * same order in OPEN_IN_PROGRESS or COMPLETED returns false.
     */
    public boolean canRecallFromProvider() {
        return isSentToProvider() && isAssignedToProvider() && getStatus() != Status.COMPLETED && getStatus() != Status.OPEN_IN_PROGRESS;
    }

    public String getZipCode() {
        return _zipCode;
    }

    public int getAttachmentsCount() {
        return _attachmentsCount;
    }

    public void setAttachmentsCount(int attachmentsCount) {
        this._attachmentsCount = attachmentsCount;
    }

    public String getProviderWoNumber() {
        return _providerWoNumber;
    }

    public void setProviderWoNumber(String providerWoNumber) {
        _providerWoNumber = providerWoNumber;
        // Recomputes the send state from the new number, so the two fields always change together.
        _woWonState = wonStateFromProviderNumber(_providerWoNumber);
    }

    public boolean isPossiblyCoveredByWarranty() {
        return _possiblyCoveredByWarranty;
    }

    public void setPossiblyCoveredByWarranty(boolean possiblyCoveredByWarranty) {
        _possiblyCoveredByWarranty = possiblyCoveredByWarranty;
    }

    /**
     * Resets both fields together. WO_WON_NOT_SENT matches the null number.
     */
    public void setNotSent() {
        _woWonState = WO_WON_NOT_SENT;
        _providerWoNumber = null;
    }

    /**
     * Example: an "rf" value of 3 sets bit 1, so costs are read-only; a value of 2 leaves bit 1
     * clear, so they are not.
     */
    public boolean isCostsReadOnly() {
        return (_woRules & WO_FLAG_COSTS_READ_ONLY) != 0;
    }
    
    public boolean isCheckAssetAttributes() {
    	return _checkAssetAttributes;
    }
    
    public boolean hasEquipment() {
    	List<WOEquipment> equipments = getNonDeletedEquipments();
    	return equipments.size() > 0;
    }
    
    /**
     * With no equipment the caption asks for a selection, with one item it shows that item's name,
     * and with two or more it shows the multiple caption.
     */
    public LS getEquipmentDisplayableValue() {
    	List<WOEquipment> equipments = getNonDeletedEquipments();
    	if (equipments.size() == 0) {
    		return LS.fromResId(R.string.Wo_CellValue_Select);
    	}
    	if (equipments.size() == 1) {
    		return equipments.get(0).getDisplayableName();
    	}
    	return LS.fromResId(R.string.Wo_CellValue_Multiple);
    }

    /**
     * Stops at the first item that reports an active warranty; with no items it returns false.
     */
    public boolean hasActiveWarrantyItem() {
        for (WOItem item : _items) {
            if (item.isActiveWarranty())
                return true;
        }
        return false;
    }

    /**
     * PTE types keyed by a server id; only Appointment has isTimeRequired set.
     */
    public enum PteType implements Displayable {
        Unknown(0, R.string.Cmn_Value_Unknown, false),
        PTE(1, R.string.Enum_PteType_PTE, false),
        Appointment(2, R.string.Enum_PteType_Appointment, true),
        CallFirst(3, R.string.Enum_PteType_CallFirst, false),
        NotApplicable(4, R.string.Enum_PteType_NotApplicable, false),
        ;
        private final int _value;
        private final int _captionResId;
        private final boolean _isTimeRequired;

        private PteType(int value, int caption, boolean isTimeRequired) {
            _value = value;
            _captionResId = caption;
            _isTimeRequired = isTimeRequired;
        }

        public int getId() {
            return _value;
        }

        @Override
        public LS getDisplayableName() {
            return LS.fromResId(_captionResId);
        }

        public boolean isTimeRequired() {
            return _isTimeRequired;
        }

        /**
         * An id that matches no constant, such as 9, resolves to Unknown instead of throwing.
         */
        public static PteType valueOf(int value) {
            for (PteType v : values()) {
                if (v._value == value)
                    return v;
            }

            return Unknown;
        }

        /**
         * Builds the list without Unknown and orders it by caption text in the given context, so
         * the order follows the current language.
         */
        public static List<PteType> sortedValues(final Context context) {
            final List<PteType> list = new ArrayList<PteType>();
            for (PteType type : Arrays.asList(values())) {
                if (type == Unknown)
                    continue; //Unknown value is not shown
                list.add(type);
            }

            Collections.sort(list, new Comparator<PteType>() {
                @Override
                public int compare(PteType pteType, PteType pteType2) {
                    // The comparison ignores case, so captions that differ only in case compare as
                    // equal and keep their relative order.
                    return pteType.getDisplayableName().toString(context).compareToIgnoreCase(
                            pteType2.getDisplayableName().toString(context));
                }
            });

            return list;
        }
    }
}
