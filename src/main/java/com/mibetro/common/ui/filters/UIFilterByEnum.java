/*
 * Enum filter edited in place through a pick-list dialog of the data filter's available values.
 * fillUI shows the current value's displayable name and sets a click listener that opens the
 * dialog. Picking an item writes it into the holder, refills the field and asks the host list to
 * revalidate and reload. Whether the filter is enough for a request is left to the data filter.
 */
package com.mibetro.common.ui.filters;

import android.view.LayoutInflater;
import android.view.View;

import com.mibetro.common.Displayable;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.FieldFactory;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.filters.data.EnumDataHolder;
import com.mibetro.common.ui.datasources.filters.filters.DataFilterByEnum;
import com.mibetro.common.ui.dialogs.PersistentPickListDialog;

public class UIFilterByEnum<EnumT extends Enum<EnumT> & Displayable> extends
		SimpleUIFilterWithNonText<EnumDataHolder<EnumT>> {

	private DefaultFieldLayout _field;
	/**
	 * A typed reference to the same data filter given to the base class, needed for the
	 * enum-specific getAvailableValues and isEnoughForRequest.
	 */
	private final DataFilterByEnum<EnumT, ?> _dataFilter;

    public UIFilterByEnum(DataFilterByEnum<EnumT, ?> dataFilter) {
        super(dataFilter);
		_dataFilter = dataFilter;
    }

	@Override
	protected View createFilterView(BaseActivity activity, LayoutInflater inflater) {
		_field = FieldFactory.getValueAccentedField(activity);
		_field.setLabel(_dataFilter.getUiLabel());
		return _field;
	}

	@Override
	public void detachUI() {
		super.detachUI();
		_field = null;
	}

	@Override
	protected void fillUI(BaseActivity activity, final EnumDataHolder<EnumT> dataHolder) {
		_field.setValue(activity.getString(dataHolder.getValue().getDisplayableName()));

        final BaseActivity fActivity = activity;
        _field.setOnClickListenerAndArrow(new SafeClickListener() {
            @Override
            protected void handle() {
                fActivity.showDialog(PersistentPickListDialog.createEnumDialog(_dataFilter.getUiLabel(), _dataFilter.getAvailableValues(),
                        new PersistentPickListDialog.OnItemClickListener<BaseActivity, EnumT>() {
                    @Override
                    public void onClick(BaseActivity activity, EnumT item) {
                        // The holder captured by this fill is updated, and the refill uses the
                        // activity the dialog passes back rather than the captured one.
                        dataHolder.setValue(item);
                        fillUI(activity, dataHolder);
                        // The reload runs right after the pick, without waiting for readFromUI.
                        validateFiltersAndReloadList();
                    }
                }));
            }
        });
	}

	@Override
	public boolean isEnoughForRequest() {
		return _dataFilter.isEnoughForRequest();
	}
}
