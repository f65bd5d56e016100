/*
 * Drives the work order cost screens through Robolectric: each test logs in, walks from My Work to
 * WO-1004's costs or service fees, fills the edit screens through their views, and then checks
 * both the rows the screen shows and the cost rows the server stored. Screens are chained with
 * next(...) and back(...); back(...) hands the child's result to the caller and moves the caller
 * through pause, stop, restart and resume. Views are found by flattening their text into one
 * "|"-joined string, so checks match substrings such as "Overtime|1 h 30 min|". After each tap the
 * main looper is idled so that posted work runs before the next check, and settle() runs after
 * every test.
 */
package com.mibetro.corrigonet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.mibetro.common.ui.activities.WizardDispatchActivity;
import com.mibetro.common.ui.activities.lists.OnlineListWithModelActivity;
import com.mibetro.common.ui.activities.lists.OnlineListWithModelFiltersActivity;
import com.mibetro.common.ui.controls.DefaultEditFieldLayout;
import com.mibetro.corrigonet.ui.mywork.MyWorkActivity;
import com.mibetro.corrigonet.ui.mywork.DefaultWOListActivity;
import com.mibetro.corrigonet.ui.wo.WODetailsActivity;
import com.mibetro.corrigonet.ui.wo.costs.WOCostsActivity;
import com.mibetro.corrigonet.ui.wo.costs.WOLaborCostActivity;
import com.mibetro.corrigonet.ui.wo.costs.WOMaterialCostActivity;
import com.mibetro.corrigonet.ui.wo.costs.WOMiscCostActivity;
import com.mibetro.corrigonet.ui.wo.costs.WOServiceFeeActivity;
import com.mibetro.corrigonet.ui.wo.costs.WOServiceFeesActivity;
import com.mibetro.corrigonet.ui.wo.costs.WOSpotPurchaseCostActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import stubs.Store;
import stubs.Store.Row;

public class CostsAndMaterialsTest extends JobTestBase {

