/*
 * Shows a server alert's title and text with an OK button that marks that alert as shown and hides
 * the system notification. When the unshown count is positive, a second button whose label is
 * formatted with that count calls markAllWOAlertsShown, hides the notification and reloads the
 * screen if it is a MyWorkActivity. The alert id and count are saved to and restored from the
 * parcel in the same order.
 */
package com.mibetro.common.ui.dialogs;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.MibetroActivity;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.alert.BaseAlert;
import com.mibetro.corrigonet.ui.mywork.MyWorkActivity;

import java.util.List;

public class ServerAlertDialog extends PersistentAlertDialog<MibetroActivity> {

    private int _alertId;
    private long _notShownCount;

    public ServerAlertDialog(ParcelReader parcelReader) {
		super(parcelReader);
		_alertId = parcelReader.readInt();
		_notShownCount = parcelReader.readLong();
	}
    
    public ServerAlertDialog(BaseAlert alert, long notShownCount) {
        super(alert.getAlertTitle(), LS.fromString(alert.getText()));
        _alertId = alert.getId();
        _notShownCount = notShownCount;
    }

    @Override
    protected void createDialogButtons(List<DialogButton<? super MibetroActivity>> dialogButtons) {
        dialogButtons.add(new DialogButton(R.string.Cmn_Value_Ok, new DialogButton.OnDialogButtonClickListener<MibetroActivity>() {
            public void onClick(MibetroActivity activity) {
                activity.getContext().getAlertManager().markAsShown(_alertId);
                activity.getContext().getAlertManager().hideSystemNotification();
            }
        }));
        
        // A zero or negative count leaves only OK; the count is passed as the format argument of
        // the second button's label.
        if (_notShownCount > 0) {
        	dialogButtons.add(new DialogButton(LS.fromResId(R.string.Alert_Btn_DismissMultipleAlerts_1, _notShownCount), new DialogButton.OnDialogButtonClickListener<MibetroActivity>() {
				public void onClick(MibetroActivity activity) {
					activity.getContext().getAlertManager().markAllWOAlertsShown();
					activity.getContext().getAlertManager().hideSystemNotification();
					
					// Only a MyWorkActivity is reloaded; any other activity keeps the data it
					// already shows.
					if (activity instanceof MyWorkActivity) {
						activity.loadDataAndUpdateUI();
					}
				}
			}));
        }
    }

	@Override
	public void writeToParcel(final ParcelWriter parcelWriter){
		super.writeToParcel(parcelWriter);
		parcelWriter.writeInt(_alertId);
		parcelWriter.writeLong(_notShownCount);
	}
}
