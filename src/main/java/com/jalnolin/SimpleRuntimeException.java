/*
 * Unchecked exception built from a message alone or from a cause alone.
 */
package com.jalnolin;

public final class SimpleRuntimeException extends RuntimeException {
    public SimpleRuntimeException(String message) {
        super(message);
    }
    public SimpleRuntimeException(Throwable problem){
        super(problem);
    }
}