    /** Lets the app's background tasks finish, so that none of them ends inside the next test. */
    @After
    public void settle() {
        // The cast exposes getActiveCount. Both conditions are needed because a task can be
        // finished in the pool while its result is still posted to the main looper, or the
        // reverse.
        ThreadPoolExecutor executor = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitUntil("the app's tasks", () -> executor.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void recordsLabor() {
        // Adds an Overtime labor row, changes the existing Regular row and then deletes Overtime.
        // Each step is checked on WO 1004's category "1" rows on the server, and the list is
        // checked at the end.
        WOCostsActivity costs = openCosts();
        // With n = 0 this taps the first "Add" row, which is the labor section's; later tests use
        // 1 for materials, 2 for spot purchases and 3 for miscellaneous.
        tapCostRow(costs, "Add", 0);
        WOLaborCostActivity labor = next(WOLaborCostActivity.class);
        press(labor, R.id.wo_labor_cost_labor_code);
        pick("Overtime");
        press(labor, R.id.wo_labor_cost_duration);
        // The duration reaches the server as minutes: 1 h 30 min gives q = "90", and the 2 h 0 min
        // set later gives "120".
        setDuration(1, 30);
        press(labor, R.id.wo_labor_cost_save_btn);
        back(costs, labor);
        // Saving sends the row asynchronously, so cost(...) returns null until the server has
        // stored it.
        waitUntil("labor sent", () -> cost("1004", "1", "Overtime") != null);
        assertEquals("90", cost("1004", "1", "Overtime").get("q"));
        waitUntil("labor listed", () -> texts(costs.findViewById(R.id.wo_costs_scroll_container_view)).contains("Overtime|1 h 30 min|"));

        tapCostRow(costs, "Regular", 0);
        labor = next(WOLaborCostActivity.class);
        press(labor, R.id.wo_labor_cost_duration);
        setDuration(2, 0);
        press(labor, R.id.wo_labor_cost_save_btn);
        back(costs, labor);
        waitUntil("labor changed", () -> "120".equals(cost("1004", "1", "Regular").get("q")));

        tapCostRow(costs, "Overtime", 0);
        labor = next(WOLaborCostActivity.class);
        press(labor, R.id.wo_labor_cost_delete_btn);
        // Confirms the delete prompt that the delete button opens, through its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        back(costs, labor);
        waitUntil("labor deleted", () -> cost("1004", "1", "Overtime") == null);
        // After the refresh the list is rebuilt, and the labor section has to begin with Regular
        // alone, totalled to 2 h 0 min.
        clickMenu(costs, R.string.Cmn_Btn_Refresh);
        waitUntil("refreshed", () -> texts(costs.findViewById(R.id.wo_costs_scroll_container_view))
                .startsWith("Labor|Regular|2 h 0 min|>|Total|2 h 0 min|"));
    }

    @Test
    public void recordsMaterialMiscAndSpotPurchase() {
        WOCostsActivity costs = openCosts();
        // The material "Add" opens a wizard, and the wizard first starts the stock location filter
        // screen.
        tapCostRow(costs, "Add", 1);
        WizardDispatchActivity wizard = next(WizardDispatchActivity.class);
        OnlineListWithModelFiltersActivity filters = next(OnlineListWithModelFiltersActivity.class);
        // A one-letter search is refused with an error, and the field keeps its text so the user
        // can correct it.
        filter(filters, 0, "a");
        tapButton(filters, "Search");
        assertError("Please enter at least two characters.");
        assertEquals("a", filterText(filters, 0));
        filter(filters, 0, "air");
        tapButton(filters, "Search");
        OnlineListWithModelActivity locations = next(OnlineListWithModelActivity.class);
        waitUntil("locations", () -> row(locations, "Main warehouse|25|") >= 0 && row(locations, "Van 7|") >= 0);
        tapRow(locations, "Main warehouse");
        // The order of unwinding matters: the location list returns to the filters, then the
        // filters return to the wizard, and only then does the wizard start the material edit
        // screen.
        back(filters, locations);
        back(wizard, filters);
        WOMaterialCostActivity material = next(WOMaterialCostActivity.class);
        edit(material, R.id.wo_money_cost_quantity, "30");
        press(material, R.id.wo_money_cost_save_btn);
        // A quantity of 30 is above the 25 available, so the save is refused and the field still
        // holds "30".
        assertError("There are not enough items in this stock location. Available: 25.");
        assertEquals("30", ((DefaultEditFieldLayout) material.findViewById(R.id.wo_money_cost_quantity)).getValue());
        edit(material, R.id.wo_money_cost_quantity, "2");
        press(material, R.id.wo_money_cost_save_btn);
        back(wizard, material);
        back(costs, wizard);
        waitUntil("material sent", () -> cost("1004", "2", "Air filter 16x20") != null);
        Row sent = cost("1004", "2", "Air filter 16x20");
        // Joins three attributes of the sent row so that one assertion checks them all.
        assertEquals("2 901 951", sent.get("q") + " " + sent.get("xr") + " " + sent.get("xa"));
        tapCostRow(costs, "Gasket", 0);
        material = next(WOMaterialCostActivity.class);
        edit(material, R.id.wo_money_cost_quantity, "28");
        press(material, R.id.wo_money_cost_save_btn);
        // 28 is one more than the 27 available for Gasket, so the save is refused; 27 is accepted
        // below.
        assertError("Available: 27.");
        edit(material, R.id.wo_money_cost_quantity, "27");
        press(material, R.id.wo_money_cost_save_btn);
        back(costs, material);
        waitUntil("material changed", () -> "27".equals(cost("1004", "2", "Gasket").get("q")));

        tapCostRow(costs, "Add", 3);
        WOMiscCostActivity misc = next(WOMiscCostActivity.class);
        edit(misc, R.id.wo_money_cost_price, "15");
        edit(misc, R.id.wo_money_cost_quantity, "2");
        press(misc, R.id.wo_money_cost_save_btn);
        // Price and quantity are not enough; the save needs a description too.
        assertError("Description is required.");
        edit(misc, R.id.wo_money_cost_description, "Parking");
        press(misc, R.id.wo_money_cost_save_btn);
        back(costs, misc);

        tapCostRow(costs, "Add", 2);
        WOSpotPurchaseCostActivity spot = next(WOSpotPurchaseCostActivity.class);
        edit(spot, R.id.wo_money_cost_description, "Fuses");
        edit(spot, R.id.wo_money_cost_price, "4.50");
        edit(spot, R.id.wo_money_cost_quantity, "3");
        press(spot, R.id.wo_money_cost_save_btn);
        back(costs, spot);
        // Miscellaneous rows use category "3" and spot purchases use category "5".
        waitUntil("misc and spot purchase sent", () -> cost("1004", "3", "Parking") != null && cost("1004", "5", "Fuses") != null);
        assertEquals("15 2", cost("1004", "3", "Parking").get("p") + " " + cost("1004", "3", "Parking").get("q"));
        // Worked totals: Gasket at $337.50 plus 2 air filters at $25.00 gives $362.50; 3 × $4.50
        // gives $13.50; 2 × $15 gives $30.00. The sections follow the order of their Add rows.
        waitUntil("costs listed", () -> texts(costs.findViewById(R.id.wo_costs_scroll_container_view)).endsWith(
                "Materials|Gasket|$337.50|>|Air filter 16x20|$25.00|>|Total|$362.50|Add|>|Spot purchases|Fuses|$13.50|>|"
                + "Total|$13.50|Add|>|Miscellaneous|Parking|$30.00|>|Total|$30.00|Add|>|"));
    }

    @Test
    public void addsServiceFeesFromThePriceList() {
        // Seeds 35 entries, Fee 10 to Fee 44, with ids "1210" to "1244", so the list needs more
        // than one page.
        for (int i = 10; i < 45; i++) {
            server.store().add("ps", Store.parse("<i id=\"12" + i + "\" d=\"Fee " + i + "\" t=\"7\" n=\"Fee " + i + "\" p=\"" + i + ".00\"/>"));
        }
        tapRow(openWo(logIn(MyWorkActivity.class), "Picked up", "WO-1004"), "Service fees");
        WOServiceFeesActivity fees = next(WOServiceFeesActivity.class);
        clickMenu(fees, R.string.Cmn_Btn_Add);
        OnlineListWithModelActivity priceList = next(OnlineListWithModelActivity.class);
        // The first page ends at Fee 37, so Fee 38 must still be missing.
        waitUntil("first page", () -> row(priceList, "Fee 37|") >= 0);
        assertEquals(-1, row(priceList, "Fee 38|"));
        ListView list = (ListView) priceList.findViewById(R.id.base_list);
        // Reports a scroll whose visible range (first 20, 10 visible) reaches the end of the
        // adapter, which makes the list fetch its next page, up to Fee 44.
        shadowOf(list).getOnScrollListener().onScroll(list, 20, 10, list.getAdapter().getCount());
        waitUntil("second page", () -> row(priceList, "Fee 44|") >= 0);
        assertEquals(-1, row(priceList, "Air filter 16x20|"));

        // The button shows the current price list; tapping it opens a choice dialog, and the
        // combined list adds the default entries such as Air filter 16x20.
        tapButton(priceList, "HVAC technician");
        pick("Default and HVAC technician");
        waitUntil("default price list", () -> row(priceList, "Air filter 16x20|") >= 0);
        filter(priceList, 0, "trip");
        // Moves the clock on 2 seconds so that the search queued by the typed text can run; idle()
        // alone only runs work that is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitUntil("search", () -> row(priceList, "Labor hour|") < 0 && row(priceList, "Trip charge|") >= 0);
        tapRow(priceList, "Trip charge|");
        WOServiceFeeActivity fee = next(WOServiceFeeActivity.class);
        edit(fee, R.id.wo_money_cost_quantity, "2");
        press(fee, R.id.wo_money_cost_save_btn);
        back(priceList, fee);
        back(fees, priceList);
        // The fee row shows quantity × unit price.
        waitUntil("fee listed", () -> row(fees, "Trip charge|2 × $75.00|") >= 0);
        waitUntil("fee sent", () -> cost("1004", "6", "Trip charge") != null);
        Row sent = cost("1004", "6", "Trip charge");
        // Service fees are stored under category "6"; the assertion checks four attributes of that
        // row in one string.
        assertEquals("2 75.00 1101 7", sent.get("q") + " " + sent.get("p") + " " + sent.get("xd") + " " + sent.get("xr"));
    }

    @Test
    public void findsMaterials() {
        MyWorkActivity myWork = logIn(MyWorkActivity.class);
        tapDrawerEntry(myWork, R.string.Product_Btn_FindMaterials);
        // Lets delayed main-looper work from the drawer tap run before the started filter screen
        // is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        OnlineListWithModelFiltersActivity filters = next(OnlineListWithModelFiltersActivity.class);
        tapButton(filters, "Scan barcode");
        // The scan button starts an external activity, so the test reads the started intent and
        // checks its action.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN.mibetro", scan.getAction());
        // Delivers a scan result to the filter screen with the extras SCAN_RESULT and
        // SCAN_RESULT_FORMAT; the barcode then opens the product's stock locations.
        shadowOf(filters).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "0123456789").putExtra("SCAN_RESULT_FORMAT", "CODE_128"));
        OnlineListWithModelActivity locations = next(OnlineListWithModelActivity.class);
        waitUntil("scanned product's locations", () -> row(locations, "Main warehouse|25|") >= 0);
        // The list is finished by hand because back(...) waits until the child is finishing.
        locations.finish();
        back(filters, locations);

        // The second filter field searches products: "co" matches LED bulb and Air filter 16x20
        // but not Gasket.
        filter(filters, 1, "co");
        tapButton(filters, "Search");
        OnlineListWithModelActivity products = next(OnlineListWithModelActivity.class);
        waitUntil("products", () -> row(products, "LED bulb|") >= 0 && row(products, "Air filter 16x20|") >= 0);
        assertEquals(-1, row(products, "Gasket|"));
        tapRow(products, "LED bulb|");
        // Tapping a product opens its stock list, where LED bulb is held only in Van 7.
        OnlineListWithModelActivity stock = next(OnlineListWithModelActivity.class);
        waitUntil("stock", () -> row(stock, "Van 7|") >= 0);
        assertEquals(-1, row(stock, "Main warehouse|"));
    }

