/*
 * Coroutine debug hooks that only pass each argument to Intrinsics.checkNotNullParameter with its
 * name; creation returns the completion unchanged, while resume and suspend do nothing more.
 */
package com.jalnolin;

public abstract class DebugProbesKt {
    public static final Continuation probeCoroutineCreated(Continuation completion) {
        Intrinsics.checkNotNullParameter(completion, "completion");
        return completion;
    }

    public static final void probeCoroutineResumed(Continuation frame) {
        Intrinsics.checkNotNullParameter(frame, "frame");
    }

    public static final void probeCoroutineSuspended(Continuation frame) {
        Intrinsics.checkNotNullParameter(frame, "frame");
    }
}
