/*
 * Drives an online selection list whose data source, permanent filters, saved-state key, options
 * menu and titles all depend on one OnlineWORequestType. createDataSource asks the subclass for a
 * data source built from that type and then attaches the permanent filters. Those filters include
 * a scope filter only when the type enables scope. When the list activity starts, types limited to
 * team scope switch the current scope to my-teams unless it is already a team scope. The request
 * type is written to the parcel after the base state and read back in the same order.
 */
package com.mibetro.corrigonet.ui.onlinewo;

import android.content.Intent;

import com.mibetro.common.Tools;
import com.mibetro.common.filters.MessageFilter;
import com.mibetro.common.localization.LS;
import com.mibetro.common.messages.OnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.activities.lists.EmptyListTextHelper;
import com.mibetro.common.ui.activities.lists.OnlineSelectionListModel;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.CompositeTitle;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.list.OnlineListDataHolder;
import com.mibetro.common.ui.datasources.list.SearchOnlineListDataSource;
import com.mibetro.common.ui.datasources.list.SimpleOnlineListDataHolder;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.filters.KnownFiltersFactory;
import com.mibetro.corrigonet.ui.scope.ScopeHandler;
import com.mibetro.corrigonet.ui.scope.ScopeType;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseOwlModel<T extends OnlineListDataObject> extends OnlineSelectionListModel<T, OnlineListDataHolder<T>> {
    /**
     * Assigned by the first constructor and by readFromParcelImpl; the parcel constructor does not
     * set it itself. Nearly every method dereferences it.
     */
    private OnlineWORequestType _requestType;

    protected BaseOwlModel(UIFiltersPosition uiFilterPosition, OnlineWORequestType requestType) {
        super(uiFilterPosition, null);
        _requestType = requestType;
    }

    protected BaseOwlModel(ParcelReader reader) {
        super(reader);
    }

    protected OnlineWORequestType getRequestType() {
        return _requestType;
    }

    @Override
    protected void writeToParcelImpl(ParcelWriter parcel) {
        super.writeToParcelImpl(parcel);
        // Written after the base state; readFromParcelImpl reads it at the same position, so the
        // two methods must stay in step.
        parcel.writeSerializable(_requestType);
    }

    @Override
    protected void readFromParcelImpl(ParcelReader parcel) {
        super.readFromParcelImpl(parcel);
        _requestType = (OnlineWORequestType) parcel.readSerializable();
    }

    @Override
    protected final SearchOnlineListDataSource<T, ? extends OnlineListDataHolder<T>> createDataSource() {
        final SearchOnlineListDataSource<T, ? extends OnlineListDataHolder<T>> dataSrc =
                createDataSourceWithoutPermanentFilters(_requestType);
        dataSrc.setPermanentFilters(createPermanentFilters());
        return dataSrc;
    }

    @Override
    protected final String getStateSettingKey() {
        // Appending the type id keeps the saved list state of different request types apart, as
        // long as their ids differ.
        return super.getStateSettingKey() +_requestType.getTypeId();
    }

    /**
     * Returns an empty list when scope is disabled. Subclasses may override this to add their own
     * filters.
     */
    protected List<MessageFilter> createPermanentFilters(){
        final List<MessageFilter> permanentFilters = new ArrayList<>();
        if (_requestType.isScopeEnabled()){
            permanentFilters.add(KnownFiltersFactory.onlineWorkOrdersByScope());
        }
        return permanentFilters;
    }

    @Override
    public void onListActivityInit(MibetroContext context) {
        super.onListActivityInit(context);
        // Only team-scope types touch the scope. If the current scope is neither MY_TEAMS nor
        // TEAM, it is replaced by the my-teams scope.
        if (_requestType.supportsTeamScopeOnly()){
            final ScopeHandler scopeHandler = new ScopeHandler(context);
            final ScopeType currentScopeType = scopeHandler.getScope().getScopeType();
            if (currentScopeType != ScopeType.MY_TEAMS && currentScopeType != ScopeType.TEAM){
                scopeHandler.setMyTeamsScope();
            }
        }
    }

    @Override
    protected void onCreateListOptionsMenu(MibetroContext context, MenuBuilder listOptionsMenu) {
        super.onCreateListOptionsMenu(context, listOptionsMenu);
        if (_requestType.isScopeEnabled()){
            // The scope menu offers only the scope types that ScopeType.values returns for this
            // request type.
            ScopeHandler.addMenuItem(listOptionsMenu, ScopeType.values(_requestType));
        }
    }

    protected abstract SearchOnlineListDataSource<T, SimpleOnlineListDataHolder<T>> createDataSourceWithoutPermanentFilters(OnlineWORequestType requestType);

    @Override
    public boolean handleListOkResult(BaseActivity activity, int requestCode, Intent data) {
        // A result from the scope-change screen is reported as handled here without calling the
        // base class. All other request codes go to the base class.
        if (ScopeHandler.CHANGE_SCOPE_REQUEST_CODE != requestCode){
            return super.handleListOkResult(activity, requestCode, data);
        }
        return true;
    }

    /**
     * The subtitle starts with the scope title if it is non-empty, then adds the filtered marker,
     * joined by " - " when both are present. Example: a scope title with isFiltered true gives
     * scope + " - " + filtered text. No scope title with isFiltered true gives just the filtered
     * text. No scope title with isFiltered false leaves the subtitle empty.
     */
    public static CompositeTitle getTitleForRequestType(OnlineWORequestType requestType, LS scopeFilterTitle, boolean isFiltered) {
        final LS screenTitle = requestType.getDisplayableName();
        LS subTitle = LS.EMPTY_STRING;
        if (!Tools.isEmpty(scopeFilterTitle)) {
            subTitle = LS.concat(subTitle, scopeFilterTitle);
        }
        if (isFiltered) {
            if (Tools.isEmpty(subTitle)) {
                subTitle = LS.fromResId(R.string.Filter_Title_Filtered);
            }
            else {
                subTitle = LS.concat(subTitle, LS.fromString(" - "), LS.fromResId(R.string.Filter_Title_Filtered));
            }
        }
        return new CompositeTitle(screenTitle, subTitle);

    }

    @Override
    public TitleProvider<? super OnlineListDataHolder<T>> getListScreenTitleProvider() {
        return new TitleProvider<OnlineListDataHolder<T>>() {
            @Override
            public CompositeTitle getScreenTitle(MibetroContext context) {
                return new CompositeTitle(_requestType.getDisplayableName());
            }

            @Override
            public CompositeTitle getScreenTitle(MibetroContext context, OnlineListDataHolder<T> target) {
                return getTitleForRequestType(_requestType,
                        getScopeFilterTitle(context, _requestType), isListFiltered());
            }
        };
    }

    /**
     * Gives the current scope title only for scope-enabled types and null otherwise. The decision
     * reads the field, not the parameter.
     */
    protected LS getScopeFilterTitle(MibetroContext context, OnlineWORequestType requestType) {
        return _requestType.isScopeEnabled() ? ScopeHandler.getCurrentScopeTitle(context) : null;
    }

    @Override
    public boolean isRefreshMenuItem() {
        return true;
    }

    @Override
    protected LS getNoDataText() {
        // Scope-enabled types use the team-work empty-list text computed from the current data
        // source; other types return null.
        return _requestType.isScopeEnabled() ? EmptyListTextHelper.getTeamWorkHelper().getEmptyListText(getDataSource()) : null;
    }
}
