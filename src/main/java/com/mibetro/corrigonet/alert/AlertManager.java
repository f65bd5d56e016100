/*
 * Stores alerts as database rows and turns them into broadcasts and system notifications, while
 * holding at most one pending logout error in memory. Each add writes a BaseAlert row and calls
 * wakeUp. sendSingleMessage broadcasts the id of the oldest alert not yet shown. Other methods
 * mark alerts shown, remove them or query them by type and shown flag through the shared database
 * helper. While the UI is inactive, showSystemNotification posts one notification under a fixed id
 * that either opens a single alert's work order or summarizes several unshown server alerts.
 */
package com.mibetro.corrigonet.alert;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.mibetro.common.CurrentTimeProvider;
import com.mibetro.common.Log;
import com.mibetro.common.core.BackgroundContext;
import com.mibetro.common.localization.LS;
import com.mibetro.common.persistence.CommonPersistenceHelper;
import com.mibetro.common.persistence.DeleteBuilder;
import com.mibetro.common.persistence.QueryBuilder;
import com.mibetro.common.persistence.UpdateBuilder;
import com.mibetro.common.services.BaseBackgroundLoopingService;
import com.mibetro.common.storage.StorageId;
import com.mibetro.common.ui.activities.RootDispatchActivity;
import com.mibetro.common.utils.AndroidVersion;
import com.mibetro.common.utils.tools.StringTools;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.jcservice.LoginFailureException;
import com.mibetro.corrigonet.ui.wo.WODetailsActivity;

import java.util.ArrayList;
import java.util.List;

public class AlertManager extends BaseBackgroundLoopingService<BackgroundContext> {
	public static final String BROADCAST = "com.mibetro.corrigonet.alert.broadcast";
	/**
	 * One id is shared by show and hide, so each new notification replaces the previous one and
	 * hide removes it.
	 */
	private static final int SERVER_ALERT_NOTIFICATION_ID = 1;

	private final CommonPersistenceHelper _dbHelper;
	/**
	 * Kept in memory only and not stored with the alert rows; it holds the first logout error
	 * until removeLogoutMessage clears it.
	 */
	private LoginFailureException _logoutError;

	public AlertManager(MibetroContext context, Context appContext) {
		super(context, appContext);
		_dbHelper = context.getDBHelper();
		removeLogoutMessage();
	}

	public void removeLogoutMessage() {
		Log.i(TAG, "removeLogoutMessage");
		_logoutError = null;
	}

	public long getSleepInterval() {
		// 1000 while the UI is active, otherwise 10*60*1000 = 600000, a pause 600 times longer
		// when nothing is on screen.
		return getContext().isUIStateActive()?1000:10*60*1000;
	}

	public void sendSingleMessage() {
		try {
			// Nothing here marks the alert shown, so repeated calls broadcast the same alert until
			// markAsShown runs for it.
			BaseAlert Alert = next();
			if (Alert != null) {
				Intent broadcastIntent = new Intent(BROADCAST);
				broadcastIntent.putExtra("id", Alert.getId());
				getAppContext().sendBroadcast(broadcastIntent);
			}
		} catch (Exception ex) {
			// Any failure is logged and rethrown unchecked, so it reaches the caller instead of
			// being swallowed.
			Log.e(TAG, "Send Alert Problem", ex);
			throw new RuntimeException(ex);
		}
	}

	public boolean isEmpty() {
		// Empty means no alert is waiting to be shown; alerts already shown may still be stored.
		return next() == null;
	}

	public BaseAlert next() {
		QueryBuilder<BaseAlert, String> queryBuilder = _dbHelper.queryBuilder(BaseAlert.class);
		queryBuilder.where().eq(BaseAlert.SHOWN_FIELD, false);
		// Ascending generated id puts the earliest stored unshown alert first.
		queryBuilder.orderBy(BaseAlert.ID_FIELD, true);
		return queryBuilder.queryForFirst();
	}

	public BaseAlert get(int id) {
		QueryBuilder<BaseAlert, String> qb = _dbHelper.queryBuilder(BaseAlert.class);
		qb.where().eq(BaseAlert.ID_FIELD, id);
		return qb.queryForFirst();
	}

	public long notShownCount() {
		QueryBuilder<BaseAlert, String> qb = _dbHelper.queryBuilder(BaseAlert.class);
		qb.where().eq(BaseAlert.SHOWN_FIELD, false);
		return qb.queryForCountAll();
	}

	public List<BaseAlert> getAllWOAlerts() {
		QueryBuilder<BaseAlert, String> qb = _dbHelper.queryBuilder(BaseAlert.class);
		// Only server alerts, shown or not, newest first by creation time.
		qb.where().eq(BaseAlert.TYPE_FIELD, AlertTypes.SERVER_ALERT);
		qb.orderBy(BaseAlert.CREATED_DATE_FIELD, false);
		return qb.query();
	}

