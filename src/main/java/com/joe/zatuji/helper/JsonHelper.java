package com.joe.zatuji.helper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * Each method builds a new default Gson, so no custom adapters or naming policies apply.
 */
public class JsonHelper {

    /**
     * 转JSON对象，然后转实体bean对象
     * @param json JSON对象
     */
    public static <T> T fromJsonElement(JsonElement json, Type type) {
        return new Gson().fromJson(json, type);
    }

    /**
     * 将json字符串转换成bean对象
     * @param json 数据源
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        return new Gson().fromJson(json, clazz);
    }

    /**
     * JSON转换本地实体Bean（适用于泛型嵌套）
     * @param json JSON串数据对象
     * @param type 数据类型（如：new TypeToken<List<data>>() {}.getType()）
     */
    public static <T> T fromJsonWithType(String json, Type type) {
        // Takes a Type so generic targets such as List keep their element type.
        return new Gson().fromJson(json, type);
    }

    /**
     * 转JSON数据（将bean对象转换成json字符串数据）
     * @param data 数据对象
     */
    public static String toJson(Object data) {
        return new Gson().toJson(data);
    }

    /**
     * 转JSON对象（将bean对象转换成json对象）
     * @param data 数据对象
     */
    public static JsonElement toJsonElement(Object data) {
        return new Gson().toJsonTree(data);
    }

}
