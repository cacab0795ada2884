/*
 * Reports an outcome of type T: success with the result, or error.
 */
package com.mitarel.listener;

public interface StatusCallback<T> {
    void success(T result);

    void error(T data);
}
