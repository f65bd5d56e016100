/*
 * Turns each alert reported by a server poll into a stored alert and, once alerts have arrived,
 * asks the alert manager to show a system notification. Alerts are skipped while no user is logged
 * in. An alert is linked to its work order only when it carries a server work order id and the
 * user is either its employee or has manager permission; in that case fresh details of the work
 * order are also queued on the batch sender.
 */
package com.mibetro.corrigonet.alert;

import com.mibetro.common.Log;
import com.mibetro.common.core.BaseContext;
import com.mibetro.common.queue.IOfflineBatchSender;
import com.mibetro.common.storage.StorageId;
import com.mibetro.corrigonet.jcservice.Session;
import com.mibetro.corrigonet.poll.AlertHandler;
import com.mibetro.corrigonet.wo.WODetailsMessage;

public class AlertHandlerImpl implements AlertHandler {
  private static final String TAG = "AlertHandlerImpl";

  private final BaseContext _context;
  private final AlertManager _alertManager;

  public AlertHandlerImpl(BaseContext context) {
    _context = context;
    _alertManager = context.getAlertManager();
  }

  @Override
  public void handle(IOfflineBatchSender batchSender, int serverWoId, String woNumber, int alertTypeId, int employeeId, String text) {
    if (!_context.isLoggedIn()) {
      Log.i(TAG, "Skip alerts as user is not logged in");
    } else {
      Session session = _context.getSession();
      ServerAlertReason alertReason = ServerAlertReason.fromId(alertTypeId);
      // An id that ServerAlertReason does not map comes back as Unknown; it is logged and never
      // stored.
      if (alertReason == ServerAlertReason.Unknown) {
        Log.d(TAG, "Unknown alert " + alertTypeId + " has been ignored");
      } else if (serverWoId != 0 && (employeeId == session.getUserId() || session.hasManagerPermission())) {
        // request fresh details of the work order the alert refers to
        batchSender.addMessage(new WODetailsMessage(StorageId.fromServerId(serverWoId), false));
        // Storing the nonzero server id makes the alert work-order related, which lets its
        // notification open that work order.
        _alertManager.addWoAlert(alertTypeId, text, serverWoId, woNumber);
      } else {
        //alert is not tied to a work order the logged in user can handle
        _alertManager.addWoAlert(alertTypeId, text);
      }
    }
  }

  @Override
  public void onAlertsReceived() {
    _alertManager.showSystemNotification();
  }
}
