/*
 * Sends a miscellaneous cost change under the shared "c" tag. Every attribute comes from the
 * money-cost base, with none added.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.corrigonet.data.Operation;

public class WOMiscCostMessage extends WOMoneyCostMessage<WOMiscCost> {

	private WOMiscCostMessage(ParcelReader pr) {
		super(pr);
	}

	public WOMiscCostMessage(Operation operation, WOMiscCost miscCost) {
		super(operation, miscCost, WOMiscCost.class, "c");
	}

}
