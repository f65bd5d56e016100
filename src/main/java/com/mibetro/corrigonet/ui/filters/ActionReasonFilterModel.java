/*
 * Filter model listing the action reasons that belong to one action's request type. It keeps the
 * action so loadStaticDataList can ask static data for that request type. Each reason is mapped to
 * its id and displayable name. When parcelled, the action is written after the base state, and the
 * ParcelReader constructor reads it back in the same order.
 */
package com.mibetro.corrigonet.ui.filters;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.filters.filters.StaticDataFilterModel;
import com.mibetro.common.utils.IdAndName;
import com.mibetro.corrigonet.action.Action;
import com.mibetro.corrigonet.staticdata.ActionReason;

import java.util.List;

public class ActionReasonFilterModel extends StaticDataFilterModel<ActionReason> {
	private final Action _action;

	public ActionReasonFilterModel(ParcelReader in) {
		super(in);
		_action = (Action) in.readSerializable();
	}

	public ActionReasonFilterModel(Action action) {
		super(ActionReason.class);
		_action = action;
	}

	@Override
	public List<ActionReason> loadStaticDataList(DataSourceLoadingContext loadingContext) {
		return loadingContext.getStaticData().getActionReasons(_action.getRequestType());
	}

	@Override
	public IdAndName idAndNameFromStaticData(ActionReason actionReason) {
		return new IdAndName(actionReason.getReasonId(), actionReason.getDisplayableName());
	}

	@Override
	public void writeToParcel(ParcelWriter dest) {
		super.writeToParcel(dest);
		dest.writeSerializable(_action);
	}
}
