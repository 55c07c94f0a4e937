/* Stand-in for a field of the ERP platform's query result metadata. */
package kd.bos.algo;

public class Field {
    private final String name;

    public Field(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
