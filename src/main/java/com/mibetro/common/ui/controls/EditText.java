package com.mibetro.common.ui.controls;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Edit text whose length limits count line breaks (an XML android:maxLength is converted too),
 * and which tells its TextChangingFinishedListeners when the text has stopped changing for
 * TEXT_CHANGING_FINISHED_DELAY_MILLIS.
 */
public class EditText extends android.widget.EditText {
    private static final long TEXT_CHANGING_FINISHED_DELAY_MILLIS = 500;

    /**
     * Iterates over a snapshot, so a listener may remove itself while it is being notified.
     */
    private final List<TextChangingFinishedListener> _textChangingFinishedListeners = new CopyOnWriteArrayList<TextChangingFinishedListener>();
    /**
     * Runs on the UI thread and reports the text as it is when it runs, not as it was at the
     * change.
     */
    private final Runnable _textChangingFinishedNotifier = new Runnable() {
        @Override
        public void run() {
            for (TextChangingFinishedListener listener : _textChangingFinishedListeners) {
                listener.onTextChangingFinished(getStringValue());
            }
        }
    };

    public EditText(Context context) {
        this(context, null);
    }

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run after the super constructor, which has already installed the XML filters,
        // android:maxLength included.
        NewLineAwareLengthInputFilter.convertStandardLengthFilter(this);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change restarts the wait. Changes made while no listener is registered
                // notify nobody later.
                removeCallbacks(_textChangingFinishedNotifier);
                if (!_textChangingFinishedListeners.isEmpty()) {
                    postDelayed(_textChangingFinishedNotifier, TEXT_CHANGING_FINISHED_DELAY_MILLIS);
                }
            }
        });
    }

    public String getStringValue() {
        return getText().toString();
    }

    /**
     * Text that is not a number (empty, or only "-" or ".") gives 0.
     */
    public BigDecimal getBigDecimalValue() {
        try {
            // trim lets surrounding spaces through, so " 1.50 " gives 1.50.
            return new BigDecimal(getStringValue().trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * With no selection the cursor is taken to be at the end of the text, so the result is always
     * a valid position for setSelection.
     */
    public int getCursorPositionForUiState() {
        final int position = getSelectionStart();
        // getSelectionStart returns -1 when there is no selection.
        return position < 0 ? length() : position;
    }

    /**
     * Replaces all filters with one length filter that counts line breaks.
     */
    public void setMaxLengthFilter(int maxLength) {
        // Any filter set earlier, XML ones included, is dropped.
        setFilters(new InputFilter[]{new NewLineAwareLengthInputFilter(maxLength)});
    }

    public void addTextChangingFinishedListener(TextChangingFinishedListener listener) {
        _textChangingFinishedListeners.add(listener);
    }

    public void removeTextChangingFinishedListener(TextChangingFinishedListener listener) {
        _textChangingFinishedListeners.remove(listener);
    }

    public static interface TextChangingFinishedListener {
        void onTextChangingFinished(String value);
    }
}
