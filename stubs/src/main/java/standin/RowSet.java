/* Stand-in support: a DataSet over rows held in memory, keyed case-insensitively. */
package standin;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.dataset.AbstractRow;

public class RowSet implements DataSet {
    private final Iterator<Map<String, Object>> rows;

    public RowSet(List<Map<String, Object>> rows) {
        this.rows = rows.iterator();
    }

    @Override
    public boolean hasNext() {
        return rows.hasNext();
    }

    @Override
    public Row next() {
        return new MapRow(rows.next());
    }

    @Override
    public void close() {
    }

    private static final class MapRow extends AbstractRow {
        private final Map<String, Object> values;

        MapRow(Map<String, Object> values) {
            this.values = values;
        }

        @Override
        public RowMeta getRowMeta() {
            return new RowMeta(values.keySet().stream().map(Field::new).toArray(Field[]::new));
        }

        @Override
        public Object get(String field) {
            // Looks up the lower-cased name, so a row map whose keys are not lower case, unlike
            // those Sql.query returns, yields null for every field.
            return values.get(field.toLowerCase(Locale.ROOT));
        }

        @Override
        public Long getLong(String field) {
            return get(field) == null ? null : Values.toLong(get(field));
        }

        @Override
        public String getString(String field) {
            return get(field) == null ? null : Values.toText(get(field));
        }

        @Override
        public Date getDate(String field) {
            return Values.toDate(get(field));
        }
    }
}
