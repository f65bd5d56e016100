/*
 * Turns a contact string into a UI action. Text that looks like an email address opens a chooser
 * for sending mail to it. Text that looks like a phone number shows a yes/no dialog whose confirm
 * action opens the dialer with that number. Anything else gives null. Click listeners wrap these
 * actions for views, and canHandleContact reports whether any action exists. The confirm action
 * can be written to a parcel and rebuilt from one, and only the contact string is stored.
 */
package com.mibetro.common.ui.helpers;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MibetroActivity;
import com.mibetro.common.ui.core.ParcelableActivityAction;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.common.ui.dialogs.OkCancelDialog;
import com.mibetro.common.utils.tools.Validation;
import com.mibetro.corrigonet.R;

public final class UIContactAtHelper {

	
	private UIContactAtHelper() {}
	
	public static DelegatedUIAction<BaseActivity> getShowContactAtOrNull(
			final String contactAt) {		
		// The email test runs before the phone test, so a string that matches both gets the mail
		// action.
		return (Validation.looksLikeEmailAddress(contactAt)) ? getShowEmailContactAt(contactAt) :
			(Validation.looksLikePhoneNumber(contactAt)) ? getShowPhoneContactAt(contactAt) : null;				
	}
	
	private static DelegatedUIAction<BaseActivity> getShowEmailContactAt(final String contactAt) {
		return new DelegatedUIAction<BaseActivity>() {
			@Override
			public void showUI(BaseActivity parent) {
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.setType("text/plain");
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {contactAt});
				parent.startActivity(Intent.createChooser(emailIntent,
						parent.getString(R.string.Cmn_DlgTitle_SendMail)));
			}
		};
	}
	
	private static DelegatedUIAction<BaseActivity> getShowPhoneContactAt(final String contactAt) {
		return new DelegatedUIAction<BaseActivity>() {
			@Override
			public void showUI(BaseActivity parent) {
				OkCancelDialog<?> dialog = new OkCancelDialog<>(
						LS.fromResId(R.string.Cmn_DlgMsg_ConfirmCall_1, contactAt),
						new CallNumberAction(contactAt));
				dialog.setYesNoStyle();
				parent.showDialog(dialog);
			}
		};
	}
	
	public static boolean canHandleContact(final String contactAt) {
		return getShowContactAtOrNull(contactAt) != null;
	}
	
	public static View.OnClickListener getContactAtClickListener(final BaseActivity activity, 
			final String contactAt) {
		final DelegatedUIAction<BaseActivity> action = getShowContactAtOrNull(contactAt); 
		// Returns null instead of a do-nothing listener, so a null result shows that the contact
		// cannot be acted on.
		return action == null ? null : 
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					action.showUI(activity);
				}
			};
	}
	
	public static View.OnClickListener getPhoneContactAtClickListener(final BaseActivity activity,
			final String contactAt) {
		// Skips the email/phone test and always treats the string as a phone number, building a
		// new dialog action on each click.
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getShowPhoneContactAt(contactAt).showUI(activity);
			}
		};
	}

	
	static class CallNumberAction implements ParcelableActivityAction<MibetroActivity> {
	    
	    private final String _contactAt;
	    
	    public CallNumberAction(String contactAt) {
	        super();
	        _contactAt = contactAt;
	    }

	    /**
	     * Reads exactly what writeToParcel writes, which is a single string, and in the same
	     * order.
	     */
	    public CallNumberAction(ParcelReader in) {
	        super();
	        _contactAt = in.readString();
	    }

	    @Override
	    public void writeToParcel(ParcelWriter dest) {
	        dest.writeString(_contactAt);
	    }

	    @Override
	    public void onAction(MibetroActivity activity) {
	        // ACTION_DIAL only prefills the dialer and needs no call permission; non-digits are
	        // stripped except a leading plus, so "(555) 123-4567" becomes "tel:5551234567".
	        String number = Validation.stripNonDigits(_contactAt);
	        // The raw string is checked after trimming, so leading spaces are ignored; for
	        // example, " +1 555" dials "+1555".
	        if (_contactAt != null && _contactAt.trim().startsWith("+")) {
	            number = "+" + number;
	        }
	        Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
	        activity.startActivity(phoneIntent);
	    }
	}
	
	
}
