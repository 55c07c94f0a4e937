/* Stand-in for the ERP platform's container control: the keys of the child controls it holds, in order. */
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public class Container extends Control {
    private final List<String> items = new ArrayList<>();

    public List<String> getItems() {
        return items;
    }

    public void insertControls(int index, List<Map<String, Object>> controls) {
        for (Map<String, Object> control : controls) {
            items.add(Math.min(index++, items.size()), (String) control.get("key"));
        }
    }

    public void deleteControls(String[] keys) {
        items.removeAll(Arrays.asList(keys));
    }
}
