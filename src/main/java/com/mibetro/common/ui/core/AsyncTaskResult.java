package com.mibetro.common.ui.core;

/**
 * The outcome of a background job: either its result or the exception it threw.
 */
public class AsyncTaskResult<T> {
    private T _result;
    private Exception _exception;

    public AsyncTaskResult(T result) {
        _result = result;
    }

    public AsyncTaskResult(Exception exception) {
        _exception = exception;
    }

    /**
     * Null when the job failed. It can also be null on success, so check getException to tell the
     * two apart.
     */
    public T getResult() {
        return _result;
    }

    /** Null when the job succeeded. */
    public Exception getException() {
        return _exception;
    }
}
