/*
 * An abstract activity base that keeps a UI-side data holder next to the loaded data holder,
 * tracks whether the user changed anything, and runs a fill, validate and save flow. onFillUI
 * creates the UI holder on the first fill. It then detaches change listeners from the input
 * widgets under the content view, lets the subclass populate the controls, and reattaches the
 * listeners, so that filling the controls from code does not mark the holder dirty. Widget
 * listeners call markAsDirty. Saving and back-navigation first copy widget values into the UI
 * holder through fillDataHolder. The UI holder and the fill flag travel through the saved-state
 * bundle.
 */
package com.mibetro.common.ui.core;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.mibetro.common.serialization.BundleReader;
import com.mibetro.common.serialization.BundleWriter;
import com.mibetro.common.serialization.SerializationUtils;
import com.mibetro.common.ui.controls.CheckBox;
import com.mibetro.common.ui.controls.EditText;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.controls.SeekBar;
import com.mibetro.common.ui.datasources.DataSource;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.corrigonet.R;

public abstract class ActivityWithDataHolder<UIDataHolderT extends BaseDataHolder, DataHolderT extends IEditDataHolder<UIDataHolderT>, DataSourceT extends DataSource<? extends DataHolderT>> extends ActivityWithDataSource<DataSourceT, DataHolderT> {
  /**
   * Bundle keys under which saveDataState writes and restoreDataState reads the UI holder and the
   * fill flag.
   */
  protected static final String STATE_KEY_DATA_HOLDER = "dataHolder";
  protected static final String STATE_KEY_SHOULD_FILL_UI = "shouldFillUI";
  private UIDataHolderT _uiDataHolder;
  private final TextWatcher _editTextListener;
  private final CheckBoxListener _checkBoxListener;
  private final RadioGroupListener _radioGroupListener;
  private final SeekBarListener _seekBarListener;
  private final ViewVisitor _dirtyAddChangeListenersViewVisitor;
  private final ViewVisitor _dirtyRemoveChangeListenersViewVisitor;
  /**
   * Set to true by setDataHolder and carried across state save and restore.
   */
  private boolean _shouldFillUIFromDataHolder = true;

  /**
   * Each listener is created once and reused, because the remove visitor detaches listeners by
   * reference and needs the same instances that the add visitor attached.
   */
  protected ActivityWithDataHolder() {
    _editTextListener = new EditTextListener();
    _checkBoxListener = new CheckBoxListener();
    _radioGroupListener = new RadioGroupListener();
    _seekBarListener = new SeekBarListener();
    _dirtyAddChangeListenersViewVisitor = new DirtyAddChangeListenersViewVisitor();
    _dirtyRemoveChangeListenersViewVisitor = new DirtyRemoveChangeListenersViewVisitor();
  }

  @Override
  protected void saveDataState(BundleWriter writer) {
    super.saveDataState(writer);
    // Copies the current widget values into the UI holder before it is written, so unsaved edits
    // survive activity recreation.
    fillDataHolder();
    writer.putMibetroParcelable(STATE_KEY_DATA_HOLDER, _uiDataHolder);
    writer.putBoolean(STATE_KEY_SHOULD_FILL_UI, _shouldFillUIFromDataHolder);
  }

  @Override
  protected void restoreDataState(BundleReader reader) {
    super.restoreDataState(reader);
    // A restored holder is non-null, so the next onFillUI reuses it instead of building a fresh
    // one from the loaded data holder.
    _uiDataHolder = (UIDataHolderT) reader.getMibetroParcelable(STATE_KEY_DATA_HOLDER);
    _shouldFillUIFromDataHolder = reader.getBoolean(STATE_KEY_SHOULD_FILL_UI);
  }

  @Override
  protected final void onFillUI(DataHolderT dataHolder) {
    super.onFillUI(dataHolder);
    // The holder is created only once. Later fills reuse the existing one, whether it was restored
    // or passed to setDataHolder.
    if (_uiDataHolder == null) {
      _uiDataHolder = dataHolder.createDataHolder(getContext(), getIntent());
    }
    // The content view can be absent, for example before any layout is set. In that case listener
    // handling is skipped but onFillUIImpl still runs.
    final View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
    if (rootView != null) {
      // Detaching first keeps setText or setChecked calls inside onFillUIImpl from marking the
      // holder dirty. It also stops a repeated onFillUI from stacking a second TextWatcher, since
      // addTextChangedListener appends rather than replaces.
      visitViewsTree(rootView, _dirtyRemoveChangeListenersViewVisitor);
    }
    onFillUIImpl(dataHolder, _uiDataHolder);
    if (rootView != null) {
      visitViewsTree(rootView, _dirtyAddChangeListenersViewVisitor);
    }
  }

