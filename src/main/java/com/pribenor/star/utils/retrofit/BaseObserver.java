/*
 * Adapts an RxJava Observer to a single abstract onSuccess, which is called for every emitted
 * value on whatever scheduler the stream observes on. Errors reach only the debug log, and
 * completion does nothing.
 */
package com.pribenor.star.utils.retrofit;

import com.pribenor.star.utils.systemUtils.L;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Hands each reply to onSuccess. A failed request is only logged: the caller hears nothing.
 */
public abstract class BaseObserver<T> implements Observer<T> {

    /**
     * The Disposable is not kept, so nothing here can cancel the request.
     */
    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        L.d("BaseObserver ---- onError----->" + e.toString());
    }

    @Override
    public void onComplete() {

    }

    public abstract void onSuccess(T t);
}
