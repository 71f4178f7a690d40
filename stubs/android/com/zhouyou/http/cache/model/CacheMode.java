// Small stand-in for RxEasyHttp (com.zhouyou.http), which is not served by the Maven registry:
// cache modes a request can be given (stored only; this stand-in does no caching).
package com.zhouyou.http.cache.model;

public enum CacheMode {
    NO_CACHE,
    DEFAULT,
    FIRSTREMOTE,
    FIRSTCACHE,
    ONLYREMOTE,
    ONLYCACHE,
    CACHEANDREMOTE
}
