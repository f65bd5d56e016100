package com.mibetro.corrigonet.wo;

import com.mibetro.common.CurrentTimeProvider;
import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.jcservice.OfflineException;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.persistence.CommonPersistenceHelper;
import com.mibetro.common.persistence.Dao;
import com.mibetro.common.persistence.DeleteBuilder;
import com.mibetro.common.persistence.QueryBuilder;
import com.mibetro.common.persistence.UpdateBuilder;
import com.mibetro.common.persistence.Where;
import com.mibetro.common.storage.StorageId;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.data.Operation;
import com.mibetro.corrigonet.jcservice.LoginFailureException;
import com.mibetro.corrigonet.queue.ServerFailureException;
import com.mibetro.corrigonet.wo.equipment.WOEquipment;
import com.mibetro.corrigonet.wo.equipment.WOEquipmentUpdateMessage;
import com.mibetro.corrigonet.wo.workplans.Level;
import com.mibetro.corrigonet.wo.workplans.OnlineWorkPlanItem;
import com.mibetro.corrigonet.wo.workplans.WorkPlan;
import com.mibetro.corrigonet.wo.workplans.WorkPlanItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manager for work orders.
 */
public class WorkOrderManager {

    private static final String TAG = "WorkOrderManager";
    private static final Class<? extends WOChild>[] WO_CHILD_CLASSES = new Class[] { WOItem.class, WONote.class, WOLaborCost.class, WOMaterialCost.class,
            WOMiscCost.class, WOSpotPurchaseCost.class, WOPunch.class, WOCustomField.class, WOServiceFee.class, WOEquipment.class };

    private final MibetroContext _context;
    private final int _userId;
    private final String _userName;
    private final CommonPersistenceHelper _dbHelper;
    
    private static final int HOUR = 60 * 60 * 1000;

    public WorkOrderManager(final MibetroContext context, final int userId, final String userName) {
        _context = context;
        _dbHelper = context.getDBHelper();
        _userId = userId;
        _userName = userName;
    }
    
    public long countWorkOrders() {
        QueryBuilder<WorkOrder, Integer> b = _dbHelper.queryBuilder(WorkOrder.class);
        b.where().eq("deleted", false);
        return b.queryForCountAll();
    }
    
    /**
     * Update WO with response information.
     * @param response XML response element.
     * @param woId StorageId
     * @return WorkOrder, or null if it was deleted or not found on server.
     */
    public WorkOrder handleWoResponse(final XmlResponseElement response, final StorageId woId, final WOResponseMode responseType) {
        String xs = response.getAttributeValue("xs");
        // A missing or empty "xs" attribute counts as success, like "200" and "205". Any code
        // other than these and "404" is rejected before the local record is touched.
        boolean isGoodXs = Tools.isEmpty(xs) || ("200".equals(xs) || "205".equals(xs));
        boolean isObjectNotFoundXs = "404".equals(xs);
        if (!isGoodXs && !isObjectNotFoundXs) {
            throw new IllegalArgumentException("Unexpected xs code '" + xs + "'");
        }
        int serverId = response.getIntAttribute("id");
        WorkOrder wo;
        if (woId != null) {
            wo = getAnyWoByStorageId(woId);
        } else {
            wo = getByServerId(serverId);
        }
        RecordStatus operationCode = RecordStatus.of(response);
        // A "404" or a Deleted opcode marks the cached WO as deleted instead of removing the row,
        // and the caller always gets null.
        if (isObjectNotFoundXs || RecordStatus.Deleted == operationCode) {
            if (wo != null) {
                wo.setDeleted(true);
                saveWorkOrderToDB(wo);
            }
            wo = null;
        } else {
            String rs = response.getAttributeValue("rs");
            boolean modifyChildrenEmptyWo = false;
            if (rs != null && rs.length() == 0) {
                modifyChildrenEmptyWo = true;
            }
            // An "Inserted" opcode with an empty "rs" attribute counts as a children-only update,
            // not an insert, so it can't create a new WO record or overwrite WO fields from XML.
            boolean insert = (operationCode == RecordStatus.Inserted) && !modifyChildrenEmptyWo;
            boolean modify = operationCode == RecordStatus.Modified;
            if (!modifyChildrenEmptyWo && !insert && !modify) {
                throw new RuntimeException("bad xs code: " + xs + " or opcode: " + rs);
            }
    
            if (wo == null) {
                // only an insert may create a new record
                if (!insert) {
                    throw new RuntimeException("WorkOrder not found in local storage for modify. xs code: " + xs + " or opcode: " + operationCode);
                }
                wo = new WorkOrder();
            } else {
                // modify or insert record, clear "Deleted" flag
                wo.setDeleted(false);
            }
            // only WO creation and WO details responses are treated as full
            boolean isFullResponse = (WOResponseMode.WO_CREATE == responseType) || (WOResponseMode.WO_CREATE_ONLINE == responseType);
            // For detail responses, "rm" equal to "c" means only children changed. That response
            // is not full, so children missing from it are kept rather than deleted.
            if (WOResponseMode.WO_DETAILS == responseType) {
            	String rm = response.getAttributeValue("rm");
                if (!"c".equals(rm)) {
                	isFullResponse = true;
                } else {
                	// update of edit WO from WO detail  - fill children WO data only in case
                	isFullResponse = false;
                }
            }
            if (insert || modify) {
                wo.updateFromXml(response, responseType);
                // partial WO, we should reload details when user will need it
                if (WOResponseMode.WO_LIST == responseType) {
                    makeWoNotFull(wo);
                }                    
            }
            // children are updated only for non-list responses
            if (WOResponseMode.WO_LIST == responseType) {                
                if (!isAssignedToCurrentUser(wo))
                {
                	assignWoToCurrentUser(wo);
                }
            } else {
                if (wo.getLocalId() == 0) {
                    saveWorkOrderToDB(wo);                    
                }
                // Children are written with a foreign key to the WO, so a new WO must be saved
                // first to get a local id; otherwise children would point at id 0.
                updateWoChildren(response, wo, isFullResponse);
            }
            // wo is full if the response is full
            if (isFullResponse) {
                wo.setFull();
            }
            // This is always called, even right after makeWoNotFull or the pre-children save, so
            // that the flags and assignment set above are persisted.
            saveWorkOrderToDB(wo);
        }
        return wo;
    }

