package com.mibetro.corrigonet;

import com.mibetro.corrigonet.ui.LoginActivity;
import com.mibetro.corrigonet.ui.PreferencesActivity;

import org.junit.Test;

public class SettingsTest extends JobTestBase {
    @Test
    public void opensSettingsFromLogin() {
        LoginActivity login = launch(LoginActivity.class);
        clickMenu(login, R.string.Cmn_Btn_Settings);
        next(PreferencesActivity.class);
    }
}
