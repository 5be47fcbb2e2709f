// Stand-in for the persistence layer's query API: a column to order a select by.
package com.adventnet.ds.query;

public class SortColumn {
    private final Column column;
    private final boolean ascending;

    public SortColumn(Column column, boolean ascending) {
        this.column = column;
        this.ascending = ascending;
    }

    public String toSQL() {
        return column.toSQL() + (ascending ? " ASC" : " DESC");
    }
}
