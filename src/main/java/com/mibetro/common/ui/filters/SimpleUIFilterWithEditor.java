/*
 * Shows a filter as a read-only accented field whose text comes from getValue and which opens a
 * separate editor screen when tapped. The FilterT editor builds the launch Intent and later
 * interprets the result. The data filter's request code ties the two together, because
 * handleEditResult forwards only results whose code matches. Values change only through the
 * editor, so readFromUI has nothing to read.
 */
package com.mibetro.common.ui.filters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.FieldFactory;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.filters.FilterDataHolder;
import com.mibetro.common.ui.datasources.filters.SimpleDataFilter;
import com.mibetro.common.ui.delegatedactions.ActivityIntentWrapper;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;

public abstract class SimpleUIFilterWithEditor<DataHolder extends FilterDataHolder, FilterT extends UIFilterEditor>
        extends SimpleUIFilter<DataHolder> implements UIFilterWithEditor {
    /**
     * Holds the same view as the base class's reference, but as the concrete field type; detachUI
     * clears both.
     */
    private DefaultFieldLayout _uiView;
    private final FilterT _filterEditor;

    protected SimpleUIFilterWithEditor(SimpleDataFilter<DataHolder, ?> dataFilter, FilterT filterEditor) {
        super(dataFilter);
        _filterEditor = filterEditor;
    }

    @Override
    protected final View createFilterView(BaseActivity activity, LayoutInflater inflater) {
        _uiView = FieldFactory.getValueAccentedField(activity);
        _uiView.setLabel(getLabel());
        return _uiView;
    }

    @Override
    protected final void fillUI(BaseActivity activity, DataHolder dataHolder) {
        // Text and click listener are set again on every fill, and the listener is bound to the
        // activity passed to that fill.
        _uiView.setValue(activity.getString(getValue(dataHolder)));
        _uiView.setOnClickListenerAndArrow(createViewClickListener(activity));
    }

    @Override
    public final void detachUI() {
        super.detachUI();
        _uiView = null;
    }

    @Override
    protected void readFromUI(DataHolder dataHolder) {

    }

    protected abstract LS getValue(DataHolder dataHolder);

    @Override
    protected void validate(DataHolder dataHolder, ValidationMessageBuilder messageBuilder) {
        super.validate(dataHolder, messageBuilder);
    }

    @Override
    public final boolean handleEditResult(int requestCode, Intent data) {
        boolean handled = false;
        // Example: with an editor request code of 7, a result carrying code 7 goes to the editor
        // and returns true; a result with code 8 returns false and leaves the filter unchanged.
        if (getEditorRequestCode() == requestCode) {
            _filterEditor.handleEditResult(this, data);
            handled = true;
        }
        return handled;
    }

    /**
     * The editor receives this filter so it can put the current holder into the Intent, and the
     * launch uses getEditorRequestCode so handleEditResult can match the result later.
     */
    protected final View.OnClickListener createViewClickListener(final BaseActivity activity) {
        return new SafeClickListener() {
            @Override
            protected void handle() {
                Intent intent = _filterEditor.createEditIntent(SimpleUIFilterWithEditor.this, activity);
                ActivityIntentWrapper activityIntentWrapper = new ActivityIntentWrapper(intent, getEditorRequestCode());
                activityIntentWrapper.showUI(activity);
            }
        };
    }
}
