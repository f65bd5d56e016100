/*
 * Edits the filters of an OnlineSelectionListModel on a screen of its own. init reads the model,
 * createDataSource restores saved filter values into it, and createUI builds filter controls from
 * the data source's filters. Later steps (fill, read back, validate, clear, destroy) work on those
 * controls. Saving validates and hands off to the model's onApplyFilters, which opens the list or
 * returns the model to it. The nested data source and holder carry no data: the state lives in the
 * model and its filters.
 */
package com.mibetro.common.ui.activities.lists;

import android.content.Intent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.BundleReader;
import com.mibetro.common.serialization.BundleWriter;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.EmptyDataSource;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.filters.UIFiltersList;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;

import java.util.ArrayList;
import java.util.List;

public class OnlineListWithModelFiltersActivity extends ActivityWithDataHolder<BaseDataHolder,
		OnlineListWithModelFiltersActivity.DataHolder, OnlineListWithModelFiltersActivity.DataSource> {

	/**
	 * Read from the intent in init and replaced on restore, so the restored model carries the
	 * user's unsaved filter edits.
	 */
	private OnlineSelectionListModel<?, ?> _listModel;
	/**
	 * Created in createUI; null until then, which onDestroyUnsafe allows for.
	 */
	private UIFiltersList _uiFilters;

	@Override
	protected void init(Intent intent) {
		super.init(intent);
		_listModel = IntentHelper.getParcelableExtra(intent, OnlineSelectionListModel.INTENT_LIST_MODEL);
	}

	@Override
	protected DataSource createDataSource(Intent intent) {
		// Restoring here needs init to have read the model first; a failed restore falls back to
		// the model from the intent.
		if (!_listModel.restoreFiltersFromSettings(getContext().getUserSettingsManager())) {
			// something went wrong - initialize model from parcel once again
			_listModel = IntentHelper.getParcelableExtra(intent, OnlineSelectionListModel.INTENT_LIST_MODEL);
		}
		return new DataSource();
	}

	@Override
	protected void saveDataState(BundleWriter state) {
		super.saveDataState(state);
		// Control values are read back before the model is written, so the saved model includes
		// edits not yet applied.
		_uiFilters.readFromUI();
		state.putMibetroParcelable(OnlineSelectionListModel.INTENT_LIST_MODEL, _listModel);
	}

	@Override
	protected void restoreDataState(BundleReader state) {
		super.restoreDataState(state);
		_listModel = state.getMibetroParcelable(OnlineSelectionListModel.INTENT_LIST_MODEL);
	}

	@Override
	protected StaticTitleProvider getTitleProvider() {
		LS title = _listModel.getFilterScreenTitle();
		// Falls back to a generic filter title when the model gives null or empty text.
		if (Tools.isEmpty(title)) {
			title = LS.fromResId(R.string.Filter_Title_FilterBy);
		}
		return StaticTitleProvider.fromLS(title);
	}

	@Override
	protected void createUI() {
		setContentView(R.layout.online_list_filters);
		LinearLayout filtersContainer = (LinearLayout) findViewById(R.id.base_online_list_search_filter_container);
		// The controls are built from the model's data source filters; every later use of
		// _uiFilters relies on this running first.
		_uiFilters = _listModel.createFiltersContainer();
		_uiFilters.createUI(this, getLayoutInflater(), filtersContainer);
		LinearLayout buttonsContainer = (LinearLayout) findViewById(R.id.base_online_list_search_buttons_container);
		createButtons(buttonsContainer);
	}

	@Override
	protected void onFillUIImpl(DataHolder dataHolder, BaseDataHolder uiHolder) {
		super.onFillUIImpl(dataHolder, uiHolder);
		_uiFilters.fillUI(this);
	}

	@Override
	protected void fillDataHolder(BaseDataHolder uiHolder) {
		// Nothing is copied into the UI holder; the filter controls hold the edited state
		// themselves.
		_uiFilters.readFromUI();
	}

	@Override
	protected void fillValidationMessageBuilder(BaseDataHolder uiDataHolder, ValidationMessageBuilder messageBuilder) {
		super.fillValidationMessageBuilder(uiDataHolder, messageBuilder);
		// Validation of the filter values is delegated to the controls after the base checks.
		_uiFilters.validate(messageBuilder);
	}

	@Override
	protected void saveImpl(BaseDataHolder uiHolder) {
		// The model stores the filters in settings and then opens the list or finishes this screen
		// with the model as the result.
		_listModel.onApplyFilters(this);
	}

	@Override
	protected void onCreateOptionsMenu(MenuBuilder menuBuilder) {
		super.onCreateOptionsMenu(menuBuilder);
		// A Search item replaces the default save item, which shouldAddSaveMenuItem turns off so
		// only one appears.
		addCustomSaveMenuItem(menuBuilder, R.string.Filter_Btn_Search, R.drawable.ic_menu_filter);
		_listModel.onCreateFiltersOptionsMenu(getContext(), menuBuilder);
	}

	@Override
	protected boolean shouldAddSaveMenuItem() {
		return false;
	}

	@Override
	protected void onOkResult(int requestCode, Intent data) {
		super.onOkResult(requestCode, data);
		// Results are checked in order: first the filter controls, then the model, both marking
		// the screen dirty if handled.
		if (_uiFilters.handleEditResult(requestCode, data)) {
			markAsDirty();
		} else if (_listModel.handleFiltersOkResult(this, requestCode, data)) {
			markAsDirty();
		} else if (_listModel.isFilterBeforeList()) {
			if (null == IntentHelper.getParcelableExtra(data, "resultAction")) {
				if (data != null) {
					Log.d(TAG, "Passing further back data = " + data.getExtras());
				}
				finishWithOK(data);
			}
		}
	}

	@Override
	protected void onDestroyUnsafe() {
		super.onDestroyUnsafe();
		// Null when the screen is destroyed before createUI ran.
		if (_uiFilters !=null) {
			_uiFilters.detachUI();
		}
	}

	protected final void createButtons(final LinearLayout containerView) {

		Button getButton = new Button(this);
		getButton.setText(R.string.Filter_Btn_Search);
		// Search uses the base submit listener, the same path as the Search menu item.
		getButton.setOnClickListener(getSubmitClickListener());
		containerView.addView(getButton);

		Button clearButton = new Button(this);
		clearButton.setText(R.string.Filter_Btn_ClearAllFilters);
		clearButton.setOnClickListener(new SafeClickListener() {
			@Override
			protected void handle() {
				// Clears the controls, then rebuilds the screen from a clone of the UI holder so
				// the cleared values are shown.
				_uiFilters.clear();
				setDataHolderAndRebuildUI(getUiDataHolderClone());
			}
		});
		containerView.addView(clearButton);

		List<Button> additionalButtons = new ArrayList<Button>();
		_listModel.createAdditionalFilterButtons(additionalButtons, this);
		if (!additionalButtons.isEmpty()) {
			// Extra buttons go at index 0, 1 and so on, ahead of Search and Clear. For example,
			// extra buttons A and B end up in the order A, B, Search, Clear.
			int pos = 0;
			for (Button button : additionalButtons) {
				containerView.addView(button, pos++);
			}
			// The soft keyboard starts hidden only when the model adds extra buttons.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
	}
	/**
	 * Empty data source needed by the base activity; the parcel constructor lets it be restored.
	 */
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
	 * Holds no data; its UI holder is a plain BaseDataHolder, because filter values live in the
	 * controls.
	 */
	public static class DataHolder extends AbstractDataHolder implements IEditDataHolder<BaseDataHolder> {

		protected DataHolder() {
		}

		protected DataHolder(DataHolder oldDataHolder) {
			super(oldDataHolder);
		}

		@Override
		public BaseDataHolder createDataHolder(MibetroContext context, Intent intent) {
			return new BaseDataHolder();
		}

	}

}
