/*
 * Handles the wizard step that fixes which address of the selected contact person is used.
 * DataSource copies the person's addresses and preferred address out of the ContactDataHolder into
 * its DataHolder. start() loads that holder, then either accepts the preferred address as an
 * auto-completed result or opens an address list or the contact form. ResultHandler writes the
 * chosen ContactAddress into the ContactDataHolder and passes the holder to the parent handler.
 * ContactAddress is the parcelable value parsed from an XML response element, and
 * ContactPersonStep reuses it.
 */
package com.mibetro.corrigonet.newwo.steps;

import com.mibetro.common.Displayable;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.ActivityAction;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.list.ParcelableListDataHolder;
import com.mibetro.common.ui.datasources.list.ParcelableListDataSource;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.newwo.AbstractStepResultHandler;
import com.mibetro.corrigonet.newwo.AbstractStepWithListDataSource;
import com.mibetro.corrigonet.newwo.ContactDataHolder;
import com.mibetro.corrigonet.ui.newwo.ContactActivity;
import com.mibetro.corrigonet.ui.newwo.ContactAddressListActivity;

import java.util.ArrayList;
import java.util.List;

public class ContactAddressStep extends AbstractStepWithListDataSource<ContactAddressStep.DataSource, ContactAddressStep.DataHolder, ContactDataHolder, ContactAddressStep.ContactAddress>
{
    public ContactAddressStep()
    {
    }

    private ContactAddressStep(ParcelReader reader)
    {
        super(reader);
    }

    public LS getTitle()
    {
        return LS.fromResId(R.string.CreateWO_ScrTitle_AddressList);
    }

    public DelegatedUIAction<BaseActivity> start(final DataSourceLoadingContext loadingContext) throws Exception
    {
        // The data source must be loaded first, because both the preferred address and the record
        // count checked below come from its data holder.
        DataSource dataSource = getDataSource();
        loadingContext.loadDataSource(dataSource, true);

        boolean contactAtRequired = loadingContext.getStaticData().getWorkflowSettings().isContactAtRequired();
        ContactAddress defaultAddress = dataSource.getDataHolder().getPreferredAddress();
        // A screen is shown when auto-completion is off, or when there is no preferred address and
        // the workflow settings require one. Otherwise the preferred address is accepted directly,
        // and it may be null when not required. Example: auto-complete on, address not required,
        // no preferred address leads to handleResult(loadingContext, null, true).
        if ((defaultAddress == null && contactAtRequired) || !getWizardData().getConfig().isAutoCompleteContacts())
        {
            // The address list opens only when the wizard data marks the address as existing and
            // the person has at least one address. Otherwise the contact form opens.
            if (getWizardData().isExistingContactAddress() && dataSource.getDataHolder().getRecords().size() > 0)
            {
                return new DelegatedUIAction<BaseActivity>()
                {
                    public void showUI(BaseActivity baseActivity)
                    {
                        ContactAddressListActivity.showForward(baseActivity, ContactAddressStep.this, baseActivity.getClass());
                    }
                };

            }
            else
            {
                return new DelegatedUIAction<BaseActivity>()
                {
                    public void showUI(BaseActivity baseActivity)
                    {
                        // An existing contact gets only its address edited, while a new contact is
                        // edited as a whole.
                        ContactActivity.Mode mode = getWizardData().isExistingContact() ?
                                ContactActivity.Mode.EDIT_ADDRESS : ContactActivity.Mode.EDIT_CONTACT;

                        ContactActivity.showForward(baseActivity, getHandler().getParentHandler(), ContactAddressStep.this, getWizardData(),
                                mode, baseActivity.getClass());
                    }
                };
            }
        }
        else
        {
            // Takes the result path directly, flagged as auto-completed, so no screen is shown for
            // this step.
            return handleResult(loadingContext, defaultAddress, true);
        }
    }    

    public void onCreateOptionsMenu(MenuBuilder menuBuilder)
    {
        super.onCreateOptionsMenu(menuBuilder);

        // The add-address item opens ContactActivity in ADD_ADDRESS mode through showSwitch. The
        // caller class comes from the launching intent's CONTACT_CALLER_ACTIVITY_KEY extra, not
        // from baseActivity itself.
        menuBuilder.add(R.string.CreateWO_Btn_AddAddress, R.drawable.ic_menu_add, true, new ActivityAction<BaseActivity>()
        {
            public void onAction(BaseActivity baseActivity)
            {
                Class<? extends BaseActivity> callerActivityClass =
                        (Class<? extends BaseActivity>) baseActivity.getIntent().getSerializableExtra("CONTACT_CALLER_ACTIVITY_KEY");
                ContactActivity.showSwitch(baseActivity, getHandler().getParentHandler(), ContactAddressStep.this,
                        getWizardData(), ContactActivity.Mode.ADD_ADDRESS, callerActivityClass);
            }
        });
    }

