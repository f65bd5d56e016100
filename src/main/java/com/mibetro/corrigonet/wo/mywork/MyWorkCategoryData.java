/*
 * Abstract base for the work list categories: each supplies a caption, an importance flag and a
 * query builder that can count its items, and each is parcelable. The base writes and reads no
 * fields, so subclasses write their own fields after calling super and read them back in the same
 * order.
 */
package com.mibetro.corrigonet.wo.mywork;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

public abstract class MyWorkCategoryData implements MibetroParcelable {
    public MyWorkCategoryData() {
    }

    public MyWorkCategoryData(final ParcelReader in) {
    }

    public abstract LS getCaption();

    public abstract boolean isImportant();

    public abstract MyWorkCategoryQueryBuilder getCategoryQueryBuilder(final BaseContext context);

    public void writeToParcel(final ParcelWriter dest) {
    }
}