	public List<BaseAlert> getAllNotShownServerAlerts() {
		QueryBuilder<BaseAlert, String> qb = _dbHelper.queryBuilder(BaseAlert.class);
		// Error alerts are never included, so only server alerts can reach a system notification.
		qb.where().eq(BaseAlert.TYPE_FIELD, AlertTypes.SERVER_ALERT)
				.and().eq(BaseAlert.SHOWN_FIELD, false);
		qb.orderBy(BaseAlert.CREATED_DATE_FIELD, false);
		return qb.query();
	}

	private void add(BaseAlert Alert) {
		// The create call reports how many rows it inserted; any count other than 1 aborts with an
		// exception before wakeUp is reached.
		if (_dbHelper.getDaoWrapper(BaseAlert.class).create(Alert) != 1) {
			throw new RuntimeException("Failure adding object " + Alert); //$NON-NLS-1$
		}
		Log.d(TAG, "add: " + Alert);
		wakeUp();
	}

	public void markAsShown(int alertId) {
		BaseAlert alert = get(alertId);
		markAsShown(alert);
	}

	public void markAsShown(BaseAlert alert) {
		alert.setWasShown(true);
		_dbHelper.getDaoWrapper(BaseAlert.class).update(alert);
	}

	public void markAllWOAlertsShown() {
		UpdateBuilder<BaseAlert, String> updateBuilder = _dbHelper.updateBuilder(BaseAlert.class);
		updateBuilder.updateColumnValue(BaseAlert.SHOWN_FIELD, true);
		// One update marks every unshown server alert as shown; error alerts keep their state.
		updateBuilder.where().eq(BaseAlert.SHOWN_FIELD, false).and().eq(BaseAlert.TYPE_FIELD, AlertTypes.SERVER_ALERT);
		updateBuilder.update();
	}

	public void remove(int id) {
		Log.d(TAG, "remove alert with id = " + id);
		DeleteBuilder<BaseAlert, String> db = _dbHelper.deleteBuilder(BaseAlert.class);
		db.where().eq(BaseAlert.ID_FIELD, id);
		db.delete();
	}

	public void removeAll(List<BaseAlert> collection) {
		Log.d(TAG, "remove all alerts");
		_dbHelper.getDaoWrapper(BaseAlert.class).delete(collection);
	}

	public void addWoAlert(int typeId, String text, int woServerId, String woNumber) {
		// Both overloads map the raw type id through ServerAlertReason.fromId, so an unmapped id
		// is stored with the Unknown reason.
		add(BaseAlert.createServerAlert(getContext().getAndroidContext(), ServerAlertReason.fromId(typeId), text, woServerId, woNumber));
	}

	public void addWoAlert(int typeId, String text) {
		add(BaseAlert.createServerAlert(getContext().getAndroidContext(), ServerAlertReason.fromId(typeId), text));
	}

	public void addServerError(LS caption, String text) {
		add(BaseAlert.createServerError(caption, text));
	}

	public void addError(LS caption, String text) {
		add(BaseAlert.createError(caption, text));
	}

	public void addLogoutError(LoginFailureException lfe) {
		// Rejecting null means a null from getLogoutError always means no error is pending.
		if (lfe == null) {
			throw new IllegalArgumentException("LoginFailureException is null");
		}

		// The first error wins; later ones are only logged until removeLogoutMessage clears the
		// field.
		if (_logoutError == null) {
			Log.i(TAG, "Add logout error'" + lfe + "'");
			_logoutError = lfe;
		} else {
			Log.i(TAG, "Don't replace existing _logoutError '" + _logoutError + "' with LoginFailureException '" + lfe + "'");
		}
		// wakeUp is called even when the new error was ignored.
		wakeUp();
	}

  public LoginFailureException getLogoutError() {
    return _logoutError;
  }

