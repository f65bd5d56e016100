/*
 * Pre-login root screen that collects username, password and company, prefills them from the last
 * saved credentials, and logs in on a background task. DataSource creates an empty DataHolder,
 * whose createDataHolder builds a UIDataHolder from the restored credentials. onFillUIImpl copies
 * those values into the edit fields, fillDataHolder copies edits back, and saveImpl starts
 * LoginTask with the resulting Credentials. On success the task navigates to the work screen. On
 * failure it logs the client out and picks an error by exception type, offering the store listing
 * when a reinstall is needed.
 */
package com.mibetro.corrigonet.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.WindowManager;
import android.widget.Button;

import com.mibetro.common.MibetroExceptionHandler;
import com.mibetro.common.Log;
import com.mibetro.common.jcservice.Credentials;
import com.mibetro.common.jcservice.InvalidURLException;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.asynctask.MibetroAsyncTask;
import com.mibetro.common.ui.controls.EditText;
import com.mibetro.common.ui.core.ActivityAction;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.SimpleActivityAction;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.EmptyDataSource;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.jcservice.LoginFailureException;
import com.mibetro.corrigonet.preferences.PrefManager;

import java.net.UnknownHostException;

public class LoginActivity extends ActivityWithDataHolder<LoginActivity.UIDataHolder, LoginActivity.DataHolder, LoginActivity.DataSource> {
    private EditText _username;
    private EditText _password;
    private EditText _company;
    private Button _loginBtn;

    /**
     * Marks this screen as reachable before login and as the bottom of the activity stack.
     */
    @Override
    public boolean isPreLoginActivity() {
        return true;
    }

    @Override
    public boolean isRootStackActivity() {
        return true;
    }

    /**
     * Back leaves the screen without the unsaved-changes warning.
     */
    @Override
    protected boolean shouldWarnBeforeBack() {
        return false;
    }

    @Override
    protected DataSource createDataSource(Intent intent) {
        return new DataSource();
    }

