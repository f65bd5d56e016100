/*
 * Persistent single-choice list dialog: it shows each item's displayable name, optionally followed
 * by a literal Cancel entry, and hands the picked item to a serializable listener after
 * dismissing. Items must be parcelable, so enum choices are wrapped in Item and the caller's enum
 * listener in OnItemClickListenerEnumWrapper, which unwraps the value before calling it. The
 * createDialog and createEnumDialog overloads differ only in taking a resource id or an LS title,
 * an array or a list, and whether a Cancel entry is added, which defaults to false. The item list,
 * cancel flag and listener are written to and read from the parcel in the same order.
 */
package com.mibetro.common.ui.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.mibetro.common.Displayable;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.controls.YesNo;
import com.mibetro.common.ui.core.MibetroActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PersistentPickListDialog<ActivityT extends MibetroActivity, T extends Displayable & MibetroParcelable> extends AbstractPersistentDialog<ActivityT> {

    /**
     * Looked up by the row index the list reports, so its order must match the order the displayed
     * names were built in.
     */
    private final List<T> _items;
    private final boolean _addCancelChoice;
    private final OnItemClickListener<ActivityT, T> _clickListener;

    /**
     * Reads after the superclass state in writeToParcel's order: typed item list, cancel flag,
     * listener; the listener read is an unchecked cast.
     */
    private PersistentPickListDialog(ParcelReader parcelReader) {
        super(parcelReader);
        _items = parcelReader.readTypedList();
        _addCancelChoice = parcelReader.readBool();
        _clickListener = (OnItemClickListener<ActivityT, T>)parcelReader.readSerializable();
    }

    /**
     * The list is stored as given, so later changes by the caller alter what is shown and saved.
     */
    private PersistentPickListDialog(int titleResId, List<T> items, boolean addCancelChoice, OnItemClickListener<ActivityT, T> clickListener) {
        super(titleResId);
        _items = items;
        _addCancelChoice = addCancelChoice;
        _clickListener = clickListener;
    }

    private PersistentPickListDialog(LS title, List<T> items, boolean addCancelChoice, OnItemClickListener<ActivityT, T> clickListener) {
        super(title);
        _items = items;
        _addCancelChoice = addCancelChoice;
        _clickListener = clickListener;
    }
    
    public static <ActivityT extends MibetroActivity, T extends Displayable & MibetroParcelable>PersistentPickListDialog<ActivityT, T> createDialog(
            int titleResId,
            List<T> items,
            boolean addCancelChoice,
            OnItemClickListener<ActivityT, T> clickListener) {
        return new PersistentPickListDialog<ActivityT, T>(titleResId, items, addCancelChoice, clickListener);
    }
    
    public static <ActivityT extends MibetroActivity, T extends Displayable & MibetroParcelable>PersistentPickListDialog<ActivityT, T> createDialog(
            int titleResId,
            List<T> items,
            OnItemClickListener<ActivityT, T> clickListener) {
        return createDialog(titleResId, items, false, clickListener);
    }
    
    public static <ActivityT extends MibetroActivity, T extends Displayable & MibetroParcelable>PersistentPickListDialog<ActivityT, T> createDialog(
            LS title, 
            List<T> items,
            boolean addCancelChoice,
            OnItemClickListener<ActivityT, T> clickListener) {
        return new PersistentPickListDialog<ActivityT, T>(title, items, addCancelChoice, clickListener);
    }

    public static <ActivityT extends MibetroActivity, T extends Displayable & MibetroParcelable>PersistentPickListDialog<ActivityT, T> createDialog(
            LS title, 
            List<T> items,
            OnItemClickListener<ActivityT, T> clickListener) {
        return createDialog(title, items, false, clickListener);
    }

    /**
     * Returns a wildcard type because the dialog actually holds Item<EnumT> rather than EnumT; the
     * array is copied into a new list of wrappers in the same order.
     */
    public static <ActivityT extends MibetroActivity, EnumT extends Enum<EnumT> & Displayable>PersistentPickListDialog<ActivityT, ?> createEnumDialog(
            int titleResId, 
            EnumT[] items,
            boolean addCancelChoice,
            OnItemClickListener<ActivityT, EnumT> clickListener) {
        // Enum values are wrapped in Item so they can be written to the parcel as
        // MibetroParcelable, and the listener is wrapped so callers still receive the bare enum
        // value.
        return new PersistentPickListDialog<ActivityT, Item<EnumT>>(titleResId, convertItems(items), addCancelChoice, convertListener(clickListener));
    }

    public static <ActivityT extends MibetroActivity, EnumT extends Enum<EnumT> & Displayable>PersistentPickListDialog<ActivityT, ?> createEnumDialog(
    		LS title, 
    		EnumT[] items,
    		boolean addCancelChoice,
    		OnItemClickListener<ActivityT, EnumT> clickListener) {
    	return new PersistentPickListDialog<ActivityT, Item<EnumT>>(title, convertItems(items), addCancelChoice, convertListener(clickListener));
    }

    /**
     * Delegates with no Cancel entry, as the other three-argument enum overloads also do.
     */
    public static <ActivityT extends MibetroActivity, EnumT extends Enum<EnumT> & Displayable>PersistentPickListDialog<ActivityT, ?> createEnumDialog(
            int titleResId, 
            EnumT[] items,
            OnItemClickListener<ActivityT, EnumT> clickListener) {
        return createEnumDialog(titleResId, items, false, clickListener);
    }

    public static <ActivityT extends MibetroActivity, EnumT extends Enum<EnumT> & Displayable>PersistentPickListDialog<ActivityT, ?> createEnumDialog(
    		LS title, 
    		EnumT[] items,
    		OnItemClickListener<ActivityT, EnumT> clickListener) {
    	return createEnumDialog(title, items, false, clickListener);
    }

    public static <ActivityT extends MibetroActivity, EnumT extends Enum<EnumT> & Displayable>PersistentPickListDialog<ActivityT, ?> createEnumDialog(
            int titleResId, 
            List<EnumT> items,
            boolean addCancelChoice,
            OnItemClickListener<ActivityT, EnumT> clickListener) {
        return new PersistentPickListDialog<ActivityT, Item<EnumT>>(titleResId, convertItems(items), addCancelChoice, convertListener(clickListener));
    }

    public static <ActivityT extends MibetroActivity, EnumT extends Enum<EnumT> & Displayable>PersistentPickListDialog<ActivityT, ?> createEnumDialog(
    		LS title, 
    		List<EnumT> items,
    		boolean addCancelChoice,
    		OnItemClickListener<ActivityT, EnumT> clickListener) {
    	return new PersistentPickListDialog<ActivityT, Item<EnumT>>(title, convertItems(items), addCancelChoice, convertListener(clickListener));
    }

    public static <ActivityT extends MibetroActivity, EnumT extends Enum<EnumT> & Displayable>PersistentPickListDialog<ActivityT, ?> createEnumDialog(
            int titleResId, 
            List<EnumT> items,
            OnItemClickListener<ActivityT, EnumT> clickListener) {
        return createEnumDialog(titleResId, items, false, clickListener);
    }

    public static <ActivityT extends MibetroActivity, EnumT extends Enum<EnumT> & Displayable>PersistentPickListDialog<ActivityT, ?> createEnumDialog(
    		LS title, 
    		List<EnumT> items,
    		OnItemClickListener<ActivityT, EnumT> clickListener) {
    	return createEnumDialog(title, items, false, clickListener);
    }

    
    /**
     * Offers every YesNo value in declaration order with no Cancel entry; the listener receives
     * the YesNo value itself.
     */
    public static <ActivityT extends MibetroActivity>PersistentPickListDialog<ActivityT, ?> createYesNoDialog(
            int titleResId, 
            OnItemClickListener<ActivityT, YesNo> clickListener) {
        return createEnumDialog(titleResId, YesNo.values(), false, clickListener);
    }
    
    /**
     * Arrays.asList is only a view of the array, but the list overload copies every element into a
     * new wrapper list, so the result does not follow later changes to the array.
     */
    private static <EnumT extends Enum<EnumT> & Displayable> List<Item<EnumT>> convertItems(EnumT[] items) {
        return convertItems(Arrays.asList(items));
    }

    /**
     * Empty input yields an empty list; duplicate constants are each wrapped and kept in place.
     */
    private static <EnumT extends Enum<EnumT> & Displayable> List<Item<EnumT>> convertItems(List<EnumT> items) {
        List<Item<EnumT>> convertedItems = new ArrayList<Item<EnumT>>();
        for (EnumT enumItem : items) {
            convertedItems.add(new Item<EnumT>(enumItem));
        }
        return convertedItems;
    }

    private static <ActivityT extends MibetroActivity, EnumT extends Enum<EnumT> & Displayable> OnItemClickListener<ActivityT, Item<EnumT>> convertListener(
            OnItemClickListener<ActivityT, EnumT> clickListener) {
        return new OnItemClickListenerEnumWrapper<ActivityT, EnumT>(clickListener);
    }
    
    /**
     * Serializable through OnItemClickListener, so it is written to the parcel in place of the
     * caller's listener, and that listener is serialized inside it.
     */
    private static class OnItemClickListenerEnumWrapper<ActivityT extends MibetroActivity, EnumT extends Enum<EnumT> & Displayable>
            implements OnItemClickListener<ActivityT, Item<EnumT>> {
        
        private final OnItemClickListener<ActivityT, EnumT> _clickListener;

        public OnItemClickListenerEnumWrapper(OnItemClickListener<ActivityT, EnumT> clickListener) {
            _clickListener = clickListener;
        }

        /**
         * Unwraps the picked Item so the caller sees the bare enum constant.
         */
        public void onClick(ActivityT activity, Item<EnumT> item) {
            _clickListener.onClick(activity, item.enumValue);
        }
    }

    protected final void onItemClick(final ActivityT activity, final T item) {
    	_clickListener.onClick(activity, item);
    }
    
    public interface OnItemClickListener<ActivityT extends MibetroActivity, T> extends Serializable {
        void onClick(final ActivityT activity, final T item);
    }

    /**
     * Builds a plain list dialog where the row click listener takes the place of buttons;
     * setCancelable(true) lets the back key cancel it.
     */
    @Override
    protected AlertDialog createDialogInstance(final ActivityT activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity.getWrappedActivity());

        setItems(activity, builder);
        
        builder.setCancelable(true);
        
        return builder.create();
    }

    private void setItems(final ActivityT activity, AlertDialog.Builder builder) {
        final int count = _items.size();
        // Example: 3 items with a Cancel entry give an array of 4 whose last slot, index 3, holds
        // "Cancel"; without it the array has 3 slots, and an empty list gives 1 or 0.
        String[] itemArray = new String[_addCancelChoice ? count + 1 : count];
        for (int i = 0; i < count; ++i) {
            // Names are resolved through the activity each time the dialog is built.
            itemArray[i] = activity.getString(_items.get(i).getDisplayableName());
        }

        if (_addCancelChoice) {
            itemArray[count] = "Cancel";
        }

        builder.setItems(itemArray, getDialogButtonClickListener(activity));
    }

    /**
     * Runs for any row tap; continuing the example, taps on indexes 0 to 2 dismiss the dialog and
     * then reach the listener with that item, while index 3 only dismisses.
     */
    private DialogInterface.OnClickListener getDialogButtonClickListener(final ActivityT activity) {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	dismissPersistentDialog(dialog);
            	// the extra "Cancel" entry lies past the end of the item list
            	if (which < _items.size()) {
            		_clickListener.onClick(activity, _items.get(which));
            	}
            }
        };
    }

    /**
     * Parcelable wrapper for an enum constant: it writes the constant itself as a serializable
     * value, which enum constants always are, and shows the constant's own displayable name.
     */
    public static class Item<T extends Enum<T> & Displayable> implements Displayable, MibetroParcelable{

        public final T enumValue;

        public Item(T enumValue) {
            this.enumValue = enumValue;
        }
        
        /**
         * Reads back the single constant written by writeToParcel; the cast to T is unchecked.
         */
        public Item(ParcelReader parcelReader){
            enumValue = (T)parcelReader.readSerializable();
        }
        
        public void writeToParcel(ParcelWriter parcelWriter) {
            parcelWriter.writeSerializable(enumValue);
        }

        public LS getDisplayableName() {
            return enumValue.getDisplayableName();
        }
    }

	@Override
	public void writeToParcel(final ParcelWriter parcelWriter) {
		super.writeToParcel(parcelWriter);
		
		// Same order the parcel constructor reads: items, cancel flag, listener.
		parcelWriter.writeTypedList(_items);
		parcelWriter.writeBool(_addCancelChoice);
		parcelWriter.writeSerializable(_clickListener);
	}

}
