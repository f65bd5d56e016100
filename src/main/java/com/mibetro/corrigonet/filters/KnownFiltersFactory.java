/*
 * Static factory methods for the message filters this app uses, each pairing a filter class with
 * the XML attribute name it writes and the id it carries.
 */
package com.mibetro.corrigonet.filters;

import com.mibetro.common.filters.CommonKnownMessageFiltersFactory;
import com.mibetro.common.filters.FilterByParentServerId;
import com.mibetro.common.filters.FilterByWOServerId;
import com.mibetro.common.filters.MessageFilter;
import com.mibetro.common.storage.StorageId;

public class KnownFiltersFactory extends CommonKnownMessageFiltersFactory {

	/**
	 * These names are non-final statics, so a value reassigned at runtime is used by every filter
	 * built afterwards.
	 */
	public static String TEAM_XML_ATTRIBUTE = "xt";
	public static String WO_SERVER_ID_XML_ATTRIBUTE = "xw";
	public static String PROVIDER_SEARCH_PATTERN_XML_ATTRIBUTE = "d";
	/**
	 * Holds the same value "d" as the provider search pattern name.
	 */
	public static String PRICE_LIST_SEARCH_PATTERN_XML_ATTRIBUTE = "d";
	public static String STOCK_LOCATION_XML_ATTRIBUTE = "xl";
	
	public static FilterByParentServerId byTeamServerId(int serverId) {
		return new FilterByParentServerId(TEAM_XML_ATTRIBUTE, serverId);
	}
	
	public static MessageFilter byWOId(StorageId storageId) {
		return new FilterByWOServerId(WO_SERVER_ID_XML_ATTRIBUTE, storageId);
	}

	public static MessageFilter providersByWOId(StorageId stoageId) {
		// Unlike byWOId, this writes the work order id under ID_XML_ATTRIBUTE from the common
		// factory.
		return new FilterByWOServerId(ID_XML_ATTRIBUTE, stoageId);
	}

	public static MessageFilter providersByConnectivity() {
		return new FilterByProviderConnectivity();
	}

	public static MessageFilter stockLocationsByProductId(int serverId) {
		// The product and location variants differ only in the attribute name, "p" or "l".
		return new FilterByParentServerId("p", serverId);
	}

	public static MessageFilter stockLocationsByLocationId(int serverId) {
		return new FilterByParentServerId("l", serverId);
	}

    public static MessageFilter onlineWorkOrdersByScope() {
        // The scope filter reads the scope from the context when the request is written, not when
        // it is created here.
        return new FilterByScope();
    }

	public static MessageFilter byEmployeeId(int employeeId) {
		return new FilterByParentServerId("xe", employeeId);
	}
}
