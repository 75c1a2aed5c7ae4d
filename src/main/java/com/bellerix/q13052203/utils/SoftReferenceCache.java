/*
 * Maps string keys to softly referenced values in a Hashtable. The collector may clear a value
 * under memory pressure while its key stays in the map.
 */
package com.bellerix.q13052203.utils;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

/**
 * 二级缓存(软引用缓存)<br>
 * 队列的成员在内存不足时，会被虚拟机回收<br>
 * <li>未加入同步方法，线程不安全
 */
@SuppressWarnings("unchecked")
public class SoftReferenceCache {

    private Hashtable<String, SoftReference> cache = null;
    private ReferenceQueue referenceQueue = null;

    public SoftReferenceCache() {
        cache = new Hashtable<String, SoftReference>();
        referenceQueue = new ReferenceQueue();
    }

    /**
     * 根据key获得对象的引用
     *
     * @param key
     * @return 缓存的对象，不存在或已被回收时为null
     */
    public Object get(String key) {

        // A key whose value was collected is still present in the map, so this returns null for
        // it, the same as for a missing key.
        return cache.containsKey(key) ? cache.get(key).get() : null;
    }

    /**
     * @param key
     * @param value
     * @return key已存在时为false，否则为true
     */
    public boolean put(String key, Object value) {

        boolean ret = false;

        // put never overwrites an entry. A key stays taken even after its value is collected, and
        // put keeps returning false for that key.
        if (cache.containsKey(key)) {
            ret = false;
        } else {
            SoftReference sr = new SoftReference(value,
                    referenceQueue);
            cache.put(key, sr);
            ret = true;
        }

        return ret;
    }
}