  /**
   * Round-trips the holder through a Parcel, so the caller gets a separate copy and changing it
   * leaves the activity's holder untouched.
   */
  public UIDataHolderT getUiDataHolderClone() {
    return (UIDataHolderT) SerializationUtils.cloneViaParcel(_uiDataHolder);
  }

  public void setDataHolder(UIDataHolderT newDataHolder) {
    // A replaced holder counts as an unsaved change, so shouldWarnBeforeBack reports it until a
    // save marks it clean.
    newDataHolder.setDirty(true);
    _uiDataHolder = newDataHolder;
    _shouldFillUIFromDataHolder = true;
  }

  public void setDataHolderAndRebuildUI(UIDataHolderT dataHolder) {
    setDataHolder(dataHolder);
    rebuildUI();
  }

  /**
   * Subclass hook that pushes values from both holders into the widgets. It runs while the change
   * listeners are detached.
   */
  protected void onFillUIImpl(DataHolderT dataHolder, UIDataHolderT uiDataHolder) {
  }

  protected void markAsDirty() {
    _uiDataHolder.setDirty(true);
  }

  public void markAsClean() {
    _uiDataHolder.setDirty(false);
  }

  protected View.OnClickListener getSubmitClickListener() {
    return new SafeClickListener() {
      @Override
      protected void handle() {
        ActivityWithDataHolder.this.onSave();
      }
    };
  }

  @Override
  protected void onCreateOptionsMenu(MenuBuilder menuBuilder) {
    super.onCreateOptionsMenu(menuBuilder);
    if (shouldAddSaveMenuItem()) {
      // The action receives the activity as a parameter, and the save runs on that instance.
      menuBuilder.addSaveMenuItem(new ActivityAction<ActivityWithDataHolder<?,?,?>>() {
        @Override
        public void onAction(final ActivityWithDataHolder<?,?,?> activity) {
          activity.onSave();
        }
      });
    }
  }

  protected void addCustomSaveMenuItem(MenuBuilder menuBuilder, int titleResource) {
    addCustomSaveMenuItem(menuBuilder, titleResource, R.drawable.ic_menu_save);
  }

  protected void addCustomSaveMenuItem(MenuBuilder menuBuilder, int titleResource, int iconResource) {
    menuBuilder.add(titleResource, iconResource, true, new ActivityAction<ActivityWithDataHolder<?,?,?>>() {
      @Override
      public void onAction(final ActivityWithDataHolder<?,?,?> activity) {
        activity.onSave();
      }
    });
  }

  protected void addCustomSaveMenuItem(MenuBuilder menuBuilder, String title) {
    addCustomSaveMenuItem(menuBuilder, title, R.drawable.ic_menu_save);
  }

  protected void addCustomSaveMenuItem(MenuBuilder menuBuilder, String title, int iconResource) {
    menuBuilder.add(title, iconResource, true, new ActivityAction<ActivityWithDataHolder<?,?,?>>() {
      @Override
      public void onAction(final ActivityWithDataHolder<?,?,?> activity) {
        activity.onSave();
      }
    });
  }

  protected boolean shouldAddSaveMenuItem() {
    return true;
  }

  /**
   * The widgets are read into the holder before validation, so validation and saveImpl see what is
   * on screen. When no data holder is loaded, the UI holder is passed on without being refreshed.
   */
  protected final void onSave() {
    fillDataHolder();
    validateAndSave(getUiDataHolder());
  }

  protected final void defaultValidateAndSave(UIDataHolderT uiDataHolder) {
    final ValidationMessageBuilder messageBuilder = new ValidationMessageBuilder();
    fillValidationMessageBuilder(uiDataHolder, messageBuilder);
    // The save goes ahead only when this returns true. The holder is marked clean before saveImpl,
    // so it reads as not dirty during and after saveImpl.
    if (messageBuilder.checkAndShowError(this)) {
      markAsClean();
      saveImpl(uiDataHolder);
    }
  }

  /**
   * Overridable entry point for a custom flow. defaultValidateAndSave stays final so subclasses
   * can still call the standard path.
   */
  protected void validateAndSave(UIDataHolderT uiDataHolder) {
    defaultValidateAndSave(uiDataHolder);
  }

  /**
   * Copies the widget values into the given UI holder. This does not itself mark it dirty;
   * dirtiness comes only from the widget listeners and setDataHolder.
   */
  protected abstract void fillDataHolder(UIDataHolderT uiDataHolder);

  protected void fillValidationMessageBuilder(UIDataHolderT dataHolder,
                                              ValidationMessageBuilder messageBuilder) {
  }

