/*
 * Composite view that inflates a platform SeekBar plus three TextViews and maps an integer range
 * min..max onto the platform bar's 0..(max - min) progress. Platform callbacks come back here,
 * recompute the current value, refresh the texts through a pluggable Configuration, and forward to
 * the optional ChangeListener and TrackingListener. setValue is ignored while the user is
 * dragging. Range and value survive instance state save and restore.
 */
package com.mibetro.common.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibetro.common.Log;
import com.mibetro.corrigonet.R;

/**
 * Seekbar custom view, which has its own textvalues,
 * there are a bounding TextViews for 
 * left value and text values for left - right bounds 
 */
public class SeekBar extends LinearLayout implements android.widget.SeekBar.OnSeekBarChangeListener {
    /**
     * Simply shows as values current/max/min
     */
    public static final Configuration DEFAULT_CONFIGURATION = new Configuration() {
        // Leaves the texts as the layout inflated them.
        @Override
        public void configureControls(Context context, TextView txtLeft, TextView txtRight, TextView txtCurrent) {
        }

        @Override
        public void updateControlsValues(SeekBar seekBar, TextView txtLeft, TextView txtRight, TextView txtCurrent) {
            txtLeft.setText(Integer.toString(seekBar.getMinValue()));
            txtRight.setText(Integer.toString(seekBar.getMaxValue()));
            txtCurrent.setText(Integer.toString(seekBar.getCurrentValue()));
        }
    };

    /**
     * Uses the runtime class, so subclasses log under their own name.
     */
    private final String TAG = getClass().getSimpleName();
    private android.widget.SeekBar _seekbar;
    private TextView _txtLeft;
    private TextView _txtRight;
    private TextView _txtCurrent;
    private int _minValue = 0;
    private int _maxValue = 100;
    private int _currentValue = 0;
    private Configuration _configuration = DEFAULT_CONFIGURATION;
    /**
     * Lets setConfiguration tell whether the text views exist yet before configuring them.
     */
    private boolean _isViewBuilt = false;
    private TrackingListener _trackingListener;
    private ChangeListener _changeListener;
    /**
     * True between the platform's start and stop tracking callbacks.
     */
    private boolean _isTrackingActive = false;
    /**
     * Pixel widths from layout attributes; 0 keeps the width defined by the inflated layout.
     */
    private int _txtLeftWidth;
    private int _txtRightWidth;

    public SeekBar(Context context) {
        super(context);
        buildView(context);
    }

