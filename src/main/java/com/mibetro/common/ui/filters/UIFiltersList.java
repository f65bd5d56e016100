/*
 * Groups several UI filters into one and forwards every create, fill, read, detach and clear call
 * to each member in the order it was added. The group is empty only when all members are empty,
 * but it is enough for a request as soon as one member is. Validation runs each member's check and
 * can add one warning when no member is both non-empty and sufficient. An edit result goes to the
 * first editor filter that claims it.
 */
package com.mibetro.common.ui.filters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.corrigonet.R;

import java.util.ArrayList;
import java.util.List;

public class UIFiltersList implements UIFilterWithEditor {

    /**
     * Filters are not deduplicated, so a filter added twice receives every call twice.
     */
    private final List<UIFilter> _filters;
    
    private boolean _enforceNonEmpty;

    public UIFiltersList() {
        _filters = new ArrayList<UIFilter>();
        _enforceNonEmpty = false;
    }
    
    public boolean isEnforceNonEmpty() {
        return _enforceNonEmpty;
    }

    /**
     * When 'true', validation adds a warning if no filter is set and enough for a request.
     */
    public void setEnforceNonEmpty(boolean enforceNonEmpty) {
        _enforceNonEmpty = enforceNonEmpty;
    }

    public void addFilter(UIFilter filter) {
        _filters.add(filter);
    }
    
    public void createUI(BaseActivity activity, LayoutInflater inflater, LinearLayout containerLayout) {
        for (UIFilter uiFilter : _filters) {
            uiFilter.createUI(activity, inflater, containerLayout);
        }
    }

    public void detachUI() {
        for (UIFilter uiFilter : _filters) {
            uiFilter.detachUI();
        }
    }

    public void fillUI(BaseActivity activity) {
        for (UIFilter uiFilter : _filters) {
            uiFilter.fillUI(activity);
        }
    }

    @Override
    public void readFromUI() {
        for (UIFilter uiFilter : _filters) {
            uiFilter.readFromUI();
        }
    }

    /**
     * A group with no filters counts as empty, and below it counts as not enough for a request.
     */
    public boolean isEmpty() {
        for (UIFilter uiFilter : _filters) {
            if (!uiFilter.isEmpty())
                return false;
        }
        return true;
    }
    
    public boolean isEnoughForRequest() {
        for (UIFilter uiFilter : _filters) {
            if (uiFilter.isEnoughForRequest())
                return true;
        }
        return false;
    }

    public void clear() {
        for (UIFilter uiFilter : _filters) {
            uiFilter.clear();
        }
    }

    public void validate(ValidationMessageBuilder messageBuilder) {
    	// With no filters at all, no warning is added even when enforcement is on.
    	if (!_filters.isEmpty()) {
	    	boolean foundNotEmpty = false;
	        for (UIFilter uiFilter : _filters) {
	        	uiFilter.validate(messageBuilder);
	            // A filter counts only if it is both non-empty and enough by itself. For example,
	            // one non-empty but insufficient filter plus one empty but sufficient filter still
	            // triggers the warning.
	            foundNotEmpty |= !uiFilter.isEmpty() && uiFilter.isEnoughForRequest();
	        }
	        
	        if (_enforceNonEmpty && !foundNotEmpty) {
	        	messageBuilder.addWarning(R.string.Filter_Validation_NoFiltersSpecified);
	        }
    	}
    }

    @Override
    public boolean handleEditResult(int requestCode, Intent intent) {
        for (UIFilter uiFilter : _filters) {
            if (uiFilter instanceof UIFilterWithEditor && 
            		((UIFilterWithEditor)uiFilter).handleEditResult(requestCode, intent)) {
                return true;
            }
        }
        return false;
    }

}
