/*
 * Maps numeric charge-adjustment kind codes to enum constants with localized titles. It also
 * formats an adjustment's rate by kind: money for None, Min, Flat and Amount, and a decimal
 * followed by a percent sign for Percent.
 */
package com.mibetro.corrigonet.ui.wo.charges;

import com.mibetro.common.localization.LS;
import com.mibetro.corrigonet.R;

import java.math.BigDecimal;

public enum AdjustmentType {
    Unknown(-1, R.string.Cmn_Value_Unknown),
    None(0, R.string.Enum_ChargeAdjustmentKind_None),
    Percent(1, R.string.Enum_ChargeAdjustmentKind_Percent),
    Amount(2, R.string.Enum_ChargeAdjustmentKind_Amount),
    Flat(3, R.string.Enum_ChargeAdjustmentKind_Flat),
    Min(4, R.string.Enum_ChargeAdjustmentKind_Min);

    private final int _id;

    private final int _titleResId;

    private AdjustmentType(int id, int titleResId) {
        _id = id;
        _titleResId = titleResId;
    }

    /**
     * Scans values() linearly. A code with no matching id, such as 7, yields Unknown rather than
     * null, so callers can always name and format the result.
     */
    public static AdjustmentType fromInt(int typeId) {
        for (AdjustmentType t : AdjustmentType.values())
            if (t._id == typeId)
                return t;
        return Unknown;
    }

    public static LS formatValue(AdjustmentType adjType, BigDecimal amount) {
        LS ls;
        switch (adjType) {
            case None:
            case Min:
            case Flat:
            case Amount:
                ls = LS.formatMoney(amount);
                break;
            case Percent:
                ls = LS.concat(LS.formatDecimalQuantity(amount), LS.fromString("%"));
	            break;
            // Only Unknown reaches this branch, because every other constant has a case above, so
            // it renders as a bare decimal with no currency or percent sign.
            default:
                ls = LS.formatDecimalQuantity(amount);
        }
        return ls;
    }

    public LS getDisplayableName(){
        return LS.fromResId(_titleResId);
    }

}
