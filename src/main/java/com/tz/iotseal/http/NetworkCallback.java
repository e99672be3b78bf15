/*
 * Receives an HTTP result: response text on success, the exception on failure.
 */
package com.tz.iotseal.http;

public interface NetworkCallback<T> {
    void onGetSuccess(String result);

    void onGetFail(Exception e);
}
