/*
 * Scope kinds, each pairing a localized title resource with a fixed string value;
 * values(requestType) narrows which kinds a request type may offer.
 */
package com.mibetro.corrigonet.ui.scope;

import com.mibetro.common.Displayable;
import com.mibetro.common.localization.LS;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.ui.onlinewo.OnlineWORequestType;

import java.util.Arrays;
import java.util.List;

public enum ScopeType implements Displayable{
    MY_TEAMS(R.string.Enum_ScopeKind_MyTeams,"MyTeam") ,
    TEAM(R.string.Enum_ScopeKind_Team,"Team"),
    COMMUNITY(R.string.Enum_ScopeKind_Community,"Community") ,
    PORTFOLIO(R.string.Enum_ScopeKind_Portfolio,"Portfolio")
    ;

    private final int _titleResId;
    private final String _value;

    private ScopeType(int titleResId, String value) {
        _titleResId = titleResId;
        _value=value;

    }


    @Override
    public LS getDisplayableName()
    {
        return LS.fromResId(_titleResId);
    }

    /**
     * Returns the fixed string given at declaration, for example "Team" for TEAM.
     */
    public String getValue() {
    return _value;
    }


    /**
     * Request types limited to team scope get MY_TEAMS and TEAM only; all others get all four
     * kinds in declaration order.
     */
    public static List<ScopeType> values(OnlineWORequestType requestType){
        if (requestType.supportsTeamScopeOnly()){
            return Arrays.asList(MY_TEAMS, TEAM);
        } else {
            // Arrays.asList gives a fixed-size list, so callers cannot add or remove entries.
            return Arrays.asList(ScopeType.values());
        }
    }

}
