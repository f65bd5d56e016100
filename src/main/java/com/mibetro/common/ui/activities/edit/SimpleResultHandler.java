/*
 * A stateless base for result handlers: the parcel constructor and writeToParcel both do nothing,
 * so a subclass without fields parcels as empty.
 */
package com.mibetro.common.ui.activities.edit;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

public abstract class SimpleResultHandler<ResultT> implements ResultHandler<ResultT> {

    protected SimpleResultHandler() {
    }

    protected SimpleResultHandler(ParcelReader in) {
    }

    @Override
    public void writeToParcel(ParcelWriter out) {
    }
}
