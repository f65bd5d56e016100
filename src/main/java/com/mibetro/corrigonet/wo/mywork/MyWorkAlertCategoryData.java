/*
 * Describes the Alerts category of the work list, which isImportant always flags as important. Its
 * count is the size of the alert manager's work order alert list rather than the result of a
 * database query, and it adds no parcel fields beyond the base class.
 */
package com.mibetro.corrigonet.wo.mywork;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.corrigonet.R;

public class MyWorkAlertCategoryData extends MyWorkCategoryData {
    public MyWorkAlertCategoryData() {
    }

    public MyWorkAlertCategoryData(final ParcelReader in) {
        super(in);
    }

    public LS getCaption() {
        return LS.fromResId(R.string.Enum_MyWorkCategory_Alerts);
    }

    public boolean isImportant() {
        return true;
    }

    public MyWorkCategoryQueryBuilder getCategoryQueryBuilder(final BaseContext context) {
        return new MyWorkCategoryQueryBuilder() {
            public long getCount() {
                return context.getAlertManager().getAllWOAlerts().size();
            }
        };
    }
}
