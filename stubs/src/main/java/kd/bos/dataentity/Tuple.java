/* Stand-in for the ERP platform's pair. */
package kd.bos.dataentity;

public class Tuple<K, V> {
    public final K item1;
    public final V item2;

    public Tuple(K item1, V item2) {
        this.item1 = item1;
        this.item2 = item2;
    }
}
