/*
 * Builds a price-list-type filter with two choices, merged price lists or the specialty's own
 * list, and turns the chosen one into a boolean message filter. The filter owns both choice
 * objects. It hands the specialty-only one to a data holder as the starting value, so a cleared
 * holder falls back to that choice. Callers can relabel both choices with setSpecialtyName, and
 * the UI filter reads getAvailableValues to fill its pick list. Both choices are written after the
 * base state and read back in that same order.
 */
package com.mibetro.corrigonet.ui.filters.pricelisttype;

import com.mibetro.common.filters.FilterByBoolean;
import com.mibetro.common.filters.MessageFilter;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.filters.SimpleDataFilter;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGenerator;
import com.mibetro.common.ui.datasources.filters.online.SingleAttributeOnlineFilterGeneratorFactory;
import com.mibetro.common.ui.filters.UIFilter;
import com.mibetro.corrigonet.R;

import java.util.Arrays;
import java.util.List;

public class PriceListTypeDataFilter extends SimpleDataFilter<PriceListTypeDataHolder, OnlineFilterGenerator> {
	private final PriceListTypeInfo _mergePriceListsInfo;
	private final PriceListTypeInfo _specialtyOnlyInfo;

	public PriceListTypeDataFilter() {
		this(PriceListTypeInfo.createMergeTemplate(),
				PriceListTypeInfo.createSpecialtyOnlyTemplate());
	}

	private PriceListTypeDataFilter(final PriceListTypeInfo mergePriceListsInfo,
									final PriceListTypeInfo specialtyOnlyInfo) {
		// At construction the holder gets the very instance stored in _specialtyOnlyInfo, so
		// relabelling it through setSpecialtyName also changes the label of the holder's initial
		// value.
		super(LS.fromResId(R.string.Filter_Title_PriceList),
				new PriceListTypeDataHolder(specialtyOnlyInfo), new FilterGeneratorFactory());
		_mergePriceListsInfo = mergePriceListsInfo;
		_specialtyOnlyInfo = specialtyOnlyInfo;
	}

	public PriceListTypeDataFilter(final ParcelReader in) {
		super(in);
		// Reads must mirror writeToParcel: merge info first, then specialty-only.
		_mergePriceListsInfo = in.readMibetroParcelable();
		_specialtyOnlyInfo  = in.readMibetroParcelable();
	}

	@Override
	public void writeToParcel(final ParcelWriter dest) {
		super.writeToParcel(dest);
		dest.writeMibetroParcelable(_mergePriceListsInfo);
		dest.writeMibetroParcelable(_specialtyOnlyInfo);
	}

    public List<PriceListTypeInfo> getAvailableValues() {
		// The merge choice comes first and the specialty-only choice second, and this becomes the
		// order of the pick list.
		return Arrays.asList(_mergePriceListsInfo, _specialtyOnlyInfo);
	}

    public PriceListTypeInfo getSpecialtyOnlyInfo() {
        return _specialtyOnlyInfo;
    }

    /**
     * For example, "X" sets the merge label to the default-plus-specialty resource formatted with
     * X, and the specialty-only label to plain "X".
     */
    public void setSpecialtyName(final String specialtyName) {
        _mergePriceListsInfo.setSpecialtyName(specialtyName);
        _specialtyOnlyInfo.setSpecialtyName(specialtyName);
    }

	@Override
	public UIFilter createUIFilter() {
        return new UIPriceListTypeFilter(this);
	}

	@Override
	public boolean affectsIsFiltered() {
		// Returns false whichever choice is selected.
		return false;
	}

	static class FilterGeneratorFactory extends SingleAttributeOnlineFilterGeneratorFactory<PriceListTypeDataHolder> {
		FilterGeneratorFactory() {
			super("a");
		}

		FilterGeneratorFactory(final ParcelReader in) {
			super(in);
		}

		@Override
		protected OnlineFilterGenerator getFilterGenerator(final String xmlAttribute,
														   final PriceListTypeDataHolder dataHolder) {
			return new OnlineFilterGenerator() {
				@Override
				public MessageFilter createMessageFilter() {
					// The holder's value is read when each message filter is built, so later
					// selections affect later filters: the merge choice gives true and
					// specialty-only gives false.
					return new FilterByBoolean(xmlAttribute, dataHolder.getValue().isMergePriceLists());
				}
			};
		}

	}
}
