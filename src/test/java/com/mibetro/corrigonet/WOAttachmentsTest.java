/*
 * Drives the work order app through Robolectric as a user would, for equipment, picture and voice
 * attachments, documents and the customer's signature, and checks what reaches server.store().
 * Each test opens a work order through openWo and walks from screen to screen: next picks up the
 * activity a tap started, and returnResult hands each screen back to its caller, innermost screen
 * first. Taps and searches go through tapRow, tapText and see, which use the recursive viewWith
 * and rowWith to find text in views and adapter rows. Uploads are read under the store's lock by
 * documents and equipment, and tests wait on them with waitUntil because they arrive
 * asynchronously. After each test, settleTasks lets pending app work end.
 */
package com.mibetro.corrigonet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mibetro.common.ui.activities.WizardDispatchActivity;
import com.mibetro.common.ui.activities.edit.EditLongTextActivity;
import com.mibetro.common.ui.activities.signature.SignPrintoutActivity;
import com.mibetro.common.ui.activities.signature.SignatureView;
import com.mibetro.common.ui.activities.voice.RecorderActivity;
import com.mibetro.common.utils.tools.ImageTools;
import com.mibetro.corrigonet.ui.customfields.CustomFieldActivity;
import com.mibetro.corrigonet.ui.mywork.DefaultWOListActivity;
import com.mibetro.corrigonet.ui.mywork.MyWorkActivity;
import com.mibetro.corrigonet.ui.wo.AttachPictureActivity;
import com.mibetro.corrigonet.ui.wo.WODetailsActivity;
import com.mibetro.corrigonet.ui.wo.documents.WODocumentsActivity;
import com.mibetro.corrigonet.ui.wo.equipment.EquipmentAttributesActivity;
import com.mibetro.corrigonet.ui.wo.equipment.EquipmentOnlineListActivity;
import com.mibetro.corrigonet.ui.wo.equipment.ViewTextualEquipmentActivity;
import com.mibetro.corrigonet.ui.wo.equipment.WOEquipmentsActivity;
import com.mibetro.corrigonet.ui.wo.signature.WOPrintActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

import stubs.Store.Row;

/** Equipment, pictures and voice notes and documents, the customer's signature. */
public class WOAttachmentsTest extends JobTestBase {

    /**
     * Runs after every test, since any test may leave an app task queued or a message posted.
     */
    @After
    public void settle() {
        settleTasks();
    }

