/*
 * Holds the choices the wizard collects across steps and is parcelable, so its state can be
 * written out and read back. Steps store their choices through the setters, and the id getters
 * later read them, throwing IllegalStateException when a needed choice was never made. The chosen
 * type decides which fields count. A request takes its root asset from the location and needs a
 * contact. Any other type takes its root asset from the work zone and gets contact id 0. The
 * create methods build child holders from choices already made, so they must run after those
 * steps.
 */
package com.mibetro.corrigonet.newwo;

import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.newwo.steps.AssignmentStep;
import com.mibetro.corrigonet.newwo.steps.CustomerStep;
import com.mibetro.corrigonet.newwo.steps.TypeStep;
import com.mibetro.corrigonet.newwo.steps.WorkZoneStep;

public class WoDataHolder extends BaseWizardDataHolder<CreateWoWizard.Config> {
   private final int _employeeId;

   private TypeStep.Type _type;
   private BaseOnlineListDataObject _team;
   private WorkZoneStep.WorkZone _workZone;
   private CustomerStep.Customer _customer;
   private ContactDataHolder _contact;
   private BaseOnlineListDataObject _location;
   private WoItemDataHolder _woItem;
   private ApptDataHolder _appt;
   private AssignmentStep.Assignment _assignment;

   /**
    * These flags start false and are only stored, parcelled and returned here; callers set them
    * alongside the matching choice.
    */
   private boolean _teamAutoSelected = false;
   private boolean _workZoneAutoSelected = false;
   private boolean _customerAutoSelected = false;
   private boolean _locationAutoSelected = false;

   public WoDataHolder(CreateWoWizard.Config config, int employeeId, boolean defaultAutoAssign) {
      super(config);
      _employeeId = employeeId;
      // The assignment is the only choice preset at construction: AUTO_ASSIGN when
      // defaultAutoAssign is true, otherwise CURRENT_USER. Every other choice starts null.
      _assignment = new AssignmentStep.Assignment(defaultAutoAssign ? AssignmentStep.AssigneeType.AUTO_ASSIGN
            : AssignmentStep.AssigneeType.CURRENT_USER);
   }

   /**
    * Reads fields in exactly the order writeToParcel writes them, superclass part first; adding or
    * reordering a field in one method without the other misaligns every later read.
    */
   private WoDataHolder(ParcelReader in) {
      super(in);
      _employeeId = in.readInt();
      _type = (TypeStep.Type) in.readMibetroParcelable();
      _team = (BaseOnlineListDataObject) in.readMibetroParcelable();
      _workZone = (WorkZoneStep.WorkZone) in.readMibetroParcelable();
      _customer = (CustomerStep.Customer) in.readMibetroParcelable();
      _contact = (ContactDataHolder) in.readMibetroParcelable();
      _location = (BaseOnlineListDataObject) in.readMibetroParcelable();
      _woItem = (WoItemDataHolder) in.readMibetroParcelable();
      _appt = (ApptDataHolder) in.readMibetroParcelable();
      _assignment = (AssignmentStep.Assignment) in.readMibetroParcelable();

      _teamAutoSelected = in.readBool();
      _workZoneAutoSelected = in.readBool();
      _customerAutoSelected = in.readBool();
      _locationAutoSelected = in.readBool();
   }

   @Override
   public void writeToParcel(ParcelWriter dest) {
      super.writeToParcel(dest);
      dest.writeInt(_employeeId);
      dest.writeMibetroParcelable(_type);
      dest.writeMibetroParcelable(_team);
      dest.writeMibetroParcelable(_workZone);
      dest.writeMibetroParcelable(_customer);
      dest.writeMibetroParcelable(_contact);
      dest.writeMibetroParcelable(_location);
      dest.writeMibetroParcelable(_woItem);
      dest.writeMibetroParcelable(_appt);
      dest.writeMibetroParcelable(_assignment);

      dest.writeBool(_teamAutoSelected);
      dest.writeBool(_workZoneAutoSelected);
      dest.writeBool(_customerAutoSelected);
      dest.writeBool(_locationAutoSelected);
   }

   public int getEmployeeId() {
      return _employeeId;
   }

   /**
    * Throws rather than defaulting when no type was chosen, so callers that depend on the request
    * branch fail early; getContactId relies on this check.
    */
   public boolean isRequest() {
      if (_type == null) {
         throw new IllegalStateException("Type has never been set during wizard");
      }
      return _type.isRequest();
   }

