/*
 * Stores a work plan as an ORMLite table row keyed by its id, with its WorkPlanItem rows reached
 * through a lazily loaded foreign collection.
 */
package com.mibetro.corrigonet.wo.workplans;

import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.corrigonet.wo.WOItem;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

@SuppressWarnings("unused")
@DatabaseTable
public class WorkPlan {
    public static final String ID_FIELD = "id";

    @DatabaseField(columnName = ID_FIELD, id = true)
    private int _id;

    @ForeignCollectionField(eager = false)
    private ForeignCollection<WorkPlanItem> _items;

    public void updateFromXml(XmlResponseElement response) {
        _id = response.getIntAttribute("id");
    }

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        _id = id;
    }

    public ForeignCollection<WorkPlanItem> getItems() {
        return _items;
    }

    /**
     * Returns true as soon as any stored item has the same group id as the given WO item, and
     * false for an empty collection. Because the collection is not eager, each call reads the
     * items through ORMLite.
     */
    public boolean hasChildWOs(WOItem woItem) {
        for (WorkPlanItem item : _items)
            if (item.getGroupId() == woItem.getGroupId())
                return true;
        return false;
    }
}