    public void saveWorkOrderToDB(final WorkOrder wo) {
        wo.setLastUpdateTime();
        _dbHelper.getDaoWrapper(WorkOrder.class).createOrUpdate(wo);
    }
    
    
    
    public <T extends WOChild> void saveWOChildToDB(final T child, final Class<T>clazz) {
        _dbHelper.getDaoWrapper(clazz).createOrUpdate(child);
    }

    public <T extends WOChild> void deleteWOChildFromDB(final T child, final Class<T>clazz) {
        _dbHelper.getDaoWrapper(clazz).delete(child);
    }
    
    /**
     * Gets work order by server id. If work order not found - returns null.
     * @param serverId int
     * @return WorkOrder or null.
     */
    public WorkOrder getByServerId(final int serverId) {
        QueryBuilder<WorkOrder, Integer> qb = _dbHelper.queryBuilder(WorkOrder.class);
        qb.where().eq("serverId", serverId);
        return qb.queryForFirst();
    }
    
    /**
     * Gets WO by storage id. It can return Partial WO.
     * @return WO if it exists in local storage.
     */
    public WorkOrder getAnyWoByStorageId(final StorageId storageId) {
        if (storageId == null) {
            throw new IllegalArgumentException("storageId is required");
        }
        QueryBuilder<WorkOrder, ?> queryBuilder = _dbHelper.queryBuilder(WorkOrder.class);
        storageId.addToStatementBuilder(queryBuilder);
        return queryBuilder.queryForFirst();
    }

    /**
     * Gets full WO by storage id.
     * @return WO if it exists in local storage and full.
     */
    public WorkOrder getFullWoByStorageId(final StorageId storageId) {
        WorkOrder wo = getAnyWoByStorageId(storageId);
        if (wo == null)
        {
            return null;
        }
        if (!wo.isFull() || wo.isDeleted()) {
            Log.d(TAG, "Don't return non-full WO: " + wo.toString());
            return null;
        }
        return wo;
    }
    
    /**
     * Gets work order by local id. If work order not found - throws RuntimeException.
     * 
     * @param localId int local id.
     * @return WorkOrder.
     */
    public WorkOrder getByLocalId(final int localId) {
        Dao<WorkOrder,Integer> dao = _dbHelper.getDaoWrapper(WorkOrder.class);
        WorkOrder wo = dao.queryForId(localId);
        if (wo == null) {
            throw new RuntimeException("There is no " + localId + " in DB");
        }
        return wo;
    }
    
    public boolean isAssignedToCurrentUser(final WorkOrder wo) {
        return _userId == wo.getEmployeeId();
    }

    public void assignWoToCurrentUser(final WorkOrder wo) {
    	wo.setEmployeeId(_userId);
    	wo.setEmployeeName(_userName);
    	wo.setProviderType(WorkOrder.ASSIGNEE_NOT_PROVIDER);
    }
    
    /**
     * Marks work orders of the current user that are not in the My Work list as "deleted" in cache.
     * @param myWorkList Service list of My Work work orders (without any filter
     * settings). 
     */
    void removeNonMyWorkWOs(final Iterable<Integer> myWorkList) {
        Log.d(TAG, "removeNonMyWorkWOs. myWorkList: " + myWorkList);
        UpdateBuilder<WorkOrder,Integer> updateBuilder = _dbHelper.updateBuilder(WorkOrder.class);
        updateBuilder.updateColumnValue("deleted", true);
        // Only the current user's live WOs are touched. Other users' WOs are left to
        // cleanForDeletion. The ids are compared with "localId".
        updateBuilder.where().not().in("localId", myWorkList).and().eq("deleted", false).and().eq("employeeId", _userId);
        updateBuilder.update();
    }
    
