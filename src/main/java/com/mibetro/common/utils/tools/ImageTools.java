package com.mibetro.common.utils.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;

import com.mibetro.common.Tools;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.common.IImageMetadata;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.tiff.TiffField;
import org.apache.sanselan.formats.tiff.constants.ExifTagConstants;

import java.io.IOException;
import java.io.InputStream;

public final class ImageTools {
    /**
     * A bitmap drawn from a view may take at most this share of the heap.
     */
    private static final int MAX_BITMAP_HEAP_SHARE = 4;

    private ImageTools() {
    }

    /**
     * The whole content is held in memory, and the stream is closed even when the read fails.
     */
    public static byte[] getImageBytes(Context context, Uri uri) throws IOException {
        InputStream is = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
            return Tools.readAllFromStream(is);
        } finally {
            Tools.closeSafe(is);
        }
    }

    /**
     * The EXIF orientation of the image, as ExifInterface.ORIENTATION_* values; an image without
     * one gives ExifInterface.ORIENTATION_UNDEFINED.
     */
    public static int getImageOrientation(Context context, Uri uri) throws IOException {
        try {
            // The whole file is read just to reach its metadata.
            IImageMetadata metadata = Sanselan.getMetadata(getImageBytes(context, uri));
            if (metadata instanceof JpegImageMetadata) {
                TiffField field = ((JpegImageMetadata) metadata).findEXIFValue(ExifTagConstants.EXIF_TAG_ORIENTATION);
                if (field != null) {
                    // The raw tag value is returned as is; EXIF orientations 1 to 8 equal the
                    // matching ExifInterface.ORIENTATION_* constants.
                    return field.getIntValue();
                }
            }
        } catch (ImageReadException e) {
            // Formats Sanselan cannot read carry no orientation it can see.
        }
        return ExifInterface.ORIENTATION_UNDEFINED;
    }

    public static Bitmap getResizedBitmap(Bitmap bitmap, int width, int height) {
        // Filtering is on, and the aspect ratio is not kept unless width and height already keep
        // it.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Draws the view on white with extraHeight empty pixels below it. When that is too large for
     * memory, the bottom of the view is cut off and the empty space stays.
     */
    public static BitmapFromViewResult loadBitmapFromView(View view, int extraHeight) {
        int width = view.getWidth();
        int height = view.getHeight() + extraHeight;
        // ARGB_8888 takes 4 bytes a pixel, and width * 4L keeps the product in long. A 256 MB heap
        // and 1080 px width give 268435456 / 4 / 4320 = 15534 rows at most.
        long maxHeight = Runtime.getRuntime().maxMemory() / MAX_BITMAP_HEAP_SHARE / (width * 4L);

        BitmapFromViewResult result = new BitmapFromViewResult();
        if (height > maxHeight) {
            height = (int) maxHeight;
            result.wasTruncated = true;
        }
        result.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result.bitmap);
        canvas.drawColor(Color.WHITE);
        // The clip keeps the view off the bottom extraHeight strip, which stays white. After
        // truncation the clip is shorter than the view, so its bottom is cut.
        canvas.clipRect(0, 0, width, height - extraHeight);
        view.draw(canvas);
        return result;
    }

    /**
     * wasTruncated tells the caller that the bitmap is shorter than the view height plus
     * extraHeight.
     */
    public static class BitmapFromViewResult {
        public Bitmap bitmap;
        public boolean wasTruncated;
    }
}
