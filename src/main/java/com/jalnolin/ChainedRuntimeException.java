/*
 * Unchecked exception that passes both a message and its cause to RuntimeException.
 */
package com.jalnolin;

public final class ChainedRuntimeException extends RuntimeException {
    public ChainedRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
