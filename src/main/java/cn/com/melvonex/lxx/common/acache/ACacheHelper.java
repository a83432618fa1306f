/*
 * Static wrapper around a single ACache instance obtained for ENV.jsonCache, used to store, read
 * and remove string values by key. Each method fetches the cache again if the field is null, so
 * callers need no setup call before using any of them.
 */
package cn.com.melvonex.lxx.common.acache;

import cn.com.melvonex.lxx.config.ENV;

public class ACacheHelper {

    private static ACache mCache = ACache.get(ENV.jsonCache);

    public static void putJSONObjString(String key,String jsonString){
        if (mCache == null){
            mCache = ACache.get(ENV.jsonCache);
        }
        mCache.put(key,jsonString);
    }

    public static String getJSONObjString(String key){
        if (mCache == null){
            mCache = ACache.get(ENV.jsonCache);
        }
        String value = mCache.getAsString(key);
        return value;
    }
    /**
     * remove key
     * @param key
     */
    public static void removeJSONObjString(String key){
        if (mCache == null){
            mCache = ACache.get(ENV.jsonCache);
        }
        mCache.remove(key);
    }

    public static void cleanAll(){
        if (mCache == null){
            mCache = ACache.get(ENV.jsonCache);
        }
        mCache.clear();
    }


}
