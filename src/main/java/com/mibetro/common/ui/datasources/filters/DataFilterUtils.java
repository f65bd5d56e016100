/*
 * Helpers that apply a list of filters to a query and save or restore the filters' state. Online
 * filters become MessageFilter objects appended to a list, and database filters add conditions to
 * a QueryBuilder; in both cases, filters whose data holder is empty are skipped. State is written
 * as a count followed by each filter's class, data holder and additional state. Reading expects
 * the same filters in the same order.
 */
package com.mibetro.common.ui.datasources.filters;

import com.mibetro.common.Log;
import com.mibetro.common.core.BaseContext;
import com.mibetro.common.filters.MessageFilter;
import com.mibetro.common.persistence.QueryBuilder;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.filters.db.DbFilterGenerator;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGenerator;

import java.util.List;

public class DataFilterUtils {
	
	private static final String TAG = DataFilterUtils.class.getSimpleName();

	/**
	 * Appends to messageFilters rather than replacing it, so callers may fill it beforehand; a
	 * filter with an empty data holder adds nothing.
	 */
	public static void addOnlineFilters(BaseContext context, List<MessageFilter> messageFilters, List<DataFilterImpl<?, OnlineFilterGenerator>> uiFilters) {
		if (uiFilters == null) {
			throw new IllegalArgumentException("uiFilters is null");
		}
		if (messageFilters == null) {
			throw new IllegalArgumentException("messageFilters is null");
		}
		for (DataFilterImpl<?, OnlineFilterGenerator> dataFilter : uiFilters) {
			if (!dataFilter.getDataHolder().isEmpty()) {
				messageFilters.add(createMessageFilter(context, dataFilter));
			}
		}
	}
	
	/**
	 * Asks the filter for its generator in this context and lets that generator build the message;
	 * unlike addOnlineFilters, no emptiness check is made here.
	 */
	public static MessageFilter createMessageFilter(BaseContext context, DataFilterImpl<?, OnlineFilterGenerator> onlineDataFilter) {
		return onlineDataFilter.getFilterGenerator(context).createMessageFilter();
	}

	/**
	 * Each non-empty filter's generator adds its condition to the query's where clause, in list
	 * order.
	 */
	public static void addDbFilters(BaseContext context, QueryBuilder queryBuilder, List<DataFilterImpl<?, DbFilterGenerator>> uiFilters) {
		if (uiFilters == null) {
			throw new IllegalArgumentException("uiFilters is null");
		}
		if (queryBuilder == null) {
			throw new IllegalArgumentException("queryBuilder is null");
		}
		for (DataFilterImpl<?, DbFilterGenerator> dataFilter : uiFilters) {
			if (!dataFilter.getDataHolder().isEmpty()) {
				dataFilter.getFilterGenerator(context).addToWhere(queryBuilder);
			}
		}
	}

	/**
	 * A filter with a non-empty holder is ignored when its affectsIsFiltered returns false. An
	 * empty list gives true.
	 */
	public static boolean isEmpty(List<? extends DataFilter<?>> uiFilters) {
		if (uiFilters == null) {
			throw new IllegalArgumentException("uiFilters is null");
		}
		for (DataFilter<?> dataFilter : uiFilters) {
			if (dataFilter.affectsIsFiltered() && !dataFilter.getDataHolder().isEmpty()) {
				return false;
			}
		}
		return true;
	}

	public static void saveFiltersState(ParcelWriter dest, List<? extends DataFilterImpl<?, ?>> uiFilters) {
		if (dest == null) {
			throw new IllegalArgumentException("dest is null");
		}
		// The count is written first so that restoreFiltersState knows how many entries to read.
		int size = uiFilters.size();
		dest.writeInt(size);
		for (DataFilterImpl<?, ?> filter : uiFilters) {
			saveSingleFilterState(dest, filter);
		}
	}

	/**
	 * Restores into the existing filter objects by position, so saved entry i goes to
	 * uiFilters.get(i). Returns false at the first mismatch. Any exception, for example a saved
	 * count larger than the list, is logged and also yields false. Filters restored before a
	 * failure keep their new state.
	 */
	public static boolean restoreFiltersState(ParcelReader in, List<? extends DataFilterImpl> uiFilters) {
		if (in == null) {
			throw new IllegalArgumentException("in is null");
		}
		if (uiFilters == null) {
			throw new IllegalArgumentException("uiFilters is null");
		}
		try {
			int size = in.readInt();
			for (int i = 0; i < size; i++) {
				DataFilterImpl filter = uiFilters.get(i);
				if (!restoreSingleFilterState(in, filter)) {
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			Log.e(TAG, "Failed to restore filters state.", e);
		}
		return false;
	}
	
	public static void saveSingleFilterState(ParcelWriter dest, DataFilterImpl<?, ?> filter) {
		// The order here must match restoreSingleFilterState: class first, then data holder, then
		// additional state.
		dest.writeSerializedClassObject(filter.getClass());
		dest.writeMibetroParcelable(filter.getDataHolder());
		filter.writeAdditionalState(dest);
	}
	
	public static boolean restoreSingleFilterState(ParcelReader in, DataFilterImpl filter) {
		Class filterClass = (Class) in.readSerializedClassObject();
		// On a class mismatch the saved state is not applied, and nothing more is read for this
		// entry.
		if (filter.getClass() != filterClass) {
			Log.i(TAG, "Different filter classes " + filterClass + " and " + filter.getClass());
			return false;
		}

		FilterDataHolder dataHolder = (FilterDataHolder) in.readMibetroParcelable();
		FilterDataHolder curDataHolder = filter.getDataHolder();
		// The holder is replaced only when its class matches the current holder's class, so a
		// filter never receives a holder of another type.
		if (curDataHolder.getClass() != dataHolder.getClass()) {
			Log.i(TAG, "Different filter data holder classes " + dataHolder.getClass() + " and " + curDataHolder.getClass());
			return false;
		}
		// Additional state is read only after the holder has been set; on a mismatch it is left
		// unread in the stream.
		filter.setDataHolder(dataHolder);
		filter.readAdditionalState(in);
		return true;
	}

}
