/*
 * Wraps a plain Executor as a dispatcher. dispatch hands each runnable to the executor. If the
 * executor throws RejectedExecutionException, the context's job is cancelled with that error and
 * the runnable goes to the fallback dispatcher instead. close shuts the executor down only when it
 * is an ExecutorService. Equality and hash code follow the identity of the wrapped executor.
 */
package com.jalnolin;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

public final class ExecutorDispatcher extends ExecutorDispatcherBase implements Marker {
    public final Executor executor;

    public ExecutorDispatcher(Executor executor) {
        this.executor = executor;
        ExecutorSupport.prepareExecutor(getExecutor());
    }

    public Executor getExecutor() {
        return this.executor;
    }

    @Override
    public void dispatch(ExecutionContext context, Runnable runnable) {
        try {
            Executor executor = getExecutor();
            TaskTimeSource.current();
            executor.execute(runnable);
        } catch (RejectedExecutionException e) {
            TaskTimeSource.current();
            // Cancels the job before the fallback runs the task, so the runnable still executes
            // but sees a cancelled context.
            handleRejection(context, e);
            // Run the task on the fallback dispatcher once this executor refuses it.
            DefaultDispatchers.fallback().dispatch(context, runnable);
        }
    }

    public final void handleRejection(ExecutionContext context, RejectedExecutionException rejectedExecutionException) {
        CoroutineKt.cancelJob(context, CancellationSupport.create("The task was rejected", rejectedExecutionException));
    }

    public void close() {
        Executor executor = getExecutor();
        ExecutorService executorService = executor instanceof ExecutorService ? (ExecutorService) executor : null;
        if (executorService != null) {
            executorService.shutdown();
        }
    }

    public boolean equals(Object obj) {
        // Compares executors with ==, so two dispatchers are equal only when they wrap the very
        // same executor instance.
        return (obj instanceof ExecutorDispatcher) && ((ExecutorDispatcher) obj).getExecutor() == getExecutor();
    }

    public int hashCode() {
        return System.identityHashCode(getExecutor());
    }

    public String toString() {
        return getExecutor().toString();
    }
}
