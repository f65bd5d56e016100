/*
 * Wizard step that lets the user pick a work-order type from the create-wizard subtypes held in
 * static data. start opens a list screen bound to this step, and DataSource builds that list by
 * wrapping each SubType in a Type. A Type keeps the server id, display name and WOType, and can be
 * written to a parcel and read back. The chosen Type goes to ResultHandler, which stores it on the
 * shared WoDataHolder and starts TeamStep.
 */
package com.mibetro.corrigonet.newwo.steps;

import com.mibetro.common.Displayable;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.list.ParcelableListDataHolder;
import com.mibetro.common.ui.datasources.list.SimpleParcelableListDataSource;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.newwo.AbstractStepResultHandler;
import com.mibetro.corrigonet.newwo.AbstractStepWithListDataSource;
import com.mibetro.corrigonet.newwo.WoDataHolder;
import com.mibetro.corrigonet.staticdata.SubType;
import com.mibetro.corrigonet.ui.newwo.SimpleListActivityWithDataSource;
import com.mibetro.corrigonet.wo.WOType;

import java.util.ArrayList;
import java.util.List;

/**
 * The generic parameters tie the step to its data source, the list holder, the shared WoDataHolder
 * and Type as the value the user picks; that picked Type is what ResultHandler.handleResult
 * receives.
 */
public class TypeStep extends AbstractStepWithListDataSource<TypeStep.DataSource, ParcelableListDataHolder<TypeStep.Type>, WoDataHolder, TypeStep.Type> {

    public TypeStep() {
    }

    /**
     * Restores the step from a parcel; all of its state is read by the superclass.
     */
    private TypeStep(ParcelReader in) {
        super(in);
    }

    @Override
    public LS getTitle() {
        return LS.fromResId(R.string.CreateWO_ScrTitle_Type);
    }

    @Override
    public DelegatedUIAction<BaseActivity> start(DataSourceLoadingContext loadingContext) throws Exception {
        return new DelegatedUIAction<BaseActivity>() {
            @Override
            public void showUI(BaseActivity activity) {
                SimpleListActivityWithDataSource.show(activity, TypeStep.this);
            }
        };
    }

    @Override
    protected DataSource createDataSource(WoDataHolder wizardData) {
        return new DataSource();
    }

    public static class DataSource extends SimpleParcelableListDataSource<Type> {

        public DataSource() {
        }

        private DataSource(ParcelReader in) {
            super(in);
        }

        @Override
        protected List<Type> loadDataListImpl(boolean forceRefresh, DataSourceLoadingContext loadingContext) throws Exception {
            final List<SubType> staticTypes = loadingContext.getStaticData().getCreateWizardSubTypes();
            final List<Type> types = new ArrayList<Type>();
            for (final SubType subType : staticTypes) {
                types.add(new Type(subType));
            }
            return types;
        }
    }

    public static class Type implements MibetroParcelable, Displayable {

        private int _serverId;
        private LS _displayableName;
        private WOType _type;

        public Type(SubType subType) {
            _serverId = subType.getServerId();
            _displayableName = subType.getDisplayableName();
            _type = subType.getType();
        }

        /**
         * Fields are read in the same order writeToParcel writes them (int server id, then name,
         * then WOType); changing one order without the other breaks restoring.
         */
        private Type(ParcelReader in) {
            _serverId = in.readInt();
            _displayableName = (LS) in.readSerializable();
            _type = (WOType) in.readSerializable();
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            dest.writeInt(_serverId);
            dest.writeSerializable(_displayableName);
            dest.writeSerializable(_type);
        }

        @Override
        public LS getDisplayableName() {
            return _displayableName;
        }

        /**
         * True only when the stored type is WOType.Request; a null type gives false.
         */
        public boolean isRequest() {
            return _type == WOType.Request;
        }

        public WOType getType() {
            return _type;
        }

        public int getServerId() {
            return _serverId;
        }
    }


    public static class ResultHandler extends AbstractStepResultHandler<WoDataHolder, Type> {

        public ResultHandler() {
        }

        private ResultHandler(ParcelReader in) {
            super(in);
        }

        @Override
        public DelegatedUIAction<BaseActivity> handleResult(DataSourceLoadingContext loadingContext, Type result, boolean isAutoCompleted) throws Exception {
            WoDataHolder wizardData = getWizardData();
            wizardData.setType(result);
            return startNextStep(loadingContext, TeamStep.class, TeamStep.ResultHandler.class, wizardData);
        }

    }

}
