/*
 * Configures the work-order search list. The list model is fixed to the FIND_WO request type, with
 * filters shown before the list. It has a static list title and filter-screen title, and each row
 * shows the work order's number and description. It never supplies empty-list text.
 */
package com.mibetro.corrigonet.ui.onlinewo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.activities.lists.OnlineSelectionListModel;
import com.mibetro.common.ui.core.MibetroActivity;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.wo.OnlineWorkOrder;

public class FindWoListModel extends OnlineWOListModel {

    public FindWoListModel() {
        super(OnlineSelectionListModel.UIFiltersPosition.BEFORE_LIST, OnlineWORequestType.FIND_WO);
    }

    public FindWoListModel(ParcelReader in) {
        super(in);
    }

    /**
     * Replaces the base class's dynamic title provider, so this title does not reflect scope or
     * filter state.
     */
    @Override
    public StaticTitleProvider getListScreenTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.OnlineWoList_ScrTitle_List);
    }

    @Override
    public LS getFilterScreenTitle() {
        return LS.fromResId(R.string.OnlineWoList_ScrTitle_Filter);
    }

    @Override
    public View createItemView(Context context, LayoutInflater layoutInflater) {
        // Inflated with a null parent, so the layout params on the item layout's root are not
        // applied against a container.
        return layoutInflater.inflate(R.layout.findwo_list_item, null);
    }

    @Override
    public void fillItemView(View view, OnlineWorkOrder work, MibetroActivity parent) {
        TextView woNumber = (TextView) view.findViewById(R.id.findwo_item_number);
        TextView description = (TextView) view.findViewById(R.id.findwo_item_description);

        woNumber.setText(work.getNumber());
        description.setText(work.getWorkDescription());
    }

    @Override
    protected LS getNoDataText() {
        return null;
    }

}
