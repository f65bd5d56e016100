/*
 * Offers radio choices from a fixed string array, where each string is both the label shown and
 * the value stored for the server.
 */
package com.mibetro.corrigonet.ui.customfields;

public class PickListField extends SimpleRadioGroupField {
	private final String[] _values;

	public PickListField(String[] values) {
		_values = values;
	}

	@Override
	protected UIValue[] getUIValues() {
		final UIValue[] uiValues = new UIValue[_values.length];
		for (int i = 0; i < _values.length; i++)
			uiValues[i] = new UIValue(_values[i]);
		return uiValues;
	}
}