    /** Lets the app's screen tasks finish, so that none ends in the next test's app. */
    static void settleTasks() {
        // The cast holds because AsyncTask's shared pool executor is a ThreadPoolExecutor, whose
        // active count and queue can be read.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // All three checks must hold at once. A task that has just left the pool may still have
        // posted its result to the main looper, and a main-looper message may start a new task, so
        // an empty pool alone is not enough.
        waitUntil("tasks", () -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void recordsEquipmentWorkedOn() throws Exception {
        WODetailsActivity details = openWo("WO-1004");
        tapRow(details, details.getString(R.string.Wo_CellTitle_Equipment));
        // The WO's one known equipment opens by itself; add another from the online list.
        EquipmentAttributesActivity boiler = next(EquipmentAttributesActivity.class);
        see(boiler, "Pressure (psi)");
        clickMenu(boiler, R.string.WoEquipment_Btn_AddEquipment);
        EquipmentOnlineListActivity online = next(EquipmentOnlineListActivity.class);
        tapRow(online, "HVAC Unit 1");
        EquipmentAttributesActivity hvac = next(EquipmentAttributesActivity.class);
        see(hvac, "SN-603-A");
        tapText(hvac, hvac.getString(R.string.WoEquipment_Btn_ConfirmEWO));
        // Results unwind innermost first: the HVAC attributes screen returns to the online list,
        // that list to the first attributes screen, and that screen to details, which then opens
        // the WO's equipment list.
        returnResult(online, hvac);
        returnResult(boiler, online);
        returnResult(details, boiler);
        WOEquipmentsActivity list = next(WOEquipmentsActivity.class);
        // Edit an attribute of the equipment added.
        tapRow(list, "HVAC Unit 1");
        EquipmentAttributesActivity attributes = next(EquipmentAttributesActivity.class);
        tapRow(attributes, "Serial number");
        CustomFieldActivity serial = next(CustomFieldActivity.class);
        see(serial, "SN-603-A");
        // The new serial replaces the one shown; the wait below checks that it reached the store
        // as field v of the aa row 7101.
        type(serial, R.id.custom_field_input, "SN-603-B");
        tap(serial, R.id.custom_field_button_save);
        returnResult(attributes, serial);
        waitUntil("ai sent", () -> "SN-603-B".equals(server.store().find("aa", "7101").get("v")));
        // Going back finishes the attributes screen, so returnResult below finds it finishing.
        attributes.onBackPressed();
        returnResult(list, attributes);
        // A new one, described by text.
        see(list, "Boiler 2");
        clickMenu(list, R.string.WoEquipment_Btn_AddEquipment);
        online = next(EquipmentOnlineListActivity.class);
        // The list's new-item entry asks for a free-text description instead of picking known
        // equipment.
        tapRow(online, online.getString(R.string.Enum_WOEquipmentType_NewListItem));
        EditLongTextActivity text = next(EditLongTextActivity.class);
        see(text, text.getString(R.string.WoEquipment_Value_CommentDescription));
        type(text, 1, "Spare pump");
        clickMenu(text, R.string.Cmn_Btn_Save);
        returnResult(online, text);
        returnResult(list, online);
        // The equipment list was started by the details screen, so its result goes back there, and
        // details opens a fresh equipment list.
        returnResult(details, list);
        list = next(WOEquipmentsActivity.class);
        tapRow(list, "Spare pump");
        ViewTextualEquipmentActivity pump = next(ViewTextualEquipmentActivity.class);
        see(pump, "Spare pump");
        clickMenu(pump, R.string.Cmn_Btn_Edit);
        text = next(EditLongTextActivity.class);
        see(text, "Spare pump");
        type(text, 1, "Spare pump 2");
        clickMenu(text, R.string.Cmn_Btn_Save);
        returnResult(pump, text);
        // Three rows are expected: the WO's first equipment, HVAC Unit 1 and the text item, whose
        // c field carries the edited description. The store keeps kids in order, so indexes 1 and
        // 2 are the two added ones.
        waitUntil("e sent", () -> equipment("1004").size() == 3 && "Spare pump 2".equals(equipment("1004").get(2).get("c")));
        // Index 1 is HVAC Unit 1 with xa 603, and index 2 is the text item with t set to N.
        assertEquals("603", equipment("1004").get(1).get("xa"));
        assertEquals("N", equipment("1004").get(2).get("t"));
        // Delete it again.
        clickMenu(pump, R.string.WoEquipment_Btn_DeleteEWO);
        waitUntil("e deleted", () -> equipment("1004").size() == 2);
    }

    @Test
    public void marksEquipmentNotRelatedThenUnknown() throws Exception {
        WODetailsActivity details = openWo("WO-1003");
        tapRow(details, details.getString(R.string.Wo_CellTitle_Equipment));
        // For this WO the Equipment row leads straight to the online list.
        EquipmentOnlineListActivity online = next(EquipmentOnlineListActivity.class);
        tapRow(online, online.getString(R.string.Enum_WOEquipmentType_NotRelatedListItem));
        returnResult(details, online);
        waitUntil("X sent", () -> equipment("1003").size() == 1 && "X".equals(equipment("1003").get(0).get("t")));
        // A lone "not related" marker still offers the list, and real equipment replaces it.
        see(details, details.getString(R.string.Enum_WOEquipmentType_NotRelatedValue));
        tapRow(details, details.getString(R.string.Wo_CellTitle_Equipment));
        online = next(EquipmentOnlineListActivity.class);
        tapRow(online, online.getString(R.string.Enum_WOEquipmentType_UnknownListItem));
        EditLongTextActivity text = next(EditLongTextActivity.class);
        see(text, text.getString(R.string.WoEquipment_Value_CommentDescription));
        type(text, 1, "Grey box on the roof");
        clickMenu(text, R.string.Cmn_Btn_Save);
        returnResult(online, text);
        returnResult(details, online);
        // The size is still 1 and the type is now U, which shows the X row was replaced rather
        // than kept beside the new one.
        waitUntil("U replaces X", () -> equipment("1003").size() == 1 && "U".equals(equipment("1003").get(0).get("t")));
    }

    @Test
    public void attachesPicturesAndOpensDocuments() throws Exception {
        // The app is shown a device with a camera and mounted external storage before the WO
        // opens.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WODetailsActivity details = openWo("WO-1004");
        // The camera app is the test's: it writes the shot where the app asked.
        clickSubMenu(details, R.string.WoNote_Btn_AddPicture, R.string.WoNote_Btn_AddPictureFromCamera);
        WizardDispatchActivity wizard = next(WizardDispatchActivity.class);
        // The wizard screen starts the capture intent itself; the test takes that intent from the
        // wizard's shadow instead of running a camera.
        Intent camera = shadowOf(wizard).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The JPEG is registered at the URI the app put in EXTRA_OUTPUT, which is where the app
        // reads the shot after the result.
        supplyImage(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 900, 700);
        // The result is RESULT_OK with no data intent, because a capture to EXTRA_OUTPUT delivers
        // the picture through the URI, not the result.
        shadowOf(wizard).receiveResult(camera, Activity.RESULT_OK, null);
        AttachPictureActivity attach = next(AttachPictureActivity.class);
        // The default caption appears only once the picture is loaded, so this wait also waits for
        // loading.
        waitUntil("picture", () -> caption(attach).startsWith("WO# WO-1004 Picture Attachment"));
        // Harmless mistake: no caption.
        type(attach, R.id.picture_note_caption, "");
        tap(attach, R.id.picture_note_save_btn);
        // Saving with an empty caption shows the validation dialog, keeps the screen open and
        // leaves the caption empty.
        assertTrue(latestDialogMessage().contains(attach.getString(R.string.WoNote_Validation_PictureNoteTitleRequired)));
        assertFalse(attach.isFinishing());
        assertEquals("", caption(attach));
        dismissDialog();
        type(attach, R.id.picture_note_caption, "Boiler before");
        tap(attach, R.id.picture_note_save_btn);
        // attach returns to the wizard and the wizard to details, the reverse of the order they
        // were opened in.
        returnResult(wizard, attach);
        returnResult(details, wizard);
        // The gallery: the test picks a picture.
        clickSubMenu(details, R.string.WoNote_Btn_AddPicture, R.string.WoNote_Btn_AddPictureFromGallery);
        wizard = next(WizardDispatchActivity.class);
        Intent gallery = shadowOf(wizard).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // A content URI under the media store's external images with id 77; the JPEG registered
        // below answers reads of it.
        Uri picked = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/77");
        supplyImage(picked, 300, 200);
        // Unlike the camera's result, the gallery's result carries the picked URI in the data
        // intent.
        shadowOf(wizard).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        AttachPictureActivity second = next(AttachPictureActivity.class);
        // Any caption here means the picture has loaded; its text is replaced below.
        waitUntil("picture", () -> !caption(second).isEmpty());
        type(second, R.id.picture_note_caption, "Boiler after");
        tap(second, R.id.picture_note_save_btn);
        returnResult(wizard, second);
        returnResult(details, wizard);
        // Documents appear in the order they were saved: index 0 is the camera shot and index 1
        // the gallery pick.
        waitUntil("2 documents", () -> documents("1004").size() == 2);
        assertEquals("Boiler before", documents("1004").get(0).get("d"));
        // The first picture (JPEG, 900x700) came in more than one 60,000-byte chunk.
        assertTrue(data(documents("1004").get(0)).length > 60000);
        // The gallery picture's first byte is 0xFF, as in every JPEG, whose start marker is FF D8.
        assertEquals(0xFF, data(documents("1004").get(1))[0] & 0xFF);
        // The Attachments row lists them (wdl) and opens one by its URL.
        tapRow(details, details.getString(R.string.Wo_CellTitle_Attachments));
        WODocumentsActivity documents = next(WODocumentsActivity.class);
        tapRow(documents, "Boiler after");
        // The document opens as an ACTION_VIEW intent started from the application, so the test
        // reads it from the application's shadow; its data must be the row's u field.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(documents("1004").get(1).get("u"), view.getDataString());
    }

    @Test
    public void recordsVoiceNote() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mounted storage with 1000 free blocks gives the recorder room to write.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        // The microphone gives 5 s of sound (8 kHz, 16 bit): 80,000 bytes, two chunks with the WAV header.
        byte[] sound = new byte[80000];
        for (int i = 0; i < sound.length; i++) {
            // A repeating byte pattern lets the check at the end notice any bytes that were lost,
            // moved or reordered in the WAV.
            sound[i] = (byte) (i * 7);
        }
        // A one-element array lets the anonymous source below advance the read position, and lets
        // the test read that position to know all the sound was taken.
        int[] offset = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // Copies no more than was asked for and no more than is left; once the 80,000
                // bytes are used up it returns 0, so the recording gains nothing more.
                int n = Math.min(sizeInBytes, sound.length - offset[0]);
                System.arraycopy(sound, offset[0], audioData, offsetInBytes, n);
                offset[0] += n;
                return n;
            }
        });
        WODetailsActivity details = openWo("WO-1004");
        clickMenu(details, R.string.WoNote_Btn_AddVoiceNote);
        RecorderActivity recorder = next(RecorderActivity.class);
        // Recording starts only after the recorder screen has loaded its data source.
        waitUntil("recorder", () -> recorder.getDataSource().isLoaded());
        tap(recorder, R.id.recorder_rec_record_button);
        // Pausing after the whole buffer is read keeps the recording at exactly 80,000 sample
        // bytes.
        waitUntil("sound recorded", () -> offset[0] == sound.length);
        tap(recorder, R.id.recorder_rec_pause_button);
        tap(recorder, R.id.recorder_confirm_save_button);
        returnResult(details, recorder);
        waitUntil("voice note", () -> documents("1004").size() == 1);
        byte[] wav = data(documents("1004").get(0));
        // A WAV file starts with RIFF, and with the canonical 44-byte header the samples follow
        // unchanged from byte 44 on.
        assertEquals("RIFF", new String(wav, 0, 4, StandardCharsets.US_ASCII));
        assertArrayEquals(sound, Arrays.copyOfRange(wav, 44, wav.length));
        assertTrue(documents("1004").get(0).get("d").startsWith("WO-1004 VoiceNote "));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void capturesCustomersSignature() throws Exception {
        WODetailsActivity details = openWo("WO-1004");
        clickMenu(details, R.string.WoSignature_Btn_AcceptSignature);
        WOPrintActivity print = next(WOPrintActivity.class);
        see(print, "WO-1004");
        // The printout is rendered to a bitmap before signing, as the reference the uploaded image
        // is compared with.
        Bitmap printout = ImageTools.loadBitmapFromView(print.findViewById(R.id.wo_printout_drawing_container), 0).bitmap;
        tap(print, R.id.wo_printout_btn);
        // The device turns the screen as the manifest sets it for signing.
        ActivityInfo signing = print.getPackageManager().getActivityInfo(new ComponentName(print, SignPrintoutActivity.class), 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, signing.screenOrientation);
        RuntimeEnvironment.setQualifiers("+land");
        SignPrintoutActivity sign = next(SignPrintoutActivity.class);
        waitUntil("signature pad", () -> sign.getDataSource().isLoaded());
        // Harmless mistake: accept before signing.
        clickMenu(sign, R.string.WoSignature_Btn_Accept);
        assertTrue(latestDialogMessage().contains(sign.getString(R.string.Wo_Validation_SignatureRequired)));
        assertFalse(sign.isFinishing());
        dismissDialog();
        // The pad is the first SignatureView found in a depth-first search of the container.
        View pad = first(sign.findViewById(R.id.signature_container), SignatureView.class);
        long t = SystemClock.uptimeMillis();
        // One stroke goes down at (40, 60), moves through (90, 90) to (150, 50) and lifts there,
        // with events 50 ms apart, all timed from the same uptime base.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 90, 90, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 150, 50, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 150, 50, 0));
        clickMenu(sign, R.string.WoSignature_Btn_Accept);
        returnResult(print, sign);
        returnResult(details, print);
        // The toast confirms the capture once the results have reached the details screen.
        assertEquals(sign.getString(R.string.WoSignature_DlgMsg_SignatureCaptured), ShadowToast.getTextOfLatestToast());
        waitUntil("signature", () -> documents("1004").size() == 1);
        assertTrue(documents("1004").get(0).get("d").startsWith("Work order Signature "));
        byte[] png = data(documents("1004").get(0));
        // A PNG starts with byte 0x89 followed by the letters PNG, so bytes 1 to 3 are checked.
        assertEquals("PNG", new String(png, 1, 3, StandardCharsets.US_ASCII));
        // The uploaded picture keeps every line of the printout, with the signature below them.
        Bitmap uploaded = BitmapFactory.decodeByteArray(png, 0, png.length);
        // Both reads use the printout's width as the stride, so the uploaded image must be at
        // least that wide, and its top rows, as many as the printout's height, must match pixel
        // for pixel.
        int width = printout.getWidth();
        int[] expected = new int[width * printout.getHeight()];
        int[] actual = new int[expected.length];
        printout.getPixels(expected, 0, width, 0, 0, width, printout.getHeight());
        uploaded.getPixels(actual, 0, width, 0, 0, width, printout.getHeight());
        assertArrayEquals(expected, actual);
        // The rest of the image, below the printout, must hold at least one pure black pixel from
        // the stroke.
        int[] below = new int[width * (uploaded.getHeight() - printout.getHeight())];
        uploaded.getPixels(below, 0, width, 0, printout.getHeight(), width, uploaded.getHeight() - printout.getHeight());
        assertTrue(Arrays.stream(below).anyMatch(pixel -> pixel == Color.BLACK));
    }

    /** Stands in for the camera or gallery: the picture at this URI is a JPEG of the given size. */
    private static void supplyImage(Uri uri, int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Multiplication binds before XOR, so each pixel is (x*31) ^ (y*17); for example,
                // (2, 1) gives 62 ^ 17 = 47. Varied pixels keep the JPEG from compressing to a few
                // bytes, which the 60,000-byte check depends on.
                image.setRGB(x, y, x * 31 ^ y * 17);
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        // The supplier makes a new stream on each open, so the app can read the URI more than
        // once.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(jpeg.toByteArray()));
    }

    private static String caption(Activity attach) {
        return ((TextView) attach.findViewById(R.id.picture_note_caption)).getText().toString();
    }

    /** The WO's documents in the stand-in's store. */
    private List<Row> documents(String woId) {
        List<Row> rows = new ArrayList<>();
        // Matches are copied while the store's lock is held, so the returned list stays fixed
        // while the test reads it.
        synchronized (server.store()) {
            for (Row row : server.store().rows("wdl")) {
                // Only wdl rows whose _xw equals the WO's id are kept, in store order, which the
                // tests' indexes rely on.
                if (woId.equals(row.get("_xw"))) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    private static byte[] data(Row document) {
        // The _data field holds the document's bytes in Base64.
        return Base64.getDecoder().decode(document.get("_data"));
    }

    private static String latestDialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * The user reads the message, closes it and goes on a moment later: past the app's 500 ms
     * double-tap guard, which reads the wall clock.
     */
    private static void dismissDialog() throws InterruptedException {
        // Idling the main looper runs the work the dismissal posted before the pause begins.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(600);
    }

    /** Taps an item of an options submenu. */
    private static void clickSubMenu(Activity activity, int menuTitle, int itemTitle) {
        RoboMenu menu = new RoboMenu(activity);
        // The menu is built fresh and passed through create and prepare, so it holds the items the
        // app would show now.
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        SubMenu subMenu = null;
        // If several items share the title, the last one wins; with no match, subMenu stays null
        // and the loop below throws, failing the test.
        for (int i = 0; i < menu.size(); i++) {
            if (activity.getString(menuTitle).contentEquals(menu.getItem(i).getTitle())) {
                subMenu = menu.getItem(i).getSubMenu();
            }
        }
        for (int i = 0; i < subMenu.size(); i++) {
            // Clicking through RoboMenuItem runs the item's click handling, and the idle
            // afterwards lets the app act on it.
            if (activity.getString(itemTitle).contentEquals(subMenu.getItem(i).getTitle())) {
                ((RoboMenuItem) subMenu.getItem(i)).click();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T first(View view, Class<T> type) {
        // Searches depth-first, checking each parent before its children, and returns null when no
        // view of the type exists.
        if (type.isInstance(view)) {
            return (T) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The WO's equipment rows in the stand-in's store. */
    private List<Row> equipment(String woId) {
        List<Row> rows = new ArrayList<>();
        synchronized (server.store()) {
            // Equipment rows are the kids tagged e under the w row with this id, kept in the kids'
            // order, which the tests' indexes rely on.
            for (Row kid : server.store().find("w", woId).kids) {
                if ("e".equals(kid.tag)) {
                    rows.add(kid);
                }
            }
        }
        return rows;
    }

    /** Logs in and opens a WO of the Picked up list from My Work. */
    private WODetailsActivity openWo(String number) throws InterruptedException {
        // The Picked up category of My Work lists the WO to open.
        MyWorkActivity myWork = logIn(MyWorkActivity.class);
        tapRow(myWork, myWork.getString(R.string.Enum_MyWorkCategory_PickedUp));
        tapRow(next(DefaultWOListActivity.class), number);
        WODetailsActivity details = next(WODetailsActivity.class);
        // Returns only once the details list shows rows, since callers tap them next.
        waitUntil("details", () -> rowWith((ListView) details.findViewById(R.id.base_list), "") >= 0);
        return details;
    }

    /**
     * Hands a finished activity's result back to the one that started it, as the system does:
     * the caller, paused meanwhile, gets the result and resumes.
     */
    private static void returnResult(Activity caller, Activity finished) {
        // The finished activity must have called finish; its result code and intent are then read
        // from its shadow.
        waitUntil(finished.getClass().getSimpleName() + " finishing", finished::isFinishing);
        // Pause, result, resume is the order the system uses, so the caller sees the result before
        // its onResume runs.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(caller);
        // The finished activity's own intent is passed as the one the caller started.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(caller);
        // Idling runs work the result posted, such as starting the next screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the list row that shows this text; a user's taps are more than the app's 500 ms double-tap guard apart. */
    private static void tapRow(Activity activity, String text) throws InterruptedException {
        ListView list = activity.findViewById(R.id.base_list);
        waitUntil("row " + text, () -> rowWith(list, text) >= 0);
        // pace() runs before the tap, and the row index is looked up again after it, as the list
        // may have changed in the meantime.
        pace();
        shadowOf(list).performItemClick(rowWith(list, text));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int rowWith(ListView list, String text) {
        // Each row's view comes from the adapter, not from the list's children, so a row counts
        // even when it isn't laid out. The result is -1 when there is no adapter or no row
        // matches.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (viewWith(list.getAdapter().getView(i, null, list), text) != null) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the view (e.g. a button, also a list footer) that shows this text. */
    private static void tapText(Activity activity, String text) {
        // see waits for the view, so this taps it as soon as it shows.
        see(activity, text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the screen shows this text (also in its list rows), as the user waits for it. */
    private static View see(Activity activity, String text) {
        // A one-element array carries the match out of the lambda.
        View[] view = new View[1];
        waitUntil(text, () -> {
            // The window is searched first; if nothing matched, each adapter row of the base list
            // is searched, since rows may not be on screen.
            view[0] = viewWith(activity.getWindow().getDecorView(), text);
            ListView list = activity.findViewById(R.id.base_list);
            for (int i = 0; view[0] == null && list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                view[0] = viewWith(list.getAdapter().getView(i, null, list), text);
            }
            return view[0] != null;
        });
        return view[0];
    }

    private static View viewWith(View view, String text) {
        // Matching is by substring, so a longer label that contains the text also matches; the
        // first match in depth-first order wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = viewWith(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
