/*
 * Shows a picture for a work order next to an editable caption, and on save uploads it as a
 * picture note. DataSource loads the image and the work order together, and DataHolder takes both
 * results. DataHolder.createDataHolder then builds the editable UIDataHolder with a default
 * caption that needs the work order, so loading must come first. On save, a background task
 * re-encodes the shown bitmap as JPEG and copies EXIF data from the original image bytes, leaving
 * out the orientation tag. It then passes the result with the caption to PictureNoteUploadHandler
 * and finishes with OK.
 */
package com.mibetro.corrigonet.ui.wo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Button;
import android.widget.ImageView;

import com.mibetro.common.CurrentTimeProvider;
import com.mibetro.common.Tools;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.storage.StorageId;
import com.mibetro.common.ui.asynctask.SimpleAsyncTask;
import com.mibetro.common.ui.controls.EditText;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.AbstractDataSource;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.datasources.ImageDataSource;
import com.mibetro.common.ui.datasources.PersistIsLoadedState;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.common.utils.tools.ExifTools;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.ui.RequestCodes;
import com.mibetro.corrigonet.ui.wo.documents.PictureNoteUploadHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import org.apache.sanselan.formats.tiff.constants.ExifTagConstants;
import org.apache.sanselan.formats.tiff.constants.TagInfo;

public class AttachPictureActivity extends ActivityWithDataHolder<AttachPictureActivity.UIDataHolder, AttachPictureActivity.DataHolder, AttachPictureActivity.DataSource> {

    /**
     * Request codes are taken from the shared RequestCodes constants, so callers use the same
     * values.
     */
    public static final int REQUEST_CODE_GET_CAMERA_IMAGE = RequestCodes.GET_CAMERA_IMAGE;
    public static final int REQUEST_CODE_GET_GALLERY_IMAGE = RequestCodes.GET_GALLERY_IMAGE;
    private StorageId _woStorageId;
    private EditText _captionView;
    private ImageView _imageView;

    @Override
    protected void init(Intent intent) {
        super.init(intent);
        // The work order id is read during init, before createDataSource uses it, and is later
        // used for the upload.
        _woStorageId = IntentHelper.getWoId(intent);
    }


