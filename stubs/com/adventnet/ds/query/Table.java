// Stand-in for the persistence layer's query API: a table named in a query.
package com.adventnet.ds.query;

public class Table {
    private final String name;

    public Table(String name) {
        this.name = name;
    }

    public String getTableName() {
        return name;
    }
}
