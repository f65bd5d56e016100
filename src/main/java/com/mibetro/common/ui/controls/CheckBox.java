/*
 * Check box that registers one platform listener on itself in the constructor and forwards each
 * change to listeners added through addOnCheckedChangeListener. The list is a
 * CopyOnWriteArrayList, so the loop walks a snapshot and additions or removals during a call do
 * not disturb it.
 */
package com.mibetro.common.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Check box that calls any number of checked-change listeners. A listener may remove itself
 * while it is called.
 */
public class CheckBox extends android.widget.CheckBox {
    private final List<OnCheckedChangeListener> _onCheckedChangeListeners = new CopyOnWriteArrayList<OnCheckedChangeListener>();

    public CheckBox(Context context) {
        this(context, null);
    }

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calling setOnCheckedChangeListener on this box from outside replaces this forwarder, and
        // the added listeners are then no longer called.
        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for (OnCheckedChangeListener listener : _onCheckedChangeListeners) {
                    listener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });
    }

    public void addOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // A listener added twice is called twice per change; remove drops only its first
        // occurrence.
        _onCheckedChangeListeners.add(listener);
    }

    public void removeOnCheckedChangeListener(OnCheckedChangeListener listener) {
        _onCheckedChangeListeners.remove(listener);
    }
}
