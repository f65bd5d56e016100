/*
 * Routes the user to the screen for assigning a work order to technicians or to providers, and
 * links the two screens with action bar tabs. showEditAssignment picks the first screen from the
 * workflow setting and from the last tab stored in user settings. Selecting the other tab stores
 * that choice and finishes the current activity with a NavigateToTab result, whose forward
 * navigation opens the new tab's screen. For providers, a work order without a zip code gets a
 * separate screen.
 */
package com.mibetro.corrigonet.ui.wo.assignment;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import com.mibetro.common.Tools;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.storage.StorageId;
import com.mibetro.common.ui.actionbar.ActionBarWrapper;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.delegatedactions.BaseGoOneBackNavigation;
import com.mibetro.common.ui.delegatedactions.CompoundNavigation;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.wo.WorkOrder;

public class WOAssignHelper {
  public static final String WO_ASSIGN_SELECTED_TAB_KEY = "woAssignSelectedTab";
  public static final String INTENT_SHOW_TABS = "showTabs";

  public static void showEditAssignment(BaseActivity callerActivity, StorageId woId) {
    boolean isWonMember = callerActivity.getContext().getStaticData().getWorkflowSettings().isWonMember();
    // When isWonMember is false, only the technicians screen opens, and it opens without tabs.
    if (!isWonMember) {
      showTechs(callerActivity, woId, false);
    } else {
      WOAssignmentTab selectedTab = (WOAssignmentTab) callerActivity.getContext().getUserSettingsManager()
          .getSerializable(WO_ASSIGN_SELECTED_TAB_KEY);
      // getSerializable has no default here, so on first use the value is null and the technicians
      // screen opens with tabs.
      if (WOAssignmentTab.PROVIDERS == selectedTab) {
        showProviders(callerActivity, woId);
      } else {
        showTechs(callerActivity, woId, true);
      }
    }
  }

  private static void showTechs(BaseActivity callerActivity, StorageId woId, boolean showTabs) {
    Intent intent = new Intent(callerActivity, WOAssignTechsActivity.class);
    intent.putExtra(INTENT_SHOW_TABS, showTabs);
    IntentHelper.putWoId(intent, woId);
    callerActivity.startActivity(intent);
  }

  private static void showProviders(BaseActivity callerActivity, StorageId woId) {
    // Loads the work order to choose between the empty-zip screen and the provider list, by
    // checking its zip code with Tools.isEmpty.
    WorkOrder wo = callerActivity.getContext().getWorkOrderManager().getAnyWoByStorageId(woId);
    Class<? extends BaseActivity> activityClass = Tools.isEmpty(wo.getZipCode()) ?
        WOAssignEmptyZipCodeActivity.class : WOAssignProvidersActivity.class;
    Intent intent = new Intent(callerActivity, activityClass);
    IntentHelper.putWoId(intent, woId);
    // The zip code is passed under the "zipCode" extra whichever screen is chosen.
    intent.putExtra("zipCode", wo.getZipCode());
    callerActivity.startActivity(intent);
  }

  public static void showTab(BaseActivity callerActivity, StorageId woId, WOAssignmentTab tab) {
    if (tab == WOAssignmentTab.PROVIDERS) {
      showProviders(callerActivity, woId);
    } else if (tab == WOAssignmentTab.TECHS) {
      showTechs(callerActivity, woId, true);
    } else {
      // The enum has just two constants, so this is reached only with a null tab.
      throw new IllegalStateException();
    }
  }

  /**
   * Navigation action carried back as an activity result. After the current screen finishes, it
   * opens the screen for the stored tab and reports forward navigation as done.
   */
  public static class NavigateToTab extends BaseGoOneBackNavigation {
    private final StorageId _woId;
    private final WOAssignmentTab _tab;

    public NavigateToTab(StorageId woId, WOAssignmentTab tab) {
      _woId = woId;
      _tab = tab;
    }

    public NavigateToTab(ParcelReader parcelReader) {
      super(parcelReader);
      // Reads the id and then the tab, matching the order writeToParcel writes them.
      _woId = (StorageId) parcelReader.readSerializable();
      _tab = (WOAssignmentTab) parcelReader.readSerializable();
    }

    @Override
    public void writeToParcel(ParcelWriter parcelWriter) {
      super.writeToParcel(parcelWriter);
      parcelWriter.writeSerializable(_woId);
      parcelWriter.writeSerializable(_tab);
    }

    @Override
    public CompoundNavigation.NavigationKind doForwardNavigation(BaseActivity parent) {
      WOAssignHelper.showTab(parent, _woId, _tab);
      return CompoundNavigation.NavigationKind.ForwardNavigationDone;
    }

  }

  public static void initTabs(BaseActivity activity, StorageId woId, WOAssignmentTab selectedTab) {
    ActionBarWrapper actionBar = activity.getActionBarWrapper();
    actionBar.initTabs();
    TabListener tabListener = new TabListener(activity, woId, selectedTab);
    // Both tabs share one listener that knows which tab this screen shows. The tag set on each tab
    // is what the listener reads to tell them apart.
    ActionBar.Tab techTab = actionBar.newTab().setText(activity.getString(R.string.Wo_Btn_Technicians))
        .setTag(WOAssignmentTab.TECHS)
        .setTabListener(tabListener);
    // The listener ignores a selection equal to selectedTab, so marking the current tab as
    // selected here does not trigger navigation.
    actionBar.addTab(techTab, selectedTab == WOAssignmentTab.TECHS);

    ActionBar.Tab providersTab = actionBar.newTab().setText(activity.getString(R.string.Wo_Btn_Providers))
        .setTag(WOAssignmentTab.PROVIDERS)
        .setTabListener(tabListener);
    actionBar.addTab(providersTab, selectedTab == WOAssignmentTab.PROVIDERS);
  }

  public static class TabListener implements ActionBar.TabListener {
    private BaseActivity _activity;
    private StorageId _woId;
    private WOAssignmentTab _selectedTab;

    public TabListener(BaseActivity activity, StorageId woId, WOAssignmentTab selectedTab) {
      _activity = activity;
      _woId = woId;
      _selectedTab = selectedTab;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
      WOAssignHelper.WOAssignmentTab newSelectedTab = (WOAssignHelper.WOAssignmentTab) tab.getTag();
      // Only a switch to the other tab acts. The choice is persisted so the next
      // showEditAssignment opens that tab, and this activity finishes with a NavigateToTab that
      // opens it.
      if (newSelectedTab != _selectedTab) {
        _activity.getContext().getUserSettingsManager().set(WO_ASSIGN_SELECTED_TAB_KEY, newSelectedTab);
        _activity.finishWithResultAction(new NavigateToTab(_woId, newSelectedTab));
      }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

  }

  /**
   * Stored in user settings under WO_ASSIGN_SELECTED_TAB_KEY and parcelled as a Serializable in
   * NavigateToTab. Java enum serialization records constants by name, so renaming a constant
   * breaks values already stored.
   */
  public static enum WOAssignmentTab {
    TECHS, PROVIDERS
  }
}
