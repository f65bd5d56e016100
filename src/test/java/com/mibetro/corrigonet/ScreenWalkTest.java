/*
 * Drives one run through the app's screens in order and gathers every layout fault into one list,
 * asserting only at the end that the list is empty, so a single run reports all faults instead of
 * stopping at the first. The two check overloads do the work: the Activity form idles the main
 * looper and checks the whole decor view, while the other recurses through visible children and
 * skips views that are neither clickable nor non-empty text. For the rest it measures size, bounds
 * and whether a touch reaches them. Reachability uses touched, which descends from the decor to
 * the innermost visible child under a point, and name labels each fault.
 */
package com.mibetro.corrigonet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mibetro.common.ui.activities.lists.OnlineListWithModelFiltersActivity;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.corrigonet.ui.LoginActivity;
import com.mibetro.corrigonet.ui.mywork.AllPendingWoListActivity;
import com.mibetro.corrigonet.ui.mywork.MyWorkActivity;
import com.mibetro.corrigonet.ui.wo.WOAssigneeActivity;
import com.mibetro.corrigonet.ui.wo.WODetailsActivity;
import com.mibetro.corrigonet.ui.wo.assignment.WOAssignTechsActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Walks from the launcher by taps on a phone of 360 by 740 dp, through sign-in, its error dialog,
 * My Work, its drawer, a search form, a list, a work order and the assignment tabs, and checks on
 * each screen that every control and text is larger than 0 px, lies on the screen and is what a
 * touch at its centre reaches.
 */
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenWalkTest extends JobTestBase {
    @Test
    public void eachScreenFromTheStartFitsAPhone() {
        LoginActivity login = launch(LoginActivity.class);
        // Faults gather here across every screen instead of failing at the first, so the final
        // assertion shows them all, one per line.
        List<String> faults = new ArrayList<>();
        check(login, faults);
        type(login, R.id.fieldUsername, "tech");
        type(login, R.id.fieldPassword, "wrong");
        type(login, R.id.fieldCompany, "demo");
        pace();
        tap(login, R.id.fieldSubmit);
        // The wrong password must bring up a dialog whose text is the invalid-credentials string;
        // its decor view is passed as both root and part, since the dialog has a window of its
        // own.
        View dialog = waitForDialog(login.getString(R.string.Enum_XlrCode_InvalidCredentials)).getWindow().getDecorView();
        check("the login failure", dialog, dialog, faults);
        // button1 is the dialog's positive button; clicking it returns to the sign-in form for a
        // second try.
        dialog.findViewById(android.R.id.button1).performClick();

        pace();
        // Only the password changes; the user and company typed before stay in their fields.
        type(login, R.id.fieldPassword, "tech");
        tap(login, R.id.fieldSubmit);
        MyWorkActivity myWork = next(MyWorkActivity.class);
        ListView categories = (ListView) myWork.findViewById(R.id.base_list);
        // More than five rows means the categories have been laid out; checking earlier could
        // measure the list before its rows exist.
        waitUntil("My Work", () -> categories.getChildCount() > 5);
        check(myWork, faults);

        ListView drawer = (ListView) myWork.findViewById(R.id.navigation_list);
        waitUntil("the drawer's entries", () -> !drawer.getAdapter().isEmpty());
        View toolbar = myWork.findViewById(R.id.action_bar);
        // The toolbar's ImageButtons are clicked without telling them apart by id; the wait below
        // then expects the drawer to be open.
        for (View button : toolbar.getTouchables()) {
            if (button instanceof ImageButton) {
                button.performClick();
            }
        }
        // The host draws no frames by itself, and the drawer slides on while its window is drawn.
        View decor = myWork.getWindow().getDecorView();
        // One bitmap the size of the decor is made once and reused as the canvas for every frame
        // drawn during the wait.
        Canvas frame = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        waitUntil("the open drawer", () -> {
            decor.draw(frame);
            return ((DrawerLayout) myWork.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START);
        });
        // The whole decor stays the root, so bounds and touches are measured against the full
        // window while only the navigation frame's views are examined.
        check(myWork.getClass().getSimpleName() + "'s drawer", decor, myWork.findViewById(R.id.navigation_frame), faults);
        tapDrawerEntry(myWork, R.string.Product_Btn_FindMaterials);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        check(next(OnlineListWithModelFiltersActivity.class), faults);

        pace();
        // Position 4 of the My Work categories is expected to open AllPendingWoListActivity;
        // reordering the categories breaks this step.
        shadowOf(categories).performItemClick(4);
        AllPendingWoListActivity allPending = next(AllPendingWoListActivity.class);
        ListView workOrders = (ListView) allPending.findViewById(R.id.base_list);
        waitUntil("the pending work orders", () -> workOrders.getChildCount() > 5);
        check(allPending, faults);

        shadowOf(workOrders).performItemClick(0);
        WODetailsActivity details = next(WODetailsActivity.class);
        ListView fields = (ListView) details.findViewById(R.id.base_list);
        waitUntil("the work order", () -> fields.getChildCount() > 10);
        check(details, faults);

        pace();
        // Only laid-out rows are children, so the list position is the first visible position plus
        // the child index. Every child is cast to DefaultFieldLayout, so a row of another type
        // fails this loop.
        for (int i = 0; i < fields.getChildCount(); i++) {
            if ("Assignee".contentEquals(((DefaultFieldLayout) fields.getChildAt(i)).getLabelView().getText())) {
                shadowOf(fields).performItemClick(fields.getFirstVisiblePosition() + i);
            }
        }
        WOAssigneeActivity assignee = next(WOAssigneeActivity.class);
        waitUntil("the assignee", () -> assignee.getDataSource().isLoaded());
        check(assignee, faults);
        clickMenu(assignee, R.string.Wo_Btn_Reassign);
        WOAssignTechsActivity technicians = next(WOAssignTechsActivity.class);
        ListView tab = (ListView) technicians.findViewById(R.id.base_list);
        waitUntil("the technicians", () -> tab.getChildCount() > 3);
        check(technicians, faults);
        // Comparing with the empty string makes a failing run print every collected fault.
        assertEquals("", String.join("\n", faults));
    }

    /**
     * Idles the main looper first so posted work and layout finish before the window is measured,
     * then names faults by the activity's simple class name.
     */
    private static void check(Activity screen, List<String> faults) {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = screen.getWindow().getDecorView();
        check(screen.getClass().getSimpleName(), decor, decor, faults);
    }

    /** Checks the shown controls and texts of part, a view of the window whose root is decor. */
    private static void check(String screen, View decor, View part, List<String> faults) {
        // A hidden part is a fault only when passed in directly; hidden children are skipped below
        // and never reach this test.
        if (part.getVisibility() != View.VISIBLE) {
            faults.add(screen + ": " + name(part) + " is not shown");
            return;
        }
        // Children are checked before the part itself, so faults inside a group are listed before
        // the group's own.
        if (part instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) part).getChildCount(); i++) {
                if (((ViewGroup) part).getChildAt(i).getVisibility() == View.VISIBLE) {
                    check(screen, decor, ((ViewGroup) part).getChildAt(i), faults);
                }
            }
        }
        // Since && binds tighter than ||, only clickable views and TextViews with at least one
        // character go on to be measured; other views end here once their children are done.
        if (!(part.isClickable() || part instanceof TextView && ((TextView) part).length() > 0)) {
            return;
        }
        int[] at = new int[2];
        part.getLocationOnScreen(at);
        boolean scrolled = false;
        // scrolled turns true if any ancestor is a ScrollView or AbsListView; such content may run
        // past the window vertically, so only horizontal bounds are enforced for it.
        for (Object parent = part.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            scrolled |= parent instanceof ScrollView || parent instanceof AbsListView;
        }
        if (part.getWidth() == 0 || part.getHeight() == 0) {
            faults.add(screen + ": " + name(part) + " is 0 px");
        } else if (at[0] < 0 || at[0] + part.getWidth() > decor.getWidth() || !scrolled && (at[1] < 0 || at[1] + part.getHeight() > decor.getHeight())) {
            faults.add(screen + ": " + name(part) + " is off the screen");
        } else if (!scrolled || at[1] + part.getHeight() / 2 < decor.getHeight()) {
            View touched = touched(decor, at[0] + part.getWidth() / 2, at[1] + part.getHeight() / 2);
            // Walks up from the hit view through its parents; reaching part means the touch lands
            // on it or on a descendant, while running out of parents means some other view takes
            // the touch.
            while (touched != null && touched != part) {
                touched = touched.getParent() instanceof View ? (View) touched.getParent() : null;
            }
            if (touched == null) {
                faults.add(screen + ": a touch does not reach " + name(part));
            }
        }
    }

    /** The innermost shown view at this point of the screen, the last drawn first, as a touch finds it. */
    private static View touched(View view, int x, int y) {
        if (view instanceof ViewGroup) {
            // Children are scanned from last to first because later children draw over earlier
            // ones, and the first visible child holding the point is followed down. Bounds are
            // half-open, so x equal to left plus width misses the child; a point in no child
            // returns the view itself.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View child = ((ViewGroup) view).getChildAt(i);
                int[] at = new int[2];
                child.getLocationOnScreen(at);
                if (child.getVisibility() == View.VISIBLE && x >= at[0] && x < at[0] + child.getWidth() && y >= at[1] && y < at[1] + child.getHeight()) {
                    return touched(child, x, y);
                }
            }
        }
        return view;
    }

    /**
     * Joins the simple class name, the resource entry name when the id is positive, and a
     * TextView's text in quotes; a view without an id gets no name part.
     */
    private static String name(View view) {
        return view.getClass().getSimpleName() + (view.getId() > 0 ? " " + view.getResources().getResourceEntryName(view.getId()) : "")
                + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "");
    }
}