    /**
     * Marks local WO that can be dropped from cache as deleted.
     * Returns list of server ids for deleted WO.
     * @param woExpOnComplete cache WO expiration time in hours 
     * @return list of server ids for deleted WO.
     */
    public List<Integer> cleanForDeletion(final int woExpOnComplete) {
        // The cast to long avoids int overflow. For example, 720 hours times 3,600,000 ms is about
        // 2.59e9, which is more than Integer.MAX_VALUE.
        long limit = woExpOnComplete * (long) HOUR;
        Dao<WorkOrder,Integer> dao = _dbHelper.getDaoWrapper(WorkOrder.class);
        QueryBuilder<WorkOrder,Integer> queryBuilder = dao.queryBuilder();
        Where<WorkOrder,Integer> where = queryBuilder.where();
        where
	        .and(
	            where.eq("deleted", false),
	            where.or(
	                where.eq("status", WorkOrder.Status.CANCELLED),
	                where
		                .and(
	            		    where
	            		        .or(
		            		        where.eq("status", WorkOrder.Status.COMPLETED),
		            		        where.eq("status", WorkOrder.Status.NEED_ATTN),
		            		        where.ne("employeeId", _userId)
		            		    ),
		                    where.le("lastUpdateTime", CurrentTimeProvider.currentLocalTime() - limit)
		                )
	            )
            );
        // Cancelled WO, and completed, need-attention or other users' WO with lastUpdateTime older than the limit.
        List<Integer> serverIds = queryBuilder.queryForSpecificIntColumn("serverId");
        UpdateBuilder<WorkOrder,Integer> updateBuilder = dao.updateBuilder();
        updateBuilder.updateColumnValue("deleted", true);
        // The query's where clause is reused, so the rows updated are exactly the ones whose
        // server ids were just returned.
        updateBuilder.setWhere(where);
        updateBuilder.update();
        
        return serverIds;
    }
    
    /**
     * Gets WO for update by their lastUpdateTime. 
     * WO with difference between lastUpdateTime and current time greater then woUpdateTimeout 
     * should be updated.
     * @param woUpdateTimeout WO update timeout in hours.
     * @return list of WO need to update
     */
    public List<WorkOrder> getWoForUpdate(final int woUpdateTimeout) {
        // timeout in milliseconds
        long limit = woUpdateTimeout * (long) HOUR;

        // query current user's WO with old lastUpdateTime
        QueryBuilder<WorkOrder,Integer> queryBuilder = _dbHelper.queryBuilder(WorkOrder.class);
        queryBuilder.where()
            .eq("deleted", false).and()
            .eq("employeeId", _userId).and()
            .le("lastUpdateTime", CurrentTimeProvider.currentLocalTime() - limit);
        
        return queryBuilder.query();
    }

    /**
     * Deletes all unused by work orders community settings from local storage.
     * Returns list of ids for deleted communities.
     * @return list of server ids for deleted communities.
     */
    public List<Integer> deleteUnusedCommunities() {
        QueryBuilder<WorkOrder,Integer> woQueryBuilder = _dbHelper.queryBuilder(WorkOrder.class);
        woQueryBuilder.where().eq("deleted", false);
        // Community settings still referenced by any live WO are kept, and all others are deleted
        // physically.
        List<Integer> communityIdsToKeep = woQueryBuilder.queryForSpecificIntColumn("communityId");
        Dao<CommunityLevelSettings,Integer> communityDao = _dbHelper.getDaoWrapper(CommunityLevelSettings.class);

        QueryBuilder<CommunityLevelSettings,Integer> commQueryBuilder = communityDao.queryBuilder();
        commQueryBuilder.where().not().in("id", communityIdsToKeep);
        final List<Integer> communityIdsToDelete = commQueryBuilder.queryForSpecificIntColumn("id");
        communityDao.deleteIds(communityIdsToDelete);
        
        return communityIdsToDelete;
    }
    
    /**
     * Deletes all work plans unused by work orders from local storage.
     * Returns list of ids for deleted work plans.
     * @return list of ids for deleted work plans.
     */
    public List<Integer> deleteUnusedWorkPlans() {
        QueryBuilder<WorkOrder,Integer> woQueryBuilder = _dbHelper.queryBuilder(WorkOrder.class);
        woQueryBuilder.where().eq("deleted", false);
        // A work plan is kept while a live WO's rootWoId matches its id.
        final List<Integer> wpIdsToKeep = woQueryBuilder.queryForSpecificIntColumn("rootWoId");
        Dao<WorkPlan,Integer> wpDao = _dbHelper.getDaoWrapper(WorkPlan.class);

        QueryBuilder<WorkPlan,Integer> wpQueryBuilder = wpDao.queryBuilder();
        wpQueryBuilder.where().not().in("id", wpIdsToKeep);
        final List<Integer> wpIdsToDelete = wpQueryBuilder.queryForSpecificIntColumn("id");
        wpDao.deleteIds(wpIdsToDelete);
        
        return wpIdsToDelete;
    }
    
