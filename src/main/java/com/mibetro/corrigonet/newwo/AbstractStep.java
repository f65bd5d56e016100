/*
 * Forms the base of one wizard step, which holds the shared wizard data and a result handler that
 * decides what happens once the step produces a result. startStep creates a handler and a step by
 * reflection and initialises both with the same wizard data. It links the handler to a parent
 * handler and then calls the step's start. Both objects are parcelable, so a step can be saved and
 * restored. The accessors throw until init has supplied both the data and the handler.
 */
package com.mibetro.corrigonet.newwo;

import com.mibetro.common.Tools;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;

public abstract class AbstractStep<WizardDataT extends MibetroParcelable, ResultT extends MibetroParcelable>
		implements Step<WizardDataT, ResultT> {

	private AbstractStepResultHandler<WizardDataT, ResultT> _handler;
	private WizardDataT _wizardData;

	public AbstractStep() {

	}

	protected AbstractStep(ParcelReader dr) {
		_handler = dr.readMibetroParcelable();
		_wizardData = dr.readMibetroParcelable();
	}

	/**
	 * Must run before any accessor or handleResult is used; startStep calls it right after
	 * creating the step.
	 */
	@SuppressWarnings("unchecked")
	public void init(WizardDataT wizardData,
			AbstractStepResultHandler<WizardDataT, ResultT> handler) {
		_wizardData = wizardData;
		_handler = handler;
	}

	private void assertInitialized() {
		// Both fields are required, so a step missing either one is treated as not initialised.
		if (_wizardData == null || _handler == null) {
			throw new IllegalStateException(
					"Wizard step wasn't initializaed");
		}
	}
	
	public AbstractStepResultHandler<WizardDataT, ResultT> getHandler() {
		assertInitialized();
		return _handler;
	}

	public WizardDataT getWizardData() {
		assertInitialized();
		return _wizardData;
	}

	@Override
	public DelegatedUIAction<BaseActivity> handleResult(
			DataSourceLoadingContext loadingContext, ResultT result,
			boolean isAutoCompleted) throws Exception {
		assertInitialized();
		// The step does not process results itself; it forwards them to its handler, which chooses
		// the next action.
		return _handler.handleResult(loadingContext, result, isAutoCompleted);
	}

	@Override
	public void writeToParcel(ParcelWriter dw) {
		dw.writeMibetroParcelable(_handler);
		dw.writeMibetroParcelable(_wizardData);
	}

	public void onCreateOptionsMenu(MenuBuilder menuBuilder) {

	}

	/**
	 * Starts a nested step whose wizard data has this step's result type. This step's handler
	 * becomes the child handler's parent, so the child chain can reach it through
	 * getParentHandler.
	 */
	protected <NextResultT extends MibetroParcelable> DelegatedUIAction<BaseActivity> startChildStep(
			DataSourceLoadingContext loadingContext,
			Class<? extends AbstractStep<ResultT, NextResultT>> stepClass,
			Class<? extends AbstractStepResultHandler<ResultT, NextResultT>> handlerClass,
			ResultT wizardData) throws Exception {
		
		return startStep(loadingContext, stepClass, handlerClass, wizardData, _handler);
	}
	
	public static <WizardData extends MibetroParcelable, NextResultT extends MibetroParcelable> DelegatedUIAction<BaseActivity> startStep(
			DataSourceLoadingContext loadingContext,
			Class<? extends AbstractStep<WizardData, NextResultT>> stepClass,
			Class<? extends AbstractStepResultHandler<WizardData, NextResultT>> handlerClass,
			WizardData wizardData,
			StepResultHandler<?, WizardData> parentHandler
			) throws Exception {
		// The handler is created and initialised before the step, because the step's init takes
		// the ready handler.
		AbstractStepResultHandler<WizardData, NextResultT> handler = Tools.newInstance(handlerClass);
		handler.init(wizardData, parentHandler);

		AbstractStep<WizardData, NextResultT> step = Tools
				.newInstance(stepClass);
		step.init(wizardData, handler);

		// parentHandler may be null, as it is for the top-level wizard started by
		// CreateWoWizard.startWizard.
		return step.start(loadingContext);
	}

	


}
