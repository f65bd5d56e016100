package com.mibetro.corrigonet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.mibetro.corrigonet.preferences.PrefManager;
import com.mibetro.corrigonet.ui.AboutActivity;
import com.mibetro.corrigonet.ui.LoginActivity;
import com.mibetro.corrigonet.ui.PreferencesActivity;
import com.mibetro.corrigonet.ui.mywork.MyWorkActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Locale;

public class SettingsTest extends JobTestBase {
    private final Locale _initialLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(_initialLocale);
    }

    @Test
    public void customServerUrlIsCheckedAndAboutOpens() {
        LoginActivity login = launch(LoginActivity.class);
        clickMenu(login, R.string.Cmn_Btn_Settings);
        PreferencesActivity settings = next(PreferencesActivity.class);
        String url = new PrefManager(settings).getServerUrl();

        enterCustomUrl(settings, " ");
        assertEquals(settings.getString(R.string.Error_Msg_ServerURLRequired), ShadowToast.getTextOfLatestToast());
        enterCustomUrl(settings, "localhost:8443");
        assertEquals(settings.getString(R.string.Error_Msg_InvalidServerURL), ShadowToast.getTextOfLatestToast());
        assertEquals(url, new PrefManager(settings).getServerUrl());
        enterCustomUrl(settings, "https://server.example:8443");
        assertEquals("https://server.example:8443", new PrefManager(settings).getServerUrl());

        click(settings, "about");
        next(AboutActivity.class);
    }

    @Test
    public void switchingTheLanguageLogsOutAndSetsTheLocale() {
        MyWorkActivity myWork = logIn(MyWorkActivity.class);
        tapDrawerEntry(myWork, R.string.Cmn_Btn_Settings);
        PreferencesActivity settings = next(PreferencesActivity.class);
        // As the list's dialog does on a choice: ask the listener, then store the value.
        ListPreference language = (ListPreference) settings.findPreference(PrefManager.APPLICATION_LOCALE_KEY);
        if (ReflectionHelpers.<Boolean>callInstanceMethod(Preference.class, language, "callChangeListener", ClassParameter.from(Object.class, "es"))) {
            language.setValue("es");
        }
        next(MyWorkActivity.class);
        next(LoginActivity.class);
        assertFalse(settings.getContext().isLoggedIn());
        assertEquals("es", settings.getApplicationContext().getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void resettingTheDatabaseAsksFirstThenEmptiesIt() {
        MyWorkActivity myWork = logIn(MyWorkActivity.class);
        tapDrawerEntry(myWork, R.string.Cmn_Btn_Settings);
        PreferencesActivity settings = next(PreferencesActivity.class);
        click(settings, "resetDatabase");
        AlertDialog dialog = waitForDialog(settings.getString(R.string.Cmn_DlgMsg_ConfirmDBReset));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the reset", () -> settings.getString(R.string.Preferences_DlgMsg_DBReset).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(settings.getContext().isLoggedIn());
        assertEquals(0, settings.getContext().getWorkOrderManager().countWorkOrders());
    }

    private static void click(PreferencesActivity settings, String key) {
        Preference preference = settings.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    /** Types into the custom URL's dialog and confirms it, as the preference's OK button does. */
    private static void enterCustomUrl(PreferencesActivity settings, String url) {
        EditTextPreference customUrl = (EditTextPreference) settings.findPreference(PrefManager.SERVER_CUSTOM_URL_KEY);
        customUrl.getEditText().setText(url);
        ReflectionHelpers.callInstanceMethod(EditTextPreference.class, customUrl, "onDialogClosed", ClassParameter.from(boolean.class, true));
    }
}
