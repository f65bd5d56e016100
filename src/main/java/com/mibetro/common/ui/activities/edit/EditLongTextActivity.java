/*
 * Shows a scrollable screen with an optional grey description label, a multi-line text field and,
 * unless the config is read-only, a button row with an optional delete button and a submit button.
 * Callers start it through showEditScreen, which stores a TextConfig in the intent. init reads
 * that config back, and DataHolder.createDataHolder reads the same extra to seed the UIDataHolder
 * with the start value. The overrides supply the base class's fill, copy-back, validation and save
 * steps, and saveImpl passes the edited text to the config's result handler.
 * DefaultTextResultHandler returns the text to the caller under INTENT_RESULT, where
 * getEditTextResult reads it.
 */
package com.mibetro.common.ui.activities.edit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.EditText;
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
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;

/**
 * Activity for editing long text inputs (comments etc).
 */
public class EditLongTextActivity extends ActivityWithDataHolder<EditLongTextActivity.UIDataHolder, EditLongTextActivity.DataHolder, EditLongTextActivity.DataSource> {

    private static final int DESCRIPTION_ID = 1;
    /**
     * DefaultTextResultHandler writes the edited text under this key and getEditTextResult reads
     * it, so both sides depend on the same key.
     */
    private static final String INTENT_RESULT = "editTextResult";
    /**
     * The TextConfig travels under this key and is read twice: once in init and once in
     * DataHolder.createDataHolder.
     */
    public static final String INTENT_CONFIG = "editTextConfig";
    private EditText _editText;
    /**
     * Set in init and dereferenced by getTitleProvider, createUI and the other overrides, so all
     * of them rely on init having run first.
     */
    private TextConfig _config;
    private Button _submitBtn;
    /**
     * Stays null in read-only mode, and also when the config has no delete handler.
     */
    private Button _deleteBtn;

    private DefaultFieldLayout _description;

