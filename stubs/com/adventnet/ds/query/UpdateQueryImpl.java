// Stand-in for the persistence layer's query API: an UPDATE of one table's columns where a Criteria holds.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class UpdateQueryImpl {
    private final String table;
    private final List<String> columns = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();
    private Criteria criteria;

    public UpdateQueryImpl(String table) {
        this.table = table;
    }

    public void setUpdateColumn(String column, Object value) {
        columns.add(column + " = ?");
        values.add(value);
    }

    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    /** Appends the values to bind, in order, to params. */
    public String toSQL(List<Object> params) {
        params.addAll(values);
        String sql = "UPDATE " + table + " SET " + String.join(", ", columns);
        return criteria == null ? sql : sql + " WHERE " + criteria.toSQL(params);
    }
}