    /**
     * This constructor also reads the text width attributes before inflating the layout.
     */
    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SeekBar);
        final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            // Index 0 of the SeekBar styleable is taken as the left text width and index 1 as the
            // right text width.
            switch (attr) {
            case 0:
                _txtLeftWidth = a.getDimensionPixelSize(attr, 0);
                break;
            case 1:
                _txtRightWidth = a.getDimensionPixelSize(attr, 0);
                break;
            }
        }
        // TypedArray must be recycled once its values are read.
        a.recycle();

        // Runs after the attribute loop because buildView applies the two width fields.
        buildView(context);
    }

    protected void buildView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout's children directly into this
        // LinearLayout.
        inflater.inflate(R.layout.seek_bar, this);
        
        _seekbar = (android.widget.SeekBar) findViewById(R.id.seek_bar);
        _txtLeft = (TextView) findViewById(R.id.seek_bar_min);
        if (_txtLeftWidth > 0) {
            _txtLeft.setWidth(_txtLeftWidth);
        }
        _txtRight = (TextView) findViewById(R.id.seek_bar_max);
        if (_txtRightWidth > 0) {
            _txtRight.setWidth(_txtRightWidth);
        }
        _txtCurrent = (TextView) findViewById(R.id.seek_bar_current);
        
        // Called only after every findViewById lookup above has captured its view.
        ViewIDHelper.resetViewIds(this);
        
        _seekbar.setOnSeekBarChangeListener(this);
        
        // Set before configuring, so any later setConfiguration reconfigures the already built
        // controls.
        _isViewBuilt = true;

        _configuration.configureControls(context, _txtLeft, _txtRight, _txtCurrent);
        updateView();
    }

    protected void updateView() {
        _configuration.updateControlsValues(this, _txtLeft, _txtRight, _txtCurrent);
        // Text widths may change with new values, so layout is requested again.
        requestLayout();
    }

    public Configuration getConfiguration() {
        return _configuration;
    }

    public void setConfiguration(Configuration configuration) {
        // Rejects null because updateView and configureControls call through the configuration
        // without checks.
        if (configuration == null) {
            throw new IllegalArgumentException("configuration is null");
        }
        
        _configuration = configuration;
        if (_isViewBuilt) {
            _configuration.configureControls(getContext(), _txtLeft, _txtRight, _txtCurrent);
            updateView();
        }
    }
    
    /**
     * Gets min value
     * @return min value
     */
    public int getMinValue() {
        return _minValue;
    }
    
    /**
     * Gets max value
     * @return max value
     */
    public int getMaxValue() {
        return _maxValue;
    }
    
    public int getCurrentValue() {
        return _currentValue;
    }

    /**
     * Sets min and max values
     * @param minValue 
     * @param maxValue
     */
    public void setRange(int minValue, int maxValue) {
        _minValue = minValue;
        _maxValue = maxValue;
        // The current value is clamped into the new range, e.g. 150 with range 0..100 becomes 100.
        if (_currentValue < minValue) {
            _currentValue = minValue;
        }
        if (_currentValue > maxValue) {
            _currentValue = maxValue;
        }
        // Example: range 10..60 with current 25 gives platform max 50 and progress 15.
        _seekbar.setMax(maxValue - minValue);
        _seekbar.setProgress(_currentValue - minValue);
        _seekbar.requestLayout();
        updateView();
    }

    /**
     * Set value
     * @param value
     */
    public void setValue(int value) {
        // The value is written directly and not clamped; the texts refresh only through
        // onProgressChanged when the platform bar reports the new progress.
        if (_isTrackingActive) {
            Log.i(TAG, "Ignoring value " + value + " because tracking is active.");
        } else {
            _currentValue = value;
            _seekbar.setProgress(value - _minValue);
        }
    }

    /**
     * Gets current value
     * @return current value
     */
    public int getValue() {
        return _currentValue;
    }

    @Override
    public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
        // Converts platform progress back to the range, e.g. min 10 and progress 15 give 25.
        _currentValue = _minValue + progress;
        updateView();
        if (_changeListener != null) {
            // Listeners get the raw 0-based progress; the offset value is available from
            // seekBar.getCurrentValue().
            _changeListener.onProgressChanged(this, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
        _isTrackingActive = true;
        if (_trackingListener != null) {
            _trackingListener.onStartTrackingTouch(this);
        }
    }

    @Override
    public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
        _isTrackingActive = false;
        if (_trackingListener != null) {
            _trackingListener.onStopTrackingTouch(this);
        }
    }

    public void setTrackingListener(TrackingListener trackingListener) {
        _trackingListener = trackingListener;
    }

    public void setChangeListener(ChangeListener changeListener) {
        _changeListener = changeListener;
    }

    /**
     * Holds value, min and max; writeToParcel and the Parcel constructor must use the same field
     * order.
     */
    static class SavedState extends BaseSavedState {
        int _value;
        int _minVal;
        int _maxValue;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            _value = in.readInt();
            _minVal = in.readInt();
            _maxValue = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(_value);
            out.writeInt(_minVal);
            out.writeInt(_maxValue);
        }

        /**
         * Parcelable requires this static CREATOR to rebuild the state from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        ss._value = _currentValue;
        ss._minVal = _minValue;
        ss._maxValue = _maxValue;

        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state was produced by onSaveInstanceState below.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        // Range is restored first so setValue offsets by the restored minimum.
        setRange(ss._minVal, ss._maxValue);
        setValue(ss._value);
    }

    /**
     * configureControls runs when the view is built and whenever a configuration is set after
     * that; updateControlsValues runs on every range or progress change.
     */
    public static interface Configuration {
        void configureControls(Context context, TextView minText, TextView maxText, TextView valueText);

        void updateControlsValues(SeekBar seekBar, TextView minText, TextView maxText, TextView valueText);
    }

    /**
     * Interface definition for a callback to be invoked
     * when progress tracking starts/stops on seek bar. 
     */
    public interface TrackingListener {
        /**
         * Called when tracking starts
         * @param seekBar seek bar
         */
        public void onStartTrackingTouch(SeekBar seekBar);
        /**
         * Called when tracking stops
         * @param seekBar seek bar
         */
        public void onStopTrackingTouch(SeekBar seekBar);
    }

    /**
     * Interface definition for a callback to be invoked
     * when seek bar progress changed
     */
    public interface ChangeListener {
        /**
         * Called then seek bar progress changed
         * @param seekBar 
         * @param progress
         * @param fromUser
         */
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);
    }
}
