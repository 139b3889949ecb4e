/*
 * Builds debug text for objects: the simple class name, the identity hash in hex, and a label for
 * a continuation. That label falls back to class name plus hash when the continuation's toString
 * throws.
 */
package com.jalnolin;

public abstract class DebugStrings {
    public static final String simpleClassName(Object obj) {
        return obj.getClass().getSimpleName();
    }
    public static final String identityHashHex(Object obj) {
        // Uses the identity hash, so an overridden hashCode does not change the output.
        return Integer.toHexString(System.identityHashCode(obj));
    }
    /**
     * WrappedContinuation uses its own toString directly; any other continuation is formatted
     * inside a ResultBox, so a throwing toString is kept as a failure instead of escaping.
     */
    public static final String safeToString(Continuation continuation) {
        Object result;
        if (continuation instanceof WrappedContinuation) {
            return continuation.toString();
        }
        try {
            ResultBox.Companion companion = ResultBox.Companion;
            result = ResultBox.wrap(continuation + "@" + identityHashHex(continuation));
        } catch (Throwable throwable) {
            ResultBox.Companion failureCompanion = ResultBox.Companion;
            result = ResultBox.wrap(ResultFailures.createFailure(throwable));
        }
        // Fall back to the class name when toString() itself failed.
        if (ResultBox.exceptionOf(result) != null) {
            result = continuation.getClass().getName() + '@' + identityHashHex(continuation);
        }
        return (String) result;
    }
}
