// Stands in for the okhttputils library (com.lzy.okhttputils): the cache modes a request can name.
package com.lzy.okhttputils.cache;

/** Accepted by BaseRequest.cacheMode; this stand-in keeps no cache, so every request goes to the network. */
public enum CacheMode {
    FIRST_CACHE_THEN_REQUEST
}