    @Override
    protected StaticTitleProvider getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.WoNote_ScrTitle_AttachPicture);
    }


    @Override
    protected DataSource createDataSource(Intent intent) {
        // The image URI comes from the launching intent through ImageDataSource.getImageUri.
        return new DataSource(_woStorageId, ImageDataSource.getImageUri(intent), this);
    }


    @Override
    protected void createUI() {
        setContentView(R.layout.wo_attach_picture);
        _captionView = (EditText) findViewById(R.id.picture_note_caption);
        _imageView = (ImageView) findViewById(R.id.picture_note_image);
        Button saveBtn = (Button) findViewById(R.id.picture_note_save_btn);
        // The save button runs the base submit flow: fillDataHolder, then validation, then
        // saveImpl.
        saveBtn.setOnClickListener(getSubmitClickListener());
    }


    @Override
    protected void onFillUIImpl(DataHolder dataHolder, UIDataHolder uiDataHolder) {
        super.onFillUIImpl(dataHolder, uiDataHolder);
        _captionView.setText(uiDataHolder.getComment());
        // The bitmap comes from the loaded image holder, not from the parcelled UI state.
        _imageView.setImageBitmap(dataHolder.getImageDataHolder().getBitmap());
    }


    @Override
    protected void fillDataHolder(UIDataHolder dataHolder) {
        dataHolder.setComment(_captionView.getStringValue());
    }


    @Override
    protected void fillValidationMessageBuilder(UIDataHolder dataHolder, ValidationMessageBuilder messageBuilder) {
        super.fillValidationMessageBuilder(dataHolder, messageBuilder);
        // An empty caption only adds a warning, not an error.
        if (Tools.isEmpty(dataHolder._comment)) {
            messageBuilder.addWarning(R.string.WoNote_Validation_PictureNoteTitleRequired);
        }
    }


    @Override
    protected void saveImpl(final UIDataHolder dataHolder) {
        executeTask(new SimpleAsyncTask(R.string.WoNote_DlgTitle_AttachingPicture) {
            @Override
            protected void makeBackgroundJobImpl() throws Exception {
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                ByteArrayOutputStream jpegWithExif = new ByteArrayOutputStream();

                // Re-encodes the shown bitmap at JPEG quality 80 on the 0 to 100 scale. The first
                // stream holds these pixels without any metadata.
                AttachPictureActivity.this.getDataHolder().getImageDataHolder().getBitmap().compress(Bitmap.CompressFormat.JPEG, 80, jpeg);

                // Orientation is the one EXIF tag passed as ignored, so it is not copied from the
                // source image.
                List<TagInfo> ignore = Arrays.asList(new TagInfo[]{ExifTagConstants.EXIF_TAG_ORIENTATION});
                // EXIF is taken from the original image bytes and merged with the new JPEG bytes
                // into jpegWithExif, and the ignore list applies.
                ExifTools.copyExif(AttachPictureActivity.this.getDataHolder().getImageDataHolder().getImageBytes(getAndroidContext()), jpeg.toByteArray(),
                        jpegWithExif, ignore, null);
                // The caption is taken from the UI holder that was captured when save began, and
                // the finished JPEG goes to the upload handler as a stream.
                new PictureNoteUploadHandler(_woStorageId, dataHolder._comment).handleDocument(
                        getContext(), new ByteArrayInputStream(jpegWithExif.toByteArray()));
            }

            @Override
            protected void handleResult(BaseActivity activity) {
                // Runs only after the background job returns without an exception, so the screen
                // closes with OK only once the upload handler has finished.
                activity.finishWithOK();
            }
        });
    }


    @Override
    protected void onPauseUnsafe() {
        // The view may be null if the UI was never built. Dropping the bitmap reference and asking
        // for a GC lets the image memory be freed while the screen is paused.
        if (_imageView != null) {
            _imageView.setImageBitmap(null);
            System.gc();
        }
        super.onPauseUnsafe();
    }

    @Override
    protected boolean shouldWarnBeforeBack() {
        // Returning true makes the base activity warn before leaving with Back.
        return true;
    }

    /**
     * Editable state of the screen, the caption, which is parcelled after the base state.
     */
    public static class UIDataHolder extends BaseDataHolder {
        private String _comment;

        public UIDataHolder() {

        }

        public UIDataHolder(ParcelReader in) {
            super(in);
            _comment = in.readString();
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            super.writeToParcel(dest);
            dest.writeString(_comment);
        }

        public String getComment() {
            return _comment;
        }

        public void setComment(String comment) {
            this._comment = comment;
        }
    }

    /**
     * Loaded data: the image holder and the work order holder, both set by
     * DataSource.loadDataImpl.
     */
    public static class DataHolder extends AbstractDataHolder implements IEditDataHolder<UIDataHolder> {
        private ImageDataSource.DataHolder _imageDataHolder;
        private WODataHolder _woDataHolder;

        protected DataHolder() {
        }

        protected DataHolder(AbstractDataHolder oldDataHolder) {
            super(oldDataHolder);
        }

        protected DataHolder(ParcelReader in) {
            super(in);
        }

        public ImageDataSource.DataHolder getImageDataHolder() {
            return _imageDataHolder;
        }

        public void setImageDataHolder(ImageDataSource.DataHolder imageDataHolder) {
            this._imageDataHolder = imageDataHolder;
        }

        public WODataHolder getWoDataHolder() {
            return _woDataHolder;
        }

        public void setWoDataHolder(WODataHolder woDataHolder) {
            this._woDataHolder = woDataHolder;
        }

        @Override
        public UIDataHolder createDataHolder(MibetroContext context, Intent intent) {
            final UIDataHolder dataHolder = new UIDataHolder();
            // Default caption: %s takes the work order number and %tF formats the current local
            // time as an ISO year-month-day date, so order 1234 gives "WO# 1234 Picture Attachment
            // " followed by that date. This dereferences _woDataHolder, so it must run after a
            // load.
            dataHolder.setComment(String.format("WO# %s Picture Attachment %tF", _woDataHolder.getWorkOrder().getNumber(), CurrentTimeProvider.currentLocalTime()));
            return dataHolder;
        }
    }

    public static class DataSource extends AbstractDataSource<DataHolder> {

        private ImageDataSource _imageDataSource;
        private WODataSource _woDataSource;

        protected DataSource(StorageId woId, Uri imageUri, Activity activity) {
            super(PersistIsLoadedState.ReLoadAfterRestore);
            _imageDataSource = new ImageDataSource(imageUri, activity);
            // The work order source is built from the id read out of the intent.
            _woDataSource = new WODataSource(woId, false);
        }

        /**
         * Reads the two child sources in the same order writeToParcel writes them.
         */
        protected DataSource(ParcelReader in) {
            super(in);
            _imageDataSource = (ImageDataSource) in.readMibetroParcelable();
            _woDataSource = (WODataSource) in.readMibetroParcelable();
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            super.writeToParcel(dest);
            dest.writeMibetroParcelable(_imageDataSource);
            dest.writeMibetroParcelable(_woDataSource);
        }

        @Override
        protected DataHolder loadDataImpl(DataHolder oldDataHolder, boolean forceRefresh, DataSourceLoadingContext loadingContext) throws Exception {
            // Both children are loaded with the same forceRefresh before the holder is built, so
            // the two getDataHolder calls below return loaded data.
            loadingContext.loadDataSource(_imageDataSource, forceRefresh);
            loadingContext.loadDataSource(_woDataSource, forceRefresh);
            final DataHolder newDataHolder = createDataHolder(oldDataHolder);
            newDataHolder.setImageDataHolder(_imageDataSource.getDataHolder());
            newDataHolder.setWoDataHolder(_woDataSource.getDataHolder());
            return newDataHolder;
        }

        @Override
        protected DataHolder createEmptyDataHolder() {
            return new DataHolder();
        }
    }

}
