/*
 * Robolectric tests that walk the app's screens for charges, invoice status, asset attributes,
 * scanned tags, warranties and child work orders, then check both what each screen shows and what
 * the stub server's store holds. Rows are found by flattening a view's texts into one string with
 * "|" after each text, so an expected value such as "Duration|1 h 30 min|" matches two
 * neighbouring text views. tapRow waits for a matching row and clicks the innermost part of it
 * that has its own click handler, or else sends an item click to the list. When a started screen
 * finishes, returnTo pauses the caller, delivers the finished screen's result, resumes the caller
 * and idles the main looper, so the caller handles the result in device order.
 */
package com.mibetro.corrigonet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mibetro.common.ui.activities.WizardDispatchActivity;
import com.mibetro.common.ui.activities.lists.OnlineListWithModelActivity;
import com.mibetro.corrigonet.ui.AssetAttributeHistoryActivity;
import com.mibetro.corrigonet.ui.AssetAttributesActivity;
import com.mibetro.corrigonet.ui.WarrantyDetailsActivity;
import com.mibetro.corrigonet.ui.customfields.CustomFieldActivity;
import com.mibetro.corrigonet.ui.mywork.DefaultWOListActivity;
import com.mibetro.corrigonet.ui.mywork.MyWorkActivity;
import com.mibetro.corrigonet.ui.wo.WODetailsActivity;
import com.mibetro.corrigonet.ui.wo.WOItemsActivity;
import com.mibetro.corrigonet.ui.wo.WOListBySearchContextActivity;
import com.mibetro.corrigonet.ui.wo.charges.ChargeItemDetailsActivity;
import com.mibetro.corrigonet.ui.wo.charges.ChargeStatusListActivity;
import com.mibetro.corrigonet.ui.wo.charges.ChargesDetailsActivity;
import com.mibetro.corrigonet.ui.wo.charges.ChargesTaxActivity;
import com.mibetro.corrigonet.ui.wo.workplans.ChildWOsListActivity;
import com.mibetro.corrigonet.ui.wo.workplans.WOItemsGroupsListActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Charges and billing status, asset attributes and warranties, work plans. */
public class ChargesAssetsWorkPlansTest extends JobTestBase {
    /**
     * Opens completed work order WO-1006 through its "Yes (On hold)" row, checks a labour line's
     * duration and the tax rate, then changes the invoice status and expects the change on both
     * the "wc" and the "w" row of the store.
     */
    @Test
    public void reviewsChargesAndSetsBillingStatus() {
        WODetailsActivity details = openWo(R.string.Enum_MyWorkCategory_Completed, "WO-1006");
        tapRow(details, "Yes (On hold)");
        ChargesDetailsActivity charges = next(ChargesDetailsActivity.class);
        waitForRow(charges, "Trip charge|$75.00");
        tapRow(charges, "Tom Tech|$60.00");
        // The labour row opens its item screen; the flattened text shows the duration label and
        // its value in adjacent views.
        assertTrue(screen(next(ChargeItemDetailsActivity.class)).contains("Duration|1 h 30 min|"));
        tapRow(charges, charges.getString(R.string.WOChargeBack_CellTitle_Tax));
        assertTrue(screen(next(ChargesTaxActivity.class)).contains("8%|$6.00|"));
        tapRow(charges, "Invoice status|On hold");
        ChargeStatusListActivity statuses = next(ChargeStatusListActivity.class);
        tapRow(statuses, "Approved");
        // The status list finishes itself after the pick, so its result must be handed back before
        // the charges list can show the new status.
        returnTo(charges, statuses);
        waitForRow(charges, "Invoice status|Approved");
        // The chosen status reaches the store: the "wc" row's "s" and the "w" row's "bs" both
        // change for the same work order.
        assertEquals("3", server.store().find("wc", "1006").get("s"));
        assertEquals("Approved", server.store().find("w", "1006").get("bs"));
    }

