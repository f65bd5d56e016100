/*
 * Builds parcelable handlers that describe one row of a charge list: its label, value, bold flag,
 * title, detail fields and click behavior. Charge items are routed by category to a plain or a
 * special handler, while adjustments and subtotals get their own handlers. A row's click listener
 * parcels the handler into an intent for ChargeItemDetailsActivity. There createUi adds the views,
 * and fillUi fills them, which requires createUi to have run first. Each parcel constructor reads
 * base data before its own object, matching writeToParcel.
 */
package com.mibetro.corrigonet.ui.wo.charges;

import android.content.Intent;
import android.view.ViewGroup;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.FieldFactory;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.wo.CostCategory;

import java.math.BigDecimal;

public class ChargeItemHandlerFactory {

	public static BaseItemHandler getInstance(final ChargeItem item) {
		// LABOR, MISC, MATERIAL and SPOT_PURCHASE get quantity and price fields. Every other
		// category gets SpecialChargeItemHandler, which shows only the inner category as its type.
		switch (item.getCategory()) {
			case LABOR:
			case MISC:
			case MATERIAL:
			case SPOT_PURCHASE:
				return new ChargeItemHandler(item);
			default:
				return new SpecialChargeItemHandler(item);
		}
	}

	public static BaseItemHandler getInstance(final ChargeAdjustment item) {
		return new AdjustmentItemHandler(item);
	}

	public static BaseItemHandler getInstance(final BigDecimal subtotal) {
		return new SubtotalItemHandler(subtotal);
	}

	/**
	 * Summary row with the subtotal label and a bold value. It returns null for both title and
	 * click listener, so it opens no details screen.
	 */
	public static class SubtotalItemHandler extends BaseItemHandler {

		private SubtotalItemHandler(ParcelReader parcel) {
			super(parcel);
		}

		private SubtotalItemHandler(final BigDecimal subtotal) {
			super(LS.fromResId(R.string.WOChargeBack_CellTitle_Subtotal), subtotal, true);
		}

		@Override
		public LS getTitle() {
			return null;
		}

		@Override
		public OnChargeItemClickListener getClickListener() {
			return null;
		}
	}

	public static class AdjustmentItemHandler extends BaseItemHandler {
		private final ChargeAdjustment _adjustment;
		private DefaultFieldLayout _type;
		private DefaultFieldLayout _rate;
		private DefaultFieldLayout _total;

		private AdjustmentItemHandler(final ChargeAdjustment adjustment) {
			// The label embeds the adjustment kind's title; for example, a Percent adjustment
			// fills the placeholder with the Percent name. Adjustment rows are bold, unlike charge
			// items.
			super(LS.fromResId(R.string.WOChargeBack_CellTitle_AdjustmentType_1, AdjustmentType.fromInt(adjustment.getTypeId()).getDisplayableName()), adjustment.getAmount(), true);
			_adjustment = adjustment;
		}

		/**
		 * Reads the base fields first, then the adjustment, mirroring writeToParcel below.
		 */
		private AdjustmentItemHandler(ParcelReader parcel) {
			super(parcel);
			_adjustment = (ChargeAdjustment) parcel.readMibetroParcelable();
		}

		@Override
		public void writeToParcel(ParcelWriter dest) {
			super.writeToParcel(dest);
			dest.writeMibetroParcelable(_adjustment);
		}

		@Override
		public LS getTitle() {
			// This title names the cost category, while the row label names the adjustment kind.
			return LS.fromResId(R.string.WOChargeBack_CellTitle_AdjustmentCategory_1, _adjustment.getCategory().getSingularName());
		}

		@Override
		public void createUi(BaseActivity activity, ViewGroup parent) {
			super.createUi(activity, parent);

			_type = FieldFactory.getValueAccentedField(activity);
			_type.setLabel(R.string.Cmn_CellTitle_Type);
			_type.setDivider(true);

			_rate = FieldFactory.getValueAccentedField(activity);
			_rate.setLabel(R.string.WoCosts_CellTitle_Amount);
			_rate.setDivider(true);

			_total = FieldFactory.getDefaultField(activity);
			_total.setLabel(R.string.WOChargeBack_CellTitle_Total);
			_total.setDivider(true);

			parent.addView(_type);
			parent.addView(_rate);
			parent.addView(_total);
		}

		@Override
		public void fillUi() {
			super.fillUi();

			final AdjustmentType adjustmentType = AdjustmentType.fromInt(_adjustment.getTypeId());
			_type.setValue(adjustmentType.getDisplayableName());
			// The rate is formatted by kind, so a Percent rate of 10 shows as the formatted
			// decimal 10 followed by "%". The total always shows the amount as money.
			_rate.setValue(AdjustmentType.formatValue(adjustmentType, _adjustment.getRate()));
			_total.setValue(LS.formatMoney(_adjustment.getAmount()));
		}
	}

	public static class SpecialChargeItemHandler extends BaseChargeItemHandler {
		private DefaultFieldLayout _type;

		private SpecialChargeItemHandler(final ChargeItem item) {
			super(item);
		}

		private SpecialChargeItemHandler(ParcelReader parcel) {
			super(parcel);
		}

		@Override
		public void createUiImpl(BaseActivity activity, ViewGroup parent) {
			_type = FieldFactory.getValueAccentedField(activity);
			_type.setLabel(R.string.Cmn_CellTitle_Type);
			_type.setDivider(true);

			parent.addView(_type);
		}

		@Override
		public void fillUi() {
			super.fillUi();
			// The inner category is null when "xt" was absent from the XML; the type then stays empty.
			if (_item.getInnerCategory() != null) {
				_type.setValue(_item.getInnerCategory().getSingularName());
			}
		}
	}

