/*
 * Yes/No radio field stored on the server as "1" and "0". CfTools shows only "1" as Yes.
 */
package com.mibetro.corrigonet.ui.customfields;

import com.mibetro.common.localization.LS;
import com.mibetro.corrigonet.R;

public class BooleanField extends SimpleRadioGroupField {

    @Override
    protected SimpleRadioGroupField.UIValue[] getUIValues() {
        return new UIValue[] {
                new UIValue(LS.fromResId(R.string.Cmn_Value_No), "0"),
                new UIValue(LS.fromResId(R.string.Cmn_Value_Yes), "1")
        };
    }

}
