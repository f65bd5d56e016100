/*
 * Starts the barcode scanner app through a custom intent action and reads the scanned text and
 * format back from the result extras. A 13-digit EAN-13 code that starts with a zero is shortened
 * to the 12-digit UPC-A form.
 */
package com.mibetro.corrigonet.ui.barcode;

import android.app.Activity;
import android.content.Intent;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.google.zxing.BarcodeFormat;

public class ZXingHelper {
    private static final String TAG = ZXingHelper.class.getSimpleName();

    public static String getBarCodeFromZXingIntent(Intent data) {
        Log.i(TAG, "Scanned data " + Tools.getExtrasInfoForLog(data));

        String rawBarCode = data.getStringExtra("SCAN_RESULT");
        String formatString = data.getStringExtra("SCAN_RESULT_FORMAT");

        // Enum valueOf throws on a null or unrecognized format name rather than returning null.
        BarcodeFormat format = BarcodeFormat.valueOf(formatString);
        // For example, "0012345678905" becomes "012345678905". Only one leading zero is removed,
        // and only for EAN-13.
        if (BarcodeFormat.EAN_13 == format && rawBarCode.startsWith("0")) {
            Log.i(TAG, "Converting EAN_13 -> UPC-A");
            rawBarCode = rawBarCode.substring(1);
        }
        return rawBarCode;
    }

    public static void showScanBarcode(Activity activity, int requestCode, boolean showResult) {
        Intent scanBarcodeIntent = new Intent(
                "com.google.zxing.client.android.SCAN.mibetro");
        // When showResult is true no extra is sent, so the scanner app uses its own display
        // duration.
        if (!showResult) {
            scanBarcodeIntent.putExtra("RESULT_DISPLAY_DURATION_MS", Long.valueOf(-1));//do not show result in barcode app
        }
        activity.startActivityForResult(scanBarcodeIntent, requestCode);

    }
}
