/*
 * Edits a time custom field through a picker dialog instead of by typing. Tapping the label opens
 * a time dialog seeded from the activity's current server value. The listener writes the chosen
 * time into a cloned data holder and hands it back to the activity with a request to rebuild the
 * UI. fillDataHolder does nothing, because the value is written when the dialog reports a time.
 */
package com.mibetro.corrigonet.ui.customfields;

import android.view.View;
import android.widget.TextView;

import com.mibetro.common.ui.dialogs.PersistentDateTimeDialog;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.staticdata.CustomFieldType;
import com.mibetro.corrigonet.wo.CustomFieldMetaDataHolder;

public class TimeField implements CustomField {
	private TextView _input;

	@Override
	public void createUI(final CustomFieldActivity activity) {
		activity.setContentView(R.layout.custom_field_date_time);
		_input = (TextView) activity.findViewById(R.id.custom_field_input);
		_input.setClickable(true);
		// Keeping the label unfocusable lets the first tap fire the click listener instead of only
		// taking focus.
		_input.setFocusable(false);
		_input.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				activity.showDialog(PersistentDateTimeDialog.createTimeDialog(
						CfTools.getEditTimeValueFromServerString(activity.getUiDataHolderClone().getServerValue()),
						true,
						new OnTimeSetListener()));
			}
		});
	}

	@Override
	public void onFillUI(final MibetroContext context, final CustomFieldActivity.UIDataHolder dataHolder, final CustomFieldMetaDataHolder metaDataHolder) {
		_input.setText(context.getString(CfTools.getDisplayableValue(dataHolder.getServerValue(), CustomFieldType.TIME)));
	}

	@Override
	public void fillDataHolder(final CustomFieldActivity.UIDataHolder dataHolder) {

	}

	/**
	 * This nested class is static and holds no reference to the field; it reaches the activity
	 * through the callback argument instead.
	 */
	private static class OnTimeSetListener implements PersistentDateTimeDialog.DateSetListener<CustomFieldActivity> {
		@Override
		public void onDateSet(final CustomFieldActivity activity, final long time) {
			final CustomFieldActivity.UIDataHolder dataHolderClone = activity.getUiDataHolderClone();
			dataHolderClone.setServerValue(CfTools.getServerStringForTime(time));
			activity.setDataHolderAndRebuildUI(dataHolderClone);
		}
	}
}
