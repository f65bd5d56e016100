/*
 * Reads and writes the user's provider-search preferences through the context's user settings
 * manager: whether non-connected providers are included, and a search radius for the local and the
 * region kind. saveSettings writes the same three keys that the getters read back.
 */
package com.mibetro.corrigonet.ui.wo.assignment;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.settings.UserSettingsManager;
import com.mibetro.common.ui.controls.YesNo;
import com.mibetro.corrigonet.filters.FilterByProviderConnectivity;
import com.mibetro.corrigonet.ui.filters.zipcode.ZipCodeRadiusDataHolder;

public class ProvidersSearchHelper {
  private static final String KEY_PROVIDER_SEARCH_INCLUDE_NON_CONNECTED = "PROVIDER_SEARCH_INCLUDE_NON_CONNECTED";
  private static final String KEY_PROVIDER_SEARCH_LOCAL_RADIUS = "PROVIDER_SEARCH_LOCAL_RADIUS";
  private static final String KEY_PROVIDER_SEARCH_REGION_RADIUS = "PROVIDER_SEARCH_REGION_RADIUS";

  /**
   * Returns the stored radius for the given kind. If nothing is saved it defaults to 5 for LOCAL
   * and 50 for REGION, and any other kind leaves the result at 0. A null kind throws a
   * NullPointerException, because a switch on an enum dereferences it.
   */
  public static int getRadiusByDistance(BaseContext context, ZipCodeRadiusDataHolder.RadiusKind kind) {
    UserSettingsManager prefs = context.getUserSettingsManager();
    int radius = 0;
    switch (kind) {
      case LOCAL:
        radius = prefs.getInt(KEY_PROVIDER_SEARCH_LOCAL_RADIUS, 5);
        break;
      case REGION:
        radius = prefs.getInt(KEY_PROVIDER_SEARCH_REGION_RADIUS, 50);
        break;
    }
    return radius;
  }

  public static YesNo getIncludeNonConnectedProviders(BaseContext context) {
    UserSettingsManager prefs = context.getUserSettingsManager();
    return prefs.getSerializable(KEY_PROVIDER_SEARCH_INCLUDE_NON_CONNECTED, FilterByProviderConnectivity.DEFAULT_VALUE);
  }

  public static void saveSettings(BaseContext context, YesNo includeNonConnectedProvidersToSearch,
      int localSearchRadius, int regionSearchRadius) {
    UserSettingsManager prefs = context.getUserSettingsManager();
    prefs.set(KEY_PROVIDER_SEARCH_INCLUDE_NON_CONNECTED, includeNonConnectedProvidersToSearch);
    prefs.set(KEY_PROVIDER_SEARCH_LOCAL_RADIUS, localSearchRadius);
    prefs.set(KEY_PROVIDER_SEARCH_REGION_RADIUS, regionSearchRadius);
  }
}
