/*
 * Screen for sending a work order with a comment and a covered-by-warranty flag. When the
 * DataHolder creates the form holder, the flag starts from the work order's
 * isPossiblyCoveredByWarranty, and the user can change it in a yes/no dialog. fillDataHolder
 * copies the comment from its field. On submit, the work order id, the comment and the flag go to
 * a send action handler, which runs against the wrapped work order data source.
 */
package com.mibetro.corrigonet.ui.wo.assignment;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.EditText;
import com.mibetro.common.ui.controls.YesNo;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolderWithWO;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.dialogs.PersistentPickListDialog;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.ui.wo.WODataSourceWrapper;

public class SendWOActivity extends ActivityWithDataHolder<SendWOActivity.UIDataHolder, SendWOActivity.DataHolder, SendWOActivity.DataSource> {
  /**
   * Maximum comment length in characters. RecallWOActivity in the same package applies it too.
   */
  static final int MAX_COMMENT_LENGTH = 2900;

  private EditText _commentField;
  private DefaultFieldLayout _warrantyField;

  @Override
  protected DataSource createDataSource(Intent intent) {
    return new DataSource(intent);
  }

  @Override
  protected StaticTitleProvider getTitleProvider() {
    return StaticTitleProvider.fromResId(R.string.WON_ScrTitle_SendWo);
  }

  @Override
  protected void createUI() {
    setContentView(R.layout.send_wo);
    _warrantyField = (DefaultFieldLayout) findViewById(R.id.send_wo_warranty);
    _warrantyField.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Copies the typed comment into the form holder before the dialog opens. The dialog's
        // listener rebuilds the UI from a clone of that holder, so this step makes the clone carry
        // the current comment.
        fillDataHolder();
        showDialog(PersistentPickListDialog.createYesNoDialog(R.string.Warranty_DlgTitle_CoveredByWarranty, new OnChooseCoveredByWarrantyListener()));
      }
    });

    _commentField = (EditText) findViewById(R.id.send_wo_comment);
    _commentField.setMaxLengthFilter(MAX_COMMENT_LENGTH);

    Button sendBtn = (Button) findViewById(R.id.send_wo_send_btn);
    sendBtn.setOnClickListener(getSubmitClickListener());
  }

  @Override
  protected boolean shouldAddSaveMenuItem() {
    return false;
  }

  /**
   * A static nested class that gets the activity as a call parameter instead of capturing one
   * instance. It clones the form holder, sets the flag from the chosen YesNo, for example NO gives
   * false, and rebuilds the UI with the clone.
   */
  public static class OnChooseCoveredByWarrantyListener implements PersistentPickListDialog.OnItemClickListener<SendWOActivity, YesNo> {
    @Override
    public void onClick(SendWOActivity ctx, YesNo selectedItem) {
      UIDataHolder dh = ctx.getUiDataHolderClone();
      dh.setCoveredByWarranty(selectedItem.toBoolean());
      ctx.setDataHolderAndRebuildUI(dh);
    }
  }

  @Override
  protected void onFillUIImpl(DataHolder dataHolder, UIDataHolder ui) {
    super.onFillUIImpl(dataHolder, ui);
    // The flag is shown as the display name of the matching YesNo value, not as a raw boolean.
    _warrantyField.setValue(YesNo.fromBoolean(ui.isCoveredByWarranty()).getDisplayableName());
  }

  @Override
  protected void fillDataHolder(UIDataHolder dataHolder) {
    dataHolder.setComment(_commentField.getStringValue());
  }

  @Override
  protected void saveImpl(UIDataHolder ui) {
    // The comment and the flag both come from ui, so the comment is whatever fillDataHolder last
    // copied from the field.
    WonActionActivity.SendActionHandler h = new WonActionActivity.SendActionHandler(getDataHolder().getWoId(), ui.getComment(), ui.isCoveredByWarranty());
    h.executeAction(this, getDataSource().getWoDataSource());
  }

  public static class UIDataHolder extends BaseDataHolder {
    /**
     * Stays null until fillDataHolder copies the field text.
     */
    private String _comment = null;
    private boolean _isCoveredByWarranty;

    /**
     * Private, so only code inside SendWOActivity can create a form holder.
     */
    private UIDataHolder(boolean coveredByWarranty) {
      _isCoveredByWarranty = coveredByWarranty;
    }

    private UIDataHolder(ParcelReader reader) {
      super(reader);
      // Reads the flag and then the comment, the order writeToParcel writes them. The two must
      // stay in step.
      _isCoveredByWarranty = reader.readBool();
      _comment = reader.readString();
    }

    @Override
    public void writeToParcel(ParcelWriter writer) {
      super.writeToParcel(writer);
      writer.writeBool(_isCoveredByWarranty);
      writer.writeString(_comment);
    }

    public String getComment() {
      return _comment;
    }

    public void setComment(String comment) {
      _comment = comment;
    }

    public boolean isCoveredByWarranty() {
      return _isCoveredByWarranty;
    }

    public void setCoveredByWarranty(boolean coveredByWarranty) {
      _isCoveredByWarranty = coveredByWarranty;
    }
  }

  public static class DataHolder extends AbstractDataHolderWithWO implements IEditDataHolder<UIDataHolder> {
    protected DataHolder() {
    }

    protected DataHolder(AbstractDataHolderWithWO rhs) {
      super(rhs);
    }

    @Override
    public UIDataHolder createDataHolder(MibetroContext context, Intent intent) {
      // Seeds the flag from the loaded work order, so getWorkOrder must return the order by the
      // time this runs.
      return new UIDataHolder(getWorkOrder().isPossiblyCoveredByWarranty());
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
