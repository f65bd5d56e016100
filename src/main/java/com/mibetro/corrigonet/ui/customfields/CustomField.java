/*
 * Editor used by CustomFieldActivity for one field type. createUI builds its views, onFillUI shows
 * the holder's value each time the screen is filled, and fillDataHolder copies typed input back
 * into the holder.
 */
package com.mibetro.corrigonet.ui.customfields;

import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.wo.CustomFieldMetaDataHolder;

public interface CustomField {
    void createUI(CustomFieldActivity activity);

    void onFillUI(MibetroContext context, CustomFieldActivity.UIDataHolder uiDataHolderClone, CustomFieldMetaDataHolder fieldMetaData);

    void fillDataHolder(CustomFieldActivity.UIDataHolder dataHolder);
}
