/*
 * Shows the About screen with a fixed title and a layout whose version field shows the build
 * version and build date. The screen is available before login.
 */
package com.mibetro.corrigonet.ui;

import android.widget.TextView;

import com.mibetro.common.Tools;
import com.mibetro.common.ui.core.ActivityWithEmptyDataSource;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.corrigonet.R;

public class AboutActivity extends ActivityWithEmptyDataSource {

    @Override
    public boolean isPreLoginActivity()
        {
        return true;
        }

    @Override
    protected StaticTitleProvider getTitleProvider()
        {
        return StaticTitleProvider.fromResId(R.string.App_ScrTitle_About);
        }

    @Override
    protected void createUI()
        {
        setContentView(R.layout.about);
        TextView versionNameField = (TextView)findViewById(R.id.about_version_name);
        // The format string takes two arguments in this order: the version from
        // Tools.getBuildVersion, then the build_date string resource.
        versionNameField.setText(getString(R.string.Cmn_Value_BuildDateAndVersion_2, Tools.getBuildVersion(this), getString(R.string.build_date)));
        }
    }
