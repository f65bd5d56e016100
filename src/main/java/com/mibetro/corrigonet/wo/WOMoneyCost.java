/*
 * Base for work-order cost lines priced as quantity times price. It holds the shared columns,
 * parses them from server XML, writes them into requests and sums line totals. Each subclass names
 * its category through getCostType, which WOMoneyCostMessage sends as the type attribute.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.corrigonet.data.Operation;
import com.j256.ormlite.field.DatabaseField;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;

public abstract class WOMoneyCost extends WOChild {

	@DatabaseField
	private BigDecimal quantity;

	@DatabaseField
	private BigDecimal price;

	@DatabaseField
	private String displayableName;

	public BigDecimal getQuantity() {
		return quantity;
	}

	public void setQuantity(BigDecimal quantity) {
		this.quantity = quantity;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	/**
	 * Rounds the product to two decimals half-up, so 3 × 1.005 = 3.015 becomes 3.02. Quantity and
	 * price must both be set, or the multiply throws NullPointerException.
	 */
	public BigDecimal getTotal() {
		return quantity.multiply(price).setScale(2, RoundingMode.HALF_UP);
	}

	public abstract CostCategory getCostType();

	public String getDisplayableName() {
		return displayableName;
	}

	public void setDisplayableName(String displayableName) {
		this.displayableName = displayableName;
	}

	/**
	 * An absent attribute leaves the current value in place, so a partial response does not clear
	 * quantity, price or name.
	 */
	@Override
	public void updateFromXml(XmlResponseElement xml) {
		super.updateFromXml(xml);
		String val = xml.getAttributeValue("q");
		if (val != null) {
			quantity = new BigDecimal(val);
		}
		val = xml.getAttributeValue("p");
		if (val != null) {
			price = new BigDecimal(val);
		}
		val = xml.getAttributeValue("v");
		if (val != null) {
			displayableName = val;
		}
	}

	public void fillXml(XmlRequest req, Operation operation) {
		// An insert has no server id yet, so the local id goes out negated: local 5 is sent as -5.
		// Other operations send the server id.
		req.attribute("id", operation == Operation.INSERT ? -getLocalId() : getServerId());
		req.attribute("cid", getConcurrencyId());
		// A delete carries only the id and concurrency id.
		if (operation != Operation.DELETE) {
			req.attribute("q", quantity.toString());
			req.attribute("p", price.toString());
			req.attribute("v", displayableName);
		}
	}

	/**
	 * Starts at zero, so an empty collection gives 0. Each line is rounded before adding, which
	 * can differ from rounding the raw sum.
	 */
	public static <T extends WOMoneyCost> BigDecimal calculateTotal(Collection<T> costs) {
		BigDecimal result = BigDecimal.ZERO;
		for (T cost : costs) {
			result = result.add(cost.getTotal());
		}
		return result;
	}
}
