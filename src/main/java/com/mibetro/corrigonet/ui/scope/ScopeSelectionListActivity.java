/*
 * Shows a searchable online list of teams, communities or portfolios. On a tap it passes the item
 * to a parceled SelectionHandler and finishes with an OK result. init pulls the handler, the
 * permanent message filters and a ready-made title from the intent. createDataSource reads
 * _messageFilters, so it must run after init has stored them. The nested DataSource picks the list
 * message class from the scope type carried in the intent or parcel.
 */
package com.mibetro.corrigonet.ui.scope;

import android.content.Intent;

import com.mibetro.common.filters.MessageFilter;
import com.mibetro.common.localization.LS;
import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.messages.BaseOnlineListMessage;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.activities.lists.BaseFilteredListActivity;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGenerator;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataSourceWithSimpleDataHolder;
import com.mibetro.common.ui.datasources.list.DataFiltersContainer;
import com.mibetro.common.ui.datasources.list.SimpleOnlineListDataHolder;

import java.util.List;

public class ScopeSelectionListActivity extends
        BaseFilteredListActivity<BaseOnlineListDataObject,
                ScopeSelectionListActivity.DataSource, SimpleOnlineListDataHolder<BaseOnlineListDataObject>>
{
    /**
     * ScopeHandler fills these same keys when it starts this activity.
     */
    public static final String INTENT_SCOPE_TYPE="scopeType";
    public static final String INTENT_MESSAGE_FILTERS="messageFilters";
    public static final String INTENT_SCREEN_TITLE="screenTitle";
    public static final String INTENT_SELECTION_CLICK_HANDLER="clickHandler";
    private SelectionHandler _clickHandler;
    private List<MessageFilter> _messageFilters;
    private String _screenTitle ;

    @Override
    protected void init(Intent intent)
    {
        super.init(intent);
        // The handler and filters are parcelable objects, so they go through IntentHelper; the
        // title is a plain string extra.
        _clickHandler=IntentHelper.getParcelableExtra(intent, INTENT_SELECTION_CLICK_HANDLER);
        _messageFilters =IntentHelper.getParcelableListExtra(intent, INTENT_MESSAGE_FILTERS);
        _screenTitle=intent.getStringExtra(INTENT_SCREEN_TITLE);
    }

    @Override
    protected StaticTitleProvider getTitleProvider() {
        // The title arrives as already-resolved text and is wrapped back into an LS only for the
        // title provider.
        return StaticTitleProvider.fromLS(LS.fromString(_screenTitle));
    }
    /**
     * The handler saves the selection first; finishing with OK then returns control to the
     * activity that started this list.
     */
    protected void onClick(BaseOnlineListDataObject scope)
    {
        _clickHandler.onClick(getContext(),scope);
        finishWithOK();
    }

   @Override
   protected DataSource createDataSource(Intent intent) {
       final DataSource dataSource = new DataSource(intent);
       // Permanent filters stay applied whatever the user types into the search field.
       dataSource.setPermanentFilters(_messageFilters);
       return dataSource;
   }

    public static class DataSource extends BaseOnlineListDataSourceWithSimpleDataHolder<BaseOnlineListDataObject,
            BaseOnlineListMessage<BaseOnlineListDataObject>>
    {
        private final ScopeType _scopeType;
        /**
         * Restores from a parcel: the base fields are read first, then the scope type, mirroring
         * writeToParcelBeforeFilter.
         */
        private  DataSource(ParcelReader parcelReader) {
            super(parcelReader);
            _scopeType = (ScopeType) parcelReader.readSerializable();
        }

        public DataSource(Intent intent) {
            // If the extra is missing, the type is null and switching on it in createMessage
            // throws a NullPointerException.
            _scopeType= (ScopeType) intent.getSerializableExtra(INTENT_SCOPE_TYPE);
        }

        @Override
        protected BaseOnlineListMessage<BaseOnlineListDataObject> createMessage() {
            BaseOnlineListMessage<BaseOnlineListDataObject> message;
            // MY_TEAMS has no selectable list, so it falls to the default branch and throws.
            switch (_scopeType) {
                case TEAM:
                    message= new TeamListMessage();
                    break;
                case COMMUNITY:
                    message= new CommunityListMessage();
                    break;
                case PORTFOLIO:
                    message= new PortfolioListMessage();
                    break;
                default:
                    throw new IllegalArgumentException("Unexpected scope type");
            }
            return message;
        }

        @Override
        protected void writeToParcelBeforeFilter(ParcelWriter dest) {
            super.writeToParcelBeforeFilter(dest);
            // Written after the base fields, in the same order the parcel constructor reads them
            // back.
            dest.writeSerializable(_scopeType);
        }

        @Override
        protected DataFiltersContainer<OnlineFilterGenerator> createUiFilters() {
            // The only UI filter offered is a search filter.
            return DataFiltersContainer.createSearch();
        }
    }
}
