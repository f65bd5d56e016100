/*
 * Shows a work order's costs as a vertical list of sections (labor, material, spot purchase and
 * misc), each with one row per cost, a total row and an add control. Launch extras choose a
 * labor-only, material-only or all-costs screen and set the historical and read-only flags; init
 * reads them before the title and the UI use them. Each onFillUI call clears the container and
 * rebuilds every visible section from the data holder. Tapping a cost row opens its edit screen
 * with the cost's storage id, and the total row opens an add screen. When costs are read-only,
 * neither row is clickable.
 */
package com.mibetro.corrigonet.ui.wo.costs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibetro.common.Tools;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.storage.ConcurrencyObject;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.FieldFactory;
import com.mibetro.common.ui.controls.HeaderView;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.IDataHolder;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.staticdata.LaborCode;
import com.mibetro.corrigonet.ui.RequestCodes;
import com.mibetro.corrigonet.ui.wo.WODataHolder;
import com.mibetro.corrigonet.ui.wo.WODataSource;
import com.mibetro.corrigonet.wo.CostCategory;
import com.mibetro.corrigonet.wo.WOChild;
import com.mibetro.corrigonet.wo.WOLaborCost;
import com.mibetro.corrigonet.wo.WOMoneyCost;
import com.mibetro.corrigonet.wo.WorkOrder;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WOCostsActivity extends ActivityWithDataSource<WODataSource, WODataHolder> {
    /**
     * Boolean intent extras read in init. A missing extra means false, and leaving both unset
     * gives the all-costs screen.
     */
    public static final String INTENT_IS_LABOR_SCREEN = "isLabor";
    public static final String INTENT_IS_MATERIAL_SCREEN = "isMaterial";

    /**
     * Request codes passed to startActivityForResult, so results from add screens and edit screens
     * can be told apart.
     */
    private static final int ACTION_ADD_COST = RequestCodes.ADD_COST;
    private static final int ACTION_EDIT_COST = RequestCodes.EDIT_COST;

    private LinearLayout _containerLayout;
    private boolean _isLaborOnly;
    private boolean _isHistorical;
    /**
     * Set back to true at the start of every fill, so only the first header drawn in that pass
     * loses its top padding.
     */
    private boolean _firstHeader;
    private boolean _isWoReadOnly;
    private boolean _isMaterialOnly;

    @Override
    protected void init(Intent intent) {
        super.init(intent);
        _isLaborOnly = getIntent().getBooleanExtra(INTENT_IS_LABOR_SCREEN, false);
        _isMaterialOnly = getIntent().getBooleanExtra(INTENT_IS_MATERIAL_SCREEN, false);
        _isHistorical = IntentHelper.getHistoricalView(intent);
        _isWoReadOnly = IntentHelper.getReadOnly(intent);
    }

    @Override
    protected TitleProvider<IDataHolder> getTitleProvider() {
        // Labor-only is checked first, so it takes precedence over material-only for the title.
        // Each title gets a historical subtitle when the screen was launched as historical.
        return _isLaborOnly
                ? StaticTitleProvider.fromResIdWithHistoricalSubtitle(R.string.WoCosts_ScrTitle_LaborCosts, _isHistorical)
                : (_isMaterialOnly
                ? StaticTitleProvider.fromResIdWithHistoricalSubtitle(R.string.WoCosts_ScrTitle_MaterialCosts,
                _isHistorical)
                : StaticTitleProvider.fromResIdWithHistoricalSubtitle(R.string.WoCosts_ScrTitle_AllCosts, _isHistorical)
        );
    }

    @Override
    protected WODataSource createDataSource(Intent intent) {
        return new WODataSource(intent);
    }

    @Override
    protected void createUI() {
        setContentView(R.layout.wo_costs);
        _containerLayout = (LinearLayout) findViewById(R.id.wo_costs_scroll_container_view);
    }

    @Override
    protected void onFillUI(WODataHolder dataHolder) {
        super.onFillUI(dataHolder);
        final WorkOrder workOrder = dataHolder.getWorkOrder();
        final LinearLayout ll = _containerLayout;
        // The whole list is rebuilt on every fill, so clearing first keeps a refresh from
        // duplicating sections.
        ll.removeAllViews();

        _firstHeader = true;
        if (!_isMaterialOnly) {
            buildLaborSection(ll, workOrder);
        }
        // Material costs appear when the session has materials enabled or when the work order
        // already has non-deleted material costs, so existing entries stay visible even with
        // materials off.
        if (!_isLaborOnly && (getContext().getSession().isMaterials() ||
                workOrder.getNonDeletedMaterialCosts().size() > 0))
        {
            // The material section uses its own add handler, which starts an add wizard instead of
            // the default add listener.
            buildMoneyCostSection(ll, CostCategory.MATERIAL, workOrder.getNonDeletedMaterialCosts(),
                    WOMaterialCostActivity.class, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WOMaterialCostActivity.startAddWizard(
                                    WOCostsActivity.this, getDataSource().getWoId(), ACTION_ADD_COST);
                        }
                    });
        }
        // Spot purchase and misc sections only appear on the all-costs screen.
        if (!_isLaborOnly && !_isMaterialOnly) {
            buildMoneyCostSection(ll, CostCategory.SPOT_PURCHASE,
                    workOrder.getNonDeletedSpotPurchaseCosts(), WOSpotPurchaseCostActivity.class);
            buildMoneyCostSection(ll, CostCategory.MISC,
                    workOrder.getNonDeletedMiscCosts(), WOMiscCostActivity.class);
        }
    }

    /**
     * Builds a row click handler that opens the given edit screen for this work order, passing the
     * cost's storage id under the "costId" extra.
     */
    private View.OnClickListener createEditClickListener(final WOChild cost, final Class<?> targetActivityClass) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(WOCostsActivity.this,
                        targetActivityClass);
                IntentHelper.putWoId(i, getDataSource().getWoId());
                i.putExtra("costId", cost.getStorageId());
                startActivityForResult(i, ACTION_EDIT_COST);
            }
        };
    }

    /**
     * Builds a click handler that opens the given screen with only the work order id, which marks
     * it as an add rather than an edit.
     */
    private View.OnClickListener createDefaultAddClickListener(final Class<?> targetActivityClass) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(WOCostsActivity.this,
                        targetActivityClass);
                IntentHelper.putWoId(i, getDataSource().getWoId());
                startActivityForResult(i, ACTION_ADD_COST);
            }
        };
    }

    /**
     * Checked again on each call. Costs are read-only if the screen was launched read-only or if
     * the current work order marks its costs read-only.
     */
    private boolean isCostsReadOnly() {
        return _isWoReadOnly || getDataSource().getWorkOrder().isCostsReadOnly();
    }

    private void buildLaborSection(LinearLayout ll, WorkOrder workOrder) {
        this.addHeader(ll, getString(R.string.WoCosts_SectionTitle_Labor));
        addDivider(ll);
        // The list is sorted in place before the labor codes are queried, because those codes are
        // read by the same index as the sorted list.
        List<WOLaborCost> costsList = workOrder.getNonDeletedLaborCosts();
        final int userId = getContext().getSession().getUserId();
        // Current user's costs come first, then the rest ordered by employee name.
        Collections.sort(costsList, new Comparator<WOLaborCost>() {
            @Override
            public int compare(WOLaborCost cost1, WOLaborCost cost2) {
                // When the name comparison ties, the storage id decides, so equal names still sort
                // in a fixed order.
                int result = compareByEmployeeName(cost1, cost2);
                if (result == 0) {
                    result = ConcurrencyObject.compareById(cost1, cost2);
                }
                return result;
            }

            private int compareByEmployeeName(WOLaborCost cost1, WOLaborCost cost2) {
                // Example: with user id 7, a cost for employee 7 named "Zed" sorts before one for
                // employee 3 named "Adams". Between two other employees, names are compared
                // ignoring case.
                boolean isCurrentUser1 = (cost1.getEmployeeId() == userId);
                boolean isCurrentUser2 = (cost2.getEmployeeId() == userId);
                int result;
                if (isCurrentUser1 && !isCurrentUser2) {
                    result = -1;
                }
                else if (!isCurrentUser1 && isCurrentUser2) {
                    result = 1;
                }
                else {
                    result = cost1.getEmployeeName().compareToIgnoreCase(cost2.getEmployeeName());
                }
                return result;
            }
        });
        // Returns one labor code per cost, in the order of costsList, so laborCodes[i] belongs to
        // costsList.get(i).
        LaborCode[] laborCodes = getContext().getStaticData().queryLaborCodesForCostsList(costsList);
        int total = 0;
        for (int i = 0; i < costsList.size(); i++) {
            WOLaborCost cost = costsList.get(i);
            String displayableName = getString(laborCodes[i].getDisplayableName());
            // Costs that are still running get an "active" suffix, and the edit check below also
            // leaves them without a click handler.
            if (!cost.isStopped())
                displayableName += " (" + getString(R.string.WoCosts_CellTitle_ActiveCost)+ ")";
            // Costs belonging to other employees show that employee's name in brackets, so rows
            // from different people can be told apart.
            if (cost.getEmployeeId() != getContext().getSession().getUserId()) {
                displayableName += " [" + cost.getEmployeeName() + "]";
            }
            final DefaultFieldLayout costField = getFieldLayout();
            costField.setLabel(displayableName);
            costField.setValue(DateTools.formatTimePeriodHM(cost.calculateDuration()));
            // Labor rows are editable only when costs aren't read-only and the cost has stopped.
            if (!isCostsReadOnly() && cost.isStopped()) {
                costField.setOnClickListenerAndArrow(createEditClickListener(cost, WOLaborCostActivity.class));
            }
            ll.addView(costField);
            addDivider(ll);
            // The total is the integer sum of each cost's duration, formatted the same way as the
            // rows. With no costs it stays 0.
            total += cost.calculateDuration();
        }
        addTotalAddBtn(ll, getString(DateTools.formatTimePeriodHM(total)),
                createDefaultAddClickListener(WOLaborCostActivity.class));
        addDivider(ll);
    }

    /**
     * Overload for sections that use the default add listener, which opens the same screen as
     * editing but without a cost id.
     */
    private <T extends WOMoneyCost> void buildMoneyCostSection(LinearLayout ll, CostCategory costCategory,
                                 List<T> costs, Class targetActivityClass) {
        buildMoneyCostSection(ll, costCategory, costs, targetActivityClass, createDefaultAddClickListener(targetActivityClass));
    }

    private <T extends WOMoneyCost> void buildMoneyCostSection(LinearLayout ll, CostCategory costCategory,
                                 List<T> costs, Class targetActivityClass, OnClickListener addHandler)
    {
        addHeader(ll, getString(costCategory.getPluralName()));
        addDivider(ll);
        // Money totals are summed as BigDecimal, starting at zero, so an empty section shows a
        // zero total.
        BigDecimal total = BigDecimal.ZERO;
        for (T cost : costs) {
            DefaultFieldLayout costField = getFieldLayout();
            costField.setLabel(cost.getDisplayableName());
            costField.setValue(Tools.formatMoney(cost.getTotal()));
            // Unlike labor rows, money rows don't depend on any stopped state and are editable
            // whenever costs aren't read-only.
            if (!isCostsReadOnly()) {
                costField.setOnClickListenerAndArrow(createEditClickListener(cost, targetActivityClass));
            }
            ll.addView(costField);
            addDivider(ll);
            total = total.add(cost.getTotal());
        }
        addTotalAddBtn(ll, getString(Tools.formatMoney(total)), addHandler);
        addDivider(ll);
    }

    private void addHeader(LinearLayout ll, String title) {
        HeaderView header = FieldFactory.getHeaderNoDividerField(this);
        header.setText(title);
        // Only the first header of a pass has its padding cleared. The flag stays false until the
        // next onFillUI.
        if (_firstHeader) {
            _firstHeader = false;
            header.setPadding(0, 0, 0, 0);
        }
        ll.addView(header);
    }

    /**
     * Builds the row that ends each section. A "Total" label is sized to its text, and the value
     * takes the remaining width through weight 100. When costs are editable, an "Add" label and a
     * ">" arrow are added and the whole row becomes clickable.
     */
    private LinearLayout createAddBtn(Context context, String value, OnClickListener clickListener) {
        LinearLayout container = new LinearLayout(context);
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setPadding(5, 10, 5, 10);

        TextView totalsLabel = new TextView(context);
        totalsLabel.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        totalsLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        totalsLabel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT, 0f));
        totalsLabel.setText("Total");
        container.addView(totalsLabel);

        TextView totalsValue = new TextView(context);
        totalsValue.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        totalsValue.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        totalsValue.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 100f));
        totalsValue.setTextColor(Color.GRAY);
        totalsValue.setText(value);
        totalsValue.setPadding(10, 0, 10, 0);
        container.addView(totalsValue);

        // In read-only mode no listener or add label is attached, so the row only shows the total.
        if (!isCostsReadOnly()) {
            container.setOnClickListener(clickListener);
            TextView addLabel = new TextView(context);
            addLabel.setTextAppearance(context, android.R.style.TextAppearance_Medium);
            addLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            addLabel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT, 0f));
            addLabel.setText("Add");
            container.addView(addLabel);

            TextView arrowView = new TextView(context);
            arrowView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
            // The arrow width is the measured width of ">" plus 8 scaled units. For example, a
            // scaledDensity of 2 adds 16 pixels.
            int buttonWidth = (int) (arrowView.getPaint().measureText(">") + 8 * context.getResources().getDisplayMetrics().scaledDensity);
            arrowView.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth,
                    LinearLayout.LayoutParams.FILL_PARENT, 0f));
            arrowView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            arrowView.setText(">");
            container.addView(arrowView);
        }
        return container;
    }

    private void addTotalAddBtn(LinearLayout ll, String value, OnClickListener clickListener) {
        ll.addView(createAddBtn(this, value, clickListener));
    }

    /**
     * Creates a cost row with an accented label and a small, right-aligned grey value.
     */
    private DefaultFieldLayout getFieldLayout() {
        DefaultFieldLayout layout = FieldFactory.getLabelAccentedField(this);
        layout.setLabelAndSmallValueWeights();
        layout.getValueView().setGravity(Gravity.RIGHT);
        layout.getValueView().setTextColor(Color.GRAY);
        return layout;
    }

    private void addDivider(LinearLayout ll) {
        View divider = new View(this);
        // A full-width divider one pixel high, drawn between every row and after each section's
        // total.
        divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1));
        divider.setBackgroundResource(android.R.drawable.divider_horizontal_bright);
        ll.addView(divider);
    }

    @Override
    public void onCreateOptionsMenu(MenuBuilder menuBuilder) {
        // The only menu item is refresh.
        menuBuilder.addRefreshMenuItem();
    }

}
