/*
 * Contract for the shared application context. It looks up strings either by resource id with
 * arguments or from an LS value, and exposes the Android Context. It also gives access to the
 * persistence helper, the alert, settings, work order and message managers, static data and the
 * session, and reports whether a user is logged in.
 */
package com.mibetro.common.core;

import android.content.Context;

import com.mibetro.common.localization.LS;
import com.mibetro.common.persistence.CommonPersistenceHelper;
import com.mibetro.common.queue.IMessageManager;
import com.mibetro.common.settings.UserSettingsManager;
import com.mibetro.corrigonet.alert.AlertManager;
import com.mibetro.corrigonet.jcservice.Session;
import com.mibetro.corrigonet.staticdata.StaticDataManager;
import com.mibetro.corrigonet.wo.WorkOrderManager;

public interface BaseContext
{
    String getString(int id, Object... params);

    String getString(LS ls);

    CommonPersistenceHelper getDBHelper();

    Context getAndroidContext();

    AlertManager getAlertManager();

    UserSettingsManager getUserSettingsManager();

    WorkOrderManager getWorkOrderManager();

    StaticDataManager getStaticData();

    IMessageManager getMessageManager();

    Session getSession();

    boolean isLoggedIn();
}
