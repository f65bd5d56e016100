/*
 * Holds the fixed two-way registry between static data classes and the one-letter codes used in
 * requests and responses, filled once in the static initializer. Each registration stores a
 * StaticDataTypeInfo under the class and the class under the code. StaticDataMessage looks up its
 * code and loadAll flag through getRequestTypeInfo. buildMessages creates one message for every
 * registered class, or one for each code in a string sent by the server.
 */
package com.mibetro.corrigonet.staticdata;

import com.mibetro.common.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StaticDataTypes {
    
    private static final String TAG = "StaticDataTypes";
    
    /**
     * Both maps are only written during class initialization and are read afterwards.
     */
    private static final Map<Class<? extends StaticData>, StaticDataTypeInfo>
            _clazzToType = new HashMap<Class<? extends StaticData>, StaticDataTypeInfo>();
    private static final Map<String, Class<? extends StaticData>>
            _typeToClazz = new HashMap<String, Class<? extends StaticData>>();

    static {
        // Register all static data objects
        registerRequestType("l", true, LaborCode.class);
        // Registering the same code or class twice would replace the earlier entry in the matching
        // map.
        registerRequestType("s", SubType.class);
        registerRequestType("p", Priority.class);
        registerRequestType("i", Disposition.class);
        registerRequestType("w", WorkflowSettings.class);
        registerRequestType("a", ActionReason.class);
        registerRequestType("r", RepairCode.class);
        registerRequestType("c", WOCustomFieldMetaData.class);
        registerRequestType("t", AssetAttributeMetaData.class);
        registerRequestType("n", WONService.class);
        registerRequestType("e", Specialty.class);
        registerRequestType("b", ARBillStatusMetaData.class);
    }

    /**
     * Shorthand for a registration with loadAll set to false.
     */
    private static void registerRequestType(String requestType, Class<? extends StaticData> clazz) {
        registerRequestType(requestType, false, clazz);
    }

    private static void registerRequestType(String requestType, boolean loadAll, Class<? extends StaticData> clazz) {
        _clazzToType.put(clazz, new StaticDataTypeInfo(clazz, requestType, loadAll));
        _typeToClazz.put(requestType, clazz);
    }

    /**
     * Immutable description of one registered type: its class, its XML code and whether full loads
     * are requested with the "a" flag.
     */
    static class StaticDataTypeInfo {
        public final Class<? extends StaticData> clazz;
        public final String xmlTypeName;
        public final boolean loadAll;

        StaticDataTypeInfo(Class<? extends StaticData> clazz, String xmlTypeName, boolean loadAll) {
            this.clazz = clazz;
            this.xmlTypeName = xmlTypeName;
            this.loadAll = loadAll;
        }

    }

    /**
     * Iterates a HashMap key set, so the order of the messages is not defined.
     */
    public static Iterable<StaticDataMessage<? extends StaticData>> buildMessages() {
        ArrayList<StaticDataMessage<? extends StaticData>> messages = new ArrayList<StaticDataMessage<? extends StaticData>>();
        for (Class<? extends StaticData> clazz : _clazzToType.keySet()) {
            messages.add(new StaticDataMessage(clazz));
        }
        return messages;
    }

    /**
     * Each character is one type code. For example, "lpx" gives messages for LaborCode and
     * Priority and logs x as unknown. A repeated code produces a repeated message.
     */
    public static Iterable<StaticDataMessage<? extends StaticData>> buildMessages(String types) {
        ArrayList<StaticDataMessage<? extends StaticData>> messages = new ArrayList<StaticDataMessage<? extends StaticData>>();
        for (int i = 0; i < types.length(); ++i) {
            String type = Character.toString(types.charAt(i));
            Class<? extends StaticData> clazz = _typeToClazz.get(type);
            if (clazz != null) {
                messages.add(new StaticDataMessage(clazz));
            } else {
                Log.e(TAG, "Unknown static data type: " + type);
            }
        }
        return messages;
    }

    /**
     * Returns null for a class that has not been registered.
     */
    static StaticDataTypeInfo getRequestTypeInfo(Class<? extends StaticData> clazz) {
        return _clazzToType.get(clazz);
    }
}
