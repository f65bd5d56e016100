/*
 * Shows a custom field as radio buttons built from values that subclasses supply through
 * getUIValues. createUI must run first: it inflates the layout and adds one button per value, in
 * order. Because _includeNone starts true and nothing here changes it, a "*None*" button with a
 * null tag comes before them. onFillUI checks the button whose tag equals the stored server value,
 * and fillDataHolder writes the checked button's tag back.
 */
package com.mibetro.corrigonet.ui.customfields;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.mibetro.common.localization.LS;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.wo.CustomFieldMetaDataHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class SimpleRadioGroupField implements CustomField {
	private RadioGroup _group;
	private List<RadioButton> _radioItems;
	private UIValue[] _values;
	private boolean _includeNone = true;

	@Override
	public void createUI(final CustomFieldActivity activity) {
		activity.setContentView(R.layout.custom_field_pick_list);
		_group = (RadioGroup) activity.findViewById(R.id.custom_field_radio_group);
		_values = getUIValues();
		_radioItems = new ArrayList<RadioButton>(_values.length + 1);
		if (_includeNone) {
			final RadioButton none = new RadioButton(activity);
			none.setText("*None*");
			none.setTag(null);
			_radioItems.add(none);
		}
		for (final UIValue value : _values) {
			final RadioButton none = new RadioButton(activity);
			none.setText(activity.getString(value.uiValue));
			none.setTag(value.serverValue);
			_radioItems.add(none);
		}
		for (final RadioButton item : _radioItems) {
			_group.addView(item);
		}
	}

	/**
	 * Gives an index into _values, not into _radioItems, or -1 when nothing matches.
	 */
	private int findSelectedValueIndex(final CustomFieldActivity.UIDataHolder dataHolder) {
		for (int i = 0; i < _values.length; i++) {
			final UIValue value = _values[i];
			if (value.serverValue.equals(dataHolder.getServerValue()))
				return i;
		}
		return -1;
	}

	@Override
	public void onFillUI(final MibetroContext context, final CustomFieldActivity.UIDataHolder dataHolder, final CustomFieldMetaDataHolder metaDataHolder) {
		final int selectedIndex = findSelectedValueIndex(dataHolder);
		// With the none button and values A and B, a stored B gives index 1 and checks button 2;
		// an unknown value checks the none button, or clears the selection when there is no none
		// button.
		if (selectedIndex == -1) {
			if (_includeNone)
				_group.check(_radioItems.get(0).getId());
			else
				_group.check(-1);
		} else
			_group.check(_radioItems.get(_includeNone ? selectedIndex + 1 : selectedIndex).getId());
	}

	@Override
	public void fillDataHolder(final CustomFieldActivity.UIDataHolder dataHolder) {
		final int id = _group.getCheckedRadioButtonId();
		final RadioButton checked = (RadioButton) _group.findViewById(id);
		// If nothing is checked, an empty string is stored; if the none button is checked, its
		// null tag stores null.
		dataHolder.setServerValue(checked == null ? "" : (String)checked.getTag());
	}

	protected abstract UIValue[] getUIValues();

	protected static class UIValue {
		public final LS uiValue;
		public final String serverValue;

		public UIValue(String value) {
			this(LS.fromString(value), value);
		}

		public UIValue(LS uiValue, String serverValue) {
			this.uiValue = uiValue;
			this.serverValue = serverValue;
		}
	}
}