    /**
     * Fill WO inner data such as Cost, Items, Notes etc.
     * @param response XmlResponseElement
     * @param wo WO
     * @param deleteNotUpdatedObjects It is true when response is full. All not updated objects
     * should be deleted.
     */
    private void updateWoChildren(final XmlResponseElement response, final WorkOrder wo, final boolean deleteNotUpdatedObjects) {
        // Server ids of every child seen in this response, grouped by child class. On a full
        // response, deleteWOChildren keeps only these among server-known children.
        Map<Class<? extends WOChild>,List<Integer>> excludeIds = new HashMap<Class<? extends WOChild>,List<Integer>>();
        for(XmlResponseElement childElement : response.getChildren()) {
            RecordStatus operationCode = RecordStatus.of(childElement);
            int id = childElement.getIntAttribute("id");
            String tagName = childElement.getName();
            Class<? extends WOChild> clazz = null;
            if ("i".equals(tagName)) {
               clazz = WOItem.class;
            } else if ("c".equals(tagName)) {
                int category = childElement.getIntAttribute("t");
                if (category == CostCategory.LABOR.getCategoryId()) {
                    clazz = WOLaborCost.class;
                } else if (category == CostCategory.MATERIAL.getCategoryId()) {
                    clazz = WOMaterialCost.class;
                } else if (category == CostCategory.MISC.getCategoryId()) {
                    clazz = WOMiscCost.class;
                } else if (category == CostCategory.SPOT_PURCHASE.getCategoryId()) {
                    clazz = WOSpotPurchaseCost.class;
                } else if (category == CostCategory.SERVICE_FEES.getCategoryId()) {
                    clazz = WOServiceFee.class;
                } else {
                    // An unsupported cost category leaves clazz null, so the element is skipped
                    // and its id is not kept. On a full response an existing local child of that
                    // type could then be deleted.
                    Log.w(TAG, String.format("cost category %d not supported yet", category));
                }
            } else if ("n".equals(tagName)) {
               clazz = WONote.class;
            } else if ("p".equals(tagName)) {
               clazz = WOPunch.class;
            } else if ("cf".equals(tagName)) {
               clazz = WOCustomField.class;
          } else if ("e".equals(tagName)) {
             clazz = WOEquipment.class;
            } else {
               Log.d(TAG, "Unknown tag '" + tagName + "' for WO child " + wo.getServerId());
            }
            if (clazz != null) {
                updateWOChild(childElement, operationCode, wo, id, clazz);
                List<Integer> ids;
                if (!excludeIds.containsKey(clazz)) {
                    ids = new ArrayList<Integer>();
                    excludeIds.put(clazz, ids);
                } else {
                    ids = excludeIds.get(clazz);
                }
                // The id is recorded even for Deleted children. That is harmless, since the delete
                // has already removed those rows.
                ids.add(id);
            }
        }
        if (deleteNotUpdatedObjects) {
            // delete not updated objects only if the response is full
            deleteWOChildren(wo.getLocalId(), excludeIds);
        }
    }

    private <T extends WOChild> void updateWOChild(final XmlResponseElement response, final RecordStatus operationCode, 
        final WorkOrder wo, final int serverId, final Class<T>clazz)
    {
        Dao<T,Integer> dao = _dbHelper.getDaoWrapper(clazz);
        switch (operationCode) {
        case Inserted:
        case Modified:
            T item = null;
            String xc = response.getAttributeValue("xc");
            // "xc" holds the negated local id of a child created on the device, e.g. "xc"="-17"
            // gives local id 17. This is how a device-created child is linked to its new server
            // id.
            if (xc != null) {
                // try update the record
                int localId = -Integer.parseInt(xc);
                item = dao.queryForId(localId);
                if (item == null) {
                    throw new RuntimeException("Can't find object by non-empty xc '" +
                            xc + "' serverId = " + serverId);
                }
            }
            if (item == null) {
                // try to find the record to update
                if (serverId <= 0) {
                    throw new IllegalArgumentException("serverId=" + serverId);
                }
                QueryBuilder<T, Integer> queryBuilder = dao.queryBuilder();
                queryBuilder.where().eq("serverId", serverId);
                item = queryBuilder.queryForFirst();
                if (item == null) {
                    // new child
                    item = Tools.<T>newInstance(clazz);
                    item.setServerId(serverId);
                }
            }
            item.updateFromXml(response);
            item.setWorkOrder(wo);
            item.setDeleted(false);
            dao.createOrUpdate(item);
            break;
        case Deleted:
            // Server deletions remove child rows physically instead of setting the deleted flag.
            DeleteBuilder<T,Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("serverId", serverId);
            deleteBuilder.delete();
            break;
        }
    }

    
    /**
     * Deletes server-known WO children that are not listed in excludeIds.
     */
    private void deleteWOChildren(final int woLocalId, Map<Class<? extends WOChild>, List<Integer>> excludeIds) {
        //clear items
        for (Class<? extends WOChild> clazz : WO_CHILD_CLASSES) {
            Dao<? extends WOChild,Integer> dao = _dbHelper.getDaoWrapper(clazz);
            DeleteBuilder<? extends WOChild,Integer> deleteBuilder = dao.deleteBuilder();
            Where<? extends WOChild,Integer> where = deleteBuilder.where();
            where.eq("workOrder_id", woLocalId);
            // don't delete local-created things (like field service stuff).
            where.and().ne("serverId", 0);
            // A class with no children in the response has no entry, so every server-known child
            // of that class for this WO is deleted.
            if (excludeIds.get(clazz) != null) {
                where.and().notIn("serverId", excludeIds.get(clazz));
            }
            deleteBuilder.delete();
        }
    }

    /**
     * Marks WO as partial for future updates.
     * @param wo have to be marked as partial.
     */
    private void makeWoNotFull(final WorkOrder wo) {
        wo.setNotFull();
        saveWorkOrderToDB(wo);
    }

