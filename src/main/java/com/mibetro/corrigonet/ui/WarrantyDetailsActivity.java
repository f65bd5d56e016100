/*
 * Shows one warranty loaded from the server. createDataSource takes the WarrantyListObject from
 * the launching intent and keeps only its server id in a DataSource. loadDataImpl sends a
 * WarrantyDetailsMessage online and stores the parsed WarrantyDetails in a new DataHolder.
 * onFillUI copies that warranty into the views looked up in createUI, adds one block of rows per
 * coverage and hides sections with no data. DataSource, DataHolder and the message restore their
 * fields from a ParcelReader in the order writeToParcel wrote them.
 */
package com.mibetro.corrigonet.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mibetro.common.Tools;
import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.localization.LS;
import com.mibetro.common.queue.BaseSingleMessage;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.FieldFactory;
import com.mibetro.common.ui.controls.HeaderView;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.AbstractDataSource;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.PersistIsLoadedState;
import com.mibetro.common.ui.helpers.UIContactAtHelper;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.wo.WarrantyCoverage;
import com.mibetro.corrigonet.wo.WarrantyDetails;
import com.mibetro.corrigonet.wo.WarrantyListObject;

public class WarrantyDetailsActivity extends
		ActivityWithDataSource<WarrantyDetailsActivity.DataSource, WarrantyDetailsActivity.DataHolder> {

	/**
	 * Extra key under which WarrantyListModel puts the tapped WarrantyListObject; createDataSource
	 * reads it back with the same key.
	 */
	public static final String INTENT_WARRANTY_LIST_OBJECT = "warrantyListObject";

	private DefaultFieldLayout _description;
	private DefaultFieldLayout _dateStarts;
	private DefaultFieldLayout _dateEnds;
	private DefaultFieldLayout _expires;

	private HeaderView _warrantorHeader;
	private LinearLayout _warrantorContainer;
	private DefaultFieldLayout _warrantor;
	private DefaultFieldLayout _contact;
	private DefaultFieldLayout _contactAt;

	private HeaderView _additionalInfoHeader;
	private DefaultFieldLayout _additionalInfo;

	private HeaderView _coveragesHeader;
	private LinearLayout _coverages;

	@Override
	protected StaticTitleProvider getTitleProvider() {
		return StaticTitleProvider.fromResId(R.string.Warranty_ScrTitle_WarrantyDetails);
	}

	@Override
	protected void createUI() {
		// The view fields are assigned only here, and onFillUI dereferences every one of them, so
		// createUI has to run before any fill.
		setContentView(R.layout.warranty_details);

		_description = (DefaultFieldLayout) findViewById(R.id.warranty_details_description);
		_dateStarts = (DefaultFieldLayout) findViewById(R.id.warranty_details_date_starts);
		_dateEnds = (DefaultFieldLayout) findViewById(R.id.warranty_details_date_ends);
		_expires = (DefaultFieldLayout) findViewById(R.id.warranty_details_expires);

		_warrantorHeader = (HeaderView) findViewById(R.id.warranty_details_warrantor_header);
		_warrantorContainer = (LinearLayout) findViewById(R.id.warranty_details_warrantor_container);
		_warrantor = (DefaultFieldLayout) findViewById(R.id.warranty_details_warrantor_organization);
		_contact = (DefaultFieldLayout) findViewById(R.id.warranty_details_warrantor_contact);
		_contactAt = (DefaultFieldLayout) findViewById(R.id.warranty_details_warrantor_contact_at);

		_additionalInfoHeader = (HeaderView) findViewById(R.id.warranty_details_additional_info_header);
		_additionalInfo = (DefaultFieldLayout) findViewById(R.id.warranty_details_additional_info);

		_coveragesHeader = (HeaderView) findViewById(R.id.warranty_coverages_header);
		_coverages = (LinearLayout) findViewById(R.id.warranty_coverages_container_view);
	}

	@Override
	protected void onFillUI(DataHolder dataHolder) {
		super.onFillUI(dataHolder);
		final WarrantyDetails warranty = dataHolder.getWarranty();

		_description.setLabel(warranty.getDisplayableName());
		_dateStarts.setValue(getString(DateTools.formatDate(warranty.getDateStarts())));
		_dateEnds.setValue(getString(DateTools.formatDate(warranty.getDateEnds())));
		// getExpiresDays() is passed as the single format argument of the ExpiresIn string
		// resource.
		_expires.setValue(getString(R.string.Warranty_CellValue_ExpiresIn_1, warranty.getExpiresDays()));

		_warrantor.setLabel(warranty.getWarrantor());
		_contact.setValue(warranty.getContact());
		_contactAt.setValue(warranty.getContactAddress());

		_additionalInfo.setLabel(warranty.getAdditionalInfo());

		// Old coverage rows are cleared first; otherwise a second fill with a reloaded holder
		// would append a second copy of every row.
		_coverages.removeAllViews();
		// Each coverage adds four rows, so two coverages give eight rows, and only the fourth and
		// eighth carry a divider.
		for (final WarrantyCoverage coverage : warranty.getCoverages()) {
			addCoverageView(_coverages, coverage);
		}

		final int headerVisibility;

		// The warrantor section is hidden only when all three values are empty; with only a
		// contact set, the header shows and the next lines hide the warrantor and contact-at rows.
		if (Tools.isEmpty(warranty.getWarrantor()) && Tools.isEmpty(warranty.getContact()) && Tools.isEmpty(warranty.getContactAddress())) {
			headerVisibility = View.GONE;
		} else {
			headerVisibility = View.VISIBLE;
		}

		_warrantorHeader.setVisibility(headerVisibility);
		_warrantorContainer.setVisibility(headerVisibility);

		_warrantor.setVisibility(Tools.isEmpty(warranty.getWarrantor()) ? View.GONE : View.VISIBLE);
		_contact.setVisibility(Tools.isEmpty(warranty.getContact()) ? View.GONE : View.VISIBLE);
		_contactAt.setVisibility(Tools.isEmpty(warranty.getContactAddress()) ? View.GONE : View.VISIBLE);

		// The click listener is attached even when the address is empty and the row has just been
		// hidden.
		_contactAt.setOnClickListenerAndArrow(UIContactAtHelper.getContactAtClickListener(this, warranty.getContactAddress()));

		final int additionalInfoVisibility = Tools.isEmpty(warranty.getAdditionalInfo()) ? View.GONE : View.VISIBLE;
		_additionalInfoHeader.setVisibility(additionalInfoVisibility);
		_additionalInfo.setVisibility(additionalInfoVisibility);

		// getCoverages() is iterated above and checked here, so it must not be null.
		final int coveragesVisibility = warranty.getCoverages().isEmpty() ? View.GONE : View.VISIBLE;
		_coveragesHeader.setVisibility(coveragesVisibility);
		_coverages.setVisibility(coveragesVisibility);
	}

	/**
	 * Adds four label/value rows for one coverage: type, status, duration and end date, with the
	 * divider only on the end-date row so it closes the block.
	 */
	protected void addCoverageView(final ViewGroup parent, final WarrantyCoverage coverage) {
		addCoverageRow(parent, R.string.Cmn_CellTitle_Type, coverage.getDisplayableName());
		addCoverageRow(parent, R.string.Cmn_Title_Status, coverage.getStatus());
		addCoverageRow(parent, R.string.Warranty_CellTitle_Duration, coverage.getDuration());
		addCoverageRow(parent, R.string.Warranty_CellTitle_Expires, getString(DateTools.formatDate(coverage.getDateEnds())), true);
	}

	protected void addCoverageRow(final ViewGroup parent, final int labelResId, final String value) {
		addCoverageRow(parent, labelResId, value, false);
	}

	/**
	 * Each call creates a new value-accented field, labels it from the resource id and appends it
	 * to parent, so rows appear in call order.
	 */
	protected void addCoverageRow(final ViewGroup parent, final int labelResId, final String value, final boolean withDivider) {
		final DefaultFieldLayout row = FieldFactory.getValueAccentedField(this);
		row.setLabel(LS.fromResId(labelResId));
		row.setValue(value);
		row.setDivider(withDivider);
		parent.addView(row);
	}

	@Override
	protected DataSource createDataSource(final Intent intent) {
		// The cast assumes the extra under this key is a WarrantyListObject; only its server id is
		// kept and everything shown comes from the details request.
		final WarrantyListObject warranty = (WarrantyListObject) IntentHelper.getParcelableExtra(intent, INTENT_WARRANTY_LIST_OBJECT);
		return new DataSource(warranty.getServerId());
	}

	/**
	 * Loads one warranty by id; the id is its only state and is parcelled after the base class
	 * state.
	 */
	public static class DataSource extends AbstractDataSource<DataHolder> {

		private final int _warrantyId;

		public DataSource(final int warrantyId) {
			super(PersistIsLoadedState.PersistState);
			this._warrantyId = warrantyId;
		}

		public DataSource(final ParcelReader reader) {
			super(reader);
			// Read after super(reader), in the same order writeToParcel writes it.
			this._warrantyId = reader.readInt();
		}

		@Override
		public void writeToParcel(final ParcelWriter writer) {
			super.writeToParcel(writer);
			writer.writeInt(this._warrantyId);
		}

		@Override
		protected DataHolder loadDataImpl(final DataHolder oldDataHolder, final boolean forceLoad, final DataSourceLoadingContext loadingContext) throws Exception {
			// The new holder comes from createDataHolder(oldDataHolder) and only its warranty is
			// replaced below.
			final DataHolder newDataHolder = createDataHolder(oldDataHolder);

			final WarrantyDetailsMessage message = new WarrantyDetailsMessage(_warrantyId);
			// The warranty is read right after this call returns, relying on handleResponse having
			// filled it during the send; exceptions are not caught and leave loadDataImpl without
			// a holder.
			loadingContext.sendMessageOnline(message);

			newDataHolder.setWarranty(message.getWarranty());

			return newDataHolder;
		}

		@Override
		protected DataHolder createEmptyDataHolder() {
			return new DataHolder();
		}
	}

	/**
	 * Carries the single WarrantyDetails the screen fills its views from.
	 */
	public static class DataHolder extends AbstractDataHolder implements MibetroParcelable {

		private WarrantyDetails _warranty;

		public DataHolder() {
		}

		public DataHolder(final DataHolder oldDataHolder) {
			super(oldDataHolder);
			// The warranty is taken from the clone returned by getDataHolderClone, not read
			// directly off oldDataHolder.
			final DataHolder dataHolderClone = getDataHolderClone(oldDataHolder);
			this._warranty = dataHolderClone._warranty;
		}

		public DataHolder(final ParcelReader parcelReader) {
			super(parcelReader);
			// Base state first, then the warranty, matching the order of writeToParcel.
			this._warranty = (WarrantyDetails) parcelReader.readMibetroParcelable();
		}

		@Override
		public void writeToParcel(final ParcelWriter writer) {
			super.writeToParcel(writer);
			writer.writeMibetroParcelable(this._warranty);
		}

		public WarrantyDetails getWarranty() {
			return this._warranty;
		}

		public void setWarranty(final WarrantyDetails warranty) {
			this._warranty = warranty;
		}
	}

	/**
	 * Request and reply for one warranty: fillRequest sends the id and request version 2 under tag
	 * "ww", and handleResponse parses the reply. _warranty stays null until a response has been
	 * handled.
	 */
	public static class WarrantyDetailsMessage extends BaseSingleMessage {

		private final int _warrantyId;
		private WarrantyDetails _warranty;

		public WarrantyDetailsMessage(final int warrantyId) {
			this._warrantyId = warrantyId;
		}

		@Override
		protected String getTagName() {
			return "ww";
		}

		@Override
		protected void fillRequest(final XmlRequest xmlRequest) {
			xmlRequest.attribute("id", this._warrantyId);
			xmlRequest.attributeRequestVersion(2);
		}

		@Override
		public void handleResponse(final XmlResponseElement xmlResponseElement) {
			super.handleResponse(xmlResponseElement);
			// Each response builds a fresh WarrantyDetails after the base handling, replacing any
			// earlier one.
			_warranty = new WarrantyDetails();
			_warranty.parseFromXml(xmlResponseElement);
		}

		public WarrantyDetails getWarranty() {
			return _warranty;
		}
	}
}
