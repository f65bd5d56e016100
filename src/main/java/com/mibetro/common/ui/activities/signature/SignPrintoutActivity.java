/*
 * Lets the user sign a printout that was rendered earlier, then uploads the printout with the
 * signature drawn across its bottom. show saves the printout's pixels to the temp file on a
 * background task, frees the bitmap, and only then starts this activity with the PrintoutConfig
 * and upload handler in the Intent. init reads those extras, createUI adds a SignatureView, and
 * the accept action reloads the printout from the file, draws the scaled signature on it, and
 * compresses the result to PNG. The PNG is then passed to the handler, after which the temp file
 * is deleted and the activity finishes with OK. getSignatureHeight lets callers estimate
 * signatureHeightGuess from the screen's proportions.
 */
package com.mibetro.common.ui.activities.signature;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.ui.CommonRequestCodes;
import com.mibetro.common.ui.asynctask.AsyncTaskKind;
import com.mibetro.common.ui.asynctask.MibetroAsyncTask;
import com.mibetro.common.ui.asynctask.SimpleAsyncTask;
import com.mibetro.common.ui.core.ActivityAction;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.EmptyDataSource;
import com.mibetro.common.ui.datasources.IDataHolder;
import com.mibetro.common.utils.tools.ImageTools;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.ui.wo.documents.SignatureUploadHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class SignPrintoutActivity extends ActivityWithDataSource<EmptyDataSource.SimpleEmptyDataSource, IDataHolder> {

    /**
     * Shows printout for signing
     *
     * @param activity            current activity
     * @param bitmap              bitmap to sign
     * @param signatureHeightGuess approx. signature height in pixels
     * @param uploadHandler       handles all delegate things
     */
    public static void show(final BaseActivity activity, final Bitmap bitmap, final int signatureHeightGuess, final SignatureUploadHandler uploadHandler) {
        // The config is taken before the background job recycles the bitmap, because its width,
        // height and pixel config are needed later to rebuild it.
        final PrintoutSignatureHelper.PrintoutConfig config = PrintoutSignatureHelper.PrintoutConfig.readFromBitmap(bitmap, signatureHeightGuess);
        activity.executeTask(new MibetroAsyncTask<BaseActivity, Void>(AsyncTaskKind.SAVE) {
            @Override
            protected Void makeBackgroundJob() throws Exception {
                Log.logMemory(TAG, "Before saving printout");
                PrintoutSignatureHelper.savePrintoutImage(getAndroidContext(), bitmap);
                // The bitmap is recycled only after its pixels are on disk, and the caller must
                // not use it after this.
                bitmap.recycle();
                System.gc();
                Log.logMemory(TAG, "After saving printout");
                return null;
            }

            @Override
            protected void handleResult(Void result, BaseActivity activity) {
                Intent intent = new Intent(activity, SignPrintoutActivity.class);
                // Only the small config and the handler go in the Intent; the pixels reach the new
                // activity through the temp file.
                IntentHelper.putExtra(intent, INTENT_PRINTOUT_CONFIG, config);
                IntentHelper.putExtra(intent, INTENT_UPLOAD_DELEGATE, uploadHandler);
                activity.startActivityForResult(intent, REQUEST_CODE);
            }
        });
    }

    private SignatureView _signatureView;
    private static final String INTENT_PRINTOUT_CONFIG = "INTENT_PRINTOUT_CONFIG";
    private static final String INTENT_UPLOAD_DELEGATE = "INTENT_UPLOAD_DELEGATE";
    private SignatureUploadHandler _signatureUploadHandler;
    private PrintoutSignatureHelper.PrintoutConfig _storedPrintoutConfig;
    public static final int REQUEST_CODE = CommonRequestCodes.SIGN_PRINTOUT_ACTIVITY;

    @Override
    protected void init(Intent intent) {
        super.init(intent);
        // Both extras are expected to have been put in by show; the title provider and the accept
        // action depend on these fields.
        _storedPrintoutConfig = (PrintoutSignatureHelper.PrintoutConfig) IntentHelper.getParcelableExtra(intent, INTENT_PRINTOUT_CONFIG);
        _signatureUploadHandler = (SignatureUploadHandler) IntentHelper.getParcelableExtra(intent, INTENT_UPLOAD_DELEGATE);
    }

    @Override
    protected EmptyDataSource.SimpleEmptyDataSource createDataSource(Intent intent) {
        return new EmptyDataSource.SimpleEmptyDataSource();
    }

    @Override
    protected StaticTitleProvider getTitleProvider() {
        // Relies on init having already set _signatureUploadHandler, since its printout name is
        // used in the title.
        return StaticTitleProvider.fromResId(R.string.Cmn_ScrTitle_Sign_1, _signatureUploadHandler.getPrintoutName());
    }

    @Override
    protected void createUI() {
        setContentView(R.layout.signature);
        final LinearLayout signatureContainer = (LinearLayout) findViewById(R.id.signature_container);
        // The SignatureView is built in code and placed into the container from the layout.
        _signatureView = new SignatureView(this);
        signatureContainer.addView(_signatureView);
    }

    @Override
    protected void onCreateOptionsMenu(MenuBuilder menuBuilder) {
        super.onCreateOptionsMenu(menuBuilder);
        menuBuilder.add(R.string.WoSignature_Btn_Accept, R.drawable.ic_menu_accept, true, new ActivityAction<SignPrintoutActivity>() {
            public void onAction(SignPrintoutActivity activity) {
                activity.onAcceptSignature();
            }
        });

        menuBuilder.add(R.string.Cmn_Btn_Clear, R.drawable.ic_menu_signature_clear, true, new ActivityAction<SignPrintoutActivity>() {
            public void onAction(SignPrintoutActivity activity) {
                // Clearing does nothing if the view has not been created yet.
                if (activity._signatureView != null) activity._signatureView.clearArea();
            }
        });
    }

    private void onAcceptSignature() {
        // Without a signature the user only gets a warning, and nothing is uploaded.
        if (!_signatureView.hasSignature()) {
            warning(R.string.Wo_Validation_SignatureRequired);
        }
        else {
            executeTask(new SimpleAsyncTask(R.string.WoPrint_DlgTitle_UploadingPrintout) {

                private byte[] getCombinedImage() {
                    final Bitmap signatureBitmap = _signatureView.getBitmap();
                    // The printout is read from the temp file again on each attempt, which works
                    // because the file is kept until the upload succeeds.
                    Bitmap printoutBitmap = PrintoutSignatureHelper.getStoredPrintout(SignPrintoutActivity.this.getApplicationContext(), _storedPrintoutConfig);

                    Log.logMemory(TAG, "Loaded printBitmap size, height = " + signatureBitmap.getHeight() + ", width = " + signatureBitmap.getWidth());

                    int newWidth = printoutBitmap.getWidth();
                    // Scales the signature to the printout width while keeping its aspect ratio.
                    // The division is done in integers before the rounding, so the result is
                    // truncated. For example, a 800x200 signature on a 600 px wide printout gives
                    // 200*600/800 = 150.
                    int newHeight = Math.round(signatureBitmap.getHeight() * printoutBitmap.getWidth() / signatureBitmap.getWidth());

                    Bitmap resizedOverlay = ImageTools.getResizedBitmap(signatureBitmap, newWidth, newHeight);

                    Log.i(TAG, "Actual signature size, height = " + resizedOverlay.getHeight() + ", width = " + resizedOverlay.getWidth());

                    // The canvas draws straight into printoutBitmap; Bitmap.createBitmap with a
                    // width, height and config returns a mutable bitmap, which a Canvas needs.
                    Canvas comboImage = new Canvas(printoutBitmap);

                    // Lift the signature from the bottom by a third of the space left within signatureHeightGuess
                    final int signatureBottomMargin = (_storedPrintoutConfig.signatureHeightGuess - resizedOverlay.getHeight()) / 3;
                    // x = 0 because the overlay was scaled to the full printout width.
                    comboImage.drawBitmap(resizedOverlay, 0f, printoutBitmap.getHeight() - resizedOverlay.getHeight() - signatureBottomMargin, null);

                    final ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 0 has no effect.
                    printoutBitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);

                    return bos.toByteArray();
                }

                @Override
                protected void makeBackgroundJobImpl() throws Exception {
                    // Joins the images on the background thread. The printout's temp file is
                    // deleted only after the upload, so a failed attempt can be tried again.
                    _signatureUploadHandler.handleDocument(getContext(), new ByteArrayInputStream(getCombinedImage()));
                    PrintoutSignatureHelper.deleteStoredPrintout(SignPrintoutActivity.this.getApplicationContext());
                }

                @Override
                protected void handleResult(BaseActivity activity) {
                    Toast toast = Toast.makeText(activity, SignPrintoutActivity.this.getString(R.string.WoSignature_DlgMsg_SignatureCaptured), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();

                    // Reports success to the caller that started this activity with REQUEST_CODE.
                    activity.finishWithOK();
                }
            });
        }
    }

    /**
     * Estimates the signature height in printout pixels by scaling the signature area's
     * height-to-width ratio to the printout width.
     */
    public static int getSignatureHeight(BaseActivity activity, int printoutWidth) {
        // Find out signature layout desired height
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        final boolean isLandscape = Configuration.ORIENTATION_LANDSCAPE == activity.getResources().getConfiguration().orientation;
        // 40 dp are subtracted from the shorter side to leave room for screen decorations.
        final int minDecorationHeightPx = Tools.dp2px(activity, 40);

        final Point signatureLayoutSize;
        // In portrait the display's width and height are swapped, so the area is computed as if
        // the screen were in landscape.
        if (isLandscape)
            //noinspection SuspiciousNameCombination
            signatureLayoutSize = new Point(display.getWidth(), display.getHeight() - minDecorationHeightPx);
        else
            //noinspection SuspiciousNameCombination
            signatureLayoutSize = new Point(display.getHeight(), display.getWidth() - minDecorationHeightPx);

        // Find signature height in printout
        return signatureLayoutSize.y * printoutWidth / signatureLayoutSize.x;
    }
}
