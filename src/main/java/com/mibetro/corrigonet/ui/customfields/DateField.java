/*
 * Date editor made of a read-only text that shows the value in local format. Tapping it opens a
 * date dialog preset to the stored date, or to now when there is none. The chosen date is written
 * as a server-format string into a holder clone, and the UI is rebuilt, which refreshes the text
 * through onFillUI.
 */
package com.mibetro.corrigonet.ui.customfields;

import android.view.View;
import android.widget.TextView;

import com.mibetro.common.ui.dialogs.PersistentDateTimeDialog;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.staticdata.CustomFieldType;
import com.mibetro.corrigonet.wo.CustomFieldMetaDataHolder;

public class DateField implements CustomField {
    /**
     * Static, and it receives the activity as an argument instead of capturing it from the
     * enclosing field.
     */
    private static class OnDateSetListener implements PersistentDateTimeDialog.DateSetListener<CustomFieldActivity> {
        @Override
        public void onDateSet(CustomFieldActivity activity, long date) {
            CustomFieldActivity.UIDataHolder dataHolderClone = activity.getUiDataHolderClone();
            dataHolderClone.setServerValue(CfTools.getServerStringForDate(date));
            activity.setDataHolderAndRebuildUI(dataHolderClone);
        }

    }
    private TextView _input;

    public void createUI(final CustomFieldActivity activity) {
        activity.setContentView(R.layout.custom_field_date_time);
        _input = (TextView) activity.findViewById(R.id.custom_field_input);
        _input.setClickable(true);
        // Not focusable, so no keyboard opens and a tap is the only way to change the date.
        _input.setFocusable(false);
        _input.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.showDialog(PersistentDateTimeDialog.createDateDialog(CfTools.getEditDateValueFromServerString(activity.getUiDataHolderClone().getServerValue()), true, new OnDateSetListener()));
            }
        });
    }

    public void onFillUI(MibetroContext context, CustomFieldActivity.UIDataHolder dataHolderClone, CustomFieldMetaDataHolder metaDataHolder) {
        // An empty value shows blank and an unparseable one shows its raw text.
        _input.setText(context.getString(CfTools.getDisplayableValue(dataHolderClone.getServerValue(), CustomFieldType.DATE)));
    }

    /**
     * Empty because the dialog listener has already stored the value.
     */
    public void fillDataHolder(CustomFieldActivity.UIDataHolder dataHolder) {
    }
}
