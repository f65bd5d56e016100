/*
 * Screen for recalling a work order, where a note is expected. fillDataHolder copies the comment
 * field into a parcelable UIDataHolder, and validation checks the field. On submit, the comment
 * and the work order id go to a recall action handler, which runs against the wrapped work order
 * data source. The DataSource builds an empty DataHolder, and its createDataHolder supplies a
 * blank UIDataHolder for the form.
 */
package com.mibetro.corrigonet.ui.wo.assignment;

import android.content.Intent;
import android.widget.Button;

import com.mibetro.common.Tools;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.controls.EditText;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolderWithWO;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.ui.wo.WODataSourceWrapper;

public class RecallWOActivity extends ActivityWithDataHolder<RecallWOActivity.UIDataHolder, RecallWOActivity.DataHolder, RecallWOActivity.DataSource> {
  private EditText _commentField;


  @Override
  protected DataSource createDataSource(Intent intent) {
    return new DataSource(intent);
  }

  @Override
  protected StaticTitleProvider getTitleProvider() {
    return StaticTitleProvider.fromResId(R.string.WON_ScrTitle_RecallWo);
  }

  @Override
  protected void createUI() {
    setContentView(R.layout.recall_wo);
    _commentField = (EditText) findViewById(R.id.recall_wo_comment);
    // Reuses the send screen's 2900-character cap, so recall and send notes share one limit.
    _commentField.setMaxLengthFilter(SendWOActivity.MAX_COMMENT_LENGTH);

    Button sendBtn = (Button) findViewById(R.id.recall_wo_recall_btn);
    // Submission goes only through this button's base submit listener, since shouldAddSaveMenuItem
    // turns off the save menu item.
    sendBtn.setOnClickListener(getSubmitClickListener());
  }

  @Override
  protected boolean shouldAddSaveMenuItem() {
    return false;
  }

  @Override
  protected void onFillUIImpl(DataHolder dataHolder, UIDataHolder uiDataHolder) {
    super.onFillUIImpl(dataHolder, uiDataHolder);
    _commentField.setText(uiDataHolder._comment);
  }

  @Override
  protected void fillDataHolder(UIDataHolder dataHolder) {
    dataHolder._comment = _commentField.getStringValue();
  }

  @Override
  protected void fillValidationMessageBuilder(UIDataHolder dataHolder, ValidationMessageBuilder msgBuilder) {
    super.fillValidationMessageBuilder(dataHolder, msgBuilder);
    // Reads the field directly rather than the holder, so the text currently on screen is checked.
    // An empty value adds a warning, not an error.
    if (Tools.isEmpty(_commentField.getStringValue())) {
      msgBuilder.addWarning(R.string.WON_Validation_NoteRequiredForRecalling);
    }
  }

  @Override
  protected void saveImpl(UIDataHolder ui) {
    // The work order id comes from the loaded DataHolder and the comment from ui, not from the
    // field.
    WonActionActivity.RecallActionHandler h = new WonActionActivity.RecallActionHandler(getDataHolder().getWoId(), ui._comment);
    h.executeAction(this, getDataSource().getWoDataSource());
  }

  public static class UIDataHolder extends BaseDataHolder {
    public String _comment;

    public UIDataHolder() {
    }

    /**
     * Reads the comment after the base fields, in the same order writeToParcel writes them.
     * Changing one side without the other would misread the parcel.
     */
    public UIDataHolder(ParcelReader reader) {
      super(reader);
      _comment = reader.readString();
    }

    @Override
    public void writeToParcel(ParcelWriter writer) {
      super.writeToParcel(writer);
      writer.writeString(_comment);
    }

  }

  public static class DataHolder extends AbstractDataHolderWithWO implements IEditDataHolder<UIDataHolder> {
    public DataHolder() {
    }

    protected DataHolder(DataHolder rhs) {
      super(rhs);
    }

    @Override
    public UIDataHolder createDataHolder(MibetroContext context, Intent intent) {
      // Every edit starts with a null comment, and nothing from the work order is prefilled.
      return new UIDataHolder();
    }
  }

  public static class DataSource extends WODataSourceWrapper<DataHolder> {
    protected DataSource(Intent intent) {
      super(intent);
    }

    protected DataSource(ParcelReader reader) {
      super(reader);
    }

    @Override
    protected DataHolder createEmptyDataHolder() {
      return new DataHolder();
    }
  }
}
