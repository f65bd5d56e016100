/*
 * Base for custom fields with a single edit box: createUI inflates the default layout and keeps
 * its input, which subclasses adjust through getInput after calling super. onFillUI shows the
 * metadata's edit form of the stored server value, and fillDataHolder copies the typed text back
 * unchanged.
 */
package com.mibetro.corrigonet.ui.customfields;

import com.mibetro.common.ui.controls.EditText;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.wo.CustomFieldMetaDataHolder;

public abstract class SimpleTextField implements CustomField {
	private EditText _input;

	@Override
	public void createUI(final CustomFieldActivity activity) {
		activity.setContentView(R.layout.custom_field_default);
		_input = (EditText) activity.findViewById(R.id.custom_field_input);
	}

	@Override
	public void onFillUI(final MibetroContext context, final CustomFieldActivity.UIDataHolder dataHolder, final CustomFieldMetaDataHolder metaDataHolder) {
		_input.setText(metaDataHolder.getUiEditValue(dataHolder.getServerValue()));
	}

	@Override
	public void fillDataHolder(final CustomFieldActivity.UIDataHolder dataHolder) {
		dataHolder.setServerValue(_input.getStringValue());
	}

	protected EditText getInput() {
		return _input;
	}
}
