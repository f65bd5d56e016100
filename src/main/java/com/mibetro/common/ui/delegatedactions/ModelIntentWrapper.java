/*
 * Parcelable action that starts the first activity of an OnlineSelectionListModel from the parent
 * activity. The model is the only state it parcels.
 */
package com.mibetro.common.ui.delegatedactions;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.activities.lists.OnlineSelectionListModel;
import com.mibetro.common.ui.core.BaseActivity;

public class ModelIntentWrapper implements ParcelableDelegatedUIAction<BaseActivity> {

    private final String TAG = getClass().getSimpleName();

    private OnlineSelectionListModel _model;

    public ModelIntentWrapper(ParcelReader in) {
        _model = (OnlineSelectionListModel) in.readMibetroParcelable();
    }

    public ModelIntentWrapper(OnlineSelectionListModel model) {
        _model = model;
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        dest.writeMibetroParcelable(_model);
    }

    @Override
    public void showUI(BaseActivity parent) {
        // The model decides which activity starts. This wrapper only keeps the model and hands it
        // the parent activity.
        _model.showFirstActivity(parent);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ModelIntentWrapper{");
        sb.append("_model=").append(_model);
        sb.append('}');
        return sb.toString();
    }

}
