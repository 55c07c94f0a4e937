/*
 * A pair whose key is fixed when it is built and whose value can be replaced through setValue, so
 * holders can update the value without building a new pair.
 */
package kd.wtc.wtp.common.constants;

/**
 * 可修改值的二元组
 */
public class MuTableTuple<K, V> {

    private final K key;

    private V value;

    public MuTableTuple(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }

    public void setValue(V value) {
        this.value = value;
    }
}
