/*
 * Declares a parcelable wizard step over wizard data and a parcelable result type: start yields
 * the UI action that begins the step, and handleResult turns the step's result into the next UI
 * action.
 */
package com.mibetro.corrigonet.newwo;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;

public interface Step<WizardDataT extends MibetroParcelable, ResultT extends MibetroParcelable> extends MibetroParcelable {
   DelegatedUIAction<BaseActivity> handleResult(DataSourceLoadingContext loadingContext, ResultT stepResult, boolean isLeaving) throws Exception;

   DelegatedUIAction<BaseActivity> start(DataSourceLoadingContext loadingContext) throws Exception;
}
