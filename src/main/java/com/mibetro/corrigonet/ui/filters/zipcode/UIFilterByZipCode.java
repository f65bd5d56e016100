/*
 * Shows the search radius as an accented field labelled with the filter's title. Tapping it opens
 * a pick list of every RadiusKind constant. A chosen kind goes through onChangeRadiusKind, which
 * writes it to the data holder and reloads the list only when it differs from the current kind.
 * The field is created in createFilterView, filled in fillUI and dropped in detachUI, so fillUI
 * depends on createFilterView having run first.
 */
package com.mibetro.corrigonet.ui.filters.zipcode;

import android.view.LayoutInflater;
import android.view.View;

import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.FieldFactory;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.filters.SimpleDataFilter;
import com.mibetro.common.ui.dialogs.PersistentPickListDialog;
import com.mibetro.common.ui.filters.SimpleUIFilterWithNonText;

public class UIFilterByZipCode extends SimpleUIFilterWithNonText<ZipCodeRadiusDataHolder> {
    /**
     * Only getUiLabel is called on it here, so the generator type is left as a wildcard.
     */
    private SimpleDataFilter<ZipCodeRadiusDataHolder, ?> _dataFilter;
    private DefaultFieldLayout _field;

    public UIFilterByZipCode(final SimpleDataFilter<ZipCodeRadiusDataHolder, ?> dataFilter) {
        super(dataFilter);
        _dataFilter = dataFilter;
    }

    @Override
    protected View createFilterView(final BaseActivity activity, final LayoutInflater inflater) {
        _field = FieldFactory.getValueAccentedField(activity);
        _field.setLabel(_dataFilter.getUiLabel());
        return _field;
    }

    private void onChangeRadiusKind(final ZipCodeRadiusDataHolder.RadiusKind newRadiusKind) {
        // Takes the holder from the base class rather than the one passed to fillUI.
        final ZipCodeRadiusDataHolder dataHolder = getDataHolder();
        // Picking the kind that is already selected changes nothing and triggers no reload.
        if (newRadiusKind != dataHolder.getRadiusKind()) {
            dataHolder.setRadiusKind(newRadiusKind);
            validateFiltersAndReloadList();
        }
    }

    @Override
    public void detachUI() {
        super.detachUI();
        _field = null;
    }

    @Override
    protected void fillUI(final BaseActivity activity,
                          final ZipCodeRadiusDataHolder filter) {
        // For ZIP_CODE this shows the zip code itself, because that constant's label is set from
        // the zip code.
        _field.setValue(filter.getRadiusKind().getDisplayableName());
        _field.setOnClickListenerAndArrow(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // values() lists the kinds in declaration order: ZIP_CODE, LOCAL, REGION.
                activity.showDialog(PersistentPickListDialog.createEnumDialog(
                        _dataFilter.getUiLabel(),
                        ZipCodeRadiusDataHolder.RadiusKind.values(),
                        new PersistentPickListDialog.OnItemClickListener<BaseActivity, ZipCodeRadiusDataHolder.RadiusKind>() {
                            @Override
                            public void onClick(final BaseActivity activity,
                                                final ZipCodeRadiusDataHolder.RadiusKind item) {
                                UIFilterByZipCode.this.onChangeRadiusKind(item);
                            }
                        }));
            }
        });
    }
}