    /**
     * Clear WO control flags in case any error were recieved while loading this WO.
     * @param woId
     */
    public void clearWoOnServerError(final StorageId woId) {
        // The WO row is updated without saveWorkOrderToDB, so lastUpdateTime is not refreshed on
        // error.
        Dao<WorkOrder,Integer> daoWo = _context.getDBHelper().getDaoWrapper(WorkOrder.class);
        WorkOrder wo = getAnyWoByStorageId(woId);
        if (wo != null) {
            // A WO never created on the server, or no longer assigned to this user, is dropped.
            // For the current user's own WO, only the full flag is cleared so details are reloaded
            // later.
            if (!wo.isCreatedOnServer()) {
                // was not saved on server, so drop the WO
                wo.setDeleted(true);
                Log.d(TAG, "Mark WO as deleted");
            } else
            if (!isAssignedToCurrentUser(wo)) {
                // WO is not assigned to the current user: mark it as deleted
                wo.setDeleted(true);
                Log.d(TAG, "Mark WO as deleted");
            } else {
                // partial WO, we should reload details when user will need it
                wo.setNotFull();
                Log.d(TAG, "Mark WO as not full");
            }
            // Children are soft-deleted in every case, including when the WO is only marked as not
            // full.
            for(Class<? extends WOChild> clazz : WO_CHILD_CLASSES) {
                UpdateBuilder<? extends WOChild,Integer> updateBuilder = _dbHelper.updateBuilder(clazz);
                updateBuilder.updateColumnValue("deleted", true);
                updateBuilder.where().eq("workOrder_id", wo);
                updateBuilder.update();
            }
            daoWo.update(wo);
        }
    }

    public void deleteAllWoChildren(int localId) {
        for (Class<? extends WOChild> clazz : WO_CHILD_CLASSES) {
            deleteWOChildren(clazz, localId);
        }
    }    

    private <T extends WOChild> void deleteWOChildren(final Class<T> clazz, final int woLocalId) {
        DeleteBuilder<T,Integer> deleteBuilder = _dbHelper.deleteBuilder(clazz);
        deleteBuilder.where().eq("workOrder_id", woLocalId);
        deleteBuilder.delete();
    }

    
    /**
     * Mark WO of specified StorageId as partial. If WO does not exist in cache - nothing will happened.
     * @param storageId
     *            of WO to be marked
     */
    public void makeWoNotFull(final StorageId storageId) {
        WorkOrder wo = getAnyWoByStorageId(storageId);
        if (wo != null) {
            makeWoNotFull(wo);
        }
    }
    
    /**
     * Gets list of deleted WO that can be actually removed from local DB and delete them.
     * It is assumed to call this method on system launch before any synchronization. 
     * @param dependedWoIDs list of local ids of deleted WOs that must be kept.
     */
    public void cleanCacheBeforeSystemStart(final List<Integer> dependedWoIDs)
    {
        Log.d(TAG, "cleanCacheBeforeSystemStart start, dependedWoIDs: " + dependedWoIDs);
        Dao<WorkOrder,Integer> dao = _dbHelper.getDaoWrapper(WorkOrder.class);
        QueryBuilder<WorkOrder, Integer> queryBuilder = _dbHelper.queryBuilder(WorkOrder.class);
        // With no WOs to keep, the "not in" clause is left out entirely rather than given an empty
        // list.
        if ((dependedWoIDs == null) || dependedWoIDs.isEmpty()) {
            queryBuilder.where().eq("deleted", true);
        } else {            
            queryBuilder.where().not().in("localId", dependedWoIDs).
                and().eq("deleted", true);
        }
        List<WorkOrder> workOrdersToDelete = queryBuilder.query();
        // Children are deleted physically before their WOs so that no rows are left pointing at a
        // removed WO.
        for (WorkOrder wo: workOrdersToDelete) {
            deleteAllWoChildren(wo.getLocalId());
        }
        dao.delete(workOrdersToDelete);
        Log.d(TAG, "cleanCacheBeforeSystemStart end: " + workOrdersToDelete.size() + " deleted WOs");
    }

    /**
     * Return WO Child object by storage identifier. If there is no WO Child for such identifier exception
     * will be thrown. Work order is not loaded from DB in this case.
     * @param storageId
     * @param clazz
     * @return WOChild object
     */
    public <T extends WOChild> T getExistingWOChildByStorageId(final StorageId storageId, final Class<T> clazz) {
        return getExistingWOChildByStorageId(storageId, clazz, false);
    }
    
    /**
     * Return WO Child object by storage identifier. If there is no WO Child for such identifier exception
     * will be thrown. Work order may (if requested) be loaded from DB in this case.
     * @param storageId
     * @param clazz
     * @param loadWo - if needs also to load WO from DB
     * @return WOChild object
     */
    public <T extends WOChild> T getExistingWOChildByStorageId(final StorageId storageId, final Class<T> clazz, boolean loadWo) {
        T child = tryGetWOChildByStorageId(storageId, clazz);
        if (child == null) {
            throw new RuntimeException("There is no '" + clazz.getSimpleName() + "' " + storageId + " in DB");
        }
        if (loadWo) {
            // The child holds only a WO reference, so refresh fills in its fields from the DB.
            _dbHelper.getDaoWrapper(WorkOrder.class).refresh(child.getWorkOrder());
        }
        return child;
    }

    /**
     * Try load WOChild object by StorageId. If there is no WO Child for such storage id
     * null will be returned. Work order is not loaded from DB in this case.
     */
    public <T extends WOChild> T tryGetWOChildByStorageId(final StorageId childId, final Class<T> clazz) {
        QueryBuilder<T, Integer> qb = _dbHelper.queryBuilder(clazz);
        childId.addToStatementBuilder(qb);
        return qb.queryForFirst();
    }