    @Override
    protected StaticTitleProvider getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.Cmn_Value_AppName);
    }

    @Override
    protected void init(Intent intent) {
        super.init(intent);
        // Resetting the flag means later inits of this activity are not treated as a restore after
        // a crash.
        if (MibetroExceptionHandler.isRestoringAfterUncaughtException(this)) {
            Log.d(TAG, "Restored login activity after unhandled exception.");
            MibetroExceptionHandler.setRestoringAfterUncaughtException(this, false);
        }
    }

    @Override
    protected void createUI() {
        // Keeps the soft keyboard hidden when the screen opens, even though the first field is an
        // edit box.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.login);
        _username = (EditText) findViewById(R.id.fieldUsername);
        _password = (EditText) findViewById(R.id.fieldPassword);
        _company = (EditText) findViewById(R.id.fieldCompany);
        _loginBtn = (Button) findViewById(R.id.fieldSubmit);
    }

    @Override
    protected void onFillUIImpl(DataHolder dataHolder, UIDataHolder uiDataHolder) {
        super.onFillUIImpl(dataHolder, uiDataHolder);
        _username.setText(uiDataHolder.getUsername());
        _password.setText(uiDataHolder.getPassword());
        _company.setText(uiDataHolder.getCompany());
        // The submit listener comes from the base class, so pressing login goes through the base
        // save flow that ends in saveImpl.
        _loginBtn.setOnClickListener(getSubmitClickListener());
    }

    /**
     * No save menu item, so the login button is the only way to submit.
     */
    @Override
    protected boolean shouldAddSaveMenuItem() {
        return false;
    }

    @Override
    protected void fillDataHolder(UIDataHolder dataHolder) {
        dataHolder.setUsername(_username.getStringValue());
        dataHolder.setPassword(_password.getStringValue());
        dataHolder.setCompany(_company.getStringValue());
    }

    @Override
    protected void saveImpl(UIDataHolder dataHolder) {
        // Passes the holder's own Credentials object to the task rather than a copy.
        executeTask(new LoginTask(dataHolder.getCredentials()));
    }

    public void goToMyWorkActivity() {
        getContext()
                .getLifeCycleActivitiesHelper().navigateToMyWork(this);
    }

    @Override
    protected void onShowOrUpdateProgress() {
        super.onShowOrUpdateProgress();
        _loginBtn.setEnabled(false);
    }

    @Override
    public void onHideProgress() {
        super.onHideProgress();
        _loginBtn.setEnabled(true);
    }

    @Override
    public void onCreateOptionsMenu(MenuBuilder menuBuilder) {
        menuBuilder.addSettingsMenuItem();
        menuBuilder.add(R.string.Cmn_Btn_About, R.drawable.ic_info_outline, true,
                new ActivityAction<BaseActivity>() {
                    @Override
                    public void onAction(BaseActivity activity) {
                        Intent intent = new Intent(activity, AboutActivity.class);
                        activity.startActivity(intent);
                    }
                });
    }

    /**
     * The ParcelReader constructor lets the action be rebuilt from a parcel with the dialog that
     * carries it. It opens the store listing for this app's package.
     */
    private static class OpenMarketAction extends SimpleActivityAction<BaseActivity> {
        private static final String TAG = "OpenMarketAction";

        public OpenMarketAction() {
        }

        private OpenMarketAction(ParcelReader in) {
            super(in);
        }

        @Override
        public void onAction(BaseActivity activity) {
            try {
                Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "Failed to start Market.");
                activity.error(R.string.Cmn_Error_MarketFailed);
            }
        }
    }

    private static class LoginTask extends MibetroAsyncTask<LoginActivity, Void> {
        private final Credentials _credentials;

        private LoginTask(Credentials credentials) {
            super(R.string.Cmn_DlgTitle_LoggingIn);
            _credentials = credentials;
        }

        @Override
        protected Void makeBackgroundJob() throws Exception {
            // Login runs on the background thread and receives the task itself. Any exception it
            // throws goes to handleException instead of handleResult.
            getContext().login(_credentials, this);
            return null;
        }

        @Override
        protected void handleResult(Void result, LoginActivity activity) {
            activity.goToMyWorkActivity();
        }

        /**
         * logout runs first, so every failure leaves the client logged out before a message is
         * chosen. The branches are checked in order. A LoginFailureException shows its own
         * message, either alone or with an ok/cancel store prompt. A cause of UnknownHostException
         * is reported as a connection failure only when a custom server URL is set. With the
         * default URL it falls through to the InvalidURLException check and then to the base
         * handling.
         */
        @Override
        protected void handleException(Exception e, LoginActivity activity) {
            Log.e(TAG, "Exception during login. Mark client as not logged in.", e);
            activity.getContext().logout();
            PrefManager prefManager = new PrefManager(activity);
            if (e instanceof LoginFailureException) {
                if (((LoginFailureException) e).isReinstallNeeded()) {
                    activity.showOkCancelDialog(((LoginFailureException) e).getGuiMessage(), new OpenMarketAction());
                } else {
                    error(((LoginFailureException) e).getGuiMessage());
                }
            } else if ((e.getCause() != null) && (e.getCause() instanceof UnknownHostException) && prefManager
                    .isCustomUrl()) {
                Log.e(TAG, "Bad URL", e);
                error(LS.fromResId(R.string.Login_Error_FailedToConnect_1, e.getMessage()));
            } else if (e instanceof InvalidURLException) {
                Log.e(TAG, "Bad URL: " + ((InvalidURLException) e).getUrl());
                error(LS.fromString(e.getMessage()));
            } else {
                super.handleException(e, activity);
            }
        }
    }

    /**
     * Holds the credentials being edited and is written to and read from a parcel. writeToParcel
     * writes them after the base data, in the same order the ParcelReader constructor reads them
     * back.
     */
    public static class UIDataHolder extends BaseDataHolder {
        private final Credentials _credentials;

        /**
         * Copies the restored fields into a new Credentials, so edits never change the restored
         * object. A null argument gives empty credentials.
         */
        public UIDataHolder(Credentials restoredCredentials) {
            _credentials = new Credentials();
            if (restoredCredentials != null) {
                _credentials.setCompany(restoredCredentials.getCompany());
                _credentials.setUsername(restoredCredentials.getUsername());
                _credentials.setPassword(restoredCredentials.getPassword());
                _credentials.setDeviceId(restoredCredentials.getDeviceId());
            }
        }

        private UIDataHolder(ParcelReader in) {
            super(in);
            _credentials = (Credentials) in.readMibetroParcelable();
        }

        public void setUsername(String username) {
            _credentials.setUsername(username);
        }

        public void setPassword(String password) {
            _credentials.setPassword(password);
        }

        public void setCompany(String company) {
            _credentials.setCompany(company);
        }

        public String getUsername() {
            return _credentials.getUsername();
        }

        public String getPassword() {
            return _credentials.getPassword();
        }

        public String getCompany() {
            return _credentials.getCompany();
        }

        public Credentials getCredentials() {
            return _credentials;
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            super.writeToParcel(dest);
            dest.writeMibetroParcelable(_credentials);
        }
    }

    /**
     * Carries no data of its own. Its role is to build the UIDataHolder from the last saved
     * credentials.
     */
    public static class DataHolder extends AbstractDataHolder implements IEditDataHolder<UIDataHolder> {

        protected DataHolder() {}

        protected DataHolder(AbstractDataHolder oldDataHolder) {
            super(oldDataHolder);
        }

        @Override
        public UIDataHolder createDataHolder(MibetroContext context, Intent intent) {
            return new UIDataHolder(context.tryRestoreLastCredentials());
        }

    }

    /**
     * Supplies an empty DataHolder, since the screen loads nothing beyond the restored
     * credentials.
     */
    public static class DataSource extends EmptyDataSource<DataHolder> {
        protected DataSource() {}

        protected DataSource(ParcelReader in) {
            super(in);
        }

        @Override
        protected DataHolder createEmptyDataHolder() {
            return new DataHolder();
        }
    }
}
