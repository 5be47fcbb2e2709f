// Stand-in for the persistence layer's data object: the rows a select read, and the rows to add or update.
package com.adventnet.persistence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataObject {
    final List<Row> rows = new ArrayList<>();
    final List<Row> addedRows = new ArrayList<>();
    final List<Row> updatedRows = new ArrayList<>();

    public Iterator getRows(String tableName) {
        List<Row> found = new ArrayList<>();
        for (Row row : rows) {
            if (row.getTableName().equalsIgnoreCase(tableName)) {
                found.add(row);
            }
        }
        return found.iterator();
    }

    public Row getFirstRow(String tableName) {
        Iterator iter = getRows(tableName);
        return iter.hasNext() ? (Row) iter.next() : null;
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    public void addRow(Row row) {
        rows.add(row);
        addedRows.add(row);
    }

    public void updateRow(Row row) {
        updatedRows.add(row);
    }
}
