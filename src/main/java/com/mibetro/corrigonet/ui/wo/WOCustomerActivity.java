/*
 * Shows one customer's details: its header fields, the primary phone and email of each contact,
 * and the custom fields sorted by name. init reads the customer id from the intent and passes it
 * to the nested DataSource. The DataSource's loadDataImpl sends a CustomerDetailsMessage online
 * and stores the parsed WOCustomer in a new DataHolder. onFillUI then rebuilds the contact and
 * custom-field containers from that holder. The options menu adds a link to this customer's work
 * order history, which is hidden when the screen was opened as a historical view.
 */
package com.mibetro.corrigonet.ui.wo;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.mibetro.common.Tools;
import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.localization.LS;
import com.mibetro.common.queue.BaseSingleMessage;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.FieldFactory;
import com.mibetro.common.ui.controls.HeaderView;
import com.mibetro.common.ui.core.ActivityAction;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.AbstractDataSource;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.PersistIsLoadedState;
import com.mibetro.common.ui.helpers.UIContactAtHelper;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.ui.customfields.CfTools;
import com.mibetro.corrigonet.wo.ContactType;
import com.mibetro.corrigonet.wo.HistoricalWOListMessage;
import com.mibetro.corrigonet.wo.WOContact;
import com.mibetro.corrigonet.wo.WOContactAddress;
import com.mibetro.corrigonet.wo.WOCustomer;
import com.mibetro.corrigonet.wo.WOCustomerCustomField;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WOCustomerActivity extends ActivityWithDataSource<WOCustomerActivity.DataSource, WOCustomerActivity.DataHolder> {
    /**
     * Intent extra key for the customer id; init reads it with 0 as the fallback when it is
     * absent.
     */
    public static final String INTENT_CUSTOMER_ID = "customerId";
    private int _customerId;

    private LinearLayout _contactsContainerLayout;
    private LinearLayout _customFieldsContainerLayout;

    private DefaultFieldLayout _dbaField;
    private DefaultFieldLayout _customerNumber;

    private boolean _isHistoricalView;
    private MenuItem _historyMenuItem;

    @Override
    protected void init(Intent intent) {
        super.init(intent);
        _isHistoricalView = IntentHelper.getHistoricalView(intent);
        // A missing extra yields 0. createDataSource reads this field, so it relies on init having
        // run first.
        _customerId = intent.getIntExtra(INTENT_CUSTOMER_ID, 0);
    }

    @Override
    protected WOCustomerActivity.DataSource createDataSource(Intent intent) {
        // Only the id is passed here; the customer itself is fetched later in
        // DataSource.loadDataImpl.
        return new WOCustomerActivity.DataSource(_customerId);
    }

    @Override
     protected StaticTitleProvider getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.Wo_ScrTitle_CustomerDetails);
    } 

    @Override
    protected void createUI() {
        setContentView(R.layout.wo_customer);
        _contactsContainerLayout = (LinearLayout) findViewById(R.id.wo_customer_contacts_container_view);
        _customFieldsContainerLayout = (LinearLayout) findViewById(R.id.wo_customer_custom_fields_container_view);

        _dbaField = (DefaultFieldLayout) this.findViewById(R.id.wo_customer_dba);
	    _dbaField.setLabelAndBigValueWeights();
        _customerNumber = (DefaultFieldLayout) this.findViewById(R.id.wo_customer_number);
	    _customerNumber.setLabelAndBigValueWeights();
    }

    @Override
    public void onFillUI(DataHolder dataHolder) {
        super.onFillUI(dataHolder);

        WOCustomer customer = dataHolder.getCustomer();
        _dbaField.setValue(customer.getDba());
        _customerNumber.setValue(customer.getNumber());

        // Each fill method clears its container first, so calling onFillUI again after a reload
        // replaces rows instead of appending duplicates.
        fillContactViews(dataHolder);
        fillCustomFieldViews(dataHolder);
    }

    /**
     * Inflates one wo_customer_item row per contact, in the order getContacts returns them, and
     * appends it to the contacts container.
     */
    private void fillContactViews(DataHolder dataHolder) {
        _contactsContainerLayout.removeAllViews();
        for (WOContact contact : dataHolder.getCustomer().getContacts()) {
            // The row is inflated without a parent and is attached by addView at the end of the
            // loop.
            View view = getLayoutInflater().inflate(R.layout.wo_customer_item, null);
            HeaderView nameField = (HeaderView) view.findViewById(R.id.wo_customer_item_name);
            nameField.setText(contact.getDisplayableName());

            DefaultFieldLayout phoneField = (DefaultFieldLayout) view.findViewById(R.id.wo_customer_item_phone);
		    phoneField.setLabelAndBigValueWeights();
            // The phone has three cases. With no primary phone address the row is hidden. An
            // address with an empty value shows N/A and clears the click listener and arrow. Any
            // other value is shown and handed to UIContactAtHelper's click listener.
            WOContactAddress phone = contact.getDefaultAddress(ContactType.PRIMARY_PHONE);
            if (phone == null) {
                phoneField.setVisibility(View.GONE);
            }
            else if (Tools.isEmpty(phone.getValue())) {
                phoneField.setValue(LS.N_A);
                phoneField.setOnClickListenerAndArrow(null);
            }
            else {
                phoneField.setValue(phone.getValue());
                phoneField.setOnClickListenerAndArrow(UIContactAtHelper.getContactAtClickListener(this, phone.getValue()));
            }

            DefaultFieldLayout emailField = (DefaultFieldLayout) view.findViewById(R.id.wo_customer_item_email);
		    emailField.setLabelAndBigValueWeights();
            // The email uses the same three cases as the phone, except that an empty value only
            // sets N/A.
            WOContactAddress email = contact.getDefaultAddress(ContactType.PRIMARY_EMAIL);
            if (email == null) {
                emailField.setVisibility(View.GONE);
            }
            else if (Tools.isEmpty(email.getValue())) {
                emailField.setValue(LS.N_A);
            }
            else {
                emailField.setValue(email.getValue());
                emailField.setOnClickListenerAndArrow(UIContactAtHelper.getContactAtClickListener(this, email.getValue()));
            }

            _contactsContainerLayout.addView(view);
        }
    }

    /**
     * Lists custom fields alphabetically by descriptor name, ignoring case, with one accented
     * value field and a divider for each.
     */
    private void fillCustomFieldViews(DataHolder dataHolder) {
        _customFieldsContainerLayout.removeAllViews();

		List<WOCustomerCustomField> customFields = dataHolder.getCustomer().getCustomFields();
		// Collections.sort reorders the list returned by getCustomFields in place. For example,
		// the names "beta", "Alpha" and "gamma" come out as Alpha, beta, gamma.
		Collections.sort(customFields, new Comparator<WOCustomerCustomField>() {
			public int compare(WOCustomerCustomField lhs, WOCustomerCustomField rhs) {
				return lhs.getDescriptorName().compareToIgnoreCase(rhs.getDescriptorName());
			}
		});

	    for (WOCustomerCustomField customField : customFields) {
		    DefaultFieldLayout view = FieldFactory.getValueAccentedField(this);
		    view.setLabel(customField.getDescriptorName());
		    // The stored value is shown through CfTools according to the field's type, not raw.
		    view.setValue(CfTools.getDisplayableValue(customField.getValue(), customField.getType()));
			view.setDivider(true);

		    _customFieldsContainerLayout.addView(view);
		}
    }

    @Override
    public void onCreateOptionsMenu(MenuBuilder menuBuilder) {
        super.onCreateOptionsMenu(menuBuilder);

        // The item is kept so onPrepareOptionsMenu can toggle it. Its action opens the work order
        // list for this customer id with the Customer search context.
        _historyMenuItem = menuBuilder.add(R.string.Wo_Btn_HistoryByCustomer, R.drawable.ic_menu_wo_history, new ActivityAction<BaseActivity>() {
                    public void onAction(BaseActivity activity) {
                        WOListBySearchContextActivity.show(activity, _customerId, HistoricalWOListMessage.SearchContext.Customer);
                    }
                }
        );
    }

	@Override
	protected void onPrepareOptionsMenu(DataHolder dataHolder) {
		super.onPrepareOptionsMenu(dataHolder);

		// Relies on onCreateOptionsMenu having assigned _historyMenuItem first. In a historical
		// view the history link is hidden.
		_historyMenuItem.setVisible(!_isHistoricalView);
	}

	public static class DataHolder extends AbstractDataHolder implements MibetroParcelable {

        private WOCustomer _customer;

        public DataHolder() {
        }

        public DataHolder(DataHolder oldDataHolder) {
            super(oldDataHolder);
            // The customer reference is taken from the clone that getDataHolderClone returns, not
            // read directly from oldDataHolder.
            DataHolder dataHolderClone = getDataHolderClone(oldDataHolder);
            _customer = dataHolderClone._customer;
        }

        public DataHolder(ParcelReader in) {
            super(in);
	        // The read order must mirror writeToParcel: base state first, then the customer.
	        _customer = (WOCustomer) in.readMibetroParcelable();
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            super.writeToParcel(dest);
	        dest.writeMibetroParcelable(_customer);
        }

        public WOCustomer getCustomer() {
            return _customer;
        }
    }

    /**
     * Loads the customer by id. It is built with PersistState, whereas WODataSource passes
     * ReLoadAfterRestore.
     */
    public static class DataSource extends AbstractDataSource<DataHolder> {

        private final int _customerId;

        public DataSource(ParcelReader in) {
            super(in);
            // Matches writeToParcel: the base state is read before the id.
            _customerId = in.readInt();
        }

        public DataSource(int customerId) {
            super(PersistIsLoadedState.PersistState);
            _customerId = customerId;
        }

        @Override
        protected DataHolder loadDataImpl(DataHolder oldDataHolder,
                                          boolean fromStart, DataSourceLoadingContext loadingContext) throws Exception {
            // The customer is set only after sendMessageOnline returns, so an exception from the
            // send propagates out of loadDataImpl and no holder is returned.
            DataHolder newDataHolder = createDataHolder(oldDataHolder);

            CustomerDetailsMessage message = new CustomerDetailsMessage(_customerId);
            loadingContext.sendMessageOnline(message);

            newDataHolder._customer = message.getCustomer();
            return newDataHolder;
        }

        protected DataHolder createEmptyDataHolder() {
            return new DataHolder();
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            super.writeToParcel(dest);
            dest.writeInt(_customerId);
        }
    }

    /**
     * Request and response for one customer. fillRequest writes the id and flags under the cd tag,
     * and handleResponse builds a WOCustomer from the reply.
     */
    public static class CustomerDetailsMessage extends BaseSingleMessage {
        private final int _customerId;
        private WOCustomer _customer;
        private boolean _downloadInstructions;

        public CustomerDetailsMessage(int customerId) {
            _customerId = customerId;
        }

        /**
         * Must be called before the request is filled, or the csi attribute is not added.
         */
        public void makeDownloadInstructions() {
            _downloadInstructions = true;
        }

        protected String getTagName() {
            return "cd";
        }

        protected void fillRequest(XmlRequest request) {
            request.attribute("id", _customerId);
            if (_downloadInstructions)
                request.attribute("csi", true);
            // The cf attribute is sent on every request, whatever _downloadInstructions holds.
            request.attribute("cf", true);
        }

        public WOCustomer getCustomer() {
            return _customer;
        }

        @Override
        public void handleResponse(XmlResponseElement response) {
            super.handleResponse(response);

            // A new customer is built for each response, so getCustomer returns null until
            // handleResponse has run.
            _customer = new WOCustomer();
            _customer.updateFromXml(response);

            // Children named c become contacts and children named cf become custom fields,
            // appended in response order. Children with any other name are skipped here.
            for (XmlResponseElement childElement : response.getChildren()) {
                if ("c".equals(childElement.getName())) {
                    _customer.getContacts().add(new WOContact(childElement));
                }

                if ("cf".equals(childElement.getName())) {
                    _customer.getCustomFields().add(new WOCustomerCustomField(childElement));
                }
            }
        }
    }
}
