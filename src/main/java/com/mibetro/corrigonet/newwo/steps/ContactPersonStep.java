/*
 * Handles the wizard step that picks the contact person for the customer named in the
 * ContactDataHolder. DataSource fetches ContactPerson records from the server through
 * ContactListMessage, and each person parses its own addresses from its child elements. start()
 * loads that list, then either auto-selects a default contact or opens the contact list or the
 * contact form. ResultHandler copies the selected person and its preferred address into the
 * ContactDataHolder, then starts ContactAddressStep with the same holder, so address selection
 * follows person selection.
 */
package com.mibetro.corrigonet.newwo.steps;

import com.mibetro.common.Tools;
import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.localization.LS;
import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.ActivityAction;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.list.SimpleOnlineListDataHolder;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.jcservice.ServerVersionHelper;
import com.mibetro.corrigonet.newwo.AbstractStepResultHandler;
import com.mibetro.corrigonet.newwo.AbstractStepWithListDataSource;
import com.mibetro.corrigonet.newwo.ContactDataHolder;
import com.mibetro.corrigonet.newwo.SimpleStepOnlineListDataSource;
import com.mibetro.corrigonet.newwo.SimpleStepOnlineListMessage;
import com.mibetro.corrigonet.ui.newwo.ContactActivity;
import com.mibetro.corrigonet.ui.newwo.ContactPersonListActivity;

import java.util.ArrayList;
import java.util.List;

public class ContactPersonStep extends AbstractStepWithListDataSource<ContactPersonStep.DataSource, SimpleOnlineListDataHolder<ContactPersonStep.ContactPerson>, ContactDataHolder, ContactPersonStep.ContactPerson>
{
    public ContactPersonStep()
    {
    }

    private ContactPersonStep(ParcelReader reader)
    {
        super(reader);
    }

    @Override
    public LS getTitle()
    {
        return LS.fromResId(R.string.CreateWO_ScrTitle_ContactList);
    }

    @Override
    public DelegatedUIAction<BaseActivity> start(DataSourceLoadingContext loadingContext) throws Exception
    {
        DataSource dataSource = getDataSource();
        // Loading comes first because the default contact and the record checks below read from
        // the loaded data.
        loadingContext.loadDataSource(dataSource, true);

        final ContactPerson defaultContact = dataSource.getDefaultContact();
        final ContactDataHolder contactDataHolder = getWizardData();

        DelegatedUIAction result;
        // Auto-selection needs both a default contact from getDefaultContact and the auto-complete
        // setting, and it reports isAutoCompleted as true.
        if (defaultContact != null && contactDataHolder.getConfig().isAutoCompleteContacts())
        {
            result = handleResult(loadingContext, defaultContact, true);
        }
        else
        {
            // The list counts as non-empty if records were loaded or the holder says a search is
            // needed. For example, zero loaded records with needs-search true still counts as
            // non-empty.
            boolean fullContactsListNotEmpty = !dataSource.getRecords().isEmpty() || dataSource.getDataHolder().isNeedsSearch();

            // The list screen is used for an existing contact, or for an empty contact when there
            // is something to choose. A new non-empty contact, or an empty contact with nothing to
            // list, opens the contact form in EDIT_CONTACT mode.
            if (contactDataHolder.isExistingContact() || (contactDataHolder.isContactEmpty() && fullContactsListNotEmpty))
            {
                result = new DelegatedUIAction<BaseActivity>()
                {
                    @Override
                    public void showUI(BaseActivity baseActivity)
                    {
                        ContactPersonListActivity.showForward(baseActivity, ContactPersonStep.this, baseActivity.getClass());
                    }
                };
            }
            else
            {
                result = new DelegatedUIAction<BaseActivity>()
                {
                    @Override
                    public void showUI(BaseActivity baseActivity)
                    {
                        ContactActivity.showForward(baseActivity, getHandler().getParentHandler(), ContactPersonStep.this,
                                contactDataHolder, ContactActivity.Mode.EDIT_CONTACT, baseActivity.getClass());
                    }
                };
            }
        }

        return result;
    }


    @Override
    protected DataSource createDataSource(ContactDataHolder wizardData)
    {
        return new DataSource(wizardData);
    }

    @Override
    public void onCreateOptionsMenu(MenuBuilder menuBuilder)
    {
        super.onCreateOptionsMenu(menuBuilder);

        // The add-contact item opens ContactActivity in ADD_CONTACT mode through showSwitch. The
        // caller class is read from the launching intent's CONTACT_CALLER_ACTIVITY_KEY extra.
        menuBuilder.add(R.string.CreateWO_Btn_AddContact, R.drawable.ic_menu_add, true, new ActivityAction<BaseActivity>()
        {
            @Override
            public void onAction(BaseActivity baseActivity)
            {
                Class<? extends BaseActivity> callerActivityClass =
                        (Class<? extends BaseActivity>) baseActivity.getIntent().getSerializableExtra("CONTACT_CALLER_ACTIVITY_KEY");
                ContactActivity.showSwitch(baseActivity, getHandler().getParentHandler(), ContactPersonStep.this,
                        getWizardData(), ContactActivity.Mode.ADD_CONTACT, callerActivityClass);
            }
        });
    }

