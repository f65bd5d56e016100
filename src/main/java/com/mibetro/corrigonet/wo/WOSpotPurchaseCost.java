/*
 * Spot purchase cost line: a plain money cost that reports the SPOT_PURCHASE category.
 */
package com.mibetro.corrigonet.wo;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class WOSpotPurchaseCost extends WOMoneyCost{

	@Override
	public CostCategory getCostType() {
		return CostCategory.SPOT_PURCHASE;
	}

}
