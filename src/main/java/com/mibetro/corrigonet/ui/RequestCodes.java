/*
 * Holds the request codes this app passes when it starts activities for a result, adding to those
 * in CommonRequestCodes. Each value comes from UniqueIdGenerator.generateNextGlobalId during class
 * initialization, so the codes are not fixed literals and are only known at run time.
 */
package com.mibetro.corrigonet.ui;

import com.mibetro.common.ui.CommonRequestCodes;
import com.mibetro.common.utils.UniqueIdGenerator;

public class RequestCodes extends CommonRequestCodes {
	
	/**
	 * Static fields are initialized in the order written, so inserting or moving a line shifts the
	 * value of every field after it.
	 */
	public static final int WIZARD_MANGER_CREATE_WO = UniqueIdGenerator.generateNextGlobalId();
	public static final int EDIT_CUSTOM_FIELD = UniqueIdGenerator.generateNextGlobalId();
	
	public static final int GET_CAMERA_IMAGE = UniqueIdGenerator.generateNextGlobalId();
	public static final int GET_GALLERY_IMAGE = UniqueIdGenerator.generateNextGlobalId();

	public static final int RECORD_SOUND = UniqueIdGenerator.generateNextGlobalId();
	
	public static final int SCAN_BARCODE = UniqueIdGenerator.generateNextGlobalId();
	public static final int SCAN_TAG = UniqueIdGenerator.generateNextGlobalId();
	
	public static final int ACTION_MANAGER_GO_BACK = UniqueIdGenerator.generateNextGlobalId();

	public static final int PRODUCT_SEARCH_SCAN_BARCODE = UniqueIdGenerator.generateNextGlobalId();
	
	public static final int ADD_COST = UniqueIdGenerator.generateNextGlobalId();
	public static final int EDIT_COST = UniqueIdGenerator.generateNextGlobalId();
	
	public static final int WON_PROVIDERS_SEARCH_SETTINGS = UniqueIdGenerator.generateNextGlobalId();
	public static final int EDIT_ASSIGNMENT = UniqueIdGenerator.generateNextGlobalId();
	
	public static final int SELECT_IMPAIRMENT_TYPE = UniqueIdGenerator.generateNextGlobalId();
	public static final int EDIT_DESCRIPTION_REQUEST_CODE = UniqueIdGenerator.generateNextGlobalId();
	public static final int EDIT_REASON_REQUEST_CODE = UniqueIdGenerator.generateNextGlobalId();
	public static final int EDIT_DURATION_REQUEST_CODE = UniqueIdGenerator.generateNextGlobalId();
	public static final int EDIT_START_DATE_REQUEST_CODE = UniqueIdGenerator.generateNextGlobalId();

	public static final int CONFIRM_IMPAIRMENT_NOTIFICATIONS_REQUEST_CODE = UniqueIdGenerator.generateNextGlobalId();

	public static final int SYSTEM_GPS_SETTING_REQUEST_CODE = UniqueIdGenerator.generateNextGlobalId();

	public static final int CHANGE_SCOPE_REQUEST_CODE = UniqueIdGenerator.generateNextGlobalId();

	
	/**
	 * The private constructor stops instantiation; the class exists only for its static fields.
	 */
	private RequestCodes() {
		super();
	}
	
}
