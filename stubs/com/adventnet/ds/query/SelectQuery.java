// Stand-in for the persistence layer's query API: a select over a table, its joins, a Criteria and a sort order.
package com.adventnet.ds.query;

import java.util.List;

public interface SelectQuery {
    void addSelectColumn(Column column);

    void addSortColumn(SortColumn sortColumn);

    void addJoin(Join join);

    void setCriteria(Criteria criteria);

    /** Appends the values to bind, in order, to params. */
    String toSQL(List<Object> params);
}
