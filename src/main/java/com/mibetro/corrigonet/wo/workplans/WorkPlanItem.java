/*
 * Persists one row of a work plan as an ORMLite entity that extends ConcurrencyObject. Each row
 * links a work order id, its parent work order id, a group and a level to the owning WorkPlan.
 * Rows are filled from an OnlineWorkPlanItem or through the setters, never from XML.
 */
package com.mibetro.corrigonet.wo.workplans;

import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.storage.ConcurrencyObject;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@SuppressWarnings("unused")
@DatabaseTable
public class WorkPlanItem extends ConcurrencyObject {
    public static final String WORK_PLAN_FIELD = "workPlan_id";
    public static final String GROUP_ID_FIELD = "groupId";
    public static final String LEVEL_FIELD = "level";
    public static final String WO_ID_FIELD = "childWoId";
    public static final String PARENT_WO_ID_FIELD = "parentWoId";

    @DatabaseField(columnName = GROUP_ID_FIELD)
    private int _groupId;
    @DatabaseField(columnName = LEVEL_FIELD)
    private Level _level;
    @DatabaseField(columnName = PARENT_WO_ID_FIELD)
    private int _parentWoId;
    @DatabaseField(columnName = WO_ID_FIELD)
    private int _woId;
    /**
     * The column cannot be null, so every row must reference a WorkPlan, set through setWorkPlan
     * before it is stored.
     */
    @DatabaseField(canBeNull = false, foreign = true, columnName = WORK_PLAN_FIELD)
    private WorkPlan _workPlan;

    /**
     * Always throws, so callers must use updateFromOnlineItem instead.
     */
    public void updateFromXml(XmlResponseElement response) {
        throw new IllegalStateException("Work plan items should never be parsed from xml response");
    }

    /**
     * Copies the server and concurrency ids into the inherited ConcurrencyObject state, and the
     * level, group and both work order ids into this row. The online item's priority, description,
     * assignee and status are not kept.
     */
    public void updateFromOnlineItem(OnlineWorkPlanItem onlineItem) {
        setServerId(onlineItem.getServerId());
        setConcurrencyId(onlineItem.getConcurrencyId());
        _level = onlineItem.getLevel();
        _groupId = onlineItem.getGroupId();
        _parentWoId = onlineItem.getParentWoId();
        _woId = onlineItem.getWoId();
    }

    public WorkPlan getWorkPlan() {
        return _workPlan;
    }

    public void setWorkPlan(WorkPlan workPlan) {
        _workPlan = workPlan;
    }

    public Level getLevel() {
        return _level;
    }

    public int getGroupId() {
        return _groupId;
    }

    public void setLevel(Level level) {
        _level = level;
    }

    public void setGroupId(int groupId) {
        _groupId = groupId;
    }

    public void setParentWoId(int parentWoId) {
        _parentWoId = parentWoId;
    }

    public void setWoId(int woId) {
        _woId = woId;
    }
}
