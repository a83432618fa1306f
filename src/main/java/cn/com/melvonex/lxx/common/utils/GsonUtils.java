/*
 * Parses JSON with one shared Gson. The Type overload serves generic targets such as lists of
 * beans.
 */
package cn.com.melvonex.lxx.common.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonUtils {

    private static final Gson gson = new Gson();

    public static <T> T jsonToBean(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static <T> T jsonToBean(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
