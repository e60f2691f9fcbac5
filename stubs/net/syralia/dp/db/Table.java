/* Stand-in for the host server's configuration database: a table of records in memory, one row a key. */
package net.syralia.dp.db;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class Table<R> {

    private final List<R> rows = new ArrayList<>();
    private final Function<R, List<Object>> key;

    Table(Function<R, List<Object>> key) {
        this.key = key;
    }

    /** @return the first record the query matches, or null */
    public synchronized R get(SQLObj<R> query) {
        for (R row : rows) {
            if (query.matches(row)) {
                return row;
            }
        }
        return null;
    }

    public synchronized ArrayList<R> getList(SQLObj<R> query) {
        ArrayList<R> list = new ArrayList<>();
        for (R row : rows) {
            if (query.matches(row)) {
                list.add(row);
            }
        }
        return list;
    }

    /** @return false where a record of that key is there and may not be replaced */
    public synchronized boolean add(R record, boolean replace) {
        int index = indexOf(record);
        if (index < 0) {
            rows.add(record);
            return true;
        }
        if (replace) {
            rows.set(index, record);
        }
        return replace;
    }

    /** @return false where no record of that key is there */
    public synchronized boolean update(R record) {
        int index = indexOf(record);
        if (index >= 0) {
            rows.set(index, record);
        }
        return index >= 0;
    }

    public synchronized boolean delete(R record) {
        int index = indexOf(record);
        if (index >= 0) {
            rows.remove(index);
        }
        return index >= 0;
    }

    public synchronized boolean delete(SQLObj<R> query) {
        return rows.removeIf(query::matches);
    }

    private int indexOf(R record) {
        List<Object> wanted = key.apply(record);
        for (int i = 0; i < rows.size(); i++) {
            if (key.apply(rows.get(i)).equals(wanted)) {
                return i;
            }
        }
        return -1;
    }
}
