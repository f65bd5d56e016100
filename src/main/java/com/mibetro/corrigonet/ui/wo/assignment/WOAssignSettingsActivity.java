/*
 * Edits the provider-search settings: whether to include non-connected providers, plus the local
 * and region search radii. DataHolder.createDataHolder builds a UIDataHolder from the values
 * stored through ProvidersSearchHelper. onFillUIImpl pushes those values to the yes/no field and
 * the two seek bars. fillDataHolder pulls the slider positions back, and saveImpl stores all three
 * values and finishes with OK. Picking yes or no rebuilds the UI from an edited clone of the UI
 * holder.
 */
package com.mibetro.corrigonet.ui.wo.assignment;

import android.content.Intent;
import android.widget.Button;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.controls.SeekBar;
import com.mibetro.common.ui.controls.YesNo;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.EmptyDataSource;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.dialogs.PersistentPickListDialog;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.ui.filters.zipcode.ZipCodeRadiusDataHolder;

public class WOAssignSettingsActivity extends ActivityWithDataHolder<WOAssignSettingsActivity.UIDataHolder,
		WOAssignSettingsActivity.DataHolder, WOAssignSettingsActivity.DataSource> {


	private DefaultFieldLayout _nonConnectedProviders;

	private SeekBar _local;
	private SeekBar _region;

	@Override
	protected DataSource createDataSource(Intent intent) {
		return new DataSource();
	}

	@Override
	protected StaticTitleProvider getTitleProvider() {
		return StaticTitleProvider.fromResId(R.string.Filter_ScrTitle_WonProviderSearchSettings);
	}

	@Override
	protected void createUI() {
		setContentView(R.layout.wo_assign_settings);
		_nonConnectedProviders = (DefaultFieldLayout) findViewById(R.id.non_connected_providers);
		_nonConnectedProviders.setLabelAndSmallValueWeights();
		_nonConnectedProviders.setDivider(true);

		_local = (SeekBar) findViewById(R.id.local_distance);
		// Ranges come from the constants below: local 1 to 50, region 20 to 200. They are set in
		// createUI, before onFillUIImpl applies values.
		_local.setRange(MIN_ALLOWED_LOCAL_DISTANCE, MAX_ALLOWED_LOCAL_DISTANCE);
		_region = (SeekBar) findViewById(R.id.region_distance);
		_region.setRange(MIN_ALLOWED_REGION_DISTANCE, MAX_ALLOWED_REGION_DISTANCE);

		final Button saveBtn = (Button) findViewById(R.id.distance_save_btn);
		saveBtn.setOnClickListener(getSubmitClickListener());

		final Button cancelBtn = (Button) findViewById(R.id.distance_cancel_btn);
		cancelBtn.setOnClickListener(new SafeClickListener() {
			@Override
			public void handle() {
				// Cancel finishes without calling saveImpl, so no setting is stored.
				finish();
			}
		});

	}

	protected void onFillUIImpl(DataHolder dataHolder,
			UIDataHolder uiDataHolder) {
		super.onFillUIImpl(dataHolder, uiDataHolder);

		_nonConnectedProviders.setValue(uiDataHolder.isIncludeNonConnected.getDisplayableName());
		_nonConnectedProviders
				.setOnClickListenerAndArrow(new SafeClickListener() {
					@Override
					protected void handle() {
						// Slider positions are copied into the holder before the dialog opens.
						// Without this, the rebuild that follows the pick would reset the sliders
						// to the stale holder values.
						fillDataHolder();
						showDialog(PersistentPickListDialog.createYesNoDialog(
								R.string.Filter_Title_NonConnectedProviders,
								new OnChooseIncludeNonConnectedListener()));
					}
				});

		_local.setValue(uiDataHolder.localRadius);
		_region.setValue(uiDataHolder.regionRadius);
	}

	/**
	 * Only the sliders are read back. The include-non-connected flag reaches the holder only
	 * through OnChooseIncludeNonConnectedListener.
	 */
	protected void fillDataHolder(UIDataHolder dataHolder) {
		dataHolder.localRadius = _local.getValue();
		dataHolder.regionRadius = _region.getValue();
	}

	@Override
	protected void saveImpl(UIDataHolder dataHolder) {
		// Stores all three values, then returns OK to the caller that started this screen for a
		// result.
		ProvidersSearchHelper.saveSettings(getContext(), 
				dataHolder.isIncludeNonConnected,
				dataHolder.localRadius,
				dataHolder.regionRadius);
		finishWithOK();
	}

	/**
	 * Static listener for the persistent pick list. It gets the activity as a parameter instead of
	 * capturing it.
	 */
	public static class OnChooseIncludeNonConnectedListener implements
			PersistentPickListDialog.OnItemClickListener<WOAssignSettingsActivity, YesNo> {
		public void onClick(WOAssignSettingsActivity activity,
				YesNo isIncludeNonConnected) {
			// A clone is edited and then installed with setDataHolderAndRebuildUI, instead of
			// changing the current holder in place.
			final UIDataHolder dataHolderClone = activity
					.getUiDataHolderClone();
			dataHolderClone.isIncludeNonConnected = isIncludeNonConnected;
			activity.setDataHolderAndRebuildUI(dataHolderClone);
		}
	}

	public static class UIDataHolder extends BaseDataHolder {
		public YesNo isIncludeNonConnected;
		public int localRadius;
		public int regionRadius;

		public UIDataHolder(MibetroContext context) {
			isIncludeNonConnected = ProvidersSearchHelper.getIncludeNonConnectedProviders(context);
			localRadius = ProvidersSearchHelper.getRadiusByDistance(context, ZipCodeRadiusDataHolder.RadiusKind.LOCAL);
			regionRadius = ProvidersSearchHelper.getRadiusByDistance(context, ZipCodeRadiusDataHolder.RadiusKind.REGION);
		}

		/**
		 * Reads the flag, then the local radius, then the region radius, in the order
		 * writeToParcel writes them.
		 */
		private UIDataHolder(ParcelReader in) {
			super(in);
			isIncludeNonConnected = (YesNo) in.readSerializable();
			localRadius = in.readInt();
			regionRadius = in.readInt();
		}

		@Override
		public void writeToParcel(ParcelWriter dest) {
			super.writeToParcel(dest);
			dest.writeSerializable(isIncludeNonConnected);
			dest.writeInt(localRadius);
			dest.writeInt(regionRadius);
		}

	}

	/**
	 * Holds no fields of its own. Its only job is to create the UIDataHolder from the stored
	 * settings.
	 */
	public static class DataHolder extends AbstractDataHolder implements
			IEditDataHolder<UIDataHolder> {
		@SuppressWarnings({ "UnusedDeclaration" })
		protected DataHolder() {
		}

		@SuppressWarnings({ "UnusedDeclaration" })
		protected DataHolder(DataHolder oldDataHolder) {
			super(oldDataHolder);
		}

		@Override
		public UIDataHolder createDataHolder(MibetroContext context,
				Intent intent) {
			return new UIDataHolder(context);
		}
	}

	/**
	 * Supplies an empty DataHolder, since this screen loads nothing beyond the stored settings.
	 */
	public static class DataSource extends EmptyDataSource<DataHolder> {
		@SuppressWarnings({ "UnusedDeclaration" })
		protected DataSource() {
		}

		@SuppressWarnings({ "UnusedDeclaration" })
		protected DataSource(ParcelReader in) {
			super(in);
		}

		@Override
		protected DataHolder createEmptyDataHolder() {
			return new DataHolder();
		}
	}

	/**
	 * Bounds passed to setRange for the local and region seek bars in createUI.
	 */
	public static final int MIN_ALLOWED_LOCAL_DISTANCE = 1;	
	public static final int MAX_ALLOWED_LOCAL_DISTANCE = 50;
	public static final int MIN_ALLOWED_REGION_DISTANCE = 20;
	public static final int MAX_ALLOWED_REGION_DISTANCE = 200;
}