	public static class ChargeItemHandler extends BaseChargeItemHandler {
		protected DefaultFieldLayout _quantity;
		protected DefaultFieldLayout _price;

		private ChargeItemHandler(final ChargeItem item) {
			super(item);
		}

		private ChargeItemHandler(ParcelReader parcel) {
			super(parcel);
		}

		@Override
		public void createUiImpl(BaseActivity activity, ViewGroup parent) {
			_quantity = FieldFactory.getValueAccentedField(activity);
			// Labor items label the quantity as a duration and the price as a rate; other items
			// use quantity and unit cost.
			_quantity.setLabel(isLaborItem() ? R.string.Cmn_Title_Duration : R.string.WoCosts_CellTitle_Quantity);
			_quantity.setDivider(true);

			_price = FieldFactory.getValueAccentedField(activity);
			_price.setLabel(isLaborItem() ? R.string.WoCosts_CellTitle_Rate : R.string.WoCosts_CellTitle_UnitCost);
			_price.setDivider(true);

			parent.addView(_quantity);
			parent.addView(_price);
		}

		@Override
		public void fillUi() {
			super.fillUi();
			// For labor, intValue() drops any fractional part before duration formatting, so a
			// quantity of 90.5 is formatted as 90.
			_quantity.setValue(isLaborItem() ? LS.formatDuration(_item.getQuantity().intValue()) : LS.formatDecimalQuantity(_item.getQuantity()));
			_price.setValue(isLaborItem() ? LS.formatDecimalRatePerHour(_item.getRate()) : LS.formatMoney(_item.getRate()));
		}

		private boolean isLaborItem() {
			return _item.getCategory() == CostCategory.LABOR;
		}
	}

	/**
	 * Shared base for charge item handlers: the row label is the item's display name, the value is
	 * its amount, and the row is never bold. createUi is final, so every details screen shows the
	 * description first, subclass fields in the middle and the total last.
	 */
	public static abstract class BaseChargeItemHandler extends BaseItemHandler {
		protected final ChargeItem _item;
		protected DefaultFieldLayout _description;
		protected DefaultFieldLayout _total;

		private BaseChargeItemHandler(final ChargeItem item) {
			super(item.getDisplayableName(), item.getAmount(), false);
			_item = item;
		}

		private BaseChargeItemHandler(ParcelReader parcel) {
			super(parcel);
			_item = (ChargeItem) parcel.readMibetroParcelable();
		}

		@Override
		public void writeToParcel(ParcelWriter dest) {
			super.writeToParcel(dest);
			dest.writeMibetroParcelable(_item);
		}

		@Override
		public LS getTitle() {
			// The title is the category's item name, whereas the row label is the item's own
			// display name.
			return _item.getCategory().getItemName();
		}

		@Override
		public final void createUi(BaseActivity activity, ViewGroup parent) {
			super.createUi(activity, parent);

			_description = FieldFactory.getValueAccentedField(activity);
			_description.setLabel(R.string.Cmn_CellTitle_Description);
			_description.setDivider(true);

			_total = FieldFactory.getDefaultField(activity);
			_total.setLabel(R.string.WOChargeBack_CellTitle_Total);
			_total.setDivider(true);

			parent.addView(_description);
			// Runs after _description is added and before _total, so subclass views land between
			// the two.
			createUiImpl(activity, parent);
			parent.addView(_total);
		}

		protected abstract void createUiImpl(BaseActivity activity, ViewGroup parent);

		public void fillUi() {
			super.fillUi();
			_description.setValue(_item.getDisplayableName());
			_total.setValue(LS.formatMoney(_item.getAmount()));
		}
	}

	/**
	 * Base row model whose three fields are immutable and parcelled in the order label, value,
	 * bold. createUi and fillUi do nothing unless overridden.
	 */
	public static abstract class BaseItemHandler implements MibetroParcelable {

		private final LS _label;
		private final BigDecimal _value;
		private final boolean _isBold;

		private BaseItemHandler(LS label, final BigDecimal value, boolean isBold) {
			_label = label;
			_value = value;
			_isBold = isBold;
		}

		private BaseItemHandler(ParcelReader parcel) {
			_label = (LS) parcel.readSerializable();
			_value = (BigDecimal) parcel.readSerializable();
			_isBold = parcel.readBool();
		}

		public LS getLabel() {
			return _label;
		}

		public BigDecimal getValue() {
			return _value;
		}

		public boolean isBold() {
			return _isBold;
		}

		/**
		 * The default listener opens ChargeItemDetailsActivity with this handler parcelled under
		 * UI_HANDLER; SubtotalItemHandler overrides it to return null.
		 */
		public OnChargeItemClickListener getClickListener() {
			return new OnChargeItemClickListener() {
				@Override
				public void onClick(BaseActivity activity) {
					Intent detailsIntent = new Intent(activity, ChargeItemDetailsActivity.class);
					IntentHelper.putExtra(detailsIntent, ChargeItemDetailsActivity.UI_HANDLER, BaseItemHandler.this);
					activity.startActivity(detailsIntent);
				}
			};
		}

		@Override
		public void writeToParcel(ParcelWriter dest) {
			dest.writeSerializable(_label);
			dest.writeSerializable(_value);
			dest.writeBool(_isBold);
		}

		public abstract LS getTitle();

		public void createUi(BaseActivity activity, ViewGroup parent) {

		}

		public void fillUi() {

		}
	}

	public interface OnChargeItemClickListener {
		void onClick(BaseActivity activity);
	}
}
