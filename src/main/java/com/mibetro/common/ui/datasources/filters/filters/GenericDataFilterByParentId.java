/*
 * Base for filters whose value is one object picked from the records of another list data source,
 * held in an ObjectWithIdDataHolder. That values source is loaded right after the filter's own
 * data in loadData and is parcelled after the superclass state. getChoices builds the pick list
 * from its records, optionally sorted, with the holder's empty item first. Subclasses may adjust
 * that empty item through prepareEmptyItem and must supply the selection text and the UI filter.
 */
package com.mibetro.common.ui.datasources.filters.filters;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.filters.FilterGeneratorFactory;
import com.mibetro.common.ui.datasources.filters.SimpleDataFilter;
import com.mibetro.common.ui.datasources.filters.data.ObjectWithIdDataHolder;
import com.mibetro.common.ui.datasources.list.ListDataSource;
import com.mibetro.common.ui.filters.UIFilter;
import com.mibetro.common.utils.ObjectWithId;
import com.mibetro.corrigonet.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Filter showing list of possible values from valuesDataSource.
 */
public abstract class GenericDataFilterByParentId<T extends ObjectWithId & MibetroParcelable,
			                                      DataSourceT extends ListDataSource<T, ?>,
    	                                          FilterGeneratorT> 
	extends SimpleDataFilter<ObjectWithIdDataHolder<T>, FilterGeneratorT>
{
	/**
	 * Source of the choices; the constructors that take values reject null.
	 */
	private DataSourceT _valuesDataSource;
    
    public GenericDataFilterByParentId(ParcelReader in)
    {
        super(in);
        _valuesDataSource = in.readMibetroParcelable();
    }

    public GenericDataFilterByParentId(LS uiLabel, ObjectWithIdDataHolder<T> dataHolder, DataSourceT valuesDataSource,
                                       FilterGeneratorFactory<ObjectWithIdDataHolder<T>, FilterGeneratorT> factory)
    {
        super(uiLabel, dataHolder, factory);
        if(valuesDataSource == null)
        {
            throw new IllegalArgumentException("valuesDataSource is null");
        }
        _valuesDataSource = valuesDataSource;
    }
    
    public GenericDataFilterByParentId(LS uiLabel, T emptyItem,
                                       DataSourceT valuesDataSource,
                                       FilterGeneratorFactory<ObjectWithIdDataHolder<T>, FilterGeneratorT> factory)
    {
    	// Wraps the empty item in a new holder and leaves the null check on the values source to
    	// the main constructor.
    	this(uiLabel, new ObjectWithIdDataHolder<T>(emptyItem), valuesDataSource, factory);
    }

    public final List<T> getChoices(final Comparator<? super T> cmp)
    {
        // This is the holder's empty item. It is given to prepareEmptyItem and then placed ahead
        // of the loaded records.
        final T chosenItem = getDataHolder().getEmptyItem();
        prepareEmptyItem(chosenItem, _valuesDataSource);
        // Copies the records into a new list, so sorting does not reorder the data source's own
        // list.
        List<T> result = new ArrayList<T>(_valuesDataSource.getDataHolder().getRecords());
        if (cmp != null)
        {
            Collections.sort(result, cmp);
        }

        // With a null empty item, the sorted records are returned unchanged. Example: records B
        // and A with an alphabetical comparator and empty item E give the list E, A, B.
        if (chosenItem != null)
        {
            // append as 1st element
            final List<T> newResult = new ArrayList<>(result.size() + 1);
            newResult.add(chosenItem);
            newResult.addAll(result);
            result = newResult;
        }

        return result;
    }

    /**
     * Hook run on every getChoices call before the list is built; the default does nothing.
     */
    protected void prepareEmptyItem(final T emptyItem, final DataSourceT dataSource)
    {
    }

    public final LS getCurrentSelectionUiText(T currentSelection)
    {
        // A null selection shows the not-applicable text, so getCurrentSelectionUiTextImpl is only
        // ever called with a non-null value.
        return currentSelection != null ? getCurrentSelectionUiTextImpl(currentSelection) : 
                                          LS.fromResId(R.string.Cmn_Value_NotApplicable);
    }

    protected abstract LS getCurrentSelectionUiTextImpl(T currentSelection);
    
    @Override
    public void loadData(boolean forceRefresh, DataSourceLoadingContext loadingContext) throws Exception
    {
        super.loadData(forceRefresh, loadingContext);
        // The values source is loaded after the superclass data, through the same loading context
        // and with the same refresh flag.
        loadingContext.loadDataSource(_valuesDataSource, forceRefresh);
    }
    
    @Override
    public void writeToParcel(ParcelWriter dest)
    {
        super.writeToParcel(dest);
        dest.writeMibetroParcelable(_valuesDataSource);
    }

    @Override
    public abstract UIFilter createUIFilter();
}
