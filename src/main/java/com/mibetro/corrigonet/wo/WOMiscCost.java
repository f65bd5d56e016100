/*
 * Miscellaneous work-order cost: a plain money cost whose only addition is reporting the MISC
 * category.
 */
package com.mibetro.corrigonet.wo;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class WOMiscCost extends WOMoneyCost {

	@Override
	public CostCategory getCostType() {
		return CostCategory.MISC;
	}

}
