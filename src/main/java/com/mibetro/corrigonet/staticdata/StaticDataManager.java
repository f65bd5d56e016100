/*
 * Reads the locally cached reference data that the server sends, such as subtypes, priorities,
 * labor codes, dispositions and custom field and asset attribute metadata, through a
 * StaticDataDbHelper built on the context's database helper. Single lookups come in two kinds:
 * plain ones return whatever the helper finds, and the OrUnknown ones substitute a placeholder
 * from createUnknownItem when the id is not cached. List lookups go through getAll, which adds the
 * SortBy ordering before running the query. getAllHavingCurrent adds a placeholder at the front
 * when the current selection is missing. The query...For methods collect foreign ids from work
 * orders, items or costs and resolve them together through getAllByIds.
 */
package com.mibetro.corrigonet.staticdata;

import com.mibetro.common.Tools;
import com.mibetro.common.persistence.QueryBuilder;
import com.mibetro.common.persistence.Where;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.timecard.TimecardWorkOrder;
import com.mibetro.corrigonet.wo.WOCustomField;
import com.mibetro.corrigonet.wo.WOItem;
import com.mibetro.corrigonet.wo.WOLaborCost;
import com.mibetro.corrigonet.wo.WOType;
import com.mibetro.corrigonet.wo.WorkOrder;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StaticDataManager {
    private static final String TAG = "StaticDataManager";

    /**
     * Kept only so that placeholder objects can be initialized with it in createUnknownItem.
     */
    private final MibetroContext _context;
    private final StaticDataDbHelper _helper;

    public StaticDataManager(MibetroContext context) {
        _context = context;
        _helper = new StaticDataDbHelper(context.getDBHelper());
    }

    public SubType getSubTypeOrUnknown(int subTypeId) {
        return getItemOrUnknown(subTypeId, SubType.class);
    }

    public Disposition getDispositionOrUnknown(int serverId) {
        return getItemOrUnknown(serverId, Disposition.class);
    }

    /**
     * Workflow settings are stored as one row under server id 1, and no placeholder is substituted
     * if that row is missing.
     */
    public WorkflowSettings getWorkflowSettings() {
        return getItem(1, WorkflowSettings.class);
    }

    public RepairCode getRepairCodeOrUnknown(int repairCodeId) {
        return getItemOrUnknown(repairCodeId, RepairCode.class);
    }

    public LaborCode getLaborCodeOrUnknown(int laborCodeId) {
        return getItemOrUnknown(laborCodeId, LaborCode.class);
    }

    public Priority getPriorityOrUnknown(int priorityId) {
        return getItemOrUnknown(priorityId, Priority.class);
    }

    /**
     * Unlike getActionReasonOrUnknown, this substitutes no placeholder, so the caller gets the
     * helper's result for a missing id as it is.
     */
    public ActionReason getActionReason(int actionReasonServerId) {
        return getItem(actionReasonServerId, ActionReason.class);
    }

    public ActionReason getActionReasonOrUnknown(int actionReasonServerId) {
        return getItemOrUnknown(actionReasonServerId, ActionReason.class);
    }

    public Specialty getSpecialtyOrUnknown(int specialtyServerId) {
        return getItemOrUnknown(specialtyServerId, Specialty.class);
    }

    public ARBillStatusMetaData getBillStatusOrUnknown(int billStatusServerId) {
        return getItemOrUnknown(billStatusServerId, ARBillStatusMetaData.class);
    }

    public List<WONService> getWONServices() {
        return getAll(WONService.class, SortBy.DisplayAs);
    }

    public List<ARBillStatusMetaData> getARBillStatuses() {
        return getAll(ARBillStatusMetaData.class, SortBy.DisplayAs);
    }

    /**
     * Only subtypes whose type column is Basic or Request are returned, sorted by display name.
     */
    public List<SubType> getCreateWizardSubTypes() {
        QueryBuilder<SubType, Integer> queryBuilder = _helper.queryBuilder(SubType.class);
        queryBuilder.where().in(SubType.TYPE_FIELD, WOType.Basic, WOType.Request);
        return getAll(queryBuilder, SortBy.DisplayAs);
    }

    /**
     * The single character code is matched against the "action" column.
     */
    public List<ActionReason> getActionReasons(char actionType) {
        QueryBuilder<ActionReason, Integer> queryBuilder = _helper.queryBuilder(ActionReason.class);
        queryBuilder.where().eq("action", actionType);
        return getAll(queryBuilder, SortBy.DisplayAs);
    }

    /**
     * Root codes are those whose parentId is 0; to get the children of a code, pass its server id
     * to getRepairCodes.
     */
    public List<RepairCode> getRootRepairCodes() {
        return getRepairCodes(0);
    }

    public List<RepairCode> getRepairCodes(int rootRepairCodeId) {
        QueryBuilder<RepairCode, Integer> queryBuilder = _helper.queryBuilder(RepairCode.class);
        queryBuilder.where().eq("parentId", rootRepairCodeId);
        return getAll(queryBuilder, SortBy.DisplayAs);
    }

    public List<LaborCode> getLaborCodes(boolean woRelatedOnly) {
        return getAll(getLaborCodesQuery(woRelatedOnly), SortBy.DisplayAs);
    }

    /**
     * Same list as getLaborCodes, but an existing selection that is no longer cached still
     * appears, as a placeholder at the front.
     */
    public List<LaborCode> getLaborCodesWithUnknown(int currentLaborCodeId, boolean woRelatedOnly) {
        return getAllHavingCurrent(getLaborCodesQuery(woRelatedOnly),
                                    LaborCode.class, currentLaborCodeId);
    }

    /**
     * Default codes come first (isDefault descending), then codes by name ignoring case. The
     * displayableName ordering that getAll appends only breaks ties after these. Disabled codes
     * are always excluded, and woRelatedOnly also requires isWORelated.
     */
    private QueryBuilder<LaborCode, Integer> getLaborCodesQuery(boolean woRelatedOnly) {
        QueryBuilder<LaborCode, Integer> queryBuilder = _helper.queryBuilder(LaborCode.class);
        queryBuilder
                .orderBy("isDefault", false)
                .orderByCaseInsensitive("displayableName", true);
        Where<LaborCode, Integer> where = queryBuilder.where();
        where.eq("isDisabled", false);
        if (woRelatedOnly) {
            where.and().eq("isWORelated", true);
        }
        return queryBuilder;
    }

    /**
     * All dispositions sorted by name, with a placeholder first when currentDispositionId is
     * positive and not among them.
     */
    public List<Disposition> getDispositions(int currentDispositionId) {
        return getAllHavingCurrent(Disposition.class, currentDispositionId);
    }

    /**
     * Keyed by server id; if two rows share an id, the later one replaces the earlier in the map.
     */
    public Map<Integer, Disposition> getDispositionsMap() {
        List<Disposition> dispositions = _helper.getDao(Disposition.class).queryForAll();
        Map<Integer, Disposition> map = new HashMap<Integer, Disposition>();
        for (Disposition disp : dispositions) {
            map.put(disp.getServerId(), disp);
        }
        return map;
    }

    public List<Integer> getEmergencyIDs() {
        QueryBuilder<Priority, Integer> queryBuilder = _helper.queryBuilder(Priority.class);
        queryBuilder.where().eq("isEmergency", true);
        // Returns the serverId column of every priority flagged isEmergency, not the entities.
        return queryBuilder.queryForSpecificIntColumn("serverId");
    }

    /**
     * Counts the emergency priorities and adds one. For example, two emergency priorities give 3.
     * The result is only the first non-emergency id when emergency priorities hold ids 1 to n.
     */
    public int getFirstNonEmergencyPriorityId() {
        List<Integer> ids = getEmergencyIDs();
        return ids.size() + 1;
    }

    public LaborCode getDefaultLaborCode() {
        QueryBuilder<LaborCode, Integer> queryBuilder = _helper.queryBuilder(LaborCode.class);
        queryBuilder.where().eq("isDefault", true);
        return queryBuilder.queryForFirst();
    }

    public WOCustomFieldMetaData getWOCustomFieldMetaData(int metaDataServerId) {
        return _helper.getByServerId(metaDataServerId, WOCustomFieldMetaData.class);
    }
    
    public AssetAttributeMetaData getAssetAttributeMetaData(int metaDataServerId) {
        return _helper.getByServerId(metaDataServerId, AssetAttributeMetaData.class);
    }
    
    /**
     * excludeIds is passed to notIn as its value array; the remaining metadata is sorted by name
     * ignoring case.
     */
    public List<WOCustomFieldMetaData> getRemainingWOCustomFieldMetaData(Integer [] excludeIds) {
        QueryBuilder<WOCustomFieldMetaData, Integer>
            queryBuilder = _helper.queryBuilder(WOCustomFieldMetaData.class);
        queryBuilder
            .orderByCaseInsensitive("displayableName", true)
            .where().notIn("serverId", (Object[])excludeIds);
        return queryBuilder.query();
    }
    
    /**
     * Loads every attribute sorted by name and filters in memory. Arrays.binarySearch needs each
     * item's model id array sorted ascending, or a matching model may be missed.
     */
    public List<AssetAttributeMetaData> getWOAssetAttributeMetaDataList(int modelId) {
        QueryBuilder<AssetAttributeMetaData, Integer>
            queryBuilder = _helper.queryBuilder(AssetAttributeMetaData.class);
        queryBuilder.orderByCaseInsensitive("displayableName", true);
        List<AssetAttributeMetaData> all = queryBuilder.query();
        // keep only the attributes that apply to the given model
        List<AssetAttributeMetaData> result = new ArrayList<AssetAttributeMetaData>();
        for (AssetAttributeMetaData item : all) {
            // For example, model ids {2, 5, 9} and modelId 5 give index 1, so the item is kept;
            // modelId 4 gives a negative value, so it is skipped.
            if (Arrays.binarySearch(item.getModelIds(), modelId) >= 0) {
                result.add(item);
            }
        }
        return result;
    }

    public List<LaborCode> getLaborCodesByIds(Iterable<Integer> ids) {
        QueryBuilder<LaborCode, Integer> queryBuilder = _helper
                .queryBuilder(LaborCode.class);
        queryBuilder.where().in("serverId", ids);
        return queryBuilder.query();
    }

    /**
     * Returns false both when the priority is not cached and when it is not flagged as an
     * emergency.
     */
    public boolean isPriorityEmergency(int priorityId) {
        Priority pr = _helper.getByServerId(priorityId, Priority.class);
        return pr != null && pr.isEmergency();
    }
    
    private <T extends StaticData> T getItem(int serverId, Class<T> clazz) {
        return _helper.getByServerId(serverId, clazz);
    }

    /**
     * The placeholder is only returned; nothing here writes it to the database.
     */
    private <T extends StaticData> T getItemOrUnknown(int serverId, Class<T> clazz) {
        T item = _helper.getByServerId(serverId, clazz);
        if (item == null) {
            item = createUnknownItem(serverId, clazz);
        }
        return item;
    }

    /**
     * Id orders by serverId, DisplayAs by displayableName, and None keeps whatever ordering the
     * builder already has.
     */
    public enum SortBy {Id, DisplayAs, None}

    public <T extends StaticData> List<T> getAll(Class<T> clazz, SortBy sortBy) {
        QueryBuilder<T, ?> qb = _helper.getDao(clazz).queryBuilder();
        return getAll(qb, sortBy);
    }

    /**
     * Adds the ordering to the builder it is given, so a builder passed in twice collects the
     * ordering twice. The default branch throws for any SortBy value not handled above.
     */
    protected <T extends StaticData> List<T> getAll(QueryBuilder<T, ?> queryBuilder, SortBy sortBy) {
        switch (sortBy) {
            case Id:
                queryBuilder.orderByCaseInsensitive("serverId", true);
                break;
            case DisplayAs:
                queryBuilder.orderByCaseInsensitive("displayableName", true);
                break;
            case None:
                break;
            default:
                throw new IllegalStateException("Unknown SortBy " + sortBy);
        }
        return queryBuilder.query();
    }

    private <T extends StaticData> List<T> getAllHavingCurrent(QueryBuilder<T, ?> queryBuilder,
                                                        Class<T> clazz, int currentId) {
        List<T> list = getAll(queryBuilder, SortBy.DisplayAs);
        // Ids of 0 or below are never padded. For example, with currentId 7 missing, the sorted
        // list becomes [unknown 7, ...], with the placeholder placed ahead of the sorted entries.
        if (!isServerIdInList(currentId, list) && currentId > 0) {
            list.add(0, createUnknownItem(currentId, clazz));
        }
        return list;
    }

    private <T extends StaticData> List<T> getAllHavingCurrent(Class<T> clazz, int currentId) {
        return getAllHavingCurrent(_helper.getDao(clazz).queryBuilder(), clazz, currentId);
    }

    private <T extends StaticData> boolean isServerIdInList(int serverId, List<T> list) {
        for (T item : list) {
            if (item.getServerId() == serverId) {
                return true;
            }
        }
        return false;
    }

    private <T extends StaticData> T createUnknownItem(int serverId, Class<T> clazz) {
        // The object is created through Tools.newInstance and then filled by
        // initializeUnknownObject with the context and the requested id.
        T unknownItem = Tools.newInstance(clazz);
        unknownItem.initializeUnknownObject(_context, serverId);
        return unknownItem;
    }

    /* Utility methods for retrieving bundles of objects based on foreign ids */

    private <T extends StaticData> T[] getAllByIds(int[] ids, Class<T> clazz) {
        // Reads the whole table once and indexes it by server id, so there is one query however
        // many ids are given. Entry i of the result belongs to ids[i]. For example, ids {3, 9, 3}
        // with 9 not cached give [item 3, placeholder 9, item 3], and the two item 3 entries are
        // the same instance.
        int size = ids.length;
        List<T> codes = _helper.getDao(clazz).queryForAll();
        Map<Integer, T> map = new HashMap<Integer, T>();
        for (T c : codes) {
            map.put(c.getServerId(), c);
        }
        // Array.newInstance builds an array of the runtime class, because a generic T[] cannot be
        // created directly.
        @SuppressWarnings("unchecked")
        T[] list = (T[]) Array.newInstance(clazz, size);
        for (int i = 0; i < list.length; ++i) {
            T c = map.get(ids[i]);
            // ids missing locally get an unknown placeholder
            if (c == null) {
                c = createUnknownItem(ids[i], clazz);
            }
            list[i] = c;
        }
        return list;
    }

    /**
     * Entry i of the result is the priority of workOrders.get(i), and a placeholder stands in for
     * an uncached id.
     */
    public Priority[] queryPrioritiesForWOList(List<WorkOrder> workOrders) {
        int ids[] = new int[workOrders.size()];
        for (int i = 0; i < workOrders.size(); ++i) {
            ids[i] = workOrders.get(i).getPriorityId();
        }
        return getAllByIds(ids, Priority.class);
    }

    public Priority[] queryPrioritiesForTimecardWOList(List<TimecardWorkOrder> workOrders) {
        int ids[] = new int[workOrders.size()];
        for (int i = 0; i < workOrders.size(); ++i) {
            ids[i] = workOrders.get(i).getPriorityId();
        }
        return getAllByIds(ids, Priority.class);
    }
    
    /**
     * Entry i is the subtype of workOrders.get(i), built the same way as the priority arrays.
     */
    public SubType[] queryWoSubTypesForWOList(List<WorkOrder> workOrders) {
        int ids[] = new int[workOrders.size()];
        for (int i = 0; i < workOrders.size(); ++i) {
            ids[i] = workOrders.get(i).getSubTypeId();
        }
        return getAllByIds(ids, SubType.class);
    }
    
    /**
     * Works on an array rather than a list; entry i is the disposition of woItems[i].
     */
    public Disposition[] queryDispositionsForWOItemList(WOItem[] woItems) {
        int ids[] = new int[woItems.length];
        for (int i = 0; i < woItems.length; ++i) {
            ids[i] = woItems[i].getDispositionId();
        }
        return getAllByIds(ids, Disposition.class);
    }
    
    /**
     * Resolves each custom field's descriptor id to its metadata, keeping the input order.
     */
    public WOCustomFieldMetaData[] queryWOCustomFieldsMetaDataForWODetails(WOCustomField[] woCustomFields) {
        int ids[] = new int[woCustomFields.length];
        for (int i = 0; i < woCustomFields.length; ++i) {
            ids[i] = woCustomFields[i].getDescriptorId();
        }
        return getAllByIds(ids, WOCustomFieldMetaData.class);
    }
    
    /**
     * Entry i is the labor code of costs.get(i).
     */
    public LaborCode[] queryLaborCodesForCostsList(List<WOLaborCost> costs) {
        int ids[] = new int[costs.size()];
        for (int i = 0; i < costs.size(); ++i) {
            ids[i] = costs.get(i).getLaborCodeId();
        }
        return getAllByIds(ids, LaborCode.class);
    }
}
