/*
 * Builds the settings screen from an XML preference resource and attaches listeners for server
 * choice, database reset, log sending, location info, language and the about screen. The server
 * section is kept only before login and the location entry only after it. Lifecycle, dialog,
 * progress, title, saved-state and task-result calls are all forwarded to one
 * MibetroActivityHelper, which holds that shared state. Database reset and language change run as
 * queued tasks. Each task logs the user out in the background if needed, does its own work, then
 * navigates to the stack root on the UI side.
 */
package com.mibetro.corrigonet.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.mibetro.common.Tools;
import com.mibetro.common.jcservice.Http;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.BundleReader;
import com.mibetro.common.serialization.BundleWriter;
import com.mibetro.common.serialization.MibetroBundle;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.actionbar.ActionBarWrapper;
import com.mibetro.common.ui.asynctask.AsyncTaskKind;
import com.mibetro.common.ui.asynctask.AsyncTasksQueue;
import com.mibetro.common.ui.asynctask.MibetroAsyncTask;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.CompositeTitle;
import com.mibetro.common.ui.core.MibetroActivity;
import com.mibetro.common.ui.core.MibetroActivityHelper;
import com.mibetro.common.ui.core.SimpleActivityAction;
import com.mibetro.common.ui.delegatedactions.CompoundNavigation;
import com.mibetro.common.ui.dialogs.AbstractPersistentDialog;
import com.mibetro.common.ui.dialogs.OkCancelDialog;
import com.mibetro.common.ui.lifecycle.SendLogHelper;
import com.mibetro.common.utils.tools.Validation;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;

/**
 * Settings screen built on the platform PreferenceActivity rather than BaseActivity, so it
 * implements MibetroActivity itself and forwards lifecycle, dialogs, progress and task results to
 * a MibetroActivityHelper.
 */
