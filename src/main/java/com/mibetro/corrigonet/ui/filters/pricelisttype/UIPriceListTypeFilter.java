/*
 * Shows the selected price-list type as a button. Tapping it opens a pick list of the data
 * filter's two choices. Picking one stores it in the holder, redraws the button and reloads the
 * list. _field exists only between createFilterView and detachUI, so fillUI must run while the
 * view is attached.
 */
package com.mibetro.corrigonet.ui.filters.pricelisttype;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.dialogs.PersistentPickListDialog;
import com.mibetro.common.ui.filters.SimpleUIFilterWithNonText;

public class UIPriceListTypeFilter extends SimpleUIFilterWithNonText<PriceListTypeDataHolder> {
	private final PriceListTypeDataFilter _dataFilter;
	private Button _field;

    public UIPriceListTypeFilter(final PriceListTypeDataFilter dataFilter) {
        super(dataFilter);
        _dataFilter = dataFilter;
    }

    @Override
	protected View createFilterView(final BaseActivity activity, final LayoutInflater inflater) {
		_field = new Button(activity.getWrappedActivity());
		return _field;
    }

	@Override
	public void detachUI() {
		super.detachUI();
		_field = null;
	}

	@Override
	protected void fillUI(final BaseActivity activity,
						  final PriceListTypeDataHolder dataHolder) {
		// The text comes from the holder's current choice, so it includes any setSpecialtyName
		// relabel made before this call.
		_field.setText(activity.getString(dataHolder.getValue().getDisplayableName()));
		_field.setOnClickListener(new SafeClickListener() {
			@Override
			protected void handle() {
				activity.showDialog(PersistentPickListDialog.createDialog(
                    _dataFilter.getUiLabel(),
					_dataFilter.getAvailableValues(),
					new PersistentPickListDialog.OnItemClickListener<BaseActivity, PriceListTypeInfo>() {
						@Override
						public void onClick(final BaseActivity activity,
											final PriceListTypeInfo item) {
							// The holder is updated first, so that fillUI shows the new label and
							// the reload sees the new value.
							dataHolder.setValue(item);
							fillUI(activity, dataHolder);
							validateFiltersAndReloadList();
						}
					}));
			}
		});
	}

}
