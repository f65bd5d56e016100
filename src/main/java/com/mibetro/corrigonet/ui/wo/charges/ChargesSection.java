/*
 * Shows charge rows, supplied as ChargeItemHandlerFactory.BaseItemHandler objects, in a list
 * section. Each row is a value-accented field whose label comes from the handler and whose value
 * is the handler's amount formatted as money. A row shows an arrow and reacts to taps only when
 * its handler has a click listener, and the handler decides whether the label is bold.
 */
package com.mibetro.corrigonet.ui.wo.charges;

import android.text.TextUtils;
import android.view.View;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.activities.lists.Section;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.FieldFactory;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.corrigonet.R;

import java.util.List;

public class ChargesSection extends Section<ChargeItemHandlerFactory.BaseItemHandler> {

    private final BaseActivity _activity;

    public ChargesSection(BaseActivity context, LS title, List<ChargeItemHandlerFactory.BaseItemHandler> records) {
        super(context, title, records);
        _activity = context;
    }

    @Override
    public View createItemView() {
        return FieldFactory.getValueAccentedField(_activity);
    }

    @Override
    public void fillItemView(View reusableView, ChargeItemHandlerFactory.BaseItemHandler record) {
        DefaultFieldLayout recordField = (DefaultFieldLayout) reusableView;

        recordField.setLabel(record.getLabel());

        // Long labels wrap to at most three lines and end with an ellipsis, so the row does not
        // keep growing.
        recordField.getLabelView().setMaxLines(3);
        recordField.getLabelView().setEllipsize(TextUtils.TruncateAt.END);

        recordField.setValue(Tools.formatMoney(record.getValue()));

        recordField.alignValueRight();

        // The arrow appears only for handlers with a listener, which matches onClick: taps on rows
        // without a listener are ignored.
        recordField.setArrow(record.getClickListener() != null);

        // set bold or normal style
        recordField.getLabelView().setTextAppearance(_activity,
                record.isBold() ? R.style.boldText : R.style.normalText);
    }

    @Override
    public void onClick(ChargeItemHandlerFactory.BaseItemHandler item) {
        if (item.getClickListener() != null) {
            item.getClickListener().onClick(_activity);
        }
    }
}
