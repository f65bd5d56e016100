/*
 * Edits the NTE amount of one work order. DataHolder seeds a UIDataHolder from the order's current
 * NTE, and onFillUIImpl puts that value into the field. On submit, fillDataHolder reads the field
 * back and validation adds warnings when the value is above a fixed ceiling or above the session
 * user's NTE limit. saveImpl then stores the value on the work order, saves it to the database,
 * sends an update message naming only the NTE field, and finishes with OK.
 */
package com.mibetro.corrigonet.ui.wo;

import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.Button;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.asynctask.AsyncTaskKind;
import com.mibetro.common.ui.asynctask.MibetroAsyncTask;
import com.mibetro.common.ui.controls.EditText;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolderWithWO;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.inputfilters.DecimalInputFilter;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.wo.WOUpdateMessage;
import com.mibetro.corrigonet.wo.WorkOrder;

import java.math.BigDecimal;

public class WONTEActivity extends ActivityWithDataHolder<WONTEActivity.UIDataHolder,
        WONTEActivity.DataHolder, WONTEActivity.DataSource>
{

    private EditText _nteField;

    @Override
    protected DataSource createDataSource(Intent intent)
    {
        return new DataSource(intent);
    }

    @Override
    protected StaticTitleProvider getTitleProvider()
    {
        return StaticTitleProvider.fromResId(R.string.Wo_ScrTitle_NTE);
    }

    @Override
    protected void createUI()
    {
        setContentView(R.layout.wo_nte);
        _nteField = (EditText) findViewById(R.id.wo_nte_field);
        // The input type allows signed decimals on the keyboard, and the filter set next narrows
        // what can actually be typed.
        _nteField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                | InputType.TYPE_NUMBER_FLAG_SIGNED);
        _nteField.setFilters(new InputFilter[]{DecimalInputFilter.create7xNteFilter()});
        _nteField.setSelectAllOnFocus(true);

        Button saveBtn = (Button) findViewById(R.id.wo_nte_save_btn);
        // The save button goes through the base submit path, so filling and validation run before
        // saveImpl.
        saveBtn.setOnClickListener(getSubmitClickListener());
    }


    @Override
    protected void fillDataHolder(UIDataHolder dataHolder)
    {
        dataHolder._nte = _nteField.getBigDecimalValue();
    }

    @Override
    protected void fillValidationMessageBuilder(UIDataHolder dataHolder, ValidationMessageBuilder messageBuilder)
    {
        super.fillValidationMessageBuilder(dataHolder, messageBuilder);
        final BigDecimal nteLimit = getContext().getSession().getNteLimit();
        // A compareTo result below 0 means the entered value is larger. For example, 1000000 gives
        // a warning and 999999 does not.
        BigDecimal nteMaxAllowedValue = new BigDecimal(999999);
        if (nteMaxAllowedValue.compareTo(dataHolder._nte) < 0)
        {
            messageBuilder.addWarning(LS.fromResId(R.string.Wo_Validation_MaxNTELimit_1,
                    Tools.formatMoney(nteMaxAllowedValue)));
        }
        // The user's own limit is checked only when the session has one.
        if (nteLimit != null && nteLimit.compareTo(dataHolder._nte) < 0)
        {
            messageBuilder.addWarning(LS.fromResId(R.string.Wo_Validation_UsersNTELimit_1,
                    Tools.formatMoney(nteLimit)));
        }
    }

    @Override
    protected void saveImpl(final UIDataHolder dataHolder)
    {
        executeTask(new MibetroAsyncTask<WONTEActivity, Void>(AsyncTaskKind.SAVE)
        {
            @Override
            protected Void makeBackgroundJob() throws Exception
            {
                final WorkOrder workOrder = getDataHolder().getWorkOrder();
                workOrder.setNte(_nteField.getBigDecimalValue());
                getContext().getWorkOrderManager().saveWorkOrderToDB(workOrder);
                // Only NTE is listed, so the update message carries just this change.
                final WOUpdateMessage.UpdateField[] fields = {WOUpdateMessage.UpdateField.NTE};
                final WOUpdateMessage msg = new WOUpdateMessage(getDataHolder().getWoId(), fields);
                getContext().getMessageManager().sendMessage(msg);
                return null;
            }

            @Override
            protected void handleResult(Void object, WONTEActivity activity)
            {
                // Once the background save has finished, the activity closes with an OK result.
                activity.finishWithOK();
            }
        });
    }

    @Override
    protected void onFillUIImpl(DataHolder dataHolder, UIDataHolder uiDataHolder)
    {
        super.onFillUIImpl(dataHolder, uiDataHolder);
        // toPlainString avoids scientific notation, so a value such as 1E+3 appears as 1000 in the
        // field.
        _nteField.setText(uiDataHolder._nte.toPlainString());
    }


    public static class UIDataHolder extends BaseDataHolder
    {
        /**
         * This must be non-null whenever it is written to a parcel or filled into the UI, because
         * both call toPlainString on it.
         */
        public BigDecimal _nte;

        public UIDataHolder(BigDecimal nte)
        {
            _nte = nte;
        }

        public UIDataHolder(ParcelReader in)
        {
            super(in);
            // The value is read back from the plain string written by writeToParcel, which
            // preserves its exact digits and scale.
            _nte = new BigDecimal(in.readString());
        }

        @Override
        public void writeToParcel(ParcelWriter dest)
        {
            super.writeToParcel(dest);
            dest.writeString(_nte.toPlainString());
        }
    }

    public static class DataHolder extends AbstractDataHolderWithWO implements IEditDataHolder<UIDataHolder>
    {
        protected DataHolder()
        {
        }

        protected DataHolder(DataHolder oldDataHolder)
        {
            super(oldDataHolder);
        }

        @Override
        public UIDataHolder createDataHolder(MibetroContext ctx, Intent intent)
        {
            // The editable value starts from the work order's stored NTE.
            return new UIDataHolder(getWorkOrder().getNte());
        }
    }

    public static class DataSource extends WODataSourceWrapper<DataHolder>
    {
        protected DataSource(Intent intent)
        {
            super(intent);
        }

        protected DataSource(ParcelReader in)
        {
            super(in);
        }


        @Override
        protected DataHolder createEmptyDataHolder()
        {
            return new DataHolder();
        }
    }
}
