/*
 * Edits one date-time value as two separately picked parts, a date and a time, and reports the
 * merged value through the config's result handler. A caller opens it with showEditScreen, which
 * passes a DateTimeConfig in the intent. init reads the config for the screen, and DataHolder
 * reads it again from the intent to seed the UI holder from its start value. Each dialog pick or
 * clear edits a UI holder that is set back with setDataHolderAndRebuildUI. Validation rejects a
 * half-set value, and an empty one when the field is required. DefaultDateTimeResultHandler
 * returns the value as a long extra that getEditDateTimeResult reads.
 */
package com.mibetro.common.ui.activities.edit;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.FieldFactory;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.EmptyDataSource;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.dialogs.PersistentDateTimeDialog;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;

public class EditDateTimeActivity extends
		ActivityWithDataHolder<EditDateTimeActivity.UIDataHolder, EditDateTimeActivity.DataHolder, EditDateTimeActivity.DataSource> {

	private final static String INTENT_CONFIG = "editDateTimeConfig";
	final static String INTENT_RESULT = "editDateTimeResult";
	
	private DateTimeConfig _config;
	
	private DefaultFieldLayout _dateField;
	private DefaultFieldLayout _timeField;

	private Button _submitBtn;
	private Button _clearBtn;

	public static void showEditScreen(Activity activity, DateTimeConfig config, int requestCode) {
		Intent intent = new Intent(activity, EditDateTimeActivity.class);
		IntentHelper.putExtra(intent, EditDateTimeActivity.INTENT_CONFIG, config);
		activity.startActivityForResult(intent, requestCode);
	}
	
	public static long getEditDateTimeResult(Intent data) {
		// Returns 0 when the extra is absent, which is also what getValue yields for an empty
		// date-time, so the two cannot be told apart.
		return data.getLongExtra(EditDateTimeActivity.INTENT_RESULT, 0);
	}
	
	@Override
	protected void init(Intent intent) {
		super.init(intent);
		_config = (DateTimeConfig)IntentHelper.getParcelableExtra(intent, INTENT_CONFIG);
	}
	
	@Override
	protected DataSource createDataSource(Intent intent) {
		return new DataSource();
	}

	@Override
	protected StaticTitleProvider getTitleProvider() {
		return StaticTitleProvider.fromLS(_config.getTitle());
	}
	
	@Override
	protected void createUI() {
		LinearLayout container = new LinearLayout(this);
		container.setOrientation(LinearLayout.VERTICAL);
		
		_dateField = createField(R.string.Cmn_CellTitle_Date);
		_timeField = createField(R.string.Gps_CellTitle_Time);
		container.addView(_dateField);
		container.addView(_timeField);
		

		// Read-only screens get no buttons. Only optional fields get a clear button, because an
		// empty required value could not pass validation.
		if (_config.isReadOnly() == false) {
			LinearLayout btnContainer = new LinearLayout(this);
			btnContainer.setOrientation(LinearLayout.HORIZONTAL);

			if (_config.isRequired() == false) {
				_clearBtn = createClearButton();
				btnContainer.addView(_clearBtn);
			}
			_submitBtn = createSubmitButton();
			btnContainer.addView(_submitBtn);
			
			container.addView(btnContainer);
		}
		
		setContentView(container);
	}

	private DefaultFieldLayout createField(int labelId) {
		DefaultFieldLayout field = FieldFactory.getValueAccentedField(this);
		field.setLabel(labelId);
		field.setDivider(true);
		field.setLabelAndValueWeights();
		return field;
	}

	private Button createSubmitButton() {
		Button btn = new Button(this);
		PositiveButtonKind positiveButtonKind = _config.getPositiveButtonKind();
		btn.setText(getString(positiveButtonKind.getTitle()));
		// Width 0 with weight 1 makes the clear and submit buttons share the row equally.
		btn.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		btn.setOnClickListener(getSubmitClickListener());
		return btn;
	}

	private Button createClearButton() {
		Button btn = new Button(this);
		btn.setText(getString(_config.getNegativeButtonTitle() == null ? LS.fromResId(R.string.Cmn_Btn_Delete) : _config.getNegativeButtonTitle()));
		btn.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		btn.setOnClickListener(new SafeClickListener() {
			@Override
			protected void handle() {
				// The edited holder goes through setDataHolderAndRebuildUI, the same path the
				// dialog listeners use, so fields and the clear button are redrawn.
				UIDataHolder dataHolder = getUiDataHolderClone();
				dataHolder.clear();
				setDataHolderAndRebuildUI(dataHolder);
			}
		});
		return btn;
	}

	
	@Override
	protected void onFillUIImpl(DataHolder srcDataHolder, final UIDataHolder uiDataHolder) {
		super.onFillUIImpl(srcDataHolder, uiDataHolder);
		
		// A date of exactly 0 counts as unset and shows N/A.
		_dateField.setValue(getString(uiDataHolder.isDateSet() ? DateTools.formatDate(uiDataHolder.date) : LS.N_A));
		if (_config.isReadOnly() == false) {
			_dateField.setOnClickListenerAndArrow(new SafeClickListener() {
				@Override
				protected void handle() {
					showDialog(PersistentDateTimeDialog.createDateDialog(uiDataHolder.date, true, new OnDateSetListener()));
				}
			});
		}
		
		
		_timeField.setValue(getString(uiDataHolder.isTimeSet() ? DateTools.formatTime(uiDataHolder.time) : LS.N_A));
		if (_config.isReadOnly() == false) {
			_timeField.setOnClickListenerAndArrow(new SafeClickListener() {
				@Override
				protected void handle() {
					// The time's unset marker is Long.MIN_VALUE, so it is swapped for 0 before
					// reaching the dialog. The date needs no swap because its marker is already 0.
					long timeValue = uiDataHolder.isTimeSet() ? uiDataHolder.time : 0;
					showDialog(PersistentDateTimeDialog.createTimeDialog(timeValue, true, new OnTimeSetListener()));
				}
			});
		}
		
		if (_clearBtn != null) {
			// Clearing is offered only when something is set.
			_clearBtn.setEnabled(!uiDataHolder.isEmpty());
		}
	}

	@Override
	protected boolean shouldAddSaveMenuItem() {
		// The standard save item is suppressed. onCreateOptionsMenu adds a custom one labelled by
		// the positive button kind, unless the screen is read-only.
		return false;
	}
	
	@Override
	protected void onCreateOptionsMenu(MenuBuilder menuBuilder) {
		super.onCreateOptionsMenu(menuBuilder);
		PositiveButtonKind positiveButtonKind = _config.getPositiveButtonKind();
		if (_config.isReadOnly() == false) {
			addCustomSaveMenuItem(menuBuilder, getString(positiveButtonKind.getTitle()), positiveButtonKind.getIconResourceId());
		}
	}
	
	@Override
	protected void fillValidationMessageBuilder(UIDataHolder dataHolder, ValidationMessageBuilder messageBuilder) {
		super.fillValidationMessageBuilder(dataHolder, messageBuilder);
		// Example: a picked date with no time adds a Time warning. Both parts unset on an optional
		// field passes, and the save yields 0.
		if (_config.isRequired() && dataHolder.isEmpty()) {
			messageBuilder.addEmptyWarning(_config.getTitle());
		}
		if (dataHolder.isTimeSet() && !dataHolder.isDateSet()) {
			messageBuilder.addEmptyWarning(R.string.Cmn_CellTitle_Date);
		}
		if (!dataHolder.isTimeSet() && dataHolder.isDateSet()) {
			messageBuilder.addEmptyWarning(R.string.Gps_CellTitle_Time);
		}
	}
	
	
	@Override
	protected void fillDataHolder(UIDataHolder dataHolder) {
	}
	
	@Override
	protected void saveImpl(UIDataHolder dataHolder) {
		// With DefaultDateTimeResultHandler this finishes the screen with OK and the merged long.
		_config.handleResult(this, dataHolder.getValue());
	}
	
	
	/**
	 * The listeners are static and take the activity as a parameter, so they hold no reference to
	 * the activity that opened the dialog.
	 */
	private static class OnTimeSetListener implements PersistentDateTimeDialog.DateSetListener<EditDateTimeActivity> {
		@Override
		public void onDateSet(EditDateTimeActivity activity, long time) {
			UIDataHolder dataHolder = activity.getUiDataHolderClone();
			dataHolder.time = time;
			activity.setDataHolderAndRebuildUI(dataHolder);
		}
	}
	
	private static class OnDateSetListener implements PersistentDateTimeDialog.DateSetListener<EditDateTimeActivity> {
		@Override
		public void onDateSet(EditDateTimeActivity activity, long date) {
			UIDataHolder dataHolder = activity.getUiDataHolderClone();
			dataHolder.date = date;
			activity.setDataHolderAndRebuildUI(dataHolder);
		}
	}
	
	
//  DATA HOLDER
	public static class UIDataHolder extends BaseDataHolder {
		public long date;
		public long time;
		/**
		 * A time of 0 is a real value (the time dialog is seeded with it), so unset time needs a
		 * marker outside normal values. Dates use 0 instead.
		 */
		public final static long EMPTY_TIME = Long.MIN_VALUE;
		
		public UIDataHolder(long startValue) {
			// A start value of 0 means no initial value. Any other value is split into its date
			// part and the time within that date.
			if (startValue != 0) {
				date = DateTools.getDatePart(startValue);
				time = DateTools.getTimeInsideDate(startValue);
			} else {
				date = 0;
				time = EMPTY_TIME;
			}
		}

		public UIDataHolder(ParcelReader in) {
			super(in);
			date = in.readLong();
			time = in.readLong();
		}

		@Override
		public void writeToParcel(ParcelWriter dest) {
			super.writeToParcel(dest);
			dest.writeLong(date);
			dest.writeLong(time);
		}

		public void clear() {
			date = 0;
			time = EMPTY_TIME;
		}
		
		public boolean isEmpty() {
			return !isDateSet() && !isTimeSet();
		}
		
		public boolean isDateSet() {
			return date != 0;
		}
		
		public boolean isTimeSet() {
			return time != EMPTY_TIME;
		}
		
		
		/**
		 * Returns 0 when nothing is set; otherwise meaningful only when both parts are set, which
		 * validation enforces before saving.
		 */
		public long getValue() {
			if (isEmpty()) {
				return 0;
			}
			// Reached with both parts set once validation has passed. A half-set holder still
			// reaches here with one marker value, and the merge result is then not meaningful.
			return DateTools.mergeDateAndTime(date, time);
		}
	}

	public static class DataHolder extends AbstractDataHolder implements IEditDataHolder<UIDataHolder> {
		protected DataHolder() {
		}

		protected DataHolder(AbstractDataHolder oldDataHolder) {
			super(oldDataHolder);
		}

		@Override
		public UIDataHolder createDataHolder(MibetroContext context, Intent intent) {
			DateTimeConfig config = (DateTimeConfig)IntentHelper.getParcelableExtra(intent, INTENT_CONFIG);
			// The UI holder is seeded from the start value of the config carried in the launching
			// intent.
			return new UIDataHolder(config.getStartValue());
		}
	}

	public static class DataSource extends EmptyDataSource<DataHolder> {
		protected DataSource() {
		}

		protected DataSource(ParcelReader in) {
			super(in);
		}

		@Override
		protected DataHolder createEmptyDataHolder() {
			return new DataHolder();
		}
	}
	
	
	/**
	 * Adds the start value to the base settings; it is parcelled after all the base fields.
	 */
	public static class DateTimeConfig extends BaseConfig<Long> {
		private final long _startValue;

		private DateTimeConfig(Builder init) {
			super(init);
			_startValue = init._startValue;
		}
		
		private DateTimeConfig(ParcelReader in) {
			super(in);
			_startValue = in.readLong();
		}
		
		public long getStartValue() {
			return _startValue;
		}

		@Override
		public void writeToParcel(ParcelWriter dest) {
			super.writeToParcel(dest);
			dest.writeLong(_startValue);
		}

		public static class Builder extends BaseConfig.Init<Long, Builder> {
			/**
			 * The default of 0 opens the screen with date and time both unset.
			 */
			private long _startValue = 0;

			@Override
			protected Builder self() {
				return this;
			}
			
			public Builder setStartValue(long startValue) {
				 _startValue = startValue;
				 return self();
			}
			
			public Builder setDefaultHandler() {
				this.setHandler(new DefaultDateTimeResultHandler());
				return self();
			}

			@Override
			public DateTimeConfig build() {
				return new DateTimeConfig(this);
			}
		}
		

		public static class DefaultDateTimeResultHandler extends SimpleResultHandler<Long> {
			public DefaultDateTimeResultHandler() {
			}
			
			public DefaultDateTimeResultHandler(ParcelReader in) {
				super(in);
			}
			
			@Override
			public void handleResult(BaseActivity callerActivity, Long result) {
				Intent data = new Intent();
				data.putExtra(INTENT_RESULT, result);
				// The callerActivity here is the edit screen, so finishing with OK returns the
				// value to whoever opened it via showEditScreen.
				callerActivity.finishWithOK(data);
			}
		}
	}
}
