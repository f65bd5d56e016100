/*
 * Joins several SectionAdapters into one list by placing their rows one after another. Each flat
 * inner position is turned into a section index and a row within that section by walking the
 * section counts, and the call is then passed on to that section. View type numbers are shifted
 * per section so they never collide, and one extra type is kept for headers. setList replaces the
 * sections and listens to each of them, so a change in any section refreshes the whole group.
 */
package com.mibetro.common.ui.activities.lists;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import java.util.ArrayList;
import java.util.List;

public class SectionGroup extends BaseSectionAdapter<SectionAdapter>{
    protected final String TAG = getClass().getSimpleName();

    public SectionGroup(Context context) {
        super(context);
    }

	/**
	 * Pairs a section index with a row index inside that section, as produced by
	 * getInternalPosition.
	 */
	static class InternalPosition {
		public static final int HEADER_INDEX = -1;
        public final int sectionIndex;
		public final int rowIndex;

		InternalPosition(int sectionIndex, int rowIndex) {
			this.sectionIndex = sectionIndex;
			this.rowIndex = rowIndex;
		}

		@Override
		public String toString() {
			return "InternalPosition{" +
					"sectionIndex=" + sectionIndex +
					", rowIndex=" + rowIndex +
					'}';
		}
	}


	/**
	 * Subtracts each section's count until the position fits. For sections of sizes 3 and 2,
	 * position 4 gives 4-3 = 1, and 1 < 2 gives section 1, row 1. A position past the total
	 * throws, and the message shows what is left after subtracting, not the position that was
	 * asked for.
	 */
	private InternalPosition getInternalPosition(int position) {
		for (int si = 0; si < _list.size(); si++) {
			int sectionSize = _list.get(si).getCount();
			if (position < sectionSize)
				return new InternalPosition(si, position);
			position -= sectionSize;
		}
		throw new IllegalStateException("Unknown position " + position);
	}

    @Override
    protected void onInnerClick(int pos, SectionAdapter item) {
        InternalPosition internalPos = getInternalPosition(pos);
        _list.get(internalPos.sectionIndex).onClick(internalPos.rowIndex);
    }

    @Override
	protected int getInnerCount() {
		int count = 0;
		for (Adapter s : _list)
			count += s.getCount();
		return count;
	}

	@Override
	protected SectionAdapter getExactInnerItem(int position) {
        // Always return null, as inner items can't be converted to any single type
        return null;
	}

	@Override
	public int getViewTypeCount() {
		// For example, sections with 1 and 2 types give 1 + 2 + 1 = 4 types.
		int count = 0;
		for (Adapter s : _list)
			count += s.getViewTypeCount();

		// Plus one dedicated type for headers
		return count + 1;
	}

	@Override
	protected int getInnerItemViewType(int position) {
        InternalPosition pos = getInternalPosition(position);
        SectionAdapter section = _list.get(pos.sectionIndex);
        // The section's own type number is shifted past the types of the sections before it,
        // so two sections never share type numbers or exchange recycled views. A header's
        // ignored type stays as it is.
        int type = section.getItemViewType(pos.rowIndex);
        if (type == IGNORE_ITEM_VIEW_TYPE)
            return type;
        // For example, if section 0 has 2 types, type 0 of section 1 becomes 2 + 0 = 2.
        int offset = 0;
        for (int si = 0; si < pos.sectionIndex; si++)
            offset += _list.get(si).getViewTypeCount();
        return offset + type;
    }

	@Override
	protected boolean isInnerEnabled(int position) {
        InternalPosition pos = getInternalPosition(position);
        SectionAdapter section = _list.get(pos.sectionIndex);
        return section.isEnabled(pos.rowIndex);
	}

    @Override
    protected View getInnerView(int position, SectionAdapter item, View convertView, ViewGroup parent) {
        InternalPosition pos = getInternalPosition(position);
        SectionAdapter section = _list.get(pos.sectionIndex);
        // convertView is passed on unchanged; because type numbers are shifted per section, the
        // list gives back only views of this section's own type.
        return section.getView(pos.rowIndex, convertView, parent);
    }

	public void setList(List<? extends SectionAdapter> list) {
        // The sections are copied into a new list, so later changes to the caller's list do not
        // affect the group.
        _list = new ArrayList<SectionAdapter>(list);
		for (Adapter a : list)
			a.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});

		// Tells the list to reload, since the rows and the view types may all have changed.
		notifyDataSetChanged();
	}
}
