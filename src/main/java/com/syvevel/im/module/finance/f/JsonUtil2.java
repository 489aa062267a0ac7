package com.syvevel.im.module.finance.f;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.util.TypeUtils;

import java.util.List;

public class JsonUtil2 {
    private static final String TAG = JsonUtil2.class.getSimpleName();

    static {
        // Runs once at class load, so every parse and serialize call in this class runs with this
        // fastjson flag already set.
        TypeUtils.compatibleWithJavaBean = true;
    }

    /**
     * 不支持泛型，用于解析单个对象
     *
     * @param jsonString json string
     * @param cls        class type
     * @param <T>        generic
     * @return generic class
     */
    public static <T> T fromJson(String jsonString, Class<T> cls) {
        return JSON.parseObject(jsonString, cls);
    }

    /**
     * 序列化单个对象
     *
     * @param o generic class
     * @return json string
     */
    public static String toJson(Object o) {
        return JSON.toJSONString(o);
    }

    /**
     * 解析类型为List<T>的对象，T不能是泛型
     *
     * @param jsonString json string
     * @param cls        class type
     * @param <T>        generic
     * @return List<T> generic
     */
    public static <T> List<T> listFromJson(String jsonString, Class<T> cls) {
        // Elements are bound to the raw class, so type parameters inside T are not kept.
        return JSON.parseArray(jsonString, cls);
    }
}
