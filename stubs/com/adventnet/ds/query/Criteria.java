// Stand-in for the persistence layer's query API: a condition on a column, turned into SQL with bound parameters.
package com.adventnet.ds.query;

import java.util.Collections;
import java.util.List;

public class Criteria {
    private final Column column;
    private final Object value;
    private final int comparator;
    private final Criteria left;
    private final Criteria right;

    /** value is another Column, an Object[] for QueryConstants.IN, or a value bound as a parameter. */
    public Criteria(Column column, Object value, int comparator) {
        this.column = column;
        this.value = value;
        this.comparator = comparator;
        this.left = null;
        this.right = null;
    }

    private Criteria(Criteria left, Criteria right) {
        this.column = null;
        this.value = null;
        this.comparator = QueryConstants.EQUAL;
        this.left = left;
        this.right = right;
    }

    public Criteria and(Criteria other) {
        return new Criteria(this, other);
    }

    /** Appends the values to bind, in order, to params. */
    public String toSQL(List<Object> params) {
        if (left != null) {
            return "(" + left.toSQL(params) + " AND " + right.toSQL(params) + ")";
        }
        if (value instanceof Column) {
            return column.toSQL() + " = " + ((Column) value).toSQL();
        }
        if (comparator == QueryConstants.IN) {
            Object[] values = (Object[]) value;
            Collections.addAll(params, values);
            return column.toSQL() + " IN (" + String.join(", ", Collections.nCopies(values.length, "?")) + ")";
        }
        params.add(value);
        return column.toSQL() + " = ?";
    }
}
