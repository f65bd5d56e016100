/*
 * Fills the work order printout with rows in a fixed order: work order number, company and today's
 * date; customer and address; contact details; PO number; status, type and priority; the work
 * description items; and finally the public notes. Each group after the first starts with a
 * spacer. The printed status can be forced to completed through the intent flag read by the base
 * class. Before the data has loaded the title is the printout caption alone; once it has loaded,
 * the work order number is added to it.
 */
package com.mibetro.corrigonet.ui.wo.signature;

import com.mibetro.common.CurrentTimeProvider;
import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.core.CompositeTitle;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.staticdata.StaticDataManager;
import com.mibetro.corrigonet.ui.wo.WODataHolder;
import com.mibetro.corrigonet.wo.WOItem;
import com.mibetro.corrigonet.wo.WONote;
import com.mibetro.corrigonet.wo.WorkOrder;
import com.j256.ormlite.dao.ForeignCollection;

import java.util.List;

public class WOPrintActivity extends AbstractPrintActivity {

	@Override
	protected TitleProvider<WODataHolder> getTitleProvider() {
		return new TitleProvider<WODataHolder>() {
			@Override
			public CompositeTitle getScreenTitle(MibetroContext ctx) {
				return new CompositeTitle(LS.fromResId(R.string.WoPrint_ScrTitle_Printout));
			}

			@Override
			public CompositeTitle getScreenTitle(MibetroContext ctx, WODataHolder dataHolder) {
				return new CompositeTitle(LS.fromResId(R.string.WoPrint_ScrTitle_Printout), LS.fromString(dataHolder
						.getWorkOrder().getNumber()));
			}
		};
	}

	@Override
	protected String getPrintoutObjectName() {
		return getString(R.string.Cmn_Value_WorkOrder);
	}

	/**
	 * The raw value is mapped to a string resource id by LS.valueOrNA and resolved here, so rows
	 * built this way are printed from the resolved text rather than from the raw field.
	 */
	private String wrapNA(String value) {
		return getString(LS.valueOrNA(value));
	}

	@Override
	protected void onFillUI(WODataHolder dataHolder) {
		// Must come first, because the base class empties the container before these rows are
		// appended.
		super.onFillUI(dataHolder);

		StaticDataManager staticData = getContext().getStaticData();

		WorkOrder workOrder = dataHolder.getWorkOrder();

		// ------------start section--------------------------
		drawKeyValueText(R.string.WoPrint_CellTitle_WoNumber, workOrder.getNumber());
		drawKeyValueText(R.string.WoPrint_CellTitle_Company, getContext().getSession().getCredentials().getCompany());
		drawKeyValueText(R.string.Cmn_CellTitle_Date, getContext().getString(
				DateTools.formatDate(CurrentTimeProvider.currentLocalTime())));

		// ------------start section--------------------------
		drawSpacer();
		drawKeyValueText(R.string.Wo_CellTitle_Customer, wrapNA(workOrder.getCustomerName()));
		// The address is not passed through wrapNA, so an empty address drops the row entirely
		// instead of printing a placeholder.
		drawKeyValueText(R.string.Cmn_CellTitle_Address, workOrder.getLocation());

		// ------------start section--------------------------
		drawSpacer();
		drawKeyValueText(R.string.Cmn_CellTitle_Contact, wrapNA(workOrder.getContact()));
		drawKeyValueText(R.string.Cmn_CellTitle_ContactAt, wrapNA(workOrder.getContactNumber()));

		// ------------start section--------------------------
		drawSpacer();
		drawKeyValueText(R.string.Wo_CellTitle_PONumber, wrapNA(workOrder.getPoNumber()));

		// ------------start section--------------------------
		drawSpacer();
		// When the completed flag is set, the completed caption replaces the work order's stored
		// status.
		String statusName = getString(isShowWOAsCompleted() ? WorkOrder.Status.COMPLETED.getCaption() : workOrder
				.getStatus().getCaption());
		drawKeyValueText(R.string.Wo_CellTitle_Status, statusName);
		// Type and priority are looked up by id in static data through the OrUnknown lookups, and
		// their display names are then resolved with getString.
		drawKeyValueText(R.string.Wo_CellTitle_Type,
				getString(staticData.getSubTypeOrUnknown(workOrder.getSubTypeId()).getDisplayableName()));
		drawKeyValueText(R.string.Wo_CellTitle_Priority,
				getString(staticData.getPriorityOrUnknown(workOrder.getPriorityId()).getDisplayableName()));

		// ------------start section--------------------------
		drawSpacer();
		drawSectionHeaderText(R.string.Wo_CellTitle_WorkDescription);

		// items

		int index = 0;
		ForeignCollection<WOItem> woItems = workOrder.getItems();
		for (WOItem item : woItems) {
			// A small spacer goes between items but not before the first, so three items get two
			// spacers.
			if (index != 0) {
				// not first item
				drawSmallSpacer();
			}

			drawKeyValueText(R.string.Wo_CellTitle_ItemAsset, item.getAssetName());
			drawKeyValueText(R.string.Wo_CellTitle_Task, item.getTaskName());
			drawKeyValueText(R.string.Wo_CellTitle_ItemDescription, wrapNA(item.getComments()));

			index++;
		}

		// ------------start section--------------------------
		List<WONote> notes = workOrder.getSortedPublicNotes();
		// The notes header is drawn only when there is at least one public note.
		if (notes.size() > 0) {
			drawSectionHeaderText(R.string.Wo_CellTitle_Notes);
		}

		index = 0;
		for (WONote note : notes) {
			if (index != 0) {
				// not first item
				drawSmallSpacer();
			}

			// Each note prints as two left-aligned rows, a signature line ending in a colon and
			// then the note text; unlike drawKeyValueText, these rows are drawn without checking
			// the text for emptiness.
			drawLeftAlignedText(getString(note.getSignature()) + ':');
			drawLeftAlignedText(note.getText());

			index++;
		}

		// A closing spacer follows the notes only when notes were printed.
		if (notes.size() > 0) {
			drawSpacer();
		}
	}

}
