package com.mibetro.common.ui.controls.durationpicker;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibetro.common.utils.AndroidVersion;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a duration in minutes as hours and minutes, or as days, hours and minutes, one field per
 * unit. Subclasses supply the field widget. The picked duration never exceeds the maximum.
 */
public abstract class AbstractDurationPicker extends LinearLayout {
    private static final int MINUTES_IN_HOUR = 60;
    private static final int MINUTES_IN_DAY = 24 * MINUTES_IN_HOUR;

    /**
     * Kept parallel to _fieldUnits: field i counts _fieldUnits.get(i) minutes.
     */
    private final List<View> _fields = new ArrayList<View>();
    private final List<Integer> _fieldUnits = new ArrayList<Integer>();
    private int _maxDuration;
    private OnDurationChangedListener _listener;

    protected AbstractDurationPicker(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    /**
     * A NumberPicker based picker where NumberPicker exists, an edit text based one otherwise.
     */
    public static AbstractDurationPicker getDurationPicker(Activity activity) {
        return AndroidVersion.isNumberPickerSupported()
                ? new NumberPickerDurationPicker(activity)
                : new EditTextDurationPicker(activity);
    }

    /**
     * @param duration    initial duration in minutes
     * @param maxDuration largest duration in minutes
     * @param isUseDays   whether days get a field of their own; otherwise hours are not limited to 23
     * @param listener    told each changed duration
     */
    public void init(int duration, int maxDuration, boolean isUseDays, OnDurationChangedListener listener) {
        _maxDuration = maxDuration;
        // Cleared while the fields are rebuilt, so that building them reports nothing. It is set
        // again at the end.
        _listener = null;
        removeAllViews();
        _fields.clear();
        _fieldUnits.clear();
        if (isUseDays) {
            // Example: a maximum of 3000 and a duration of 1530 give days 0..2 set to 1, hours 1
            // and minutes 30.
            addField(maxDuration / MINUTES_IN_DAY, duration / MINUTES_IN_DAY, MINUTES_IN_DAY);
            addField(23, duration % MINUTES_IN_DAY / MINUTES_IN_HOUR, MINUTES_IN_HOUR);
        } else {
            // Without days, a maximum of 3000 allows hours 0..50.
            addField(maxDuration / MINUTES_IN_HOUR, duration / MINUTES_IN_HOUR, MINUTES_IN_HOUR);
        }
        addField(MINUTES_IN_HOUR - 1, duration % MINUTES_IN_HOUR, 1);
        _listener = listener;
    }

    private void addField(int maxValue, int value, int unit) {
        // A ":" separator goes between fields only, never before the first.
        if (!_fields.isEmpty()) {
            TextView separator = new TextView(getContext());
            separator.setText(":");
            addView(separator);
        }
        View field = createField(maxValue, value);
        addView(field);
        _fields.add(field);
        _fieldUnits.add(unit);
    }

    public int getDuration() {
        long duration = 0;
        for (int i = 0; i < _fields.size(); i++) {
            // Summed as a long so the products cannot overflow an int.
            duration += (long) getFieldValue(_fields.get(i)) * _fieldUnits.get(i);
        }
        // The fields together can exceed the maximum: with days 2 and hours 23 they give 4260,
        // which is clamped to 3000. The fields themselves are not changed.
        return (int) Math.min(duration, _maxDuration);
    }

    /**
     * Subclasses call this when the user changes a field.
     */
    protected void onFieldChanged() {
        if (_listener != null) {
            _listener.onChange(getDuration());
        }
    }

    protected abstract View createField(int maxValue, int value);

    protected abstract int getFieldValue(View field);

    public interface OnDurationChangedListener {
        void onChange(int duration);
    }
}