    /**
     * Return WO Child object by local identifier. If there is no WO Child for such identifier exception
     * will be thrown. Work order is not loaded from DB in this case.
     * @param localId
     * @param clazz
     * @return WOChild object
     */
    public <T extends WOChild> T getWOChildByLocalId(final int localId, final Class<T> clazz) {
        Dao<T, Integer> dao = _dbHelper.getDaoWrapper(clazz);
        T child = dao.queryForId(localId);
        if (child == null) {
            throw new RuntimeException("There is no '" + clazz.getSimpleName() + "' " + localId + " in DB");
        }
        return child;
    }
    /**
     * Return WO Child object by server identifier. If there is no result will return null. Work order is not  loaded.
     * @param serverId
     * @param clazz
     * @return WOChild object
     */
    public <T extends WOChild> T getWOChildByServerId(final int serverId, final Class<T> clazz) {
        QueryBuilder<T, Integer> queryBuilder = _dbHelper.queryBuilder(clazz);
        queryBuilder.where().eq("serverId", serverId);
        T child = queryBuilder.queryForFirst();
        if (child == null) {
            Log.d(TAG, "There is no " + serverId + " of '" + clazz.getSimpleName() + "' in DB");
        }
        return child;
    }
    /**
     * Load WO Child object by local identifier. If there is no WO Child for such identifier exception
     * will be thrown. Also work order is loaded from DB.
     * @param localId
     * @param clazz
     * @return WOChild object
     */
    public <T extends WOChild> T loadWOChildByLocalId(final int localId, final Class<T> clazz) {
        Dao<T, Integer> dao = _dbHelper.getDaoWrapper(clazz);
        T child = dao.queryForId(localId);
        if (child == null) {
            throw new RuntimeException("There is no " + localId + " of '" + clazz.getSimpleName() + "' in DB");
        }
        _dbHelper.getDaoWrapper(WorkOrder.class).refresh(child.getWorkOrder());
        return child;
    }
    
    public List<WorkOrder> queryInProgressWOsForCurrentUser() {
        QueryBuilder<WorkOrder,Integer> b = _dbHelper.queryBuilder(WorkOrder.class);
        b.where()
            .eq("deleted", false).and()
            .eq("status", WorkOrder.Status.OPEN_IN_PROGRESS).and()
            .eq("employeeId", _userId);
        return b.query();
    }
    
    public WOLaborCost closeOpenedLabor(final WorkOrder wo) {
        WOLaborCost laborCost = getOpenedLabor(wo); 
        if (laborCost == null) {
            return null;
        }
        laborCost.closeActiveCost();
        saveWOChildToDB(laborCost, WOLaborCost.class);
        return laborCost;
    }
    
    public WOLaborCost getOpenedLabor(final WorkOrder wo) {
        QueryBuilder<WOLaborCost,Integer> b = _dbHelper.queryBuilder(WOLaborCost.class);
        // This returns the first unstopped labor cost. It assumes at most one is open per WO.
        b.where().eq("deleted", false).and().eq("workOrder_id", wo).and().eq("stopped", false);
        return b.queryForFirst();
    }

    public WOLaborCost openNewLabor(final WorkOrder wo, final int laborCodeId) {
        WOLaborCost labor = new WOLaborCost();
        // Start time is device local time. calculateDuration can come out negative when the clock
        // moves, which is what isDurationNegative checks.
        labor.setCreatedOnDevice(true);
        labor.setStartDateInWoTimeZone(CurrentTimeProvider.currentLocalTime());
        labor.setRecordedTime(0);
        labor.setEmployeeId(wo.getEmployeeId());
        labor.setEmployeeName(wo.getEmployeeName());
        labor.setLaborCodeId(laborCodeId);
        labor.setStopped(false);
        labor.setWorkOrder(wo);
        saveWOChildToDB(labor, WOLaborCost.class);
        return labor;
    }
    
    public boolean isDurationNegative(final WorkOrder wo) {
        WOLaborCost activeLabor = getOpenedLabor(wo);
        return (activeLabor != null) && (activeLabor.calculateDuration() < 0);
    }

    public CommunityLevelSettings getCommunitySettings(final int communityId) {
        return _dbHelper.getDaoWrapper(CommunityLevelSettings.class).queryForId(communityId);
    }
    
    public void saveCommunitySettings(final CommunityLevelSettings settings) {
        _dbHelper.getDaoWrapper(CommunityLevelSettings.class).createOrUpdate(settings);
    }

    public List<WOCustomField> getWOCustomFields(final WorkOrder wo) {
        QueryBuilder<WOCustomField,Integer> b = _dbHelper.queryBuilder(WOCustomField.class);
        b.where()
            .eq("deleted", false).and()
            .eq("workOrder_id", wo);
        return b.query();
    }
    
    public void assignWO(final StorageId woStorageId, final Assignee assignee, final int teamId)
        throws ServerFailureException, LoginFailureException, OfflineException
    {
        // This throws NullPointerException if the WO is not cached. The local change is saved
        // before the online message is sent, so a send failure leaves the local assignment in
        // place.
        WorkOrder wo = getAnyWoByStorageId(woStorageId);
        int oldAssigneeId = wo.getEmployeeId();
        int assigneeId = assignee.getServerId();
        wo.setEmployeeId(assigneeId);
        // Server id 0 means unassigned, so no name is stored.
        wo.setEmployeeName(assigneeId != 0 ? assignee.getStringValue() : null);
        wo.setProviderType(assignee.getProviderType().getTypeId());
        saveWorkOrderToDB(wo);

        WOUpdateMessage msg = WOUpdateMessage.createAssignMessage(woStorageId, oldAssigneeId, teamId);
        _context.getMessageManager().sendMessageOnline(msg);
    }
    
