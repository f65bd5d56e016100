/*
 * Stores the raw pixels of a printout bitmap in one fixed temp file in the app's files directory,
 * and later rebuilds the bitmap from that file. The file holds no width, height or pixel config,
 * so a PrintoutConfig taken from the bitmap before saving must be kept separately and passed back
 * in when reading. The calls run in order: save, then read one or more times, then delete. Because
 * the file name is fixed, only one printout is kept at a time, and a new save writes over the old
 * one.
 */
package com.mibetro.common.ui.activities.signature;

import android.content.Context;
import android.graphics.Bitmap;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Holds only static methods; the private constructor stops any instance from being made.
 */
public class PrintoutSignatureHelper {

    private PrintoutSignatureHelper() {
    }

    private static final String SIGNATURE_FILE_NAME = "mibetro_signature_temp.tmp";
    private static final String TAG = PrintoutSignatureHelper.class.getSimpleName();

    public static void savePrintoutImage(Context context, Bitmap bitmap) {
        File file = getTmpFile(context);
        RandomAccessFile randomFile = null;
        try {
            // Mode "rw" creates the file if it does not exist; a failure to open is rethrown
            // unchecked.
            randomFile = new RandomAccessFile(file, "rw");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        try {
            FileChannel ch = randomFile.getChannel();
            // For example, a 100 px wide ARGB_8888 bitmap has 400 row bytes, so a height of 50
            // gives 20000 bytes.
            int byteCount = bitmap.getRowBytes() * bitmap.getHeight();

            Log.i(TAG, String.format("Saving image of size (bytes) at saving is %d for image WxH = %d x %d of type %s to file '%s'",
                    byteCount, bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig(), file));

            // If the file is smaller than the mapped region, mapping it for read and write grows
            // the file to byteCount.
            MappedByteBuffer buf = ch.map(FileChannel.MapMode.READ_WRITE, 0, byteCount);
            bitmap.copyPixelsToBuffer(buf);
            // Makes sure the mapped pixels are written to storage before the file is closed.
            buf.force();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            Tools.closeSafe(randomFile);
        }
    }

    /**
     * Rebuilds the bitmap from the saved size and config. The file stays until
     * deleteStoredPrintout, so a failed upload can read it again.
     */
    public static Bitmap getStoredPrintout(Context context, PrintoutConfig printoutConfig) {
        File file = getTmpFile(context);

        RandomAccessFile randomFile = null;
        try {
            try {
                randomFile = new RandomAccessFile(file, "rw");
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            FileChannel ch = randomFile.getChannel();

            // The expected size comes from the file length, not from the config, and is checked
            // against the config below.
            long byteCount = ch.size();
            Log.i(TAG, String.format("Reading image of size (bytes) at saving is %d for image WxH = %d x %d of type %s from file '%s'",
                    byteCount, printoutConfig.width, printoutConfig.height, printoutConfig.type, file));

            // Width, height and type must match the bitmap that was saved, or the pixels will not
            // line up.
            Bitmap bitmap = Bitmap.createBitmap(printoutConfig.width, printoutConfig.height, printoutConfig.type);
            int expectedByteCount = bitmap.getRowBytes() * bitmap.getHeight();
            // A size mismatch is only logged; the pixels are still copied in.
            if (expectedByteCount != byteCount) {
                Log.e(TAG, String.format("Unexpected image size at read: actual = %d, expected = %d", byteCount, expectedByteCount));
            }
            MappedByteBuffer buf = ch.map(FileChannel.MapMode.READ_WRITE, 0, byteCount);
            bitmap.copyPixelsFromBuffer(buf);
            return bitmap;
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            Tools.closeSafe(randomFile);
        }
    }

    /** Deletes the saved printout once it has been uploaded. */
    public static void deleteStoredPrintout(Context context) {
        File file = getTmpFile(context);
        // Returns false if the file is missing or cannot be deleted; this result is only logged.
        boolean delete = file.delete();
        Log.i(TAG, "Deleting tmp file '" + file + "' result = " + delete);
    }

    private static File getTmpFile(Context context) {
        final File dir = context.getFilesDir();
        return new File(dir + File.separator + SIGNATURE_FILE_NAME);
    }

    /**
     * Holds what is needed to rebuild the saved pixels, plus the signature space, in a parcelable
     * form so it can travel in an Intent.
     */
    public static class PrintoutConfig implements MibetroParcelable {
        public final int width;
        public final int height;
        public final Bitmap.Config type;
        /**
         * Height in printout pixels kept for the signature, which SignPrintoutActivity uses when
         * placing the signature.
         */
        public final int signatureHeightGuess;

        public static PrintoutConfig readFromBitmap(Bitmap bitmap, int signatureHeightGuess) {
            return new PrintoutConfig(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig(), signatureHeightGuess);
        }

        private PrintoutConfig(int width, int height, Bitmap.Config type, int signatureHeightGuess) {
            this.width = width;
            this.height = height;
            this.type = type;
            this.signatureHeightGuess = signatureHeightGuess;
        }

        private PrintoutConfig(ParcelReader src) {
            width = src.readInt();
            height = src.readInt();
            type = (Bitmap.Config) src.readSerializable();
            signatureHeightGuess = src.readInt();
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            // The order width, height, type, then height guess must match the order read by the
            // ParcelReader constructor.
            dest.writeInt(width);
            dest.writeInt(height);
            dest.writeSerializable(type);
            dest.writeInt(signatureHeightGuess);
        }
    }
}
