// Stand-in for the persistence layer's row: a table's column values, names matched without regard to case.
package com.adventnet.persistence;

import java.util.Map;
import java.util.TreeMap;

public class Row {
    private final String tableName;
    final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public Row(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public void set(String column, Object value) {
        values.put(column, value);
    }

    public Object get(String column) {
        return values.get(column);
    }
}
