/*
 * Exercises the Settings screen: the custom server URL check and the About screen, switching the
 * language, and resetting the local database. The preferences are driven without their dialogs.
 * chooseLanguage and enterCustomUrl call the hooks the platform's preference dialogs call, and
 * click invokes a preference's click listener directly. Switching the language from My Work logs
 * the user out, so the app passes through My Work on its way to Login.
 */
package com.mibetro.corrigonet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.TextView;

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
    /**
     * JUnit makes a new instance for each test, so this captures the default locale before that
     * test runs. restoreLocale can then undo any change the language switch makes to the JVM's
     * default.
     */
    private final Locale _initialLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(_initialLocale);
    }

    @Test
    public void customServerUrlIsCheckedAndAboutShowsTheBuildDate() {
        LoginActivity login = launch(LoginActivity.class);
        clickMenu(login, R.string.Cmn_Btn_Settings);
        PreferencesActivity settings = next(PreferencesActivity.class);
        // This is the URL in force before the checks, and refused entries must leave it unchanged.
        String url = new PrefManager(settings).getServerUrl();

        // A single space counts as no URL at all, and the app reports the refusal with a toast.
        enterCustomUrl(settings, " ");
        assertEquals(settings.getString(R.string.Error_Msg_ServerURLRequired), ShadowToast.getTextOfLatestToast());
        // An address without a scheme is refused as invalid, and the stored server URL stays as it
        // was.
        enterCustomUrl(settings, "localhost:8443");
        assertEquals(settings.getString(R.string.Error_Msg_InvalidServerURL), ShadowToast.getTextOfLatestToast());
        assertEquals(url, new PrefManager(settings).getServerUrl());
        enterCustomUrl(settings, "https://server.example:8443");
        // A complete https address is accepted and becomes the URL the app uses.
        assertEquals("https://server.example:8443", new PrefManager(settings).getServerUrl());

        click(settings, "about");
        AboutActivity about = next(AboutActivity.class);
        // The version line must read "Version", some text, ", built ", then a four-digit year,
        // two-digit month and two-digit day joined by hyphens.
        assertTrue(((TextView) about.findViewById(R.id.about_version_name)).getText().toString().matches("Version .+, built \\d{4}-\\d\\d-\\d\\d"));
    }

    @Test
    public void switchingTheLanguageLogsOutAndShowsLoginInThatLanguage() {
        MyWorkActivity myWork = logIn(MyWorkActivity.class);
        tapDrawerEntry(myWork, R.string.Cmn_Btn_Settings);
        PreferencesActivity settings = next(PreferencesActivity.class);
        chooseLanguage(settings, "ru");
        // My Work is started first as the stack root, and it sends the logged-out user on to
        // Login.
        next(MyWorkActivity.class);
        LoginActivity login = next(LoginActivity.class);
        assertFalse(settings.getContext().isLoggedIn());
        // This joins the title, the three field hints and the button text with "|", and every part
        // must now be in Russian.
        assertEquals("Заказ-наряды выездного обслуживания|Имя пользователя|Пароль|Компания|Войти", loginTexts(login));

        // On Login, Settings comes from the options menu, not the drawer, and after this switch
        // the next screen the app starts is Login itself.
        clickMenu(login, R.string.Cmn_Btn_Settings);
        chooseLanguage(next(PreferencesActivity.class), "es");
        assertEquals("Órdenes de trabajo de servicio en campo|Nombre de usuario|Contraseña|Empresa|Iniciar sesión", loginTexts(next(LoginActivity.class)));
    }

    @Test
    public void resettingTheDatabaseAsksFirstThenEmptiesIt() {
        MyWorkActivity myWork = logIn(MyWorkActivity.class);
        tapDrawerEntry(myWork, R.string.Cmn_Btn_Settings);
        PreferencesActivity settings = next(PreferencesActivity.class);
        click(settings, "resetDatabase");
        // The reset asks for confirmation first, and nothing is cleared until OK is tapped.
        AlertDialog dialog = waitForDialog(settings.getString(R.string.Cmn_DlgMsg_ConfirmDBReset));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The reset finishes off the main thread, and the test treats the toast with the
        // reset-done text as its end.
        waitUntil("the reset", () -> settings.getString(R.string.Preferences_DlgMsg_DBReset).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(settings.getContext().isLoggedIn());
        // Afterwards the user is logged out and the local store holds no work orders.
        assertEquals(0, settings.getContext().getWorkOrderManager().countWorkOrders());
    }

    /** As the language list's dialog does on a choice: asks the listener, then stores the value. */
    private static void chooseLanguage(PreferencesActivity settings, String locale) {
        ListPreference language = (ListPreference) settings.findPreference(PrefManager.APPLICATION_LOCALE_KEY);
        // Preference.callChangeListener is not public, so it is called by reflection. When the
        // listener returns false, the value is not stored, just as with the real dialog.
        if (ReflectionHelpers.<Boolean>callInstanceMethod(Preference.class, language, "callChangeListener", ClassParameter.from(Object.class, locale))) {
            language.setValue(locale);
        }
    }

    /** The Login screen's title, field hints and button text. */
    private static String loginTexts(LoginActivity login) {
        // The views are cast to TextView because getHint and getText are declared there.
        return login.getTitle() + "|" + ((TextView) login.findViewById(R.id.fieldUsername)).getHint() + "|"
                + ((TextView) login.findViewById(R.id.fieldPassword)).getHint() + "|"
                + ((TextView) login.findViewById(R.id.fieldCompany)).getHint() + "|"
                + ((TextView) login.findViewById(R.id.fieldSubmit)).getText();
    }

    private static void click(PreferencesActivity settings, String key) {
        Preference preference = settings.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    /** Types into the custom URL's dialog and confirms it, as the preference's OK button does. */
    private static void enterCustomUrl(PreferencesActivity settings, String url) {
        EditTextPreference customUrl = (EditTextPreference) settings.findPreference(PrefManager.SERVER_CUSTOM_URL_KEY);
        customUrl.getEditText().setText(url);
        // EditTextPreference.onDialogClosed(true) is what the OK button triggers. It reads the
        // edit text and passes the value through the change listener before storing it, so a
        // refused URL is never saved.
        ReflectionHelpers.callInstanceMethod(EditTextPreference.class, customUrl, "onDialogClosed", ClassParameter.from(boolean.class, true));
    }
}
