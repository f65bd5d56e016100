/*
 * Contract for an on-screen list filter. It builds its view, moves values between view and data
 * with fillUI and readFromUI, checks them with validate, and releases the view with detachUI.
 */
package com.mibetro.common.ui.filters;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;

public interface UIFilter {
    void createUI(BaseActivity activity, LayoutInflater inflater, LinearLayout containerLayout);

    void validate(ValidationMessageBuilder messageBuilder);

    boolean isEmpty();

    boolean isEnoughForRequest();

    void clear();

    void readFromUI();

    void fillUI(BaseActivity activity);

    void detachUI();
}
