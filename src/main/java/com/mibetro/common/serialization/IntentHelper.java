/*
 * Holds the Intent extra keys for a work order's id, read-only flag and historical-view flag, and
 * the put and get helpers for each. fillWoData writes all three values from a WODataHolder, and
 * createWOActivityIntent builds an explicit Intent carrying them. The id is required on both
 * sides: getWoId logs the intent and throws when it is absent, while the two boolean getters
 * quietly fall back to false. The list helpers wrap the list in a MibetroParcelableListWrapper and
 * pass it through the single-object wrapper, so reading it back unwraps twice.
 */
package com.mibetro.common.serialization;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.storage.StorageId;
import com.mibetro.corrigonet.ui.wo.WODataHolder;

import java.util.List;

/**
 * Static helpers that keep the extra keys and the wrapping of MibetroParcelable values in one
 * place, so the writing and reading sides of an Intent agree.
 */
public class IntentHelper {

    private static final String TAG = "IntentHelper";
    /**
     * Each key is used only by its own put method and the matching get method, so changing a value
     * changes both sides together.
     */
    private static final String INTENT_WO_ID = "woId";
    private static final String INTENT_READ_ONLY = "readOnly";
    private static final String INTENT_IS_HISTORICAL = "isHistoricalView";

    private IntentHelper() { }

    public static Intent createWithExtra(String key, MibetroParcelable value) {
        final Intent intent = new Intent();
        // The value is wrapped so a MibetroParcelable, which is not an Android Parcelable, can
        // travel as an Intent extra; getParcelableExtra unwraps it.
        intent.putExtra(key, new MibetroParcelableWrapper(value));
        return intent;
    }

    public static void putExtra(final Intent intent, String key, MibetroParcelable value) {
        intent.putExtra(key, new MibetroParcelableWrapper(value));
    }

    /**
     * Returns null when the key is absent. T is not checked at run time, so asking for the wrong
     * type fails with ClassCastException where the caller uses the result.
     */
    public static <T extends MibetroParcelable> T getParcelableExtra(final Intent intent, String key) {
        final MibetroParcelableWrapper<T> wrapper = intent.getParcelableExtra(key);
        return wrapper != null ? wrapper.getInner() : null;
    }

    /**
     * The list wrapper is itself a MibetroParcelable, so it ends up inside a
     * MibetroParcelableWrapper; getParcelableListExtra reverses both layers.
     */
    public static <T extends MibetroParcelable> void putExtra(Intent intent, String key, List<T> val) {
        final MibetroParcelableListWrapper<T> wrapper = new MibetroParcelableListWrapper<>(val);
        putExtra(intent, key, wrapper);
    }

    public static <T extends MibetroParcelable> List<T> getParcelableListExtra(Intent intent, String key) {
        final MibetroParcelableListWrapper<T> wrapper = getParcelableExtra(intent, key);
        return wrapper != null ? wrapper.getInner() : null;
    }

    /**
     * Both arguments are required. The id is read back with getSerializableExtra in getWoId.
     */
    public static void putWoId(final Intent intent, final StorageId woId) {
        if (intent == null) {
            throw new IllegalArgumentException("intent is null");
        }
        if (woId == null) {
            throw new IllegalArgumentException("woId is null");
        }
        intent.putExtra(INTENT_WO_ID, woId);
    }

    public static StorageId getWoId(final Intent intent) {
        if (intent == null) {
            throw new IllegalArgumentException("intent is null");
        }
        final StorageId storageId = (StorageId)intent.getSerializableExtra(INTENT_WO_ID);
        // A missing id counts as a broken caller, not a default case: the intent and its extras
        // are logged before the IllegalStateException so the failure can be traced.
        if (storageId == null) {
            Log.e(TAG, "Can't find WO ID in intent " + intent);
            Log.e(TAG, "Intent extras: " + Tools.getExtrasInfoForLog(intent));
            throw new IllegalStateException("Can't find WO ID in intent " + intent);
        }
        return storageId;
    }

    public static void putReadOnly(final Intent intent, final boolean readonly) {
        if (intent == null) {
            throw new IllegalArgumentException("intent is null");
        }
        intent.putExtra(INTENT_READ_ONLY, readonly);
    }

    public static boolean getReadOnly(final Intent intent) {
        if (intent == null) {
            throw new IllegalArgumentException("intent is null");
        }
        // An intent that never had putReadOnly called on it reads as writable.
        return intent.getBooleanExtra(INTENT_READ_ONLY, false);
    }

    public static void putHistoricalView(final Intent intent, final boolean historicalView) {
        if (intent == null) {
            throw new IllegalArgumentException("intent is null");
        }
        intent.putExtra(INTENT_IS_HISTORICAL, historicalView);
    }

    public static boolean getHistoricalView(final Intent intent) {
        if (intent == null) {
            throw new IllegalArgumentException("intent is null");
        }
        // An intent that never had putHistoricalView called on it reads as not historical.
        return intent.getBooleanExtra(INTENT_IS_HISTORICAL, false);
    }

    /**
     * A null holder fails with NullPointerException, and a holder with no id makes putWoId throw
     * IllegalArgumentException before either flag is written.
     */
    public static void fillWoData(final Intent intent, final WODataHolder woDataHolder)
    {
        putWoId(intent, woDataHolder.getWoId());
        putHistoricalView(intent, woDataHolder.isHistoricalView());
        putReadOnly(intent, woDataHolder.isWoReadOnly());
    }

    /**
     * klass becomes the Intent's explicit target component, so the Intent opens that activity
     * directly.
     */
    public static Intent createWOActivityIntent(final Context context, final Class<? extends Activity> klass, final WODataHolder woDataHolder)
    {
        final Intent intent = new Intent(context, klass);
        fillWoData(intent, woDataHolder);
        return intent;
    }
}
