/*
 * Renders each timecard record as a label-accented field row in a list section and sends taps to
 * the owning activity's record editor. The row label is the work-order number when the record has
 * a positive work-order server id, otherwise the record's comment, and the value is its duration
 * formatted as hours and minutes.
 */
package com.mibetro.corrigonet.ui.timecard;

import android.view.Gravity;
import android.view.View;

import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.activities.lists.Section;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.FieldFactory;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.corrigonet.timecard.TimecardRecord;

import java.util.List;

public class TimecardSection extends Section<TimecardRecord> {
	private final TimecardListActivity _activity;
	private final boolean _readOnly;

	public TimecardSection(TimecardListActivity activity,
						   LS title, List<TimecardRecord> records, boolean readOnly) {
		super(activity, title, records);
		_activity = activity;
		_readOnly = readOnly;
	}

	@Override
	public View createItemView() {
		return FieldFactory.getLabelAccentedField(_activity);
	}

	@Override
	public void fillItemView(View reusableView, TimecardRecord record) {
		DefaultFieldLayout recordField = (DefaultFieldLayout) reusableView;
		recordField.setLabelAndSmallValueWeights();
		recordField.setLabel(record.getWoServerId() > 0 ? record.getWoNumber() : record.getComment());
		recordField.setValue(DateTools.formatTimePeriodHM(record.getDuration()));
		// The arrow follows this section's own read-only flag, while taps are gated separately on
		// the data holder's read-only flag in onClick.
		recordField.setArrow(!_readOnly);
		recordField.getValueView().setGravity(Gravity.RIGHT);
	}

	@Override
	public void onClick(TimecardRecord item) {
		if (!_activity.getDataSource().getDataHolder().isReadOnly()) {
			_activity.onOpenRecordEdit(item);
		}
	}

}
