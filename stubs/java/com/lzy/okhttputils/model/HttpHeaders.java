// Stands in for the okhttputils library (com.lzy.okhttputils): request headers as name/value pairs.
package com.lzy.okhttputils.model;

import java.util.LinkedHashMap;
import java.util.Map;

/** Header names and values in the order they were put; putting a name again replaces its value. */
public class HttpHeaders {

    private final LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            headersMap.put(key, value);
        }
    }

    public void putAll(HttpHeaders headers) {
        if (headers != null) {
            headersMap.putAll(headers.headersMap);
        }
    }

    public Map<String, String> getHeadersMap() {
        return headersMap;
    }
}