  /**
   * Method generates PendingIntent that activates application if not active.
   * @param context The context of current thread
   * @return PendingIntent that activates application
   */
  private static PendingIntent createActivateApplicationIntent(Context context) {
		Intent i = new Intent(context, RootDispatchActivity.class);
		i.setAction(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		return PendingIntent.getActivity(context, 0, i, 0);
	}

	/**
	 * Creates intent to view certain work order.
	 * @param context The context of current thread
	 * @param serverWoId The ID of the work order.
	 * @return The PendingIntent that activates WODetailsActivity for specified work order.
	 */
	private PendingIntent createWoDetailsIntent(Context context, int serverWoId) {
		Intent i = WODetailsActivity.createWoDetailsIntent(context, StorageId.fromServerId(serverWoId), false);
		// Adds the process id and the session's user and database ids as extras next to the work
		// order target.
		i.putExtra("Dbg_PID", Process.myPid()); //$NON-NLS-1$
		i.putExtra("Dbg_User_ID", getContext().getSession().getUserId()); //$NON-NLS-1$
		i.putExtra("Dbg_Company_ID", getContext().getSession().getDatabaseId()); //$NON-NLS-1$
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return PendingIntent.getActivity(context, 0, i, 0);
	}

	public void hideSystemNotification() {
		Log.d(TAG,"Hide notification");
		((NotificationManager) getContext().getAndroidContext().getSystemService(
				Context.NOTIFICATION_SERVICE)).cancel(SERVER_ALERT_NOTIFICATION_ID);
	}

  private static int getNotificationIconId() {
    return AndroidVersion.isBeforeVersion23() ? R.drawable.ic_notifications_21
        : (AndroidVersion.isBeforeVersion3() ? R.drawable.ic_notifications_23 : R.drawable.ic_notifications_30);
  }

  @SuppressWarnings({"deprecation"})
	public void showSystemNotification() {
		// While the UI is active nothing is posted, and the alerts stay unshown.
		if (getContext().isUIStateActive()) {
			//ui is active, no reason to show system notification
			Log.d(TAG,"Skip system notification: UI is active");
		} else {
			List<BaseAlert> allNotShownAlerts = getContext().getAlertManager().getAllNotShownServerAlerts();
			if (allNotShownAlerts.isEmpty()) {
				Log.d(TAG,"No not shown alerts.");
			} else {
				Log.d(TAG,"Add notification for " + allNotShownAlerts.size() + " not shown alerts.");
				Context context = getContext().getAndroidContext();
				// Put up the notification.
				final Notification notification = new Notification();
				notification.when = CurrentTimeProvider.currentLocalTime();
				notification.icon = getNotificationIconId();
				notification.defaults = Notification.DEFAULT_ALL;
				notification.ledOnMS = 500;
				notification.ledOffMS = 100;
				notification.ledARGB = 0xffe09040;
				notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;

				final PendingIntent i;
				String title;
				// One alert: the notification opens its work order when isWoRelated (server id
				// nonzero), otherwise the launcher activity, and the alert's own title and text
				// fill it.
				if (allNotShownAlerts.size() == 1) {
					BaseAlert alert = allNotShownAlerts.get(0);
					Log.d(TAG, "Show notification for WO ID " + alert.getWoServerId());
					i = alert.isWoRelated()? createWoDetailsIntent(context, alert.getWoServerId()) : createActivateApplicationIntent(context);
					title = getContext().getString(alert.getSystemNotificationTitle());
					notification.tickerText = title;
					notification.setLatestEventInfo(context,
							title, alert.getText(), i);
				} else {
					// Several alerts: the notification opens the app, shows the alert count as its
					// number and a title listing work order numbers. Its text names the earliest
					// created alert from findMostImportantServerAlert, which cannot return null
					// here because the list has at least two entries.
					String MULTIPLE_ALERTS_CAPTION = getMultipleAlertsDialogTitle(allNotShownAlerts);
					i = createActivateApplicationIntent(context);
					notification.number = allNotShownAlerts.size();
					title = MULTIPLE_ALERTS_CAPTION;
					notification.tickerText = title;
					BaseAlert mostImportant = BaseAlert.findMostImportantServerAlert(allNotShownAlerts);
					notification.setLatestEventInfo(context, MULTIPLE_ALERTS_CAPTION,
                            getContext().getString(LS.fromResId(
                                    R.string.Alert_DlgMsg_MultipleAlertsSystemNotification_1
                                    , mostImportant.getSystemNotificationTitle())), i);
				}
				Log.d(TAG,"Showing notification " + notification);
				final NotificationManager notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// Cancelling first removes the earlier notification under the same id, so the new
				// one is posted in its place.
				notificationManager.cancel(SERVER_ALERT_NOTIFICATION_ID);
				notificationManager.notify(SERVER_ALERT_NOTIFICATION_ID, notification);
			}
		}
	}

	/**
	 * Generates title of multiple work orders notification.
	 *
	 * @param allNotShownAlerts The work orders for which notification is shown.
	 * @return The title of multiple work orders notification.
	 */
	public String getMultipleAlertsDialogTitle(List<BaseAlert> allNotShownAlerts) {
		// Only work-order-related alerts contribute numbers, but the count passed to the strings
		// covers all alerts.
		List<String> woNumbers = new ArrayList<String>();
		for (BaseAlert alert : allNotShownAlerts) {
			if (alert.isWoRelated()) {
				woNumbers.add(alert.getWoNumber());
			}
		}
		// At most three numbers are listed. With five related alerts the first three are joined
		// and 5-3 = 2 is passed as the remainder to the three-argument string. With two related
		// alerts out of four, both are listed and the two-argument string gets the count 4.
		int limit = woNumbers.size() > 3? 3: woNumbers.size();
		String woNumbersString = StringTools.joinList(woNumbers.subList(0, limit), ", "); //$NON-NLS-1$
		return woNumbers.size()>limit?
				getContext().getString(R.string.Alert_DlgMsg_ReceivedAlerts_3, allNotShownAlerts.size(), woNumbersString, woNumbers.size()-limit)
				:getContext().getString(R.string.Alert_DlgMsg_ReceivedAlerts_2, allNotShownAlerts.size(), woNumbersString);
	}

}
