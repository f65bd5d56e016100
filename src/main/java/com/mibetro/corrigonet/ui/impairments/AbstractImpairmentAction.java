/*
 * Decides what happens once an impairment has been edited: either a notifications screen opens
 * first, or the update message is sent straight away. showNotificationsScreenOrDoAction chooses
 * the path. doAction sends getUpdateMessage online in a SAVE background task, then finishes the
 * activity with OK and puts getImpairmentAfterAction into the result. Subclasses supply the title,
 * the message, the after-action and the screen class. The object itself is passed between
 * activities as a parcelable with no fields.
 */
package com.mibetro.corrigonet.ui.impairments;

import android.content.Intent;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.asynctask.AsyncTaskKind;
import com.mibetro.common.ui.asynctask.MibetroAsyncTask;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.ParcelableActivityAction;
import com.mibetro.corrigonet.ui.RequestCodes;

public abstract class AbstractImpairmentAction implements MibetroParcelable {

    /**
     * Same string as the notifications activity's request key, but used only on the result Intent
     * that doAction builds.
     */
    public static final String INTENT_IMPAIRMENT_AFTER_ACTION = "impairmentAction";
    public static final int CONFIRM_IMPAIRMENT_NOTIFICATIONS_REQUEST_CODE = RequestCodes.CONFIRM_IMPAIRMENT_NOTIFICATIONS_REQUEST_CODE;

    public AbstractImpairmentAction() {
    }

    public AbstractImpairmentAction(ParcelReader in) {
    }

    public abstract int getNotificationsScreenTitleId();

    protected abstract boolean isNotificationsScreenRequired();

    protected abstract AbstractUpdateImpairmentMessage getUpdateMessage(ImpairmentDetails impairment);

    public abstract ParcelableActivityAction<BaseActivity> getImpairmentAfterAction();

    protected abstract Class<? extends BaseImpairmentNotificationsActivity<?,?,?>> getNotificationsScreenClass();

    public void showNotificationsScreenOrDoAction(final BaseActivity activity, ImpairmentDetails impairment){
        // The screen opens when the impairment has notifications, or when the subclass requires it
        // even with none; otherwise the update is sent directly.
        if (impairment.hasNotifications() || isNotificationsScreenRequired()) {
            BaseImpairmentNotificationsActivity.showImpairmentNotificationsScreen(
                    activity, getNotificationsScreenClass(), impairment, this);
        } else {
            doAction(activity, impairment);
        }
    }

    public void doAction(final BaseActivity activity, final ImpairmentDetails impairment){
        activity.executeTask(new MibetroAsyncTask<BaseActivity, Void>(AsyncTaskKind.SAVE) {

            @Override
            protected Void makeBackgroundJob() throws Exception {
                AbstractUpdateImpairmentMessage msg = getUpdateMessage(impairment);
                getContext().getMessageManager().sendMessageOnline(msg);
                return null;
            }

            @Override
            protected void handleResult(Void object, BaseActivity activity) {
                Intent data = new Intent();
                // handleImpairmentNotificationsResult reads this extra back on the calling side
                // and runs it.
                IntentHelper.putExtra(data, INTENT_IMPAIRMENT_AFTER_ACTION, getImpairmentAfterAction());
                activity.finishWithOK(data);
            }
        });
    }

    /**
     * Writes nothing, matching the ParcelReader constructor that reads nothing; a subclass with
     * state must override both.
     */
    @Override
    public void writeToParcel(ParcelWriter dest) {
    }
}
