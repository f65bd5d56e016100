/*
 * Adapts a SimpleDataFilter into an on-screen filter. The data filter owns the data holder, the
 * label and the editor request code, while this class owns the view and calls subclass hooks.
 * createUI builds the view through createFilterView and adds it to the container, fillUI pushes
 * the holder's state into that view, and readFromUI pulls edits back. Validation, emptiness and
 * clearing all act on the holder kept by the data filter, so a holder swapped in through
 * setDataHolder is what every later call sees. createUI must run before fillUI, and detachUI drops
 * the view reference.
 */
package com.mibetro.common.ui.filters;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.filters.FilterDataHolder;
import com.mibetro.common.ui.datasources.filters.SimpleDataFilter;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;

public abstract class SimpleUIFilter<DataHolder extends FilterDataHolder> implements UIFilter {
    /**
     * Evaluated per instance, so it holds the concrete subclass's simple name, such as
     * UIFilterByDate rather than SimpleUIFilter.
     */
    protected final String TAG = getClass().getSimpleName();

    private View _uiView;
    private final SimpleDataFilter<DataHolder, ?> _dataFilter;

    protected SimpleUIFilter(SimpleDataFilter<DataHolder, ?> dataFilter) {
        _dataFilter = dataFilter;
    }

    public LS getLabel() {
        return _dataFilter.getUiLabel();
    }

    @Override
    public void createUI(BaseActivity activity, LayoutInflater inflater, LinearLayout containerLayout) {
        _uiView = createFilterView(activity, inflater);
        containerLayout.addView(_uiView);
    }

    protected abstract View createFilterView(BaseActivity activity, LayoutInflater inflater);

    @Override
    public void detachUI() {
        _uiView = null;
    }

    public final DataHolder getDataHolder() {
        return _dataFilter.getDataHolder();
    }

    protected final void setDataHolder(DataHolder dataHolder) {
        _dataFilter.setDataHolder(dataHolder);
    }

    @Override
    public final void validate(ValidationMessageBuilder messageBuilder) {
        validate(getDataHolder(), messageBuilder);
    }

    /**
     * The default adds no messages; subclasses override it to add warnings for the holder passed
     * in.
     */
    protected void validate(DataHolder dataHolder, ValidationMessageBuilder messageBuilder) {
    }

    @Override
    public final boolean isEmpty() {
        return getDataHolder().isEmpty();
    }

    protected int getEditorRequestCode() {
        return _dataFilter.getEditorRequestCode();
    }

    @Override
    public boolean isEnoughForRequest() {
        return true;
    }

    @Override
    public final void clear() {
        getDataHolder().clear();
    }

    @Override
    public final void readFromUI() {
        readFromUI(getDataHolder());
    }

    protected abstract void readFromUI(DataHolder dataHolder);

    @Override
    public final void fillUI(BaseActivity activity) {
        // A filter disabled by the server is hidden but still filled, so its view keeps matching
        // the holder's state.
        if (_dataFilter.isDisabledByServer()) {
            _uiView.setVisibility(View.GONE);
        }
        DataHolder dataHolder = getDataHolder();
        // Fails at once with the filter's identity instead of handing null to the subclass hook.
        if (dataHolder == null) {
            throw new IllegalStateException("Filter DataHolder is null in fillUI for " + this);
        }
        fillUI(activity, dataHolder);
    }

    protected abstract void fillUI(BaseActivity activity, DataHolder dataHolder);

}
