/*
 * Wizard step that lets the user pick a customer for a new work order from a list fetched from the
 * server. The step's DataSource builds a CustomerListMessage from the shared WoDataHolder, and the
 * request is scoped by the server id of the selected work zone. When a customer is chosen,
 * ResultHandler makes a second online call for that customer's instructions. It then stores the
 * customer with those instructions, plus whether the pick was automatic, in the WoDataHolder and
 * starts ContactStep.
 */
package com.mibetro.corrigonet.newwo.steps;

import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.localization.LS;
import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.list.SimpleOnlineListDataHolder;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.newwo.AbstractStepResultHandler;
import com.mibetro.corrigonet.newwo.AbstractStepWithListDataSource;
import com.mibetro.corrigonet.newwo.SimpleStepOnlineListDataSource;
import com.mibetro.corrigonet.newwo.SimpleStepOnlineListMessage;
import com.mibetro.corrigonet.newwo.WoDataHolder;
import com.mibetro.corrigonet.ui.newwo.SimpleOnlineStepModel;
import com.mibetro.corrigonet.ui.wo.WOCustomerActivity;

/**
 * The type parameters tie the step to its DataSource, the list holder of Customer rows, the
 * work-order wizard data and the Customer result type.
 */
public class CustomerStep extends AbstractStepWithListDataSource<CustomerStep.DataSource, SimpleOnlineListDataHolder<CustomerStep.Customer>, WoDataHolder, CustomerStep.Customer> {

    public CustomerStep() {
    }

    private CustomerStep(ParcelReader in) {
        super(in);
    }

    public LS getTitle() {
        return LS.fromResId(R.string.CreateWO_ScrTitle_Customer);
    }

    public DelegatedUIAction<BaseActivity> start(DataSourceLoadingContext loadingContext) throws Exception {
        // Returns a UI action that shows the customer list; its rows come from the DataSource made
        // by createDataSource.
        return new SimpleOnlineStepModel<>(this).createShowListActivityInTask(loadingContext);
    }

    protected DataSource createDataSource(WoDataHolder wizardData) {
        return new DataSource(wizardData);
    }

    /**
     * List row that also carries the customer's instructions. Nothing here parses them from the
     * list response, so they stay unset until ResultHandler copies them in after selection.
     */
    public static class Customer extends BaseOnlineListDataObject {
        private String _instructions;

        public Customer() {
        }

        /**
         * Reads the base fields first and then the instructions, the same order writeToParcel
         * writes them; changing only one side breaks restoring.
         */
        public Customer(ParcelReader in) {
            super(in);
            _instructions = in.readString();
        }

        public void writeToParcel(ParcelWriter parcelWriter) {
            super.writeToParcel(parcelWriter);
            parcelWriter.writeString(_instructions);
        }

        public String getInstructions() {
            return _instructions;
        }

        public void setInstructions(String instructions) {
            _instructions = instructions;
        }
    }

    public static class DataSource extends SimpleStepOnlineListDataSource<WoDataHolder, Customer, CustomerListMessage> {
        public DataSource(WoDataHolder wizardData) {
            super(wizardData);
        }

        public DataSource(ParcelReader in) {
            super(in);
        }

        protected CustomerListMessage createMessage(WoDataHolder data) {
            return new CustomerListMessage(data);
        }
    }

    public static class CustomerListMessage extends SimpleStepOnlineListMessage<Customer, WoDataHolder> {
        protected CustomerListMessage(WoDataHolder wizardData) {
            // Gives the base message the wizard data, two fixed string codes and the row class
            // Customer.
            super(wizardData, "cl", Customer.class, "c");
        }

        @Override
        protected void fillRequest(XmlRequest request, WoDataHolder data) {
            super.fillRequest(request, data);
            // Scopes the list to the chosen work zone. getWorkZone() is dereferenced here, so a
            // work zone must already be set in the wizard data.
            request.attribute("xcm", data.getWorkZone().getServerId());
        }
    }

    public static class ResultHandler extends AbstractStepResultHandler<WoDataHolder, Customer> {
        public ResultHandler() {

        }

        private ResultHandler(ParcelReader in) {
            super(in);
        }

        public DelegatedUIAction<BaseActivity> handleResult(DataSourceLoadingContext loadingContext, Customer customer, boolean autocompleted) throws Exception {
            // Load the customer's instructions before storing the selection
            WOCustomerActivity.CustomerDetailsMessage message = new WOCustomerActivity.CustomerDetailsMessage(customer.getServerId());
            // Instructions are requested before the message is sent. Any exception from the online
            // call escapes before the storing lines below, which leaves the wizard data unchanged.
            message.makeDownloadInstructions();
            loadingContext.sendMessageOnline(message);
            customer.setInstructions(message.getCustomer().getInstructions());

            WoDataHolder woData = getWizardData();
            // The customer is stored only after its instructions are copied in, so the wizard data
            // holds it together with the fetched instructions.
            woData.setCustomer(customer);
            woData.setCustomerAutoSelected(autocompleted);

            // Continues with ContactStep, whose ResultHandler works from the updated wizard data.
            return startNextStep(loadingContext, ContactStep.class, ContactStep.ResultHandler.class, woData);
        }
    }


}
