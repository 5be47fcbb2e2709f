// Stand-in for the persistence layer's checked exception; wraps the SQLException behind it.
package com.adventnet.persistence;

public class DataAccessException extends Exception {
    public DataAccessException(Throwable cause) {
        super(cause);
    }
}
