// Stand-in for Novate's com.tamic.novate.BaseSubscriber (the Novate HTTP helper is not on Maven
// Central): an rx Subscriber that receives a call's answer through onNext or its failure through
// onError(com.tamic.novate.Throwable).
package com.tamic.novate;

import android.content.Context;

import rx.Subscriber;

public abstract class BaseSubscriber<T> extends Subscriber<T> {
    public BaseSubscriber(Context context) {
    }

    public abstract void onError(Throwable e);

    @Override
    public void onError(java.lang.Throwable e) {
        onError(e instanceof Throwable ? (Throwable) e : new Throwable(e));
    }

    @Override
    public void onCompleted() {
    }
}
