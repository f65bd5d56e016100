/*
 * RadioGroup laid out horizontally whose buttons get first, middle, last or single-button
 * backgrounds according to their position; these are reapplied after XML inflation and after every
 * addButton. addButton links an arbitrary value object to a freshly generated view id and stores
 * the value in the button's tag. setValue looks up that id to check the button, getValue reads the
 * tag of the checked button, and the checked-change listener reports that tag to the
 * OnChangeListener.
 */
package com.mibetro.common.ui.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.mibetro.common.utils.UniqueIdGenerator;
import com.mibetro.corrigonet.R;

import java.util.HashMap;

/**
 * Segmented control built from RadioButtons inside a RadioGroup
 *
 */
public class SegmentedControlView extends RadioGroup {

    private Drawable backgroundFirstButton;
    private Drawable backgroundLastButton;
    private Drawable backgroundMiddleButton;
    private Drawable backgroundUniqueButton;

    /**
     * Maps each value to its button id via equals/hashCode; adding the same value twice points it
     * at the newer button.
     */
    private HashMap<Object, Integer> _values = new HashMap<Object, Integer>();
    private OnChangeListener _onChangeListener;
    
    public SegmentedControlView(Context context) {
        super(context);
        initAttributes();
        initListener();
    }

    public SegmentedControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes();
        initListener();
    }
    
    private void initAttributes() {
        setOrientation(HORIZONTAL);
        
        // Default backgrounds; the setters only store drawables and do not restyle buttons that
        // already exist.
        setBackgroundFirstButton(getContext().getResources().getDrawable(R.drawable.segmented_button_background_first));
        setBackgroundLastButton(getContext().getResources().getDrawable(R.drawable.segmented_button_background_last));
        setBackgroundMiddleButton(getContext().getResources().getDrawable(R.drawable.segmented_button_background_middle));
        setBackgroundUniqueButton(getContext().getResources().getDrawable(R.drawable.segmented_button_background_unique));
    }
    
    @SuppressWarnings("deprecation")
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Styles buttons declared in XML once they have been added.
        changeButtonsImages();
    }
    
    private void changeButtonsImages() {
        int count = getChildCount();
        // Example with 4 children: child 0 gets first, children 2 and 1 get middle, child 3 gets
        // last; with 2 children the middle loop does not run.
        if (count > 1) {
            if (backgroundFirstButton != null) {
                getChildAt(0).setBackgroundDrawable(backgroundFirstButton);   
            }
            if (backgroundMiddleButton != null) {
                for (int i = count - 2; i > 0; i--) {
                    getChildAt(i).setBackgroundDrawable(backgroundMiddleButton);
                }
            }
            if (backgroundLastButton != null) {
                getChildAt(count - 1).setBackgroundDrawable(backgroundLastButton);
            }
        } else if (count == 1) {
            if (backgroundUniqueButton != null) {
                getChildAt(0).setBackgroundDrawable(backgroundUniqueButton);
            }
        }
    }
    
    public void setBackgroundFirstButton(Drawable backgroundFirstButton) {
        this.backgroundFirstButton = backgroundFirstButton;
    }
    
    public void setBackgroundLastButton(Drawable backgroundLastButton) {
        this.backgroundLastButton = backgroundLastButton;
    }
    
    public void setBackgroundMiddleButton(Drawable backgroundMiddleButton) {
        this.backgroundMiddleButton = backgroundMiddleButton;
    }
    
    public void setBackgroundUniqueButton(Drawable backgroundUniqueButton) {
        this.backgroundUniqueButton = backgroundUniqueButton;
    }

    public RadioButton addButton(Object value, String text) {
        // A globally unique id lets check(id) and findViewById locate this button.
        int id = UniqueIdGenerator.generateNextGlobalId();
        _values.put(value, id);
        // Inflated without a parent, so layout params are set explicitly: width 0 with weight 1
        // gives every button an equal share.
        RadioButton button = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.segemented_control_button, null);
        button.setId(id);
        button.setText(text);
        button.setTag(value);
        button.setLayoutParams(new RadioGroup.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(button);
        changeButtonsImages();
        return button;
    }
    
    public void setOnChangeListener(OnChangeListener listener) {
        _onChangeListener = listener;
        initListener();
    }
    
    private void initListener() {
        setOnCheckedChangeListener(new OnCheckedChangeListener() {          
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // When the selection is cleared the id is -1 and no view is found, hence the null
                // check.
                RadioButton r = (RadioButton) group.findViewById(checkedId);
                if (_onChangeListener != null && r != null) {
                    _onChangeListener.onChange(r.getTag());
                }
            }
        });
    }

    /**
     * Set RadioButton by value
     * @param value
     */
    public void setValue(Object value) {
        // Unknown values leave the current selection unchanged.
        Integer id = _values.get(value);
        if (id != null) {
            check(id);
        }
    }
    
    /**
     * Get value from active radio button
     * @return value from active radio button
     */
    public Object getValue() {
        // With nothing checked the id is -1, the lookup finds no button, and null is returned.
        RadioButton r = (RadioButton) findViewById(getCheckedRadioButtonId());
        return (r != null ? r.getTag() : null);
    }

    /**
     * Interface definition for a callback to be invoked
     * when checked RadioButton change 
     *
     */
    public interface OnChangeListener {
        public void onChange(Object value);
    }
}
