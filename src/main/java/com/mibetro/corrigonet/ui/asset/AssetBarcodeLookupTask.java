/*
 * Background LOAD task that normalizes a scanned value, sends the lookup message online and
 * returns the parsed result. Subclasses implement handleResult to act on that result. The
 * constructor reduces a URL-style scan to its TagID query parameter before the value is stored.
 * Plain values pass through unchanged, so the message always receives the value it should look up.
 */
package com.mibetro.corrigonet.ui.asset;

import com.mibetro.common.Log;
import com.mibetro.common.storage.StorageId;
import com.mibetro.common.ui.asynctask.AsyncTaskKind;
import com.mibetro.common.ui.asynctask.MibetroAsyncTask;
import com.mibetro.common.ui.core.MibetroActivity;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public abstract class AssetBarcodeLookupTask<ActivityT extends MibetroActivity> extends
        MibetroAsyncTask<ActivityT, AssetBarcodeLookupResult> {
    private final String TAG = AssetBarcodeLookupTask.class.getSimpleName();
    protected final String _barcode;
    protected final StorageId _woId;

    public AssetBarcodeLookupTask(String barcode, StorageId woId) {
        super(AsyncTaskKind.LOAD);
        // Normalization runs once, at construction, so every send of this task uses the bare tag.
        _barcode = parseAssetBarcodeUrl(barcode);
        _woId = woId;
    }

    public AssetBarcodeLookupTask(String barcode) {
        this(barcode, null);
    }

    @Override
    protected AssetBarcodeLookupResult makeBackgroundJob() throws Exception {
        AssetBarcodeLookupMessage msg = new AssetBarcodeLookupMessage(_barcode, _woId);
        // The result is read as soon as the send call returns. It is null if no response was
        // handled, because the message only sets it in handleResponse.
        getContext().getMessageManager().sendMessageOnline(msg);
        return msg.getLookupResult();
    }

    private String parseAssetBarcodeUrl(String decoratedBarcode) {
        try {
            List<NameValuePair> params = URLEncodedUtils.parse(new URI(decoratedBarcode), "UTF-8");
            for (NameValuePair param : params) {
                if ("TagID".equalsIgnoreCase(param.getName())) {
                    Log.d(TAG, "Value parsed from URL: '" + param.getValue() + "'");
                    return param.getValue();
                }
            }
            Log.i(TAG, "Failed to find TagID in URL = '" + decoratedBarcode + "'");
        } catch (URISyntaxException e) {
            Log.d(TAG, "Scanned value is not a valid URL");
        }
        // Reached both when no TagID parameter exists and when the URI cannot be parsed.
        return decoratedBarcode;

    }

}
