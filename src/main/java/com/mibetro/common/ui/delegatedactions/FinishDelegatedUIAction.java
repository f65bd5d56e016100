/*
 * Parcelable action that finishes the parent activity in one of three ways, chosen by which field
 * is set. It can finish with an addressed CompoundNavigation, with an OK result carrying an
 * Intent, or with a plain OK. Instances come only from the static factories or the parcel
 * constructor, and each factory sets at most one field.
 */
package com.mibetro.common.ui.delegatedactions;

import android.content.Intent;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;

/**
 * Finishes activity with OK result, result data or {@link com.mibetro.common.ui.delegatedactions.CompoundNavigation}
 */
public class FinishDelegatedUIAction implements ParcelableDelegatedUIAction<BaseActivity> {

    private final Intent _data;

    private final CompoundNavigation _addressedAction;

    /**
     * Reads in the same order writeToParcel writes: the intent, then the addressed action.
     */
    private FinishDelegatedUIAction(ParcelReader in) {
        _data = (Intent) in.readParcelable();
        _addressedAction = (CompoundNavigation)in.readMibetroParcelable();
    }

    public static FinishDelegatedUIAction finishWithOk() {
        return new FinishDelegatedUIAction();
    }

    public static FinishDelegatedUIAction finishWithData(Intent data) {
        return new FinishDelegatedUIAction(data);
    }

    public static FinishDelegatedUIAction finishWithAddressedAction(CompoundNavigation action) {
        return new FinishDelegatedUIAction(action);
    }

    private FinishDelegatedUIAction() {
        this(null, null);
    }

    private FinishDelegatedUIAction(Intent data) {
        this(data, null);
    }

    private FinishDelegatedUIAction(CompoundNavigation action) {
        this(null, action);
    }

    private FinishDelegatedUIAction(Intent data, CompoundNavigation action) {
        _data = data;
        _addressedAction = action;
    }

    @Override
    public void showUI(BaseActivity parent) {
        // The addressed action takes precedence over the data. The factories never set both, but
        // an instance read from a parcel is checked in this same order.
        if (_addressedAction != null) {
            parent.finishWithResultAction(_addressedAction);
        } else if (_data != null) {
            parent.finishWithOK(_data);
        } else {
            parent.finishWithOK();
        }
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        dest.writeParcelable(_data, 0);
        dest.writeMibetroParcelable(_addressedAction);
    }
}
