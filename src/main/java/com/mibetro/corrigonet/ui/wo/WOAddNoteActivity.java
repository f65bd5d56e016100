/*
 * Lets the user type a text note for a work order and saves it. Nothing is loaded: EmptyDataSource
 * yields a DataHolder whose createDataHolder gives a blank NoteData. On submit, the text is copied
 * into NoteData and checked for empty and too long. It is then stored as a WONote for the work
 * order from the intent, an INSERT message is sent for it, and the screen closes with OK.
 */
package com.mibetro.corrigonet.ui.wo;

import android.content.Intent;
import android.widget.Button;

import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.storage.StorageId;
import com.mibetro.common.ui.controls.EditText;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.EmptyDataSource;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.data.Operation;
import com.mibetro.corrigonet.wo.WONote;
import com.mibetro.corrigonet.wo.WONoteMessage;

public class WOAddNoteActivity extends ActivityWithDataHolder<WOAddNoteActivity.NoteData, WOAddNoteActivity.DataHolder, WOAddNoteActivity.DataSource> {

    /**
     * One limit used twice: as an input filter on the field and in validation, so a change affects
     * both.
     */
    public static final int MAX_NOTE_LENGTH = 4096;
    private StorageId _woStorageId;
    private EditText _inputField;

    @Override
    protected void init(Intent intent) {
        super.init(intent);
        // The work order id from the intent, used only in saveImpl to attach the note.
        _woStorageId = IntentHelper.getWoId(intent);
    }


    @Override
    protected DataSource createDataSource(Intent intent) {
        return new DataSource();
    }


    @Override
    protected StaticTitleProvider getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.WoNote_ScrTitle_AddTextNote);
    }


    @Override
    protected void createUI() {
        setContentView(R.layout.wo_add_note);
        _inputField = (EditText) findViewById(R.id.wo_add_note_field);
        // The filter stops typing past 4096 characters. The length check in validation covers text
        // that reaches the holder any other way.
        _inputField.setMaxLengthFilter(MAX_NOTE_LENGTH);
        Button submitBtn = (Button) findViewById(R.id.wo_add_note_btn);
        submitBtn.setOnClickListener(getSubmitClickListener());
    }


    @Override
    protected void onFillUIImpl(DataHolder dataHolder, NoteData uiDataHolder) {
        super.onFillUIImpl(dataHolder, uiDataHolder);
        _inputField.setText(uiDataHolder.text);
    }


    @Override
    protected void fillDataHolder(NoteData dataHolder) {
        dataHolder.text = _inputField.getStringValue();
    }


    @Override
    protected void fillValidationMessageBuilder(NoteData dataHolder, ValidationMessageBuilder messageBuilder) {
        super.fillValidationMessageBuilder(dataHolder, messageBuilder);
        // Both checks only add warnings; the note title resource labels the field in the message.
        messageBuilder.checkEmptyWarning(dataHolder.text, R.string.WoNote_CellTitle_Note);
        messageBuilder.checkTooLongWarning(dataHolder.text, MAX_NOTE_LENGTH, R.string.WoNote_CellTitle_Note);
    }


    @Override
    protected void saveImpl(NoteData dataHolder) {
        // The steps run in order on the calling thread: create the note, store it in the database,
        // send an INSERT message for it, then finish.
        WONote woNote = getContext().getWorkOrderManager().createNewWONote(_woStorageId, dataHolder.text);
        getContext().getWorkOrderManager().saveWOChildToDB(woNote, WONote.class);
        getContext().getMessageManager().sendMessage(new WONoteMessage(Operation.INSERT, woNote));
        finishWithOK();
    }


    public static class NoteData extends BaseDataHolder {
        public String text;

        public NoteData() {

        }

        /**
         * Restores text after the base state, matching the order in writeToParcel.
         */
        public NoteData(ParcelReader in) {
            super(in);
            text = in.readString();
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            super.writeToParcel(dest);
            dest.writeString(text);
        }
    }

    public static class DataHolder extends AbstractDataHolder implements IEditDataHolder<NoteData> {

        protected DataHolder() {

        }

        protected DataHolder(DataHolder oldDataHolder) {
            super(oldDataHolder);
        }

        @Override
        public NoteData createDataHolder(MibetroContext context, Intent intent) {
            // Each edit starts from a blank note; the intent and context are not used.
            return new NoteData();
        }

    }

    /**
     * Loads nothing and only gives the empty DataHolder this screen needs.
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

}
