/*
 * Narrower checked exception declared by query, asModel and getResource; being a
 * DataSourceException subclass, a handler for DataSourceException also catches it.
 */
package org.mindswap.datasource.exception;

public class QueryException extends DataSourceException {

    public QueryException(String theMsg, Throwable theThrowable) {
        super(theMsg, theThrowable);
    }

    public QueryException(Throwable theThrowable) {
        super(theThrowable);
    }

    public QueryException(String theMsg) {
        super(theMsg);
    }

    public QueryException() {
        super();
    }
}