public class PreferencesActivity extends PreferenceActivity
		implements MibetroActivity {
	/**
	 * The string forms of these ids are the entry values of the predefined server list, matched to
	 * labels by array position, so "1" pairs with the production label.
	 */
	private static final int PRODUCTION_SERVER_ID = 1;
	private static final int DEVELOPMENT_SERVER_ID = 2;
	private static final int QA_SERVER_ID = 3;

	/**
	 * Built with this activity, so every forwarded call below reaches the same helper; it receives
	 * the saved state in onCreate.
	 */
	private final MibetroActivityHelper<PreferencesActivity> _activityHelper = 
			new MibetroActivityHelper<PreferencesActivity>(this);
	/**
	 * Both are only looked up in the logged-out branch of onCreate, and updateCustomUrlEnabled is
	 * only reached from that branch.
	 */
	private EditTextPreference _customUrlPref;
	private ListPreference _predefinedUrlsPref;


	////////////////////////////////////////////////////////////////////////////////////////////////
	// MibetroActivity impl

	@Override
	public void loadDataAndUpdateUI() {
	}

	@Override
	public void onResume() {
		super.onResume();
		_activityHelper.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		_activityHelper.onPause();
	}

	@Override
	public MibetroContext getContext() {
		return _activityHelper.getContext();
	}

	/**
	 * Returning true lets the screen be used before login, which is why onCreate branches on
	 * isLoggedIn.
	 */
	@Override
	public boolean isPreLoginActivity() {
		return true;
	}

	@Override
	public boolean isRootStackActivity() {
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		_activityHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode, true);
	}

	/**
	 * The public overload passes true, so a request code of -1 is swapped for
	 * BaseActivity.START_ACTIVITY_FAKE_REQUEST_CODE; the two starts below pass false and keep -1.
	 * Example: startActivityForResult(intent, -1) sends the fake code, while
	 * startActivityWithoutRequestCode(intent) sends -1.
	 */
	private void startActivityForResult(Intent intent, int requestCode,
			boolean substituteFakeRequestCode) {
		super.startActivityForResult(intent, 
				requestCode == -1 && substituteFakeRequestCode
				? (BaseActivity.START_ACTIVITY_FAKE_REQUEST_CODE)
				: requestCode);
	}

	@Override
	public void startActivityWithoutRequestCode(Intent intent) {
		startActivityForResult(intent, -1, false);
	}

	@Override
	public void startAppRootActivity(Intent intent) {
		startActivityForResult(intent, -1, false);
	}

	@Override
	public <Result, ActivityT extends MibetroActivity> void executeTask(
			MibetroAsyncTask<ActivityT, Result> task) {
		AsyncTasksQueue.getGlobalQueue().enqueueTask(this, task);
	}
	
	/**
	 * Same path as executeTask: the task goes to the global queue with this activity as its owner.
	 */
	@Override
	public <Result, ActivityT extends MibetroActivity> void executeBackgroundTask(
			MibetroAsyncTask<ActivityT,Result> task){
		AsyncTasksQueue.getGlobalQueue().enqueueTask(this, task);
	}

	@Override
	public void onShowOrUpdateProgress(String progressMessage) {
		_activityHelper.onShowOrUpdateProgress(progressMessage);
	}

	@Override
	public void onHideProgress() {
		_activityHelper.onHideProgress();
	}
	
	/**
	 * Hands the activity itself over as the retained object across configuration changes; final,
	 * so subclasses cannot replace it.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public final Object onRetainNonConfigurationInstance() {
		return this;
	}

	/**
	 * getParent returns null when the activity is not embedded, and null passes through the cast
	 * unchanged.
	 */
	@Override
	public MibetroActivity getMibetroParent() {
		return (MibetroActivity) getParent();
	}

	@Override
	public Activity getWrappedActivity() {
		return this;
	}

	@Override
	public final void showDialog(AbstractPersistentDialog dialog) {
		_activityHelper.showDialog(dialog);
	}

	/**
	 * Platform restore runs first, then the same bundle is wrapped so the helper can read back
	 * what onSaveData wrote.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		onRestoreData(new MibetroBundle(savedInstanceState));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		onSaveData(new MibetroBundle(outState));
	}

	protected void onSaveData(BundleWriter writer) {
		_activityHelper.onSaveData(writer);
	}

	protected void onRestoreData(BundleReader reader) {
		_activityHelper.onRestoreData(reader);
	}

	@Override
	public void markReadyForAlerts() {
		_activityHelper.setReadyForAlerts(true);
	}

	@Override
	public void markNotReadyForAlerts() {
		_activityHelper.setReadyForAlerts(false);
	}

	@Override
	public String getString(LS localizedString) {
		return _activityHelper.getString(localizedString);
	}

	@Override
	public void setTitle(LS title) {
		_activityHelper.setTitle(title);
	}

	@Override
	public void setCompositeTitle(CompositeTitle title) {
		_activityHelper.setCompositeTitle(title);
	}

	@Override
	public boolean isActivityResumed() {
		return _activityHelper.isActivityResumed();
	}

	@Override
	public boolean isReadyForTaskResult() {
		return _activityHelper.isReadyForTaskResult();
	}

	@Override
	public final ActionBarWrapper getActionBarWrapper() {
		return _activityHelper.getActionBarWrapper();
	}

	@Override
	public boolean shouldHandleTaskResult(MibetroAsyncTask<?, ?> task) {
		return _activityHelper.shouldHandleTaskResult(task);
	}

	@Override
	public void onAfterHandledTaskResult(MibetroAsyncTask<?, ?> task) {
		_activityHelper.onAfterHandledTaskResult(task);
	}

	@Override
	public final void finishWithOK() {
		_activityHelper.finishWithOK();
	}

	@Override
	public final void finishWithOK(Intent okData) {
		_activityHelper.finishWithOK(okData);
	}

	@Override
	public void finishWithResultAction(CompoundNavigation action) {
		_activityHelper.finishWithResultAction(action);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Implementation

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.App_ScrTitle_Preferences);
        _activityHelper.onCreate(savedInstanceState);
		// Every key looked up below comes from this resource; findPreference returns null for a
		// key it does not contain.
		addPreferencesFromResource(R.xml.preferences);

		// When logged in, the whole server sub-screen is removed from the main screen and none of
		// its listeners are attached.
		if (getContext().isLoggedIn()) {
			PreferenceScreen serverUrlPrefScreen = (PreferenceScreen) findPreference("serverUrlPrefScreen");
			PreferenceScreen mainScreen = (PreferenceScreen) findPreference("mainScreen");
			mainScreen.removePreference(serverUrlPrefScreen);
		} else {
			PreferenceScreen serverUrlPrefScreen = (PreferenceScreen) findPreference("serverUrlPrefScreen");
	    	// Runs when the sub-screen is clicked and paints its dialog window white; returning
	    	// true marks the click as handled.
	    	serverUrlPrefScreen.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					final PreferenceScreen preferenceScreen = (PreferenceScreen)preference;
					final Dialog dialog = preferenceScreen.getDialog();
					final int whiteColorResourceId = R.color.white;
		            dialog.getWindow().setBackgroundDrawableResource(whiteColorResourceId);			    	return true;
				}
			});
	    	
			_predefinedUrlsPref = (ListPreference) findPreference("serverPredefinedURLs");
			CheckBoxPreference useCustomUrlPref = (CheckBoxPreference) findPreference("serverIsCustomURL"); 
			_customUrlPref = (EditTextPreference) findPreference("serverCustomURL");	
			
			// The enabled state starts from the stored custom-URL flag, so the two server inputs
			// agree before any change.
			updateCustomUrlEnabled(getContext().getPrefManager().isCustomServerUrl());
			// Applies the new checkbox value at once; returning true lets the preference store it.
			useCustomUrlPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					Boolean value = (Boolean) newValue;
					
					updateCustomUrlEnabled(value);
					
					//return a false if you don't want the value to be stored.
					return true;
				}
			});
			
			// Parallel arrays: index 0 pairs the production label with "1", index 1 the dev label
			// with "2", and index 2 the QA label with "3".
			String[] serverLabels = 
					new String[] { 
							getString(R.string.Preferences_Title_ServerProduction),
							getString(R.string.Preferences_Title_ServerDev),
							getString(R.string.Preferences_Title_ServerQA)
			};
			String[] serverValues = 
					new String[] {
							String.valueOf(PRODUCTION_SERVER_ID),
							String.valueOf(DEVELOPMENT_SERVER_ID),
							String.valueOf(QA_SERVER_ID)
			};
			
			_predefinedUrlsPref.setEntries(serverLabels);
			_predefinedUrlsPref.setEntryValues(serverValues);

		    // Trims the input, then shows a toast and returns false for an empty value or an
		    // invalid host, so the preference keeps its old value; only a host that passes
		    // Validation.isValidHost returns true.
		    _customUrlPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
	    			String newUrl = ((String) newValue).trim();
	    	    	Context context = getBaseContext();
	    	    	boolean isValidUrl = false;
	    	    	
					if (Tools.isEmpty(newUrl)) {
						Toast.makeText(context, Http.EMPTY_URL_ERROR_MESSAGE.toString(context), 
								Toast.LENGTH_LONG).show();
					} else if (!Validation.isValidHost(newUrl)){
						Toast.makeText(context, Http.BAD_URL_ERROR_MESSAGE.toString(context), 
								Toast.LENGTH_LONG).show();
					} else {
						isValidUrl = true;
					}

	    			return isValidUrl;
				}
			});
		}

		// A yes/no dialog carries ResetDbAction, which queues ResetDatabaseTask on the activity it
		// is given.
		Preference resetDBPref = findPreference("resetDatabase");
		resetDBPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				OkCancelDialog<?> dialog = new OkCancelDialog<>(
						R.string.Cmn_DlgMsg_ConfirmDBReset, new ResetDbAction());
				dialog.setYesNoStyle();
				showDialog(dialog);
				return true;
			}

		});
		
		Preference sendLogPref = findPreference("sendLog");
		sendLogPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				SendLogHelper.sendLog(PreferencesActivity.this);
				return true;
			}
		});
		
		// Mirror of the server section: when logged in, the entry opens GpsInfoActivity; otherwise
		// it is removed from the main screen.
		Preference locationInfoPref = findPreference("locationInfo");
		if(getContext().isLoggedIn()){
			locationInfoPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					final Intent intent = new Intent(PreferencesActivity.this, GpsInfoActivity.class);
					startActivity(intent);
					return true;
				}
			});
		}
		else{
			PreferenceScreen mainScreen = (PreferenceScreen) findPreference("mainScreen");
			mainScreen.removePreference(locationInfoPref);
		}
		
		// Parallel arrays: Spanish pairs with "es", English with "en" and Russian with "ru".
		String[] localeLabels = 
				new String[] { 
						getString(R.string.Preferences_Title_Spanish),
						getString(R.string.Preferences_Title_English),
						getString(R.string.Preferences_Title_Russian)
		};
		String[] localeValues = 
				new String[] {
						"es", 
						"en",
						"ru"
		};

		ListPreference languagePreference = (ListPreference) findPreference("applicationLocale");
		languagePreference.setEntries(localeLabels);
		languagePreference.setEntryValues(localeValues);
		
		// Each change queues SwitchLanguageTask with the chosen code, and returning true also
		// stores that code.
		languagePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				executeTask(new PreferencesActivity.SwitchLanguageTask((String)newValue));
				return true;
			}
		});
		
		
		Preference aboutPref = findPreference("about");
		aboutPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(PreferencesActivity.this, AboutActivity.class);
				startActivity(intent);
				
				return true;
			}
		});
	}
	
	/**
	 * Keeps the two server inputs exclusive: true enables only the custom URL field, false only
	 * the predefined list.
	 */
	private void updateCustomUrlEnabled(boolean useCustomUrl) {
		if (useCustomUrl) {
			_predefinedUrlsPref.setEnabled(false);
			_customUrlPref.setEnabled(true);
		} else {
			_predefinedUrlsPref.setEnabled(true);
			_customUrlPref.setEnabled(false);
		}
	}

    /**
     * Has a ParcelReader constructor beside the default one and keeps no fields of its own, so
     * onAction works only on the activity it receives.
     */
    static class ResetDbAction extends SimpleActivityAction<MibetroActivity> {

    	public ResetDbAction() {
    		super();
    	}
    	
    	public ResetDbAction(ParcelReader in) {
    		super(in);
    	}
    	
		@Override
		public void onAction(MibetroActivity activity) {
			activity.executeTask(new ResetDatabaseTask());
		}
    }

    /**
     * The parent's background job logs out first, then the database is reset. On the UI side, the
     * parent's navigation to the stack root runs before the confirmation toast.
     */
    private static class ResetDatabaseTask extends TaskWithForcedLogout {

    	private ResetDatabaseTask() {
    		super(R.string.Cmn_DlgTitle_ResettingDB);
    	}
    	
		@Override
		protected Void makeBackgroundJob() throws Exception {
			super.makeBackgroundJob();
			getContext().resetDatabase();
			return null;
		}
		
		@Override
		protected void handleResult(Void r, PreferencesActivity activity) {
			super.handleResult(r, activity);
			Toast.makeText(activity, R.string.Preferences_DlgMsg_DBReset, Toast.LENGTH_LONG).show();
		}
    }

    /**
     * The background step logs out only if the user is logged in and records that in a flag. The
     * UI step passes the flag to navigateToStackRoot. Both subclasses call super.makeBackgroundJob
     * first, so the flag is set before their own work.
     */
    private static class TaskWithForcedLogout extends MibetroAsyncTask<PreferencesActivity, Void> {

    	/**
    	 * Set on the background side and read in handleResult; it stays false when the user was
    	 * already logged out.
    	 */
    	private boolean _wasLoggenIn;
    	
    	public TaskWithForcedLogout(int progressMessageResId) {
			super(progressMessageResId);
		}

    	public TaskWithForcedLogout(AsyncTaskKind kind) {
			super(kind);
		}

    	@Override
		protected Void makeBackgroundJob() throws Exception {
			MibetroContext context = getContext();
    		if (context.isLoggedIn()){
    			_wasLoggenIn = true;
    			context.logout();
    		}
    		return null;
		}
    	
    	@Override
    	protected void handleResult(Void r, PreferencesActivity activity){
    		activity.
    			getContext().
    			getLifeCycleActivitiesHelper().
    			navigateToStackRoot(activity, _wasLoggenIn, false);
    	}
    }

    /**
     * Queued as a LOAD task rather than with a progress message. It logs out, then sets the
     * locale, and inherits the navigation to the stack root.
     */
    private static class SwitchLanguageTask extends TaskWithForcedLogout {
    	private final String _localeName;

    	private SwitchLanguageTask(String localeName) {
    		super(AsyncTaskKind.LOAD);
    		_localeName = localeName;
    	}

		@Override
		protected Void makeBackgroundJob() throws Exception {
			super.makeBackgroundJob();
			getContext().setLocale(_localeName);
			return null;
		}
	}
}
