package com.app.lorrera.utils.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * 这里是做简单的对象缓存，不缓存到硬盘上
 */
public class ObjectCache<T> {

    /**
     * Static, so every subclass shares one key space and keys must differ between caches; entries
     * stay in memory only until the process ends.
     */
    private static Map<String, Object> cacheMap = new HashMap<>();

    /**
     * 存入缓存对象
     *
     * @param key   用于获取缓存的key
     * @param value 对象实体
     * @param <T>   对象类型
     */
    public static <T> void put(String key, T value) {
        cacheMap.put(key, value);
    }

    /**
     * 根据给定的key从缓存中获取对象实例
     *
     * @param key          用于获取缓存的key
     * @param defaultValue 默认值
     * @param <T>          对象类型
     * @return 对应的对象
     */
    public static <T> T get(String key, T defaultValue) {
        Object obj = cacheMap.get(key);

        // A key that was stored with a null value also returns defaultValue.
        if (obj == null) {
            return defaultValue;
        }

        // Unchecked cast: a value of another type fails with ClassCastException at the caller.
        return (T) obj;
    }

}