    /**
     * A work order that is only picked up may have bill back switched on, but must refuse the
     * Approved status with a message and leave the stored status as it was.
     */
    @Test
    public void refusesApprovedOnWorkOrderNotCompleted() {
        WODetailsActivity details = openWo(R.string.Enum_MyWorkCategory_PickedUp, "WO-1004");
        tapRow(details, details.getString(R.string.Wo_CellTitle_ChargeBack));
        ChargesDetailsActivity charges = next(ChargesDetailsActivity.class);
        tapRow(charges, "Bill back|No");
        // Switching bill back opens a dialog whose first item is taken; the charge line and the
        // stored "bb" of "1" then show it took effect.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitForRow(charges, "Gasket|$25.00");
        assertEquals("1", server.store().find("w", "1004").get("bb"));
        tapRow(charges, "Invoice status|Open");
        ChargeStatusListActivity statuses = next(ChargeStatusListActivity.class);
        tapRow(statuses, "Approved");
        // The warning is the validation string formatted with the chosen status; the status list
        // stays open and the stored "s" is still "1".
        assertEquals(statuses.getString(R.string.Charges_Validation_NotCompletedWOCantSetStatus_1, "Approved"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(statuses.isFinishing());
        assertEquals("1", server.store().find("wc", "1004").get("s"));
    }

    /**
     * From a line item, opens its asset, edits the serial number through the custom field screen,
     * then checks the attribute list, the store and the value history of another attribute.
     */
    @Test
    public void inspectsAndEditsAssetOfLineItem() {
        WODetailsActivity details = openWo(R.string.Enum_MyWorkCategory_PickedUp, "WO-1004");
        tapRow(details, "Boiler pressure low");
        tapRow(next(WOItemsActivity.class), "Boiler 2");
        AssetAttributesActivity attributes = next(AssetAttributesActivity.class);
        waitForRow(attributes, "Pressure (psi)|12|");
        tapRow(attributes, "Serial number");
        CustomFieldActivity field = next(CustomFieldActivity.class);
        type(field, R.id.custom_field_input, "SN-604-B");
        tap(field, R.id.custom_field_button_save);
        // Waits for the field screen to finish after the save, so the result it set is ready to
        // hand back to the attribute list.
        waitUntil("saved", field::isFinishing);
        returnTo(attributes, field);
        waitForRow(attributes, "Serial number|SN-604-B|");
        // Some "aa" row of the store must now hold the typed value in "v" with "_id" "604".
        assertTrue(server.store().rows("aa").stream().anyMatch(a -> "SN-604-B".equals(a.get("v")) && "604".equals(a.get("_id"))));
        tapRow(attributes, "Pressure (psi)");
        AssetAttributeHistoryActivity history = next(AssetAttributeHistoryActivity.class);
        // Both recorded values of the pressure attribute are listed, each followed by its date.
        waitForRow(history, "14|11/01/2026|");
        waitForRow(history, "12|12/01/2026|");
    }

    /**
     * Scans a tag from the My Work drawer, fakes the scanner's answer, then follows the asset to
     * its work orders and both of its warranties; a second scan with an unknown code must bring up
     * the not-found message.
     */
    @Test
    public void scansAssetTagForWarrantiesAndHistory() {
        MyWorkActivity myWork = logIn(MyWorkActivity.class);
        tapRow((ListView) myWork.findViewById(R.id.navigation_list), myWork.getString(R.string.ScanActions_Btn_ScanTag));
        // Advances the main looper by 100 ms so delayed work has run and the scan intent has been
        // started before it is taken from the started-activity queue.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN.mibetro", scan.getAction());
        // The scan result is delivered straight to My Work with RESULT_OK, since under Robolectric
        // the started scanner screen never runs.
        returnTo(myWork, scan, Activity.RESULT_OK, scanned("https://tags.example/asset?TagID=603"));
        AssetAttributesActivity attributes = next(AssetAttributesActivity.class);
        waitForRow(attributes, "Serial number|SN-603-A|");
        clickMenu(attributes, R.string.Asset_Btn_WorkOrders);
        waitForRow(next(WOListBySearchContextActivity.class), "WO-0950");
        clickMenu(attributes, R.string.Warranty_Btn_WarrantyInfo);
        OnlineListWithModelActivity warranties = next(OnlineListWithModelActivity.class);
        waitForRow(warranties, "Extended service plan");
        tapRow(warranties, "Manufacturer warranty");
        WarrantyDetailsActivity warranty = next(WarrantyDetailsActivity.class);
        waitUntil("warranty", () -> screen(warranty).contains("Warrantor|CoolAir Inc.|"));
        assertTrue(screen(warranty).contains("Duration|2 Years|"));
        // The first warranty screen is finished and its result returned, so the warranty list is
        // resumed before its second row is tapped.
        warranty.finish();
        returnTo(warranties, warranty);
        tapRow(warranties, "Extended service plan");
        WarrantyDetailsActivity plan = next(WarrantyDetailsActivity.class);
        waitUntil("second warranty", () -> screen(plan).contains("Warrantor|FixIt Services|"));

        // Reuses the first scan intent to give My Work a second result whose code matches no asset
        // tag; the wait also requires a dialog to exist before its message is read.
        returnTo(myWork, scan, Activity.RESULT_OK, scanned("404"));
        waitUntil("not found", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && myWork.getString(R.string.ScanActions_DlgMsg_AssetNotFoundByTag).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    /**
     * From a work plan, opens its one child and that child's parent, then adds a child through the
     * wizard, checking that Save with nothing chosen is refused.
     */
    @Test
    public void showsAndAddsChildWorkOrders() {
        WODetailsActivity plan = openWo(R.string.Enum_MyWorkCategory_New, "WO-1010");
        // The row is matched together with its count, so the plan must show "1" child right after
        // the title.
        tapRow(plan, plan.getString(R.string.Wo_CellTitle_Children) + "|1|");
        ChildWOsListActivity children = next(ChildWOsListActivity.class);
        tapRow(children, "WO-1011");
        WODetailsActivity child = next(WODetailsActivity.class);
        tapRow(child, child.getString(R.string.Wo_CellTitle_Parent));
        // The child's parent row opens the plan again, recognised here by its description.
        waitForRow(next(WODetailsActivity.class), "Quarterly HVAC maintenance|");

        // The menu is clicked on the first details screen, the plan, not on the child or parent
        // screens opened since.
        clickMenu(plan, R.string.WorkPlan_Btn_AddChildWorkOrder);
        WizardDispatchActivity wizard = next(WizardDispatchActivity.class);
        // The wizard screen starts the groups list itself, so the two screens are taken in that
        // order.
        WOItemsGroupsListActivity groups = next(WOItemsGroupsListActivity.class);
        waitForRow(groups, "Swap the filter");
        // Save is itself a list row; pressing it before any item is picked shows a message and
        // keeps the list open.
        tapRow(groups, groups.getString(R.string.Cmn_Btn_Save));
        assertEquals(groups.getString(R.string.WorkPlan_DlgMsg_ChooseSomeItems),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(groups.isFinishing());
        tapRow(groups, "Swap the filter");
        tapRow(groups, groups.getString(R.string.Cmn_Btn_Save));
        // Once an item is picked, Save finishes the list; its result goes to the wizard, which
        // then opens the created work order.
        waitUntil("child created", groups::isFinishing);
        returnTo(wizard, groups);
        WODetailsActivity created = next(WODetailsActivity.class);
        waitForRow(created, created.getString(R.string.Wo_CellTitle_Parent));
        // The created work order points back to the plan by server id, and its store row holds the
        // chosen item among its kids under "c".
        assertEquals(plan.getWorkOrder().getServerId(), created.getWorkOrder().getParentWoId());
        assertTrue(server.store().find("w", String.valueOf(created.getWorkOrder().getServerId())).kids.stream()
                .anyMatch(item -> "Swap the filter".equals(item.get("c"))));
    }

    /**
     * Logs in to My Work, taps the category row and then the work order's number row, and returns
     * the details screen that opens.
     */
    private WODetailsActivity openWo(int categoryResId, String number) {
        MyWorkActivity myWork = logIn(MyWorkActivity.class);
        tapRow(myWork, myWork.getString(categoryResId));
        tapRow(next(DefaultWOListActivity.class), number);
        return next(WODetailsActivity.class);
    }

    /**
     * Builds the result intent a scanner would return, with the code in "SCAN_RESULT" and the
     * format given as QR code.
     */
    private static Intent scanned(String barcode) {
        return new Intent().putExtra("SCAN_RESULT", barcode).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
    }

    /**
     * Hands back using the finished screen's own start intent and the result code and intent it
     * set before finishing.
     */
    private static void returnTo(Activity caller, Activity finished) {
        returnTo(caller, finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** The screen the caller started returns its result: the caller was paused meanwhile and resumes, as on a device. */
    private static void returnTo(Activity caller, Intent started, int resultCode, Intent data) {
        // Pause, result, resume is the device order; the final idle runs whatever the caller
        // posted while handling the result.
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(caller);
        shadowOf(caller).receiveResult(started, resultCode, data);
        instrumentation.callActivityOnResume(caller);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String screen(Activity activity) {
        // Idles first so pending updates reach the views, then flattens every text in the
        // activity's window.
        shadowOf(Looper.getMainLooper()).idle();
        return text(activity.getWindow().getDecorView());
    }

    private static void waitForRow(Activity activity, String wanted) {
        ListView list = activity.findViewById(R.id.base_list);
        // Passes as soon as the list's adapter builds a matching row, whether or not that row is
        // scrolled into view.
        waitUntil("row " + wanted, () -> position(list, wanted) >= 0);
    }

    private static void tapRow(Activity activity, String wanted) {
        tapRow((ListView) activity.findViewById(R.id.base_list), wanted);
    }

    /** Taps the first row whose texts contain the given text, on its part that has its own click handler if any. */
    private static void tapRow(ListView list, String wanted) {
        waitUntil("row " + wanted, () -> position(list, wanted) >= 0);
        // Looked up again after the wait, because the wait's condition only reports that some row
        // matches.
        int position = position(list, wanted);
        // The row is built afresh by the adapter instead of taken from the screen, so a part is
        // found only if the adapter attaches click listeners while building it; with no such part
        // the list's own item click is sent.
        View part = clickable(list.getAdapter().getView(position, null, list), wanted);
        pace();
        if (part != null) {
            part.performClick();
        } else {
            shadowOf(list).performItemClick(position);
        }
        // Runs the main-looper work the click posted before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The first match wins and matching is by substring, so a text that also occurs in an earlier
     * row picks that earlier row; -1 means no row matches yet.
     */
    private static int position(ListView list, String wanted) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text(list.getAdapter().getView(i, null, list)).contains(wanted)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Descends only into subtrees whose flattened text contains the wanted text and prefers the
     * deepest clickable one. For "Invoice status|On hold", a text view holding only "On hold" does
     * not contain it, since the text spans two views, so the nearest clickable view holding both
     * is chosen, or null if there is none.
     */
    private static View clickable(View view, String wanted) {
        if (!text(view).contains(wanted)) {
            return null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View part = clickable(((ViewGroup) view).getChildAt(i), wanted);
            if (part != null) {
                return part;
            }
        }
        return view.hasOnClickListeners() ? view : null;
    }

    /** The texts of a view and its children, each followed by "|". */
    private static String text(View view) {
        // A text view ends the descent and other leaf views add nothing; a row of two text views
        // "Tax" and "8%" gives "Tax|8%|".
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