    /**
     * The result reaches the caller's onActivityResult with this requestCode. With the default
     * handler, read the text through getEditTextResult.
     */
    public static void showEditScreen(Activity activity, TextConfig config, int requestCode) {
        final Intent intent = new Intent(activity, EditLongTextActivity.class);
        IntentHelper.putExtra(intent, INTENT_CONFIG, config);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Intent.getStringExtra returns null when the extra is absent, for example when a non-default
     * handler ended the screen without setting it.
     */
    public static String getEditTextResult(Intent data) {
        return data.getStringExtra(INTENT_RESULT);
    }

    @Override
    protected void init(Intent intent) {
        super.init(intent);
        // The cast requires the extra under INTENT_CONFIG to be a TextConfig.
        _config = (TextConfig) IntentHelper.getParcelableExtra(intent, INTENT_CONFIG);
    }

    @Override
    protected EditLongTextActivity.DataSource createDataSource(Intent intent) {
        return new EditLongTextActivity.DataSource();
    }

    @Override
    protected StaticTitleProvider getTitleProvider() {
        return StaticTitleProvider.fromLS(_config.getTitle());
    }

    @Override
    protected void createUI() {
        // The field is disabled in read-only mode, so the soft keyboard is kept hidden.
        if (_config.isReadOnly()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        ScrollView sv = new ScrollView(this);
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);

        // The label's text and visibility are set later, in onFillUIImpl, not here.
        _description = FieldFactory.getLabelOnlyField(this);
        _description.setDivider(true);
        _description.getLabelView().setTextColor(Color.GRAY);
        container.addView(_description);

        _editText = createEditText();
        container.addView(_editText);

        // Read-only mode gets no button row at all, and onCreateOptionsMenu also skips the save
        // item.
        if (!_config.isReadOnly()) {
            LinearLayout btnContainer = new LinearLayout(this);
            btnContainer.setOrientation(LinearLayout.HORIZONTAL);
            // The delete button is added first, so it sits left of the submit button, and the two
            // share the row equally.
            if(_config.hasDeleteHandler()) {
                _deleteBtn = createDeleteButton();
                btnContainer.addView(_deleteBtn);
            }
            _submitBtn = createSubmitButton();
            btnContainer.addView(_submitBtn);
            container.addView(btnContainer);
        }
        sv.addView(container);
        setContentView(sv);
    }

    private EditText createEditText() {
        EditText editText = new EditText(this);
        editText.setId(DESCRIPTION_ID);
        editText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        editText.setSingleLine(false);
        // The multi-line flag together with setSingleLine(false) allows newlines; sentence
        // capitalisation is requested from the keyboard.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setGravity(Gravity.TOP | Gravity.LEFT);
        // The field is at least ten lines tall, even when it is empty.
        editText.setMinLines(10);
        // Disabled in read-only mode, so the text can be shown but not changed.
        editText.setEnabled(!_config.isReadOnly());
        // A max length of 0, which is the Init default, or a negative value means no length
        // filter.
        if (_config.getMaxLength() > 0) {
            editText.setMaxLengthFilter(_config.getMaxLength());
        }
        return editText;
    }

    private Button createSubmitButton() {
        Button btn = new Button(this);
        // Width 0 with weight 1 gives the button an equal share of the row: half when the delete
        // button is present, otherwise the whole row.
        btn.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        btn.setText(getPositiveActionName());
        btn.setOnClickListener(getSubmitClickListener());
        return btn;
    }

    private String getPositiveActionName() {
        return getString(_config.getPositiveButtonKind().getTitle());
    }

    @Override
    protected void onCreateOptionsMenu(MenuBuilder menuBuilder) {
        super.onCreateOptionsMenu(menuBuilder);
        if (!_config.isReadOnly()) {
            final PositiveButtonKind positiveButtonKind = _config.getPositiveButtonKind();
            // The options menu item reuses the title and icon of the same PositiveButtonKind as
            // the submit button.
            addCustomSaveMenuItem(menuBuilder, getString(positiveButtonKind.getTitle()), positiveButtonKind.getIconResourceId());
        }
    }

    protected boolean shouldAddSaveMenuItem() {
        return false;
    }

    private Button createDeleteButton() {
        Button btn = new Button(this);
        btn.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // Without a negative title from the config, the button falls back to the localized Delete
        // string.
        btn.setText(getString(_config.getNegativeButtonTitle() == null ? LS.fromResId(R.string.Cmn_Btn_Delete) : _config.getNegativeButtonTitle()));
        btn.setOnClickListener(new SafeClickListener() {
            @Override
            protected void handle() {
                // Deletion is left entirely to the config; this listener does not finish the
                // activity itself.
                _config.handleDelete(EditLongTextActivity.this);
            }
        });
        return btn;
    }

    @Override
    protected void onFillUIImpl(EditLongTextActivity.DataHolder dataSource, EditLongTextActivity.UIDataHolder dataHolder) {
        super.onFillUIImpl(dataSource, dataHolder);
        _description.setLabel(_config.getDescription());
        // An empty description hides the label with GONE, so it takes no space in the layout.
        _description.setVisibility(Tools.isEmpty(_config.getDescription()) ? View.GONE : View.VISIBLE);
        // The field shows the holder's current value, which starts as the config's start value.
        _editText.setText(dataHolder.getValue());
    }

    @Override
    protected void fillValidationMessageBuilder(EditLongTextActivity.UIDataHolder dataHolder, ValidationMessageBuilder messageBuilder) {
        super.fillValidationMessageBuilder(dataHolder, messageBuilder);
        // Example: a required config whose text the user cleared gives an empty value, which adds
        // an empty-field warning named by the config title.
        if (_config.isRequired() && Tools.isEmpty(dataHolder.getValue())) {
            messageBuilder.addEmptyWarning(_config.getTitle());
        }
    }

    @Override
    protected void fillDataHolder(EditLongTextActivity.UIDataHolder uiDataHolder) {
        // Copies the field's text into the UI holder; validation and saveImpl read the value from
        // the holder, not from the view.
        uiDataHolder.setValue(_editText.getStringValue());
    }

    @Override
    protected void saveImpl(EditLongTextActivity.UIDataHolder uiDataHolder) {
        // With DefaultTextResultHandler this finishes the activity with OK and the text; other
        // handlers decide on their own what happens.
        _config.handleResult(this, uiDataHolder.getValue());
    }

    /**
     * Holds no fields of its own; its job here is to build the UIDataHolder from the launching
     * intent.
     */
    public static class DataHolder extends AbstractDataHolder implements IEditDataHolder<UIDataHolder> {

        protected DataHolder() {
        }

        protected DataHolder(DataHolder oldDataHolder) {
            super(oldDataHolder);
        }

        @Override
        public UIDataHolder createDataHolder(MibetroContext context, Intent intent) {
            // Reads the config straight from the intent, independently of the activity's _config
            // field.
            final TextConfig config = (TextConfig) IntentHelper.getParcelableExtra(intent, INTENT_CONFIG);
            return new UIDataHolder(config.getStartValue());
        }

    }

    /**
     * The parcel layout is the base fields followed by the value, so the ParcelReader constructor
     * and writeToParcel must keep the same order.
     */
    public static class UIDataHolder extends BaseDataHolder {

        private String _value;

        public UIDataHolder(String startValue) {
            _value = startValue;
        }

        public UIDataHolder(ParcelReader in) {
            super(in);
            _value = in.readString();
        }

        @Override
        public void writeToParcel(ParcelWriter out) {
            super.writeToParcel(out);
            out.writeString(_value);
        }


        public String getValue() {
            return _value;
        }

        public void setValue(String value) {
            _value = value;
        }
    }

    /**
     * Loads nothing; it only supplies an empty DataHolder.
     */
    public static class DataSource extends EmptyDataSource<EditLongTextActivity.DataHolder> {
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
     * Adds a start value and a maximum length to BaseConfig. Instances are created through
     * Init.build or the ParcelReader constructor.
     */
    public static class TextConfig extends BaseConfig<String> {

        private final String _startValue;
        private final int _maxLength;

        private TextConfig(TextConfig.Init<?> init) {
            super(init);
            _startValue = init._startValue;
            _maxLength = init._maxLength;
        }

        /**
         * Reads fields in the order writeToParcel writes them: base fields, then start value, then
         * max length.
         */
        private TextConfig(ParcelReader in) {
            super(in);
            _startValue = in.readString();
            _maxLength = in.readInt();
        }

        public String getStartValue() {
            return _startValue;
        }

        public int getMaxLength() {
            return _maxLength;
        }

        @Override
        public void writeToParcel(ParcelWriter out) {
            super.writeToParcel(out);
            out.writeString(_startValue);
            out.writeInt(_maxLength);
        }

        /**
         * A self-typed builder, so chained setters return the concrete builder type T through
         * self().
         */
        public static abstract class Init<T extends Init<T>> extends BaseConfig.Init<String, T> {

            private String _startValue = null;
            /**
             * 0 means no length limit in createEditText.
             */
            private int _maxLength = 0;

            protected Init() {
            }

            public T setStartValue(String startValue) {
                this._startValue = startValue;
                return self();
            }

            public T setMaxLength(int maxLength) {
                _maxLength = maxLength;
                return self();
            }

            /**
             * Installs the handler that returns the text to the caller under INTENT_RESULT.
             */
            public T setDefaultHandler() {
                setHandler(new DefaultTextResultHandler());
                return self();
            }

            @Override
            public TextConfig build() {
                return new TextConfig(this);
            }

            @Override
            protected abstract T self();
        }

        public static class Builder extends Init<Builder> {

            @Override
            protected Builder self() {
                return this;
            }
        }

        /**
         * Has no state of its own, so its parcel form is whatever SimpleResultHandler writes,
         * which is nothing.
         */
        public static class DefaultTextResultHandler extends SimpleResultHandler<String> {

            public DefaultTextResultHandler() {
                super();
            }

            public DefaultTextResultHandler(ParcelReader in) {
                super(in);
            }

            @Override
            public void handleResult(BaseActivity activity, String result) {
                final Intent data = new Intent();
                data.putExtra(INTENT_RESULT, result);
                // Puts the text, possibly null, under INTENT_RESULT and finishes the activity with
                // OK.
                activity.finishWithOK(data);
            }
        }
    }
}