  protected abstract void saveImpl(UIDataHolderT uiDataHolder);

  @Override
  protected boolean shouldWarnBeforeBack() {
    // Refreshes the holder from the widgets, then warns only if data has loaded and the holder is
    // dirty.
    fillDataHolder();
    return getDataHolder() != null && _uiDataHolder.isDirty();
  }

  protected final void fillDataHolder() {
    // Without a loaded data holder, onFillUI has not run, so the UI holder may still be null and
    // is left alone.
    if (getDataHolder() != null) {
      fillDataHolder(getUiDataHolder());
    }
  }

  protected UIDataHolderT getUiDataHolder() {
    return _uiDataHolder;
  }

  /**
   * Dispatches on widget type, and the first matching branch wins. Views that match none of the
   * four types are ignored.
   */
  private abstract class AbstractDirtyChangeListenersViewVisitor implements ViewVisitor {
    @Override
    public void visit(View view) {
      if (view instanceof EditText) {
        visitImpl((EditText) view, _editTextListener);
      } else if (view instanceof RadioGroup) {
        visitImpl((RadioGroup) view, _radioGroupListener);
      } else if (view instanceof CheckBox) {
        visitImpl((CheckBox) view, _checkBoxListener);
      } else if (view instanceof SeekBar) {
        visitImpl((SeekBar) view, _seekBarListener);
      }
    }

    protected abstract void visitImpl(EditText view, TextWatcher listener);

    protected abstract void visitImpl(RadioGroup view,
        RadioGroupListener listener);

    protected abstract void visitImpl(CheckBox view, CheckBoxListener listener);

    protected abstract void visitImpl(SeekBar view, SeekBarListener listener);
  }

  protected interface ViewVisitor {
    void visit(View view);
  }

  private class DirtyAddChangeListenersViewVisitor extends AbstractDirtyChangeListenersViewVisitor {
    @Override
    protected void visitImpl(EditText view, TextWatcher listener) {
      view.addTextChangedListener(listener);
    }

    @Override
    protected void visitImpl(RadioGroup view,
        RadioGroupListener listener) {
      // RadioGroup keeps a single checked-change listener, so adding replaces whatever listener
      // was set and removing sets it to null.
      view.setOnCheckedChangeListener(listener);
    }

    @Override
    protected void visitImpl(CheckBox view, CheckBoxListener listener) {
      // Unlike the RadioGroup branch, this checkbox control takes added listeners, so it can hold
      // this one alongside others.
      view.addOnCheckedChangeListener(listener);
    }

    @Override
    protected void visitImpl(SeekBar view, SeekBarListener listener) {
      // SeekBar holds one change listener, so setting it replaces any previous listener.
      view.setChangeListener(listener);
    }
  }

  private class DirtyRemoveChangeListenersViewVisitor extends AbstractDirtyChangeListenersViewVisitor {
    @Override
    protected void visitImpl(EditText view, TextWatcher listener) {
      view.removeTextChangedListener(listener);
    }

    @Override
    protected void visitImpl(RadioGroup view,
        RadioGroupListener listener) {
      // Removal clears the single listener slot rather than removing a specific instance.
      view.setOnCheckedChangeListener(null);
    }

    @Override
    protected void visitImpl(CheckBox view, CheckBoxListener listener) {
      view.removeOnCheckedChangeListener(listener);
    }

    @Override
    protected void visitImpl(SeekBar view, SeekBarListener listener) {
      view.setChangeListener(null);
    }
  }

  /**
   * Visits in pre-order. For a root with children A and B, the order is root, then all of A's
   * subtree, then all of B's subtree.
   */
  protected static void visitViewsTree(View view, ViewVisitor callback) {
    // depth-first
    callback.visit(view);
    if (view instanceof ViewGroup) {
      final ViewGroup vg = (ViewGroup) view;
      for (int i = 0; i < vg.getChildCount(); i++) {
        visitViewsTree(vg.getChildAt(i), callback);
      }
    }
  }

  protected final class EditTextListener implements TextWatcher {
    @Override
    public void afterTextChanged(Editable s) {
      // Any change that happens after the listeners are reattached marks the holder dirty,
      // including text set from code.
      markAsDirty();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
  }

  protected final class RadioGroupListener implements android.widget.RadioGroup.OnCheckedChangeListener {
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
      markAsDirty();
    }
  }

  protected final class CheckBoxListener implements CompoundButton.OnCheckedChangeListener {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      markAsDirty();
    }
  }

  protected final class SeekBarListener implements SeekBar.ChangeListener {
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // Only user-driven progress changes count as edits. Progress set from code leaves the holder
      // clean.
      if (fromUser) {
        markAsDirty();
      }
    }
  }
}
