/*
 * Sends a spot purchase cost under the shared "c" tag. Every attribute comes from the money-cost
 * base, which writes the SPOT_PURCHASE category id as the type.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.corrigonet.data.Operation;

public class WOSpotPurchaseCostMessage extends WOMoneyCostMessage<WOSpotPurchaseCost>{

	private WOSpotPurchaseCostMessage(ParcelReader pr) {
		super(pr);
	}
	
	public WOSpotPurchaseCostMessage(Operation operation, WOSpotPurchaseCost purchaseCost) {
		super(operation, purchaseCost, WOSpotPurchaseCost.class, "c");
	}

}
