/*
 * Adds a lazily created, parcelable data source to a wizard step that has a UI. The source is
 * built from the wizard data on first access. It is saved after the base step fields, so a
 * restored step keeps its source instead of building a new one.
 */
package com.mibetro.corrigonet.newwo;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.DataSource;

public abstract class AbstractStepWithDataSource<DataSourceT extends DataSource, WizardDataT extends MibetroParcelable,
        ResultT extends MibetroParcelable> extends AbstractStep<WizardDataT, ResultT> implements StepWithUI {
    private DataSourceT _dataSource = null;

    public AbstractStepWithDataSource() {

    }

    protected AbstractStepWithDataSource(ParcelReader dr) {
        super(dr);
        _dataSource = dr.readMibetroParcelable();
    }

    @Override
    public void writeToParcel(ParcelWriter dw) {
        super.writeToParcel(dw);
        // Written last, matching the reading constructor, which reads it after super(dr).
        dw.writeMibetroParcelable(_dataSource);
    }

    /**
     * Needs init to have run, because getWizardData throws otherwise. A source set through
     * setDataSource or restored from a parcel is returned without calling createDataSource.
     */
    public DataSourceT getDataSource() {
        if (_dataSource == null) {
            _dataSource = createDataSource(getWizardData());
        }
        return _dataSource;
    }

    protected void setDataSource(DataSourceT dataSource) {
        this._dataSource = dataSource;
    }

    protected abstract DataSourceT createDataSource(WizardDataT wizardData);
}
