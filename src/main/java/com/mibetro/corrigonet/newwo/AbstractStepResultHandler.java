/*
 * Forms the base of the object that receives a wizard step's result. It keeps the wizard data the
 * step was started with and a link to the handler of the enclosing step. Subclasses implement
 * handleResult and can move the wizard on with startNextStep, which starts another step under the
 * same parent handler, so a sequence of steps all report to one parent.
 */
package com.mibetro.corrigonet.newwo;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;

public abstract class AbstractStepResultHandler<WizardDataT extends MibetroParcelable, ResultT>
		implements StepResultHandler<WizardDataT, ResultT> {

	private StepResultHandler<?, WizardDataT> _parentHandler;
	private WizardDataT _wizardData;

	public AbstractStepResultHandler() {

	}

	protected AbstractStepResultHandler(ParcelReader dr) {
		_parentHandler = dr.readMibetroParcelable();
		_wizardData = dr.readMibetroParcelable();
	}

	@Override
	public void writeToParcel(ParcelWriter dw) {
		// The parent handler is written before the wizard data, the same order the reading
		// constructor reads them.
		dw.writeMibetroParcelable(_parentHandler);
		dw.writeMibetroParcelable(_wizardData);
	}

	public void init(WizardDataT wizardData,
			StepResultHandler<?, WizardDataT> parentHandler) {
		_wizardData = wizardData;
		_parentHandler = parentHandler;
	}

	private void assertInitialized() {
		// Only the wizard data is checked, because a null parent handler is valid for the
		// top-level wizard.
		if (_wizardData == null) {
			throw new IllegalStateException(
					"Step result handler wasn't initialized");
		}
	}
	
	public StepResultHandler<?, WizardDataT> getParentHandler() {
		assertInitialized();
		return _parentHandler;
	}

	protected WizardDataT getWizardData() {
		assertInitialized();
		return _wizardData;
	}

	protected <NextResultT extends MibetroParcelable> DelegatedUIAction<BaseActivity> startNextStep(
			DataSourceLoadingContext loadingContext,
			Class<? extends AbstractStep<WizardDataT, NextResultT>> stepClass,
			Class<? extends AbstractStepResultHandler<WizardDataT, NextResultT>> handlerClass,
			WizardDataT wizardData) throws Exception {
		// Passes this handler's parent rather than this handler, so the new step is a sibling at
		// the same nesting level. AbstractStep.startChildStep, by contrast, nests one level
		// deeper.
		return AbstractStep.startStep(loadingContext, stepClass, handlerClass,
				wizardData, getParentHandler());
	}

}
