// Stand-in for Novate's com.tamic.novate.Throwable (the Novate HTTP helper is not on Maven Central):
// the error handed to BaseSubscriber.onError when a call fails.
package com.tamic.novate;

public class Throwable extends Exception {
    public Throwable(java.lang.Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
