/*
 * Provider-assignment screen used when the work order has no zip code. It takes the work order id
 * from the launching intent and shows a fixed layout under the technicians/providers tabs, with
 * the providers tab selected, so the user can still switch to technicians.
 */
package com.mibetro.corrigonet.ui.wo.assignment;

import android.content.Intent;

import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.storage.StorageId;
import com.mibetro.common.ui.core.ActivityWithEmptyDataSource;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.corrigonet.R;

public class WOAssignEmptyZipCodeActivity extends ActivityWithEmptyDataSource {
  private StorageId _woStorageId;

  @Override
  protected void init(Intent intent) {
    super.init(intent);
    _woStorageId = IntentHelper.getWoId(intent);
  }

  @Override
  protected StaticTitleProvider getTitleProvider() {
    return StaticTitleProvider.fromResId(R.string.Wo_ScrTitle_ReassignToProvider);
  }

  @Override
  protected void createUI() {
    setContentView(R.layout.wo_assign_empty_zip_code);
    WOAssignHelper.initTabs(this, _woStorageId, WOAssignHelper.WOAssignmentTab.PROVIDERS);
  }
}
