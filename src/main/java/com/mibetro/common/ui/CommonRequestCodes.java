/*
 * Holds activity request codes that are assigned at class initialization by UniqueIdGenerator
 * instead of being written as literals, so callers compare against these constants, not fixed
 * numbers.
 */
package com.mibetro.common.ui;

import com.mibetro.common.utils.UniqueIdGenerator;

public class CommonRequestCodes {

    public static final int ONLINE_SELECTION_LIST_MODEL_LIST = UniqueIdGenerator
            .generateNextGlobalId();

    public static final int ONLINE_SELECTION_LIST_MODEL_FILTER = UniqueIdGenerator
            .generateNextGlobalId();

    public static final int SIGN_PRINTOUT_ACTIVITY = UniqueIdGenerator
            .generateNextGlobalId();

    public static final int START_ACTIVITY_FAKE_REQUEST_CODE =
            UniqueIdGenerator.generateNextGlobalId();


    protected CommonRequestCodes() {
        super();
    }

}
