/*
 * Runs the top-level wizard for creating a work order. startWizard builds the configuration and a
 * WoDataHolder from the user's id and the saved auto-assign default. It then starts this wizard
 * with a WizardResultHandler and no parent handler. The wizard itself only starts the type step as
 * a child. When WizardResultHandler receives the finished WoDataHolder, the activity finishes with
 * a navigation that opens the review screen.
 */
package com.mibetro.corrigonet.newwo;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.BaseSimpleTargetNavigation;
import com.mibetro.common.ui.delegatedactions.CompoundNavigation;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.newwo.steps.AssignmentStep;
import com.mibetro.corrigonet.newwo.steps.ContactStep;
import com.mibetro.corrigonet.newwo.steps.TypeStep;
import com.mibetro.corrigonet.newwo.steps.WoItemStep;
import com.mibetro.corrigonet.ui.mywork.MyWorkActivity;
import com.mibetro.corrigonet.ui.newwo.NewWoReviewActivity;

public class CreateWoWizard
	extends AbstractStep<WoDataHolder, WoDataHolder> {	

	/**
	 * Settings key for whether a new work order is auto-assigned by default. saveDefaultAutoAssign
	 * writes it, and startWizard reads it with true as the fallback.
	 */
	public static final String WO_CREATE_DEFAULT_AUTO_ASSIGN_KEY = "WO_CREATE_DEFAULT_AUTO_ASSIGN_KEY";
	
	/**
	 * Combined configuration that lets the contact and item steps each read their own settings
	 * from one object.
	 */
	public static interface Config 
		extends ContactStep.Config, WoItemStep.Config, MibetroParcelable {		
	}

	public CreateWoWizard() {

	}

	private CreateWoWizard(ParcelReader dr) {
		super(dr);
	}

	public static void saveDefaultAutoAssign(MibetroContext ctx, AssignmentStep.AssigneeType assigneeType) {
		ctx.getUserSettingsManager().set(WO_CREATE_DEFAULT_AUTO_ASSIGN_KEY, assigneeType.isAutoAssign());
	}	
	
	public static DelegatedUIAction<BaseActivity> startWizard(final DataSourceLoadingContext loadingContext) throws Exception {
		NewWoConfig config = new NewWoConfig()
			.setAutoCompleteContacts(true)
			.setReturnAfterDescription(false);
		
		boolean defaultAutoAssign = loadingContext.getUserSettingsManager()
			.getBool(WO_CREATE_DEFAULT_AUTO_ASSIGN_KEY, true);
		
		WoDataHolder wizardData = new WoDataHolder(config, loadingContext.getSession().getUserId(), defaultAutoAssign);
		// A null parent handler marks this wizard as the outermost step.
		return startStep(loadingContext, CreateWoWizard.class, WizardResultHandler.class, wizardData, null);	
	}
	
	@Override
	public DelegatedUIAction<BaseActivity> start(
			DataSourceLoadingContext loadingContext) throws Exception {
		// The type step gets the same wizard data, and its handler gets this wizard's
		// WizardResultHandler as its parent.
		return startChildStep(loadingContext, TypeStep.class, TypeStep.ResultHandler.class, getWizardData());
	}

	public static class WizardResultHandler extends AbstractStepResultHandler<WoDataHolder, WoDataHolder> {
		
		public WizardResultHandler() {
			
		}
		
		private WizardResultHandler(ParcelReader dr) {
			super(dr);
		}

		@Override
		public DelegatedUIAction<BaseActivity> handleResult(DataSourceLoadingContext loadingContext, final WoDataHolder wo, boolean isAutoCompleted) throws Exception {
			// The work is wrapped in an action that runs later against an activity instead of
			// running here.
			return new DelegatedUIAction<BaseActivity>() {				
				@Override
				public void showUI(BaseActivity activity) {
					// Hands the review navigation to finishWithResultAction instead of opening the
					// review screen directly.
					activity.finishWithResultAction(new ShowReviewAndConfirmNavigation(wo));	
				}
			};
		}
		
	}
	
	/**
	 * Navigation aimed at MyWorkActivity whose forward step opens the review screen for the
	 * collected work order.
	 */
	public static class ShowReviewAndConfirmNavigation extends BaseSimpleTargetNavigation {
		private final WoDataHolder _wizardData;
		
		public ShowReviewAndConfirmNavigation(WoDataHolder wizardData) {
			super(MyWorkActivity.class);
			_wizardData = wizardData;
		}
		
		private ShowReviewAndConfirmNavigation(ParcelReader dr) {
			super(dr);
			// The target state is read by super(dr) first, matching the order in writeToParcel.
			_wizardData = dr.readMibetroParcelable();
		}

		@Override
		public void writeToParcel(ParcelWriter dw) {
			super.writeToParcel(dw);
			dw.writeMibetroParcelable(_wizardData);			
		}

		@Override
		public CompoundNavigation.NavigationKind doForwardNavigation(BaseActivity parent) {			
			NewWoReviewActivity.show(parent, _wizardData);
			// Reports that forward navigation has been handled after the review screen is shown.
			return CompoundNavigation.NavigationKind.ForwardNavigationDone;
		}
		
		

	}

}
