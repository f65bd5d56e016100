package com.mibetro.corrigonet.alert;

import android.content.Context;

import com.mibetro.common.CurrentTimeProvider;
import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.corrigonet.R;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One database row per alert; fields without a column name take their default column names.
 */
@DatabaseTable
public class BaseAlert {
    public static final String CREATED_DATE_FIELD = "created";
    public static final String ID_FIELD = "id";
    public static final String SHOWN_FIELD = "shown";
    public static final String TYPE_FIELD = "type";

    private static final String TAG = "BaseAlert";
		
	@DatabaseField(generatedId = true, columnName = ID_FIELD)
	private int _id;
	
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private LS _caption;

	@DatabaseField
	private String _text;

	@DatabaseField(columnName = CREATED_DATE_FIELD)
	private long _creationDate;
	
	@DatabaseField(columnName = TYPE_FIELD)
	private AlertTypes _alertType;
	
	//Server work order identifier
  @DatabaseField
	private int _woServerId;
	
	//Work order number
	@DatabaseField
	private String _woNumber;
	
	@DatabaseField
	private ServerAlertReason _serverAlertReason;
	
	@DatabaseField(columnName = SHOWN_FIELD)
	private boolean _wasShown;
	
	/**
	 * Empty constructor for the ORM to build rows read from the database.
	 */
	BaseAlert() {
	}

	private BaseAlert(LS caption, String text,
			AlertTypes alertType) {
		_creationDate = CurrentTimeProvider.currentLocalTime();
		_caption = caption;
		_text = text;
		_alertType = alertType;
	}
	
	//Error that generated on server
	public static BaseAlert createServerError(LS caption, String text) {
		return new BaseAlert(caption, text, 
				AlertTypes.SERVER_ERROR);
	}
	
	//Common errors in application
	public static BaseAlert createError(LS caption, String text) {
		return new BaseAlert(caption, text, 
				AlertTypes.BACKGROUND_ERROR);
	}
	
	//Common server alert which is not mapped to certain work order
	public static BaseAlert createServerAlert(Context context, ServerAlertReason serverAlertReason, String text) {
		BaseAlert alert = new BaseAlert(
                serverAlertReason.getDisplayableName()
                ,text, AlertTypes.SERVER_ALERT);
		alert._serverAlertReason = serverAlertReason; 
		return alert;
	}

	//Server alert which is mapped to certain work order
	public static BaseAlert createServerAlert(Context context, 
            ServerAlertReason serverAlertReason, 
            String text, int woServerId, String woNumber) {
		// With no work order number the caption falls back to the reason name alone.
		LS ls = Tools.isEmpty(woNumber) ? serverAlertReason.getDisplayableName()
				: LS.fromResId(R.string.Alert_DlgTitle_SingleWORelatedAlert_1, woNumber);
		BaseAlert alert = new BaseAlert(ls, text, AlertTypes.SERVER_ALERT);
		alert._serverAlertReason = serverAlertReason;
		alert._woServerId = woServerId;
		alert._woNumber = woNumber;
		return alert;
	}

	public AlertTypes getAlertType() {
		return _alertType;
	}

	//Alert title to show in dialog
	public LS getAlertTitle() {
		return _caption;
	}

	//Alert title to show in system notification
	public LS getSystemNotificationTitle() {
		// Non-server alerts have no reason and use their caption; server alerts combine reason and
		// work order number when there is one.
		return _serverAlertReason!=null?
				Tools.isEmpty(_woNumber)?_serverAlertReason.getDisplayableName()
						:LS.fromResId(R.string.Alert_DlgTitle_SingleAlertSystemNotification_2, _serverAlertReason.getDisplayableName(), _woNumber)
						:_caption;
	}
	
	//Show this alert in alerts list
	public LS getAlertListValue() {
		return _caption;
	}

	public String getText() {
		return _text;
	}
	
	//Alert identifier for current application instance
	public int getId() {
		return _id;
  }
	
	//Indicates whether alert was already shown
	public boolean isWasShown() {
		return _wasShown;
	}
	
	void setWasShown(boolean wasShown) {
		_wasShown = wasShown;
	}
		
  public int getWoServerId() {
    return _woServerId;
  }

  public ServerAlertReason getServerAlertReason() {
    return _serverAlertReason;
  }

  //Get work order number that is mapped to this alert 
	public String getWoNumber() {
		return _woNumber;
	}

  //Occurrence date of this alert in the system
  public long getCreatedTime() {
    return _creationDate;
  }
	
	public boolean isWoRelated() {
		// Work order id 0 marks an alert with no work order, the value unmapped alerts keep by
		// default.
		return _woServerId != 0;
	}

	@Override
	public String toString() {
		return "BaseAlert{" +
				"_id=" + _id +
				", _caption='" + LS.toDebugString(_caption) + '\'' +
				", _text='" + _text + '\'' +
				", _creationDate=" + _creationDate +
				", _alertType=" + _alertType +
				", _woServerId=" + _woServerId +
				", _woNumber='" + _woNumber + '\'' +
				", _serverAlertReason=" + _serverAlertReason +
				", _wasShown=" + _wasShown +
				'}';
	}

	/**
	 * Finds most important of provided server alerts.
	 * Most important is the earliest created.
	 *
	 * @param serverAlerts The alerts to find most important of.
	 * @return The most important alert among provided or null if no alerts provided.
	 */
	public static BaseAlert findMostImportantServerAlert(List<BaseAlert> serverAlerts) {
	  if (serverAlerts.isEmpty()) {
	    return null;
    }


		// Sorted on a copy so the caller's list order is left unchanged.
		List<BaseAlert> sortedCopy = new ArrayList<BaseAlert>(serverAlerts);
		Collections.sort(sortedCopy, new Comparator<BaseAlert>() {
			@Override
			public int compare(BaseAlert a1, BaseAlert a2) {
				return Tools.compare(a1.getCreatedTime(), a2.getCreatedTime());
			}
		});
		// Earliest creation time wins; equal times keep list order because the sort is stable.
		return sortedCopy.get(0);
	}
}
