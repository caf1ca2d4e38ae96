/*
 * One-method generic callback that hands a result of type T to its listener.
 */
package com.pribenor.star.utils.retrofit;

public interface GetJsonObject<T> {
    void getJsonIbject(T data);
}
