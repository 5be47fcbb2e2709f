// Stand-in for the persistence layer's query API: a column of a table; the name "*" means all its columns.
package com.adventnet.ds.query;

public class Column {
    private final String table;
    private final String name;

    public Column(String table, String name) {
        this.table = table;
        this.name = name;
    }

    public String toSQL() {
        return table + "." + name;
    }
}
