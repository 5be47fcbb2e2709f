// Stand-in for the persistence layer's query API: a join of a second table on a Criteria; type 2 is an inner join.
package com.adventnet.ds.query;

import java.util.List;

public class Join {
    private final String table;
    private final Criteria criteria;

    public Join(String baseTable, String table, Criteria criteria, int type) {
        if (type != 2) {
            throw new IllegalArgumentException("Only inner joins (2) are supported: " + type);
        }
        this.table = table;
        this.criteria = criteria;
    }

    public String toSQL(List<Object> params) {
        return " INNER JOIN " + table + " ON " + criteria.toSQL(params);
    }
}
