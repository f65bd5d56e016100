/*
 * Defines a data filter that selects a parent by id and name, held in an IdAndNameDataHolder. A
 * parcelable editor is kept alongside and handed to each UIFilterByParentServerId it creates.
 */
package com.mibetro.common.ui.datasources.filters.filters;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.filters.FilterGeneratorFactory;
import com.mibetro.common.ui.datasources.filters.SimpleDataFilter;
import com.mibetro.common.ui.datasources.filters.data.IdAndNameDataHolder;
import com.mibetro.common.ui.filters.UIFilter;
import com.mibetro.common.ui.filters.UIFilterByParentServerId;
import com.mibetro.common.ui.filters.UIFilterEditor;

public class DataFilterByParentId<UIEditor extends UIFilterEditor<UIFilterByParentServerId>
                                  & MibetroParcelable, 
                                  FilterGeneratorT>
    extends SimpleDataFilter<IdAndNameDataHolder, FilterGeneratorT>
{
    private UIEditor _uiEditor;

    public DataFilterByParentId(ParcelReader in)
    {
        super(in);
        // The editor is read after the superclass state, matching the order writeToParcel uses.
        // Changing one without the other breaks restoring.
        _uiEditor = in.readMibetroParcelable();
    }

    public DataFilterByParentId(LS uiLabel, UIEditor uiEditor,
                                FilterGeneratorFactory<IdAndNameDataHolder, FilterGeneratorT> factory)
    {
        super(uiLabel, IdAndNameDataHolder.createFromString(null), factory);
        // A null editor is rejected up front, because createUIFilter passes it on and
        // writeToParcel serializes it.
        if(uiEditor == null)
        {
            throw new IllegalArgumentException("uiEditor is null");
        }
        _uiEditor = uiEditor;
    }

    public UIFilter createUIFilter()
    {
        // Every UI filter created here shares the same editor instance.
        return new UIFilterByParentServerId(this, _uiEditor);
    }

    @Override
    public void writeToParcel(ParcelWriter dest)
    {
        super.writeToParcel(dest);
        dest.writeMibetroParcelable(_uiEditor);
    }
}