    private WONote createNewWONote(final StorageId woStorageId, final String text, final NoteType type) {
        WorkOrder wo = getAnyWoByStorageId(woStorageId);
        WONote woNote = new WONote();
        woNote.setLastUpdate(CurrentTimeProvider.currentLocalTime());
        woNote.setText(text);
        woNote.setAuthor(_context.getSession().getUserDisplayName());
        woNote.setType(type);
        woNote.setWorkOrder(wo);
        return woNote;
    }

    public WONoteMessage createNewWONoteMessage(final StorageId woStorageId, final String text, final NoteType type) {
        WONote woNote = createNewWONote(woStorageId, text, type);
        return new WONoteMessage(Operation.INSERT, woNote);
    }
    
    public WONote createNewWONote(final StorageId woStorageId, final String text) {
        return createNewWONote(woStorageId, text, NoteType.REGULAR);
    }

    public WONote createNewWOCompletionNote(final StorageId woStorageId, final String text) {
        return createNewWONote(woStorageId, text, NoteType.COMPLETION);
    }

    public WONote createOrUpdateCompletionNote(final StorageId woStorageId, final String text) {
        WorkOrder wo = getAnyWoByStorageId(woStorageId);
        // At most one completion note is kept per WO: an existing one is overwritten rather than
        // duplicated.
        WONote completionNote = wo.getCompletionNote();
        if (completionNote == null) {
            completionNote = createNewWOCompletionNote(woStorageId, text);
        } else {
            completionNote.setText(text);
        }
        saveWOChildToDB(completionNote, WONote.class);
        return completionNote;      
    }

    public void handleWorkPlanResponse(WorkPlan workPlan, List<OnlineWorkPlanItem> items) {
        saveWorkPlan(workPlan);
        updateWorkPlanItems(workPlan, items);
    }
    
    public void saveWorkPlan(WorkPlan workPlan) {
        _dbHelper.getDaoWrapper(WorkPlan.class).createOrUpdate(workPlan);
    }

    public WorkPlan getWorkPlan(int workPlanId) {
        return _dbHelper.getDaoWrapper(WorkPlan.class).queryForId(workPlanId);
    }

    private void updateWorkPlanItems(final WorkPlan wp, final List<OnlineWorkPlanItem> items) {

        final List<Integer> updatedIds = new ArrayList<>();
        for (OnlineWorkPlanItem item : items) {
            int id = item.getServerId();
            updateWorkPlanItem(item, wp, id);
            updatedIds.add(id);
        }
        // Items stored for this plan but missing from the server list are deleted. If the list is
        // empty, every stored item is removed.
        if (wp.getItems() != null) {
            final List<Integer> localIdsToDelete = new ArrayList<>();
            for (WorkPlanItem item : wp.getItems()) {
                if (!updatedIds.contains(item.getServerId())) {
                    localIdsToDelete.add(item.getLocalId());
                }
            }
            DeleteBuilder<WorkPlanItem, Integer> deleteBuilder = _dbHelper.deleteBuilder(WorkPlanItem.class);
            deleteBuilder.where()
                .eq("workPlan_id", wp.getId()).and()
                .in("localId", localIdsToDelete);
            deleteBuilder.delete();
        }
    }

    private void updateWorkPlanItem(final OnlineWorkPlanItem onlineItem, final WorkPlan wp, final int serverId) {
        QueryBuilder<WorkPlanItem, Integer> queryBuilder = _dbHelper.queryBuilder(WorkPlanItem.class);
        queryBuilder.where().eq("serverId", serverId);
        WorkPlanItem item = queryBuilder.queryForFirst();
        if (item == null) {
            item = new WorkPlanItem();
        }
        item.updateFromOnlineItem(onlineItem);
        item.setWorkPlan(wp);
        saveWorkPlanItemToDb(item);
    }

    private void saveWorkPlanItemToDb(WorkPlanItem item) {
        Dao<WorkPlanItem, Integer> dao = _dbHelper.getDaoWrapper(WorkPlanItem.class);
        dao.createOrUpdate(item);
    }

    public long getChildWOsCount(final StorageId woId) {
        WorkOrder wo = getAnyWoByStorageId(woId);
        QueryBuilder<WorkPlanItem, Integer> queryBuilder = _dbHelper.queryBuilder(WorkPlanItem.class);
        queryBuilder.where().eq("parentWoId", wo.getServerId());
        return queryBuilder.queryForCountAll();
    }

    public boolean canHaveChildWO(final StorageId woId) {
        WorkOrder wo = getAnyWoByStorageId(woId);
        // if WO does not have root WO it is root itself.
        if ((wo.getRootWoId() != 0) && (wo.getServerId() != wo.getRootWoId())) {
            // a non-root WO can have children only when its WP item is on the child level.
            QueryBuilder<WorkPlanItem, Integer> queryBuilder = _dbHelper.queryBuilder(WorkPlanItem.class);
            queryBuilder.where().eq("childWoId", wo.getServerId());
            WorkPlanItem wpItem = queryBuilder.queryForFirst();
            if (wpItem == null) {
                throw new IllegalStateException("Specified WO expected to have corresponding WP item which is not found.");
            }
            return (wpItem.getLevel() == Level.CHILD);
        } else {
                // WO is root, it can have children.
            return true;
        }
    }