    protected DataSource createDataSource(ContactDataHolder wizardData)
    {
        return new DataSource(wizardData);
    }

    /**
     * A list holder that also carries the current person's preferred address, kept apart from the
     * record list and parcelled after the list data.
     */
    public static class DataHolder extends ParcelableListDataHolder<ContactAddress>
    {
        private ContactAddress _contactAddress;

        public DataHolder()
        {
        }

        /**
         * _contactAddress is not copied here, but loadDataList resets it on every load.
         */
        public DataHolder(DataHolder srcDataHolder)
        {
            super(srcDataHolder);
        }

        public DataHolder(ParcelReader reader)
        {
            super(reader);
            // Read order must match writeToParcel: superclass data first, then the preferred
            // address.
            _contactAddress = reader.readMibetroParcelable();
        }

        public void writeToParcel(ParcelWriter writer)
        {
            super.writeToParcel(writer);
            writer.writeMibetroParcelable(_contactAddress);
        }

        public void setContactAddress(ContactAddress contactAddress)
        {
            _contactAddress = contactAddress;
        }

        public ContactAddress getPreferredAddress()
        {
            return _contactAddress;
        }
    }

    public static class DataSource extends ParcelableListDataSource<ContactAddress, DataHolder>
    {
        private final ContactDataHolder _wizardData;

        public DataSource(ContactDataHolder wizardData)
        {
            _wizardData = wizardData;
        }

        public DataSource(ParcelReader reader)
        {
            super(reader);
            // The wizard data is parcelled with the source, so the address list can be rebuilt
            // from it after a restore.
            _wizardData = reader.readMibetroParcelable();
        }

        /**
         * Rebuilds the holder from the wizard data on every call, whatever forceRefresh says. With
         * no contact person the result is a null preferred address and zero records.
         */
        protected DataHolder loadDataList(DataHolder oldDataHolder, boolean forceRefresh, DataSourceLoadingContext loadingContext) throws Exception
        {
            DataHolder dataHolder = createDataHolder(oldDataHolder);

            // Cleared first so that any value carried over from oldDataHolder through
            // createDataHolder cannot survive when there is no contact person.
            dataHolder.setContactAddress(null);
            if (_wizardData.hasContactPerson())
            {
                dataHolder.setContactAddress(_wizardData.getContactPerson().getAddress());
            }

            List<ContactAddress> records = new ArrayList<ContactAddress>();
            if (_wizardData.hasContactPerson())
            {
                records.addAll(_wizardData.getContactPerson().getAddresses());
            }
            dataHolder.setRecords(records);

            return dataHolder;
        }

        protected DataHolder createEmptyDataHolder()
        {
            return new DataHolder();
        }

        public void writeToParcel(ParcelWriter writer)
        {
            super.writeToParcel(writer);
            writer.writeMibetroParcelable(_wizardData);
        }
    }

    public static class ResultHandler extends AbstractStepResultHandler<ContactDataHolder, ContactAddressStep.ContactAddress>
    {
        public ResultHandler()
        {
        }

        private ResultHandler(ParcelReader reader)
        {
            super(reader);
        }

        public DelegatedUIAction<BaseActivity> handleResult(DataSourceLoadingContext loadingContext, ContactAddressStep.ContactAddress result, boolean isAutoCompleted) throws Exception
        {
            ContactDataHolder wizardData = getWizardData();
            // Stores the chosen address on the contact holder, then hands the holder to the parent
            // handler with isAutoCompleted passed through unchanged.
            wizardData.setContactAddress(result);

            return getParentHandler().handleResult(loadingContext, wizardData, isAutoCompleted);
        }
    }

    /**
     * An immutable address value. The XML constructor reads the attributes id, v and p, and the
     * parcel constructor must read the same three fields in the order writeToParcel writes them.
     */
    public static class ContactAddress implements MibetroParcelable, Displayable
    {
        private final int _type;
        private final String _address;
        private final boolean _preferred;

        public ContactAddress(XmlResponseElement elem)
        {
            _type = elem.getIntAttribute("id");
            _address = elem.getAttributeValue("v");
            _preferred = elem.getBoolAttribute("p");
        }

        private ContactAddress(ParcelReader reader)
        {
            _type = reader.readInt();
            _address = reader.readString();
            _preferred = reader.readBool();
        }

        public void writeToParcel(ParcelWriter writer)
        {
            writer.writeInt(_type);
            writer.writeString(_address);
            writer.writeBool(_preferred);
        }

        public boolean isPreferred()
        {
            return _preferred;
        }

        public String getAddress()
        {
            return _address;
        }

        public LS getDisplayableName()
        {
            return LS.fromString(_address);
        }
    }
}
