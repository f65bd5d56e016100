/*
 * Lists the charge cost categories by numeric id, each with three localized names: a short
 * singular label, a plural label and an item label. getById turns an id into a category and falls
 * back to UNKNOWN instead of null, so a caller always gets a constant whose names can be shown.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.localization.LS;
import com.mibetro.corrigonet.R;

public enum CostCategory {
    /**
     * UNKNOWN has id 0 and the same generic unknown text for all three names; getById returns it
     * for 0 and for any id that matches no other constant.
     */
    UNKNOWN(0, R.string.Cmn_Value_Unknown, R.string.Cmn_Value_Unknown,      R.string.Cmn_Value_Unknown),
    LABOR(1, R.string.Enum_WoChargeCategory_LaborShort,              R.string.Enum_WoChargeCategory_LaborPlural,              R.string.Enum_WoChargeCategory_LaborItem),
    MATERIAL(2, R.string.Enum_WoChargeCategory_MaterialShort,           R.string.Enum_WoChargeCategory_MaterialPlural,           R.string.Enum_WoChargeCategory_MaterialItem),
    MISC(3, R.string.Enum_WoChargeCategory_MiscShort,                R.string.Enum_WoChargeCategory_MiscPlural,                R.string.Enum_WoChargeCategory_MiscItem),
    VENDOR(4, R.string.Enum_WoChargeCategory_VendorShort,              R.string.Enum_WoChargeCategory_VendorPlural,              R.string.Enum_WoChargeCategory_VendorItem),
    SPOT_PURCHASE(5, R.string.Enum_WoChargeCategory_SpotPurchaseShort,        R.string.Enum_WoChargeCategory_SpotPurchasePlural,         R.string.Enum_WoChargeCategory_SpotPurchaseItem),
    /**
     * SERVICE_FEES takes its three names from the AdditionalCharge string resources, so the text
     * shown differs from the constant name.
     */
    SERVICE_FEES(6, R.string.Enum_WoChargeCategory_AdditionalChargeShort,     R.string.Enum_WoChargeCategory_AdditionalChargePlural,      R.string.Enum_WoChargeCategory_AdditionalChargeItem),
    SERVICES(7, R.string.Enum_WoChargeCategory_ServiceShort,             R.string.Enum_WoChargeCategory_ServicePlural,              R.string.Enum_WoChargeCategory_ServiceItem),
    SHIPPING(8, R.string.Enum_WoChargeCategory_ShippingShort,            R.string.Enum_WoChargeCategory_ShippingPlural,           R.string.Enum_WoChargeCategory_ShippingItem),
    ADJUSTMENTS(9, R.string.Enum_WoChargeCategory_AdjustmentShort,         R.string.Enum_WoChargeCategory_AdjustmentPlural,            R.string.Enum_WoChargeCategory_AdjustmentItem),
    TAX(10, R.string.Enum_WoChargeCategory_TaxShort,                R.string.Enum_WoChargeCategory_TaxPlural,                R.string.Enum_WoChargeCategory_TaxItem);

    private final int _categoryId;
    /**
     * The three name fields hold resource ids, not text; each getter wraps its id in LS.
     */
    private final int _singularNameResId;
    private final int _pluralNameResId;
    private final int _itemNameResId;

    CostCategory(int categoryId, int singularNameResId, int pluralNameResId, int itemNameResId) {
        _categoryId = categoryId;
        _singularNameResId = singularNameResId;
        _pluralNameResId = pluralNameResId;
        _itemNameResId = itemNameResId;
    }

    /**
     * Linear scan over values(); for example getById(6) returns SERVICE_FEES, while getById(11) or
     * getById(-1) returns UNKNOWN.
     */
    public static CostCategory getById(int id) {
        for (CostCategory category : CostCategory.values()) {
            if (category.getCategoryId() == id) {
                return category;
            }
        }
        return CostCategory.UNKNOWN;
    }

    public int getCategoryId() {
        return _categoryId;
    }

    public LS getSingularName() {
        return LS.fromResId(_singularNameResId);
    }

    public LS getPluralName() {
        return LS.fromResId(_pluralNameResId);
    }

    /**
     * Item name resource, the fourth constructor argument, e.g. the LaborItem string for LABOR.
     */
    public LS getItemName() {
        return LS.fromResId(_itemNameResId);
    }
}