   public int getTeamId() {
      if (_team == null) {
         throw new IllegalStateException("Team has never been set during wizard");
      }
      return _team.getServerId();
   }

   /**
    * Delegates to the item holder, which throws its own IllegalStateException when the item exists
    * but no asset was chosen yet.
    */
   public int getAssetId() {
      if (_woItem == null) {
         throw new IllegalStateException("Asset has never been set during wizard");
      }
      return _woItem.getAssetId();
   }

   public int getCustomerId() {
      if (_customer == null) {
         throw new IllegalStateException("Customer has never been set during wizard");
      }
      return _customer.getServerId();
   }

   public void setType(TypeStep.Type type) {
      _type = type;
   }

   public void setTeam(BaseOnlineListDataObject team) {
      _team = team;
   }

   public void setWorkZone(WorkZoneStep.WorkZone workZone) {
      _workZone = workZone;
   }

   public void setAppt(ApptDataHolder appt) {
      _appt = appt;
   }

   public void setWoItem(WoItemDataHolder woItem) {
      _woItem = woItem;
   }

   public void setCustomer(CustomerStep.Customer customer) {
      _customer = customer;
   }

   public void setContact(ContactDataHolder contact) {
      _contact = contact;
   }

   public void setLocation(BaseOnlineListDataObject location) {
      _location = location;
   }

   /**
    * Unlike the id getters, this does no null checks, so the type must be set. A request also
    * needs the location, and any other type needs the work zone. Example: a request type with
    * location server id 12 yields 12, whatever work zone is stored.
    */
   public int getRootAssetId() {
      return _type.isRequest() ? _location.getServerId() : _workZone.getAssetId();
   }

   /**
    * For a non-request type the contact is ignored and 0 is returned even if one is stored; with
    * no type at all, isRequest throws first.
    */
   public int getContactId() {
      if (!isRequest()) {
         return 0;
      }
      if (_contact == null) {
         throw new IllegalStateException("Contact has never been set during wizard");
      }
      return _contact.getId();
   }

   public TypeStep.Type getType() {
      return _type;
   }

   public BaseOnlineListDataObject getTeam() {
      return _team;
   }

   public WorkZoneStep.WorkZone getWorkZone() {
      return _workZone;
   }

   public CustomerStep.Customer getCustomer() {
      return _customer;
   }

   public ContactDataHolder getContact() {
      return _contact;
   }

   public BaseOnlineListDataObject getLocation() {
      return _location;
   }

   public WoItemDataHolder getWoItem() {
      return _woItem;
   }

   public ApptDataHolder getAppt() {
      return _appt;
   }

   public WoItemDataHolder createWoItem() {
      // Carries over the description from any existing item, so re-creating the item keeps that
      // text. The root asset is recomputed from the current type and location or work zone, and
      // asset and task start empty.
      String description = getWoItem() == null ? null : getWoItem().getDescription();
      return new WoItemDataHolder(getRootAssetId(), description);
   }

   public ContactDataHolder createContact() {
      // Needs a customer already chosen, since getCustomerId throws otherwise.
      return new ContactDataHolder(getConfig(), getCustomerId());
   }

   public ApptDataHolder createAppt() {
      return new ApptDataHolder();
   }

   public boolean isTeamAutoSelected() {
      return _teamAutoSelected;
   }

   public void setTeamAutoSelected(boolean teamAutoSelected) {
      _teamAutoSelected = teamAutoSelected;
   }

   public boolean isWorkZoneAutoSelected() {
      return _workZoneAutoSelected;
   }

   public void setWorkZoneAutoSelected(boolean workZoneAutoSelected) {
      _workZoneAutoSelected = workZoneAutoSelected;
   }

   public boolean isCustomerAutoSelected() {
      return _customerAutoSelected;
   }

   public void setCustomerAutoSelected(boolean customerAutoSelected) {
      _customerAutoSelected = customerAutoSelected;
   }

   public boolean isLocationAutoSelected() {
      return _locationAutoSelected;
   }

   public void setLocationAutoSelected(boolean locationAutoSelected) {
      _locationAutoSelected = locationAutoSelected;
   }

   public AssignmentStep.Assignment getAssignment() {
      return _assignment;
   }

   public void setAssignment(AssignmentStep.Assignment assignment) {
      _assignment = assignment;
   }
}
