/*
 * Keeps the user's current scope in user settings under a single key and supplies the menu item
 * and dialog for changing it. Choosing My Teams saves it at once and reloads the activity. Team,
 * community or portfolio instead open ScopeSelectionListActivity, whose parceled
 * ScopeSelectionHandler later calls setScope with the picked item. getScope falls back to My Teams
 * and persists it when nothing is stored yet.
 */
package com.mibetro.corrigonet.ui.scope;

import android.content.Intent;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.filters.MessageFilter;
import com.mibetro.common.localization.LS;
import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.ui.core.ActivityAction;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.dialogs.PersistentPickListDialog;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.filters.KnownFiltersFactory;
import com.mibetro.corrigonet.ui.RequestCodes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScopeHandler {
    /**
     * Exposed so the calling activity can recognise the result returned from the selection list.
     */
    public final static int CHANGE_SCOPE_REQUEST_CODE = RequestCodes.CHANGE_SCOPE_REQUEST_CODE;
    /**
     * Settings key for the serialized Scope; renaming it makes stored scopes unreachable, so
     * getScope would return to My Teams.
     */
    private static final String SCOPE_SETTING_NAME = "Scope";

    private final BaseContext _context;

    public ScopeHandler(BaseContext context) {
        _context = context;
    }

    public Scope getScope(){
        // The cast relies on this key only ever holding Scope objects, as written by saveScope.
        final Scope scope = (Scope) _context.getUserSettingsManager().getSerializable(SCOPE_SETTING_NAME);
        // When nothing is stored, the My Teams default is written, so later reads find a saved
        // value.
        return scope == null ? setMyTeamsScope() : scope;

    }

    /**
     * Returns the scope it stored, so setters can hand the new value straight back to callers.
     */
    private Scope saveScope(Scope scope){
        _context.getUserSettingsManager().set(SCOPE_SETTING_NAME, scope);
        return scope;
    }


    /**
     * The list given decides which scope types the dialog offers, for example the result of
     * ScopeType.values for a request type.
     */
    public static void addMenuItem(MenuBuilder menu, final List<ScopeType> scopeTypes) {
        menu.add(
                R.string.OnlineWoList_Btn_ChangeScope,
                R.drawable.ic_menu_scope_filter,
                true,
                new ActivityAction<BaseActivity>() {
                    public void onAction(BaseActivity activity) {
                        showChangeScope(activity, scopeTypes);
                    }
                });
    }

    private static void showChangeScope(BaseActivity activity, final List<ScopeType> scopeTypes) {
        activity.showDialog(PersistentPickListDialog.createEnumDialog(
                R.string.Wo_DlgTitle_ChooseScope,
                scopeTypes,
                new OnChooseScopeTypeListener()));
    }


    public Scope setMyTeamsScope() {
        return saveScope(new Scope(ScopeType.MY_TEAMS, null));
    }

    public Scope setScope(ScopeType scopeType, BaseOnlineListDataObject object) {
        return saveScope(new Scope(scopeType, object));
    }

    /**
     * A new handler is built per call, so the title always reflects the scope currently in
     * settings.
     */
    public static LS getCurrentScopeTitle(MibetroContext context) {
        return new ScopeHandler(context).getScope().getTitle();
    }

    public static class OnChooseScopeTypeListener implements
            PersistentPickListDialog.OnItemClickListener<BaseActivity, ScopeType>
    {
        public void onClick(BaseActivity activity, ScopeType scopeType) {
            final MibetroContext context = activity.getContext();
            final ScopeHandler scopeHandler = new ScopeHandler(context);
            // The session user's employee id becomes a permanent filter on the selection list.
            final int employeeId=context.getSession().getUserId();
            switch (scopeType) {
                // My Teams needs no specific item, so it is saved immediately and the current
                // screen reloads in place.
                case MY_TEAMS:
                    scopeHandler.setMyTeamsScope();
                    activity.loadDataAndUpdateUI();
                    break;
                // These types need a concrete item, so a selection list is started and its result
                // comes back under CHANGE_SCOPE_REQUEST_CODE.
                case TEAM:
                case COMMUNITY:
                case PORTFOLIO:
                    ArrayList<MessageFilter> filters = new ArrayList<MessageFilter>(
                            Arrays.asList(KnownFiltersFactory.byEmployeeId(employeeId)));
                    final Intent intent = new Intent(activity, ScopeSelectionListActivity.class);
                    intent.putExtra(ScopeSelectionListActivity.INTENT_SCOPE_TYPE, scopeType);
                    intent.putExtra(ScopeSelectionListActivity.INTENT_SCREEN_TITLE,
                            activity.getString(scopeType.getDisplayableName()));
                    IntentHelper.putExtra(intent,
                            ScopeSelectionListActivity.INTENT_MESSAGE_FILTERS,
                            filters);
                    // The handler is parceled into the intent; the list activity invokes it on tap
                    // to save the chosen scope.
                    IntentHelper.putExtra(intent, ScopeSelectionListActivity.INTENT_SELECTION_CLICK_HANDLER, new ScopeSelectionHandler(scopeType));
                    activity.startActivityForResult(intent, CHANGE_SCOPE_REQUEST_CODE);
                    break;
            }
        }
    }
}