    /**
     * Opens the Costs row of WO-1004 from the Picked up list.
     */
    private WOCostsActivity openCosts() {
        WODetailsActivity details = openWo(logIn(MyWorkActivity.class), "Picked up", "WO-1004");
        tapRow(details, "Costs");
        return next(WOCostsActivity.class);
    }

    private static void edit(Activity activity, int id, String text) {
        ((DefaultEditFieldLayout) activity.findViewById(id)).setValue(text);
    }

    /**
     * Collects the screen's EditTexts depth-first in layout order, so index 0 is the first filter
     * field and index 1 the second.
     */
    private static List<EditText> filterFields(Activity filters) {
        List<EditText> fields = new ArrayList<>();
        collect(filters.getWindow().getDecorView(), EditText.class, fields);
        return fields;
    }

    private static void filter(Activity filters, int index, String text) {
        filterFields(filters).get(index).setText(text);
    }

    private static String filterText(Activity filters, int index) {
        return filterFields(filters).get(index).getText().toString();
    }

    /** Taps a view half a second after the last tap, as a user would (the app ignores double taps). */
    private static void press(Activity activity, int id) {
        // The pause comes before the tap so that the app does not drop a tap that follows the
        // previous one too soon.
        pace();
        tap(activity, id);
    }

    /**
     * Matches the exact button text, runs the click's posted work, and fails the test when no
     * button has that text.
     */
    private static void tapButton(Activity activity, String text) {
        pace();
        List<Button> buttons = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), Button.class, buttons);
        for (Button button : buttons) {
            if (text.contentEquals(button.getText())) {
                button.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("No button " + text);
    }

    /**
     * A ProgressDialog is also an AlertDialog and can be the latest dialog while a request runs,
     * so only a non-progress dialog counts. The full message is the failure text; the dialog is
     * then dismissed, and the shadow is reset so the next call cannot see this dialog again.
     */
    private static void assertError(String message) {
        waitUntil("message " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString(), shadowOf(dialog).getMessage().toString().contains(message));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.reset();
    }

    /** The stand-in's cost row of a WO with this category and labor code/description. */
    private Row cost(String wo, String category, String name) {
        // Holds the store's monitor while walking the work order's children, so no other code that
        // locks the same store can change them during the loop.
        synchronized (server.store()) {
            for (Row kid : server.store().find("w", wo).kids) {
                // A row matches by its v attribute or, for labor rows, by the description of the
                // labor code in xr. For example, "Overtime" is found through the code's
                // description in table "ds:l".
                if ("c".equals(kid.tag) && category.equals(kid.get("t")) && (name.equals(kid.get("v")) || name.equals(codeName(kid.get("xr"))))) {
                    return kid;
                }
            }
            return null;
        }
    }

    /**
     * Returns null when the "ds:l" table has no entry for the code.
     */
    private String codeName(String laborCode) {
        Row code = server.store().find("ds:l", laborCode);
        return code == null ? null : code.get("d");
    }

    /** Taps the n-th row of the costs screen that shows this text. */
    private static void tapCostRow(WOCostsActivity costs, String text, int n) {
        // Rows are direct children of the scroll container, and each is matched by its flattened
        // text.
        ViewGroup container = (ViewGroup) costs.findViewById(R.id.wo_costs_scroll_container_view);
        for (int i = 0; i < container.getChildCount(); i++) {
            // Because of &&, n counts down only on matching rows: with "Add" and n = 1 the first
            // Add row is skipped and the second is tapped.
            if (texts(container.getChildAt(i)).contains(text + "|") && n-- == 0) {
                container.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("No row " + text + " in " + texts(container));
    }

    /**
     * Clicks the list item of the latest dialog whose label equals item.
     */
    private static void pick(String item) {
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        dialog.clickOnItem(Arrays.asList(dialog.getItems()).indexOf(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The first NumberPicker in layout order holds the hours and the second the minutes; the
     * positive button applies them.
     */
    private static void setDuration(int hours, int minutes) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> pickers = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), NumberPicker.class, pickers);
        pickers.get(0).setValue(hours);
        pickers.get(1).setValue(minutes);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A view that matches is collected without its children being searched; other view groups are
     * searched depth-first in child order.
     */
    private static <T> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }

    /** The child screen has finished: the caller gets its result and comes back to the front, as on a device. */
    private static void back(Activity caller, Activity child) {
        // The caller receives the result between stop and restart, the order a device uses:
        // onActivityResult runs before onRestart and onResume. A new Instrumentation is used only
        // to call these lifecycle methods.
        waitUntil(child.getClass().getSimpleName() + " finished", child::isFinishing);
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(caller);
        instrumentation.callActivityOnStop(caller);
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        instrumentation.callActivityOnRestart(caller);
        instrumentation.callActivityOnStart(caller);
        instrumentation.callActivityOnResume(caller);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the category row in My Work, then the row that shows the work order number in the list
     * it opens.
     */
    private WODetailsActivity openWo(MyWorkActivity myWork, String category, String number) {
        tapRow(myWork, category);
        tapRow(next(DefaultWOListActivity.class), number);
        return next(WODetailsActivity.class);
    }

    /** Taps the row of the screen's list that shows this text. */
    private static void tapRow(Activity activity, String text) {
        // The list loads asynchronously, so the index is looked up again after the wait.
        waitUntil("row " + text, () -> row(activity, text) >= 0);
        shadowOf((ListView) activity.findViewById(R.id.base_list)).performItemClick(row(activity, text));
    }

    /**
     * Each row is built with getView(i, null, list), so rows off screen are checked too. The first
     * row containing the text wins, and -1 means none; a trailing "|" such as in "Fee 37|" keeps
     * "Fee 3" from matching "Fee 37".
     */
    private static int row(Activity activity, String text) {
        ListView list = activity.findViewById(R.id.base_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * TextView subclasses such as Button and EditText give their text followed by "|", view groups
     * join their children depth-first, and any other view gives "".
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
