// Stand-in for the persistence layer's query API: the SelectQuery that builds the SQL.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class SelectQueryImpl implements SelectQuery {
    private final Table table;
    private final List<String> columns = new ArrayList<>();
    private final List<String> sortColumns = new ArrayList<>();
    private final List<Join> joins = new ArrayList<>();
    private Criteria criteria;

    public SelectQueryImpl(Table table) {
        this.table = table;
    }

    public void addSelectColumn(Column column) {
        columns.add(column.toSQL());
    }

    public void addSortColumn(SortColumn sortColumn) {
        sortColumns.add(sortColumn.toSQL());
    }

    public void addJoin(Join join) {
        joins.add(join);
    }

    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    public String toSQL(List<Object> params) {
        StringBuilder sql = new StringBuilder("SELECT " + String.join(", ", columns) + " FROM " + table.getTableName());
        for (Join join : joins) {
            sql.append(join.toSQL(params));
        }
        if (criteria != null) {
            sql.append(" WHERE ").append(criteria.toSQL(params));
        }
        if (!sortColumns.isEmpty()) {
            sql.append(" ORDER BY ").append(String.join(", ", sortColumns));
        }
        return sql.toString();
    }
}
