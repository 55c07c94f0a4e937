/* Stand-in for the ERP platform's container control: it takes the child controls the project inserts or deletes; no layout is drawn in this process. */
package kd.bos.form.container;

import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public class Container extends Control {
    public void insertControls(int index, List<Map<String, Object>> controls) {
    }

    public void deleteControls(String[] keys) {
    }
}
