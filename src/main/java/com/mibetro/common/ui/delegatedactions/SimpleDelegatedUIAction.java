/*
 * Base for parcelable UI actions with no state of their own. The parcel constructor reads nothing
 * and writeToParcel writes nothing, so a subclass that adds state must override both to keep them
 * in step.
 */
package com.mibetro.common.ui.delegatedactions;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;

/**
 * Delegated action which does not require additional parcelable state
 */
public abstract class SimpleDelegatedUIAction<ActivityT extends BaseActivity> implements ParcelableDelegatedUIAction<ActivityT> {

    public SimpleDelegatedUIAction() {
        super();
    }

    public SimpleDelegatedUIAction(ParcelReader in) {
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
    }

}
