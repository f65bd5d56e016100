/*
 * Declares a parcelable handler that maps a step result to a UI action; unlike Step, its result
 * type need not be parcelable and it has no start method.
 */
package com.mibetro.corrigonet.newwo;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;

public interface StepResultHandler<WazardDataT extends MibetroParcelable, ResultT> extends MibetroParcelable {
   DelegatedUIAction<BaseActivity> handleResult(DataSourceLoadingContext loadingContext, ResultT stepResult, boolean isLeaving) throws Exception;
}