    public WorkOrder handleWorkPlanItemResponse(XmlResponseElement response, StorageId parentWoId) {
        response.requireStartTag("wpi");
        
        WorkOrder parentWo = getAnyWoByStorageId(parentWoId);
        // The parent's root must be set before the level below is computed. An unset root makes
        // the parent its own root, which gives level 1.
        if (parentWo.getRootWoId() == 0) {
            // parent WO without root WO is the root itself
            parentWo.setRootWoId(parentWo.getServerId());
        }
        saveWorkOrderToDB(parentWo);
        
        int workPlanId = response.getIntAttribute("pid");
        WorkPlan workPlan = getWorkPlan(workPlanId);
        // A placeholder plan holding only the id is saved so that the item's foreign key resolves.
        if (workPlan == null) {
            workPlan = new WorkPlan();
            workPlan.setId(workPlanId);
            saveWorkPlan(workPlan);
        }
        
        WorkPlanItem workPlanItem = new WorkPlanItem();
        workPlanItem.setServerId(response.getIntAttribute("id"));
        workPlanItem.setConcurrencyId(response.getIntAttribute("cid"));
        workPlanItem.setWoId(response.getIntAttribute("xw"));
        workPlanItem.setParentWoId(response.getIntAttribute("xp"));
        workPlanItem.setGroupId(response.getIntAttribute("g"));
        workPlanItem.setWorkPlan(workPlan);
        workPlanItem.setLevel(Level.fromInt(parentWo.getServerId() == parentWo.getRootWoId() ? 1 : 2));  
        
        saveWorkPlanItemToDb(workPlanItem);
        
        for (XmlResponseElement childElement : response.getChildren()) {
            if ("i".equals(childElement.getName())) {
                int itemServerId = childElement.getIntAttribute("id");
                int groupId = childElement.getIntAttribute("g");
                WOItem parentWoItem = getExistingWOChildByStorageId(StorageId.fromServerId(itemServerId), WOItem.class);
                parentWoItem.setGroupId(groupId);
                saveWOChildToDB(parentWoItem, WOItem.class);
            } else if ("w".equals(childElement.getName())) {
                // Processing stops at the first "w" element. Any child elements after it are not
                // handled.
                return handleWoResponse(childElement, null, WOResponseMode.WO_CREATE_ONLINE);
            } else {
                Log.e(TAG, "Unknown response child tag for <wpi> request.");
            }
        }
        return null;
    }

    public void saveEquipment(Operation operation, WOEquipment woEquipment) {
        saveWOChildToDB(woEquipment, WOEquipment.class);
        _context.getMessageManager().sendMessage(new WOEquipmentUpdateMessage(operation, woEquipment));
    }

    public void saveNewEquipment(final StorageId woId, final WOEquipment.Type type) {
        saveNewEquipment(woId, new WOEquipment(type));
    }
    
    public void saveNewEquipment(final StorageId woId, final WOEquipment.Type type, final String comment) {
        saveNewEquipment(woId, new WOEquipment(type, comment));
    }

    public void saveNewEquipment(final StorageId woId, final WOEquipment.Type type, final int assetId, final String assetName) {
        saveNewEquipment(woId, new WOEquipment(type, assetId, assetName));
    }
    
    private void saveNewEquipment(final StorageId woId, final WOEquipment woEquipment) {
        WorkOrder wo = getAnyWoByStorageId(woId);
        List<WOEquipment> equipments = wo.getNonDeletedEquipments();
        // A single "not related" entry is a placeholder and is replaced by real equipment. With
        // two or more entries, nothing is removed.
        if (equipments.size() == 1) {
        	/**
        	 * If the only existing equipment is not related,
        	 * it should be deleted.
        	 */
        	WOEquipment existingEquipment = equipments.get(0);
        	if (existingEquipment.isNotRelated()) {
        		deleteEquipment(existingEquipment.getStorageId());
        	}
        }
        woEquipment.setWorkOrder(wo);
        saveEquipment(Operation.INSERT, woEquipment);
    }

    public void deleteEquipment(final StorageId equipmentId) {
        WOEquipment woEquipment = getExistingWOChildByStorageId(equipmentId, WOEquipment.class);
        woEquipment.setDeleted(true);
        saveEquipment(Operation.DELETE, woEquipment);
    }
    
    public WOEquipment getEquipmentByAssetId(StorageId woId, int assetId) {
        WorkOrder wo = getAnyWoByStorageId(woId);
        QueryBuilder<WOEquipment, Integer> b = _dbHelper.queryBuilder(WOEquipment.class);
        b.where()
            .eq("deleted", false).and()
            .eq("workOrder_id", wo).and()
            .eq("_assetId", assetId);
        return b.queryForFirst();
    }
    
    public void saveWoItemToDB(WOItem woItem) {
        saveWOChildToDB(woItem, WOItem.class);
        updateWoDescription(woItem);
    }

    private void updateWoDescription(WOItem woItem) {
        WorkOrder wo = woItem.getWorkOrder();
        _dbHelper.getDaoWrapper(WorkOrder.class).refresh(wo);
        // The WO description follows the item text only while the WO has exactly one item. Refresh
        // first, so the item just saved is counted.
        if (wo.getItems().size() == 1) {
            wo.setDescription(woItem.getItemDescription());
            saveWorkOrderToDB(wo);
        }
    }

    public static enum WOResponseMode {
        WO_DETAILS,
        WO_LIST,
        WO_CREATE,
        WO_CREATE_ONLINE
    }
    

}
