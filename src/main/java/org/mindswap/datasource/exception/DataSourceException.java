/*
 * Checked exception for failing data source writes; SiteDataSource.add wraps any submit or reload
 * failure in it, passing the original as the cause.
 */
package org.mindswap.datasource.exception;

public class DataSourceException extends Exception {

    public DataSourceException(String theMsg, Throwable theThrowable) {
        super(theMsg, theThrowable);
    }

    public DataSourceException(Throwable theThrowable) {
        super(theThrowable);
    }

    public DataSourceException(String theMsg) {
        super(theMsg);
    }

    public DataSourceException() {
        super();
    }
}
