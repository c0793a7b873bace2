// Stand-in for the Tencent MTA statistics SDK's service: the common key-values per event, kept in memory.
package com.tencent.stat;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class StatServiceImpl {
    private static final Map<String, Properties> commonKeyValues = new HashMap<String, Properties>();

    public static synchronized void setCommonKeyValueForKVEvent(String eventId, Properties properties) {
        commonKeyValues.put(eventId, properties);
    }

    public static synchronized Properties getCommonKeyValueForKVEvent(String eventId) {
        return commonKeyValues.get(eventId);
    }
}