    public static class ContactPerson extends BaseOnlineListDataObject
    {
        /**
         * Starts empty, and parseFromXml appends to it rather than replacing it.
         */
        private List<ContactAddressStep.ContactAddress> _addresses = new ArrayList<ContactAddressStep.ContactAddress>();
        private ContactAddressStep.ContactAddress _address;
        private boolean _isPrimary;

        public ContactPerson()
        {
        }

        public ContactPerson(ParcelReader reader)
        {
            super(reader);

            // Field order must match writeToParcel: superclass data, then the address list, the
            // preferred address and the primary flag.
            _addresses = reader.readTypedList();
            _address = reader.readMibetroParcelable();
            _isPrimary = reader.readBool();
        }

        @Override
        public void writeToParcel(ParcelWriter writer)
        {
            super.writeToParcel(writer);

            writer.writeTypedList(_addresses);
            writer.writeMibetroParcelable(_address);
            writer.writeBool(_isPrimary);
        }

        @Override
        public void parseFromXml(XmlResponseElement element)
        {
            super.parseFromXml(element);

            _isPrimary = element.getBoolAttribute("p");
            // Each "a" child becomes a ContactAddress, and all of them are kept in order. When
            // several are marked preferred, the last one becomes _address. Example: children with
            // p = false, true, true give three addresses, and _address is the third.
            for (XmlResponseElement e : element.getChildren("a"))
            {
                ContactAddressStep.ContactAddress addr = new ContactAddressStep.ContactAddress(e);
                if (addr.isPreferred())
                {
                    _address = addr;
                }
                _addresses.add(addr);
            }
        }

        public boolean isPrimary()
        {
            return _isPrimary;
        }

        public boolean isCompleted(boolean isAddressRequired)
        {
            // Complete means getStringValue() is non-empty and, when an address is required, a
            // preferred address exists. For example, a named person without a preferred address is
            // complete only if isAddressRequired is false.
            return !Tools.isEmpty(getStringValue()) && (!isAddressRequired || _address != null);
        }

        public ContactAddressStep.ContactAddress getAddress()
        {
            return _address;
        }

        public List<ContactAddressStep.ContactAddress> getAddresses()
        {
            return _addresses;
        }
    }

    public static class ContactListMessage extends SimpleStepOnlineListMessage<ContactPerson, ContactDataHolder>
    {
        /**
         * This version is sent only when the session's server supports paging of customer
         * contacts.
         */
        private static final int VERSION_WITH_PAGING_SUPPORT = 2;

        protected ContactListMessage(ContactDataHolder wizardData)
        {
            super(wizardData, "ccl", ContactPerson.class, "c");
        }

        @Override
        protected void fillRequest(XmlRequest request, ContactDataHolder wizardData)
        {
            super.fillRequest(request, wizardData);

            // Limits the list to the customer id held in the wizard data.
            request.attribute("xc", wizardData.getCustomerId());

            if (ServerVersionHelper.isCustomerContactPagingSupported(getContext().getSession()))
            {
                request.attributeRequestVersion(VERSION_WITH_PAGING_SUPPORT);
            }
        }
    }

    public static class DataSource extends SimpleStepOnlineListDataSource<ContactDataHolder, ContactPerson, ContactListMessage>
    {
        public DataSource(ContactDataHolder wizardData)
        {
            super(wizardData);
        }

        public DataSource(ParcelReader reader)
        {
            super(reader);
        }

        @Override
        protected ContactListMessage createMessage(ContactDataHolder searchCriteria)
        {
            return new ContactListMessage(searchCriteria);
        }

        /**
         * Picks the default contact. If there is exactly one record, that record is used.
         * Otherwise it takes the first primary person with a preferred address, then the first
         * primary person of any kind, and null if neither exists. Examples: A (primary, no
         * address) and B (primary, address) gives B; A (primary, no address) and C (not primary)
         * gives A; an empty list gives null.
         */
        public ContactPerson getDefaultContact()
        {
            ContactPerson resultContact = null;
            if (getRecords().size() == 1)
            {
                resultContact = getRecords().get(0);
            }
            else if (getRecords().size() > 0)
            {
                for (ContactPerson contactPerson : getRecords())
                {
                    if (contactPerson.isPrimary() && contactPerson.getAddress() != null)
                    {
                        resultContact = contactPerson;
                        break;
                    }
                }
                if (resultContact == null)
                {
                    for (ContactPerson contactPerson : getRecords())
                    {
                        if (contactPerson.isPrimary())
                        {
                            resultContact = contactPerson;
                            break;
                        }
                    }
                }
            }
            return resultContact;
        }
    }

    public static class ResultHandler extends AbstractStepResultHandler<ContactDataHolder, ContactPerson>
    {
        public ResultHandler()
        {
        }

        private ResultHandler(ParcelReader reader)
        {
            super(reader);
        }

        @Override
        public DelegatedUIAction<BaseActivity> handleResult(DataSourceLoadingContext loadingContext, ContactPerson result, boolean isAutoCompleted) throws Exception
        {
            ContactDataHolder wizardData = getWizardData();
            wizardData.setContactPerson(result);

            // Fills in the contact address from the person's preferred address, which may be null,
            // before the address step runs.
            wizardData.setContactAddress(result.getAddress());

            // Instead of returning to a parent, this hands the same holder to ContactAddressStep.
            // That step's ResultHandler is the one that reports to a parent handler.
            return startNextStep(loadingContext, ContactAddressStep.class, ContactAddressStep.ResultHandler.class, wizardData);
        }
    }
}
