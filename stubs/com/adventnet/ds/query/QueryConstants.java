// Stand-in for the persistence layer's query API: the comparators a Criteria takes.
package com.adventnet.ds.query;

public interface QueryConstants {
    int EQUAL = 0;
    int IN = 8;
}
