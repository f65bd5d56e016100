package com.mibetro.corrigonet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.mibetro.corrigonet.ui.mywork.MyWorkActivity;
import com.mibetro.corrigonet.ui.mywork.DefaultWOListActivity;
import com.mibetro.corrigonet.ui.wo.WODetailsActivity;
import com.mibetro.corrigonet.ui.wo.costs.WOCostsActivity;
import com.mibetro.corrigonet.ui.wo.costs.WOLaborCostActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.Store.Row;

public class CostsTest extends JobTestBase {

    @Test
    public void recordsLabor() {
        MyWorkActivity myWork = logIn(MyWorkActivity.class);
        WODetailsActivity details = openWo(myWork, "Picked up", "WO-1004");
        tapRow(details, "Costs");
        WOCostsActivity costs = next(WOCostsActivity.class);
        tapCostRow(costs, "Add", 0);
        WOLaborCostActivity labor = next(WOLaborCostActivity.class);
        tap(labor, R.id.wo_labor_cost_labor_code);
        pick("Overtime");
        tap(labor, R.id.wo_labor_cost_duration);
        setDuration(1, 30);
        tap(labor, R.id.wo_labor_cost_save_btn);
        back(costs, labor);
        waitUntil("labor sent", () -> cost("1004", "1", "Overtime") != null);
        assertEquals("90", cost("1004", "1", "Overtime").get("q"));
        System.out.println("COSTS: " + texts(costs.findViewById(R.id.wo_costs_scroll_container_view)));

        tapCostRow(costs, "Regular", 0);
        labor = next(WOLaborCostActivity.class);
        tap(labor, R.id.wo_labor_cost_duration);
        setDuration(2, 0);
        tap(labor, R.id.wo_labor_cost_save_btn);
        back(costs, labor);
        waitUntil("labor changed", () -> "120".equals(server.store().find("w", "1004").kids.stream()
                .filter(c -> "3001".equals(c.get("id"))).findFirst().get().get("q")));

        tapCostRow(costs, "Overtime", 0);
        labor = next(WOLaborCostActivity.class);
        tap(labor, R.id.wo_labor_cost_delete_btn);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        back(costs, labor);
        waitUntil("labor deleted", () -> cost("1004", "1", "Overtime") == null);
        clickMenu(costs, R.string.Cmn_Btn_Refresh);
        waitUntil("refreshed", () -> texts(costs.findViewById(R.id.wo_costs_scroll_container_view)).startsWith("Labor|Regular|2 h"));
        System.out.println("COSTS: " + texts(costs.findViewById(R.id.wo_costs_scroll_container_view)));
    }

    /** The stand-in's cost row of a WO with this category and labor code/description. */
    private Row cost(String wo, String category, String name) {
        synchronized (server.store()) {
            for (Row kid : server.store().find("w", wo).kids) {
                if ("c".equals(kid.tag) && category.equals(kid.get("t")) && (name.equals(kid.get("v")) || name.equals(codeName(kid.get("xr"))))) {
                    return kid;
                }
            }
            return null;
        }
    }

    private String codeName(String laborCode) {
        Row code = server.store().find("ds:l", laborCode);
        return code == null ? null : code.get("d");
    }

    /** Taps the n-th row of the costs screen that shows this text. */
    private static void tapCostRow(WOCostsActivity costs, String text, int n) {
        ViewGroup container = (ViewGroup) costs.findViewById(R.id.wo_costs_scroll_container_view);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (texts(container.getChildAt(i)).contains(text + "|") && n-- == 0) {
                container.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("No row " + text + " in " + texts(container));
    }

    private static void pick(String item) {
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        dialog.clickOnItem(Arrays.asList(dialog.getItems()).indexOf(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void setDuration(int hours, int minutes) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> pickers = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), NumberPicker.class, pickers);
        pickers.get(0).setValue(hours);
        pickers.get(1).setValue(minutes);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }

    /** The child screen has finished: the caller gets its result and comes back to the front, as on a device. */
    static void back(Activity caller, Activity child) {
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

    private WODetailsActivity openWo(MyWorkActivity myWork, String category, String number) {
        tapRow(myWork, category);
        tapRow(next(DefaultWOListActivity.class), number);
        return next(WODetailsActivity.class);
    }

    /** Taps the row of the screen's list that shows this text. */
    static void tapRow(Activity activity, String text) {
        waitUntil("row " + text, () -> row(activity, text) >= 0);
        shadowOf((ListView) activity.findViewById(R.id.base_list)).performItemClick(row(activity, text));
    }

    static int row(Activity activity, String text) {
        ListView list = activity.findViewById(R.id.base_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    static String texts(View view) {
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
