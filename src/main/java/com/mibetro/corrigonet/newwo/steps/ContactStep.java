/*
 * Groups the contact person and contact address steps into one child step of the wizard. start()
 * builds a fresh ContactDataHolder from the WoDataHolder and runs ContactPersonStep on it. Each of
 * the two handlers stores a finished ContactDataHolder on the WoDataHolder. ResultHandler then
 * moves on to LocationStep, while EditResultHandler goes back to the parent handler.
 */
package com.mibetro.corrigonet.newwo.steps;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.newwo.AbstractStep;
import com.mibetro.corrigonet.newwo.AbstractStepResultHandler;
import com.mibetro.corrigonet.newwo.ContactDataHolder;
import com.mibetro.corrigonet.newwo.WoDataHolder;

public class ContactStep extends AbstractStep<WoDataHolder, ContactDataHolder>
{
    /**
     * Wizard options for the contact steps. When isAutoCompleteContacts is true, the person and
     * address steps may accept a default without showing a screen. The setter returns a Config.
     */
    public interface Config extends MibetroParcelable
    {
        boolean isAutoCompleteContacts();

        Config setAutoCompleteContacts(boolean autoCompleteContacts);
    }

    public ContactStep()
    {
    }

    private ContactStep(ParcelReader reader)
    {
        super(reader);
    }

    public static class ResultHandler extends AbstractStepResultHandler<WoDataHolder, ContactDataHolder>
    {
        public ResultHandler()
        {
        }

        private ResultHandler(ParcelReader reader)
        {
            super(reader);
        }

        public DelegatedUIAction<BaseActivity> handleResult(DataSourceLoadingContext loadingContext, ContactDataHolder result, boolean isAutoCompleted) throws Exception
        {
            WoDataHolder wizardData = getWizardData();
            wizardData.setContact(result);

            return startNextStep(loadingContext, LocationStep.class, LocationStep.ResultHandler.class, wizardData);
        }
    }

    public static class EditResultHandler extends AbstractStepResultHandler<WoDataHolder, ContactDataHolder>
    {
        public EditResultHandler()
        {
        }

        private EditResultHandler(ParcelReader reader)
        {
            super(reader);
        }

        public DelegatedUIAction<BaseActivity> handleResult(DataSourceLoadingContext loadingContext, ContactDataHolder result, boolean isAutoCompleted) throws Exception
        {
            WoDataHolder wizardData = getWizardData();
            wizardData.setContact(result);

            // Always reports isAutoCompleted as false, whatever value the child passed in.
            return getParentHandler().handleResult(loadingContext, wizardData, false);
        }
    }

    public DelegatedUIAction<BaseActivity> start(DataSourceLoadingContext loadingContext) throws Exception
    {
        // createContact() supplies the ContactDataHolder that the child steps fill in.
        return startChildStep(loadingContext, ContactPersonStep.class, ContactPersonStep.ResultHandler.class, getWizardData().createContact());
    }
}
