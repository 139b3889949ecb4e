/*
 * Works through a stored queue of Firebase Cloud Messaging topic subscribe and unsubscribe
 * operations and schedules retries with backoff. create builds the store and the instance in a
 * task on the scheduler. syncIfNeeded calls startSyncIfIdle when the queue holds an operation, and
 * that schedules a TopicSyncTask unless the syncScheduled flag is already set. processQueue peeks
 * each operation and sends it through MessagingRpc, waiting at most 30 seconds. Only on success
 * does it remove the operation and complete one waiting TaskCompletionSource; on a transient
 * failure it returns false.
 */
package com.jalnolin;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PendingTopicOperations {
    /**
     * 8 hours, 28800 seconds, the upper bound for the retry delay.
     */
    public static final long SYNC_INTERVAL_SECONDS = TimeUnit.HOURS.toSeconds(8);
    public final MessagingRpc client;
    public final Context context;
    public final FirebaseMessaging messaging;
    public final InstanceMetadata store;
    public final ScheduledExecutorService scheduler;
    public final TopicOperationStore queue;
    /**
     * Maps an operation key to a deque of waiting TaskCompletionSource objects; access is
     * synchronized on the map itself.
     */
    public final Map pendingTasks = new CompactMap();
    /**
     * Read and written only through the synchronized accessors, which guard it with this
     * instance's lock.
     */
    public boolean syncScheduled = false;

    public PendingTopicOperations(FirebaseMessaging messaging, InstanceMetadata store, TopicOperationStore queue, MessagingRpc client, Context context,
                                  ScheduledExecutorService scheduler) {
        this.messaging = messaging;
        this.store = store;
        this.queue = queue;
        this.client = client;
        this.context = context;
        this.scheduler = scheduler;
    }

    public static void awaitTask(Task task) throws IOException {
        try {
            // Interruption or the 30-second timeout becomes IOException "SERVICE_NOT_AVAILABLE",
            // which processOperation treats as retryable.
            Tasks.await(task, 30L, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            // IOException and RuntimeException causes are rethrown unchanged; any other cause is
            // wrapped in a new IOException.
            if (cause instanceof IOException) {
                throw ((IOException) cause);
            } else if (cause instanceof RuntimeException) {
                throw ((RuntimeException) cause);
            }
            throw new IOException(e);
        } catch (InterruptedException | TimeoutException e) {
            throw new IOException("SERVICE_NOT_AVAILABLE", e);
        }
    }

    public static boolean isDebugLoggable() {
        // Level 3 is Log.DEBUG, so this reports whether debug logging is on for the
        // FirebaseMessaging tag.
        return Log.isLoggable("FirebaseMessaging", 3);
    }

    public static Task create(FirebaseMessaging messaging, InstanceMetadata store, MessagingRpc client, Context context,
                       ScheduledExecutorService scheduler) {
        // Runs on the scheduler, so loading the operation store does not block the caller's
        // thread.
        return Tasks.call(scheduler, () -> {
            TopicOperationStore queue = TopicOperationStore.getInstance(context, scheduler);
            return new PendingTopicOperations(messaging, store, queue, client, context, scheduler);
        });
    }

    /**
     * Peeks without removing, so the operation stays queued for processQueue.
     */
    public boolean hasQueuedOperation() {
        return (queue.peek() != null);
    }

    public synchronized boolean isSyncScheduled() {
        return syncScheduled;
    }

    /**
     * Completes only the head source for the key. With two waiting sources, the first call
     * completes one and keeps the key; the second completes the other and drops the key.
     */
    public final void resolveTask(TopicOperation operation) {
        synchronized (pendingTasks) {
            String batchId = operation.getKey();
            if (pendingTasks.containsKey(batchId)) {
                ArrayDeque taskStack = (ArrayDeque) pendingTasks.get(batchId);
                TaskCompletionSource taskCompletionSource = (TaskCompletionSource) taskStack.poll();
                if (taskCompletionSource != null) {
                    taskCompletionSource.setResult(null);
                }
                if (taskStack.isEmpty()) {
                    pendingTasks.remove(batchId);
                }
            }
        }
    }

    public final void subscribeTopic(String topic) throws IOException {
        // Blocks the calling thread until the RPC task finishes or awaitTask gives up.
        PendingTopicOperations.awaitTask(client.subscribe(messaging.k(), topic));
    }

    public final void unsubscribeTopic(String topic) throws IOException {
        PendingTopicOperations.awaitTask(client.unsubscribe(messaging.k(), topic));
    }

    /**
     * "S" subscribes and "U" unsubscribes; any other code is skipped but still returns true, so
     * the queue moves past it.
     */
    public boolean processOperation(TopicOperation operation) throws IOException {
        try {
            switch (operation.getOperation()) {
                case "S":
                    subscribeTopic(operation.getTopic());
                    if (PendingTopicOperations.isDebugLoggable()) {
                        operation.getTopic();
                    }
                    break;
                case "U":
                    unsubscribeTopic(operation.getTopic());
                    if (PendingTopicOperations.isDebugLoggable()) {
                        operation.getTopic();
                    }
                    break;
                default:
                    PendingTopicOperations.isDebugLoggable();
                    break;
            }

            return true;
        } catch (IOException e) {
            // Transient service errors are retried later instead of failing.
            if ("SERVICE_NOT_AVAILABLE".equals(e.getMessage()) || "INTERNAL_SERVER_ERROR".equals(e.getMessage())) {
                e.getMessage();
                return false;
            }
            if (e.getMessage() != null) {
                throw e;
            }
            return false;
        }
    }

    public boolean processQueue() throws IOException {
        while (true) {
            TopicOperation operation;
            // Only the peek holds the lock; the network call runs outside it, so isSyncScheduled
            // and setSyncScheduled are not blocked while a request is pending.
            synchronized (this) {
                operation = queue.peek();
                if (operation == null) {
                    isDebugLoggable();
                    return true;
                }
            }

            // A failed operation stays at the head of the queue, so nothing behind it is sent
            // until a later run succeeds with it.
            if (!processOperation(operation)) {
                return false;
            }
            // Removed only after success, so an exception thrown mid-send leaves the operation
            // queued for the next run.
            queue.remove(operation);
            resolveTask(operation);
        }
    }

    public void scheduleRetry(Runnable task, long delaySeconds) {
        scheduler.schedule(task, delaySeconds, TimeUnit.SECONDS);
    }

    public synchronized void setSyncScheduled(boolean syncScheduled) {
        this.syncScheduled = syncScheduled;
    }

    /**
     * Skips scheduling while a sync is flagged, so repeated calls do not queue duplicate tasks.
     */
    public final void startSyncIfIdle() {
        if (isSyncScheduled()) {
            return;
        }
        scheduleSync(0);
    }

    public void scheduleSync(long delaySeconds) {
        // Back off by doubling the delay, between 30 seconds and the sync interval.
        long nextDelay = Math.min(Math.max(30L, 2 * delaySeconds), SYNC_INTERVAL_SECONDS);
        // The task waits delaySeconds, and nextDelay is handed to it for the attempt after.
        // Example: scheduleSync(0) runs now with 30 next; 30 gives 60; 20000 gives 40000, capped
        // at 28800.
        scheduleRetry(new TopicSyncTask(this, context, store, nextDelay), delaySeconds);
        // Set after scheduling; scheduleSync itself never checks the flag, only startSyncIfIdle
        // does.
        setSyncScheduled(true);
    }

    public void syncIfNeeded() {
        if (hasQueuedOperation()) {
            startSyncIfIdle();
        }
    }
}
