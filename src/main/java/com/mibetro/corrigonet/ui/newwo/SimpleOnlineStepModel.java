/*
 * Selection-list model in which all the real work is done by a wizard step. The title, the data
 * source and the handling of a chosen record all come from the step. Filters are shown inline. The
 * step is written to the parcel after the base state, and the parcel constructor reads it back in
 * the same order.
 */
package com.mibetro.corrigonet.ui.newwo;

import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.activities.lists.OnlineSelectionListModel;
import com.mibetro.common.ui.activities.lists.SimpleOnlineSelectionListModel;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataSource;
import com.mibetro.common.ui.datasources.list.OnlineListDataHolder;
import com.mibetro.common.ui.datasources.list.SearchOnlineListDataSource;
import com.mibetro.common.ui.datasources.list.SimpleOnlineListDataHolder;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.newwo.AbstractStepWithListDataSource;

/**
 * This model is for some easy cases where nothing particular needs to be implemented in it,
 * all is implemented in underlying step. Startup behavior is simple too - if it opens,
 * it will always require autoSelect.
 * <p/>
 * This model does not save its filters state to settings.
 */
public class SimpleOnlineStepModel<StepT extends AbstractStepWithListDataSource<DataSourceT,
        SimpleOnlineListDataHolder<ResultT>, ?, ResultT>,
        DataSourceT extends BaseOnlineListDataSource<ResultT, ?, SimpleOnlineListDataHolder<ResultT>>,
        ResultT extends BaseOnlineListDataObject>
        extends SimpleOnlineSelectionListModel<ResultT> {

    /**
     * Step that provides the data source and the result handling; it is also written into this
     * model's parcel.
     */
    private final StepT _wizardStep;

    public SimpleOnlineStepModel(StepT wizardStep) {
        super(OnlineSelectionListModel.UIFiltersPosition.INLINE, wizardStep.getTitle());
        _wizardStep = wizardStep;
    }

    /**
     * Reads the base state before the step, matching writeToParcelImpl; the cast to StepT is
     * unchecked.
     */
    private SimpleOnlineStepModel(ParcelReader in) {
        super(in);
        _wizardStep = (StepT) in.readMibetroParcelable();
    }

    /**
     * Appends the step's class name, so models built around different step classes get distinct
     * setting keys.
     */
    @Override
    protected String getStateSettingKey() {
        return super.getStateSettingKey() + "_" + _wizardStep.getClass().getName();
    }

    @Override
    public boolean isAutoSelectSingleItem() {
        return true;
    }

    /**
     * The step's own data source is returned, so searches and results go through the step.
     */
    @Override
    protected SearchOnlineListDataSource<ResultT, ? extends OnlineListDataHolder<ResultT>> createDataSource() {
        return _wizardStep.getDataSource();
    }

    @Override
    protected void writeToParcelImpl(ParcelWriter dest) {
        super.writeToParcelImpl(dest);
        dest.writeMibetroParcelable(_wizardStep);
    }

    /**
     * Unlike SimpleListActivityWithDataSource, which always passes false, this passes the
     * autoSelected flag through, so the step can tell a single auto-selected item from a user tap.
     */
    @Override
    protected DelegatedUIAction<BaseActivity> handleClickInTask(ResultT record, DataSourceLoadingContext loadingContext, boolean autoSelected) throws Exception {
        return _wizardStep.handleResult(loadingContext, record, autoSelected);
    }

    @Override
    protected boolean shouldPersistFiltersStateInSettings() {
        return false;
    }
}
