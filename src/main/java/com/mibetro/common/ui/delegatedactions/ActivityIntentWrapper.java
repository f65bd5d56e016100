/*
 * Holds an Intent, an optional target activity class and a request code, so that an activity
 * launch can be parceled and later performed with startActivityForResult on a BaseActivity. When a
 * class is present, it is bound to the intent only at launch time, using the launching activity as
 * context. wrapperWithMergedData builds a new wrapper from a copy of the intent with a result
 * intent's extras and data folded in, and it keeps the same class and request code.
 */
package com.mibetro.common.ui.delegatedactions;

import android.app.Activity;
import android.content.Intent;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;

public class ActivityIntentWrapper implements ParcelableDelegatedUIAction<BaseActivity> {
    private final String TAG = getClass().getSimpleName();

    private Intent _intent;

    /**
     * Null when the wrapper is built without a class. In that case showUI launches the intent as
     * it stands.
     */
    private Class<? extends  Activity> _clazz;

    private int _requestCode;

    public ActivityIntentWrapper(Intent intent, int reguestCode) {
        _intent = intent;
        _requestCode = reguestCode;
    }

    public ActivityIntentWrapper(Intent intentData, Class<? extends Activity> clazz, int requestCode) {
        _intent = intentData;
        _clazz = clazz;
        _requestCode = requestCode;
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them: intent, then class, then
     * request code.
     */
    public ActivityIntentWrapper(ParcelReader in) {
        _intent = (Intent) in.readParcelable();
        _clazz = (Class) in.readSerializable();
        _requestCode = in.readInt();
    }

    public ActivityIntentWrapper(Intent intent) {
        // Uses BaseActivity's START_ACTIVITY_FAKE_REQUEST_CODE when the caller supplies no request
        // code.
        this(intent, BaseActivity.START_ACTIVITY_FAKE_REQUEST_CODE);
    }

    public ActivityIntentWrapper(Intent intentData, Class<? extends Activity> clazz) {
        this(intentData, clazz, BaseActivity.START_ACTIVITY_FAKE_REQUEST_CODE);
    }

    @Override
    public void showUI(BaseActivity parent) {
        if (_clazz != null) {
            // The class is set only at launch, because setClass needs the launching activity as
            // its package context.
            _intent.setClass(parent, _clazz);
        }
        parent.startActivityForResult(_intent, _requestCode);
    }

    public boolean isEmptyRequestCode() {
        return _requestCode == -1;
    }

    public ActivityIntentWrapper wrapperWithMergedData(Intent resultIntent) {
        // Works on a copy, so merging never changes this wrapper's own intent.
        Intent intentCopy = new Intent(_intent);
        if (resultIntent != null) {
            Log.i(TAG, "Result extras " + Tools.getExtrasInfoForLog(resultIntent));
            // Merging current intent and result intent
            if (resultIntent.getExtras() != null) {
                // putExtras replaces existing keys, so a result extra overwrites the copy's extra
                // with the same key.
                intentCopy.putExtras(resultIntent.getExtras());
                Log.d(TAG, "Merged extras: " + Tools.getExtrasInfoForLog(intentCopy));
            }
            else {
                Log.d(TAG, "Merged extras: resultIntent extras is empty");
            }
            if (resultIntent.getData() != null) {
                if (_intent.getData() != null) {
                    // An intent can hold only one data URI, so data present in both intents is
                    // rejected rather than one being chosen.
                    throw new IllegalStateException(
                            "Failed to merge intents: both resultIntent and _intent has non-empty data");
                }
                intentCopy.setData(resultIntent.getData());
            }
        }
        // Chooses the constructor according to whether a class was set, so the class and request
        // code carry over unchanged.
        return (_clazz == null) ? new ActivityIntentWrapper(intentCopy, _requestCode) :
                new ActivityIntentWrapper(intentCopy, _clazz, _requestCode);
    }

    public int getRequestCode() { return _requestCode; }

    public Intent getIntent() {
        return _intent;
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        dest.writeParcelable(_intent, 0);
        dest.writeSerializable(_clazz);
        dest.writeInt(_requestCode);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ActivityIntentWrapper{");
        sb.append("_intent=").append(_intent);
        sb.append("_clazz=").append(_clazz != null ? _clazz.getSimpleName() : null);
        sb.append(", _requestCode=").append(_requestCode);
        sb.append('}');
        return sb.toString();
    }
}
