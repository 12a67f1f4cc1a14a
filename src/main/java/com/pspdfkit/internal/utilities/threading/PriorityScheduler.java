/*
 * Runs tasks on a fixed pool of daemon threads that all take work from one shared priority queue,
 * and exposes that queue to RxJava as Scheduler instances bound to one priority each. Workers from
 * priority() wrap scheduled runnables in PriorityTask entries. The queue orders these by priority,
 * then by creation time, so equal-priority tasks run in creation order. Delayed work waits on the
 * computation scheduler before it enters the queue. Shutdown clears the running flag and
 * interrupts every pool thread.
 */
package com.pspdfkit.internal.utilities.threading;

import android.os.Process;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.schedulers.ScheduledRunnable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Executor service wrapper with thread pool similar to the {@link java.util.concurrent.Executors#newFixedThreadPool(int, java.util.concurrent.ThreadFactory)}.
 * The execution is prioritized - tasks with higher priority are always executed before tasks with
 * lower priority.
 *
 */
public class PriorityScheduler {

    /**
     * A larger value runs first; compareTo subtracts priorities, so any int works, not just these
     * constants.
     */
    public static final int PRIORITY_BACKGROUND = 1;
    public static final int PRIORITY_LOW = 3;
    public static final int PRIORITY_NORMAL = 5;
    public static final int PRIORITY_HIGH = 10;
    // Even higher priority, tasks with this priority will be added to the top of the queue.
    public static final int PRIORITY_HIGHER = 15;

    @Retention(RetentionPolicy.SOURCE)
    public @interface TaskPriority {}

    private static final String LOG_TAG = "PSPDF.PriorityScheduler";

    /**
     * Loop condition checked by every pool thread; only shutdown sets it to false.
     */
    private boolean running = true;
    /**
     * Single queue shared by all pool threads and all workers; PriorityTask.compareTo decides
     * which task take() returns next.
     */
    @NonNull private final PriorityBlockingQueue<PriorityTask> queue = new PriorityBlockingQueue<>();
    @NonNull private final ExecutorService executorService;
    /**
     * One long-running loop future per thread, kept so shutdown can cancel each one.
     */
    @NonNull private final Future[] tasks;

    public PriorityScheduler(@NonNull final String threadName, final int numThreads) {
        // The ThreadFactory ensures that the name of the threads in the pool are mapped to our naming convention.
        this.executorService =
            Executors.newFixedThreadPool(numThreads, runnable -> {
                // All threads share the same name, and as daemons they do not keep the process
                // alive.
                final Thread thisThread = new Thread(runnable, threadName);
                thisThread.setDaemon(true);
                return thisThread;
            });
        this.tasks = new Future[numThreads];
        for (int taskIndex = 0; taskIndex < numThreads; taskIndex++) {
            // Each submitted loop occupies one pool thread for the scheduler's lifetime, so
            // numThreads is the number of tasks that can run at once.
            tasks[taskIndex] = executorService.submit(() -> {
                while (running) {
                    // Reset on every iteration, so a priority change made by one task does not
                    // carry over to the next.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    try {
                        // take() blocks while the queue is empty, so idle threads wait instead of
                        // spinning.
                        handleTask(queue);
                    } catch (final InterruptedException ignored) {
                        // An interrupt from shutdown ends the loop and frees the thread.
                        break;
                    } catch (Exception e) {
                        PdfLog.e(LOG_TAG, e, "Unhandled exception on priority scheduler");
                        // Rethrowing ends this loop, so this thread stops taking tasks from the
                        // queue.
                        throw e;
                    }
                }
            });
        }
    }

    private static void handleTask(@NonNull final PriorityBlockingQueue<PriorityTask> queue) throws InterruptedException {
        queue.take().run();
    }

    public void awaitShutdown(final long timeout) {
        shutdown();
        try {
            executorService.awaitTermination(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            PdfLog.i(LOG_TAG, "Awaiting for the scheduler's termination failed but the exception was ignored. Maybe it's already terminated?");
            // Restores the interrupt flag so that callers further up can still see it.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Clears pending tasks.
     */
    public void clear() {
        // Only queued tasks are dropped: running tasks continue, and delayed tasks still enter the
        // queue when their delay ends.
        queue.clear();
    }

    /**
     * Check if the pool is idle.
     *
     * @return true if the pool is idle.
     */
    public boolean isIdle() {
        // Counts only queued tasks, not running ones or ones still waiting out a delay.
        return queue.isEmpty();
    }

    /**
     * Returns an instance of worker which associates its priority to each task.
     * All tasks with higher priority will be scheduled before tasks with lower priority.
     *
     * @param priority priority of the task (constant from {@link PriorityScheduler}, higher value means higher priority)
     */
    @NonNull
    public Scheduler priority(final int priority) {
        return new InnerPriorityScheduler(priority);
    }

    /**
     * Stops the scheduler by cancelling all tasks, including the running ones, and shutting down the executor.
     */
    public void shutdown() {
        // The flag is cleared first, so a loop that wakes up exits; cancel(true) then interrupts
        // threads blocked in take().
        running = false;
        for (final Future t : tasks) {
            t.cancel(true);
        }
        executorService.shutdownNow();
    }

    /**
     * Block the current thread until idle.
     */
    public void waitForIdle() {
        // Polls continuously and returns once the queue is empty, which can happen while the last
        // taken task is still running.
        while (!queue.isEmpty()) {
        }
    }

    /**
     * Worker bound to one priority; it tracks each pending task's removal disposable, so dispose()
     * cancels all pending work.
     */
    private static class PriorityWorker extends Scheduler.Worker {

        private final PriorityBlockingQueue<PriorityTask> queue;
        private final int priority;
        @NonNull private final CompositeDisposable compositeDisposable = new CompositeDisposable();

        public PriorityWorker(final PriorityBlockingQueue<PriorityTask> queue, final int priority) {
            this.queue = queue;
            this.priority = priority;
        }

        @Override
        public void dispose() {
            // Runs every tracked removal action, which pulls this worker's pending tasks out of
            // the queue.
            compositeDisposable.dispose();
        }

        @Override
        public boolean isDisposed() {
            return compositeDisposable.isDisposed();
        }

        @Override
        public Disposable schedule(@NonNull final Runnable runnable, final long delay, @NonNull final TimeUnit unit) {
            // The one-element array lets both lambdas refer to the disposable that is created
            // after them.
            final Disposable[] removal = new Disposable[1];
            final PriorityTask task = new PriorityTask(() -> {
                // A task that has started is no longer pending, so its removal is dropped from the
                // tracked set.
                compositeDisposable.delete(removal[0]);
                runnable.run();
            }, priority);
            removal[0] = Disposable.fromRunnable(() -> {
                // Removes the task only if it is still queued; once the task has been taken, this
                // does nothing.
                queue.remove(task);
                compositeDisposable.delete(removal[0]);
            });
            compositeDisposable.add(removal[0]);
            // Example: with a delay of 100 ms, the task is offered after 100 ms unless it was
            // disposed in the meantime. Its timestamp is still its creation time, so it can sort
            // ahead of equal-priority tasks created during the delay.
            if (delay > 0) {
                Schedulers.computation().scheduleDirect(() -> {
                    if (!removal[0].isDisposed()) {
                        queue.offer(task);
                    }
                }, delay, unit);
            } else {
                queue.offer(task);
            }
            return removal[0];
        }
    }

    private static class PriorityTask implements Runnable, Comparable<PriorityTask> {

        private final int priority;
        private final Runnable runnable;
        /**
         * Creation time in nanoseconds, used to break ties between equal priorities.
         */
        private final long timestamp = SystemClock.elapsedRealtimeNanos();

        private PriorityTask(final Runnable runnable, final int priority) {
            this.runnable = runnable;
            this.priority = priority;
        }

        @Override
        public int compareTo(@NonNull final PriorityTask other) {
            // Example: with this priority 5 and the other 10, the result is 5, which is positive,
            // so the other task sorts first.
            if (other.priority != this.priority) {
                // The task with the highest priority should be executed first.
                return other.priority - priority;
            } else {
                // The older task has the smaller timestamp, gets a negative result and sorts
                // first. The difference is clamped to the int range because a gap of about 2.1
                // seconds in nanoseconds overflows an int.
                long nanoDiff = timestamp - other.timestamp;

                if (nanoDiff >= Integer.MAX_VALUE) {
                    return Integer.MAX_VALUE;
                } else {
                    return (int) Math.max(nanoDiff, Integer.MIN_VALUE);
                }
            }
        }

        @Override
        public boolean equals(final Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof PriorityTask)) {
                return false;
            }
            final PriorityTask task = (PriorityTask) other;
            // Equality needs the same runnable, priority and creation time, so queue.remove
            // removes only this exact task.
            return priority == task.priority &&
                timestamp == task.timestamp &&
                runnable.equals(task.runnable);
        }

        @Override
        public int hashCode() {
            // The timestamp is left out, but equal tasks share it anyway, so the hash stays
            // consistent with equals.
            return 31 * runnable.hashCode() + priority;
        }

        @Override
        public void run() {
            runnable.run();
        }
    }

    /**
     * Non-static, so every worker it creates uses the outer instance's queue.
     */
    private class InnerPriorityScheduler extends Scheduler {
        private final int priority;

        public InnerPriorityScheduler(final int priority) {
            this.priority = priority;
        }

        @Override
        public Scheduler.Worker createWorker() {
            return new PriorityWorker(queue, priority);
        }
    }
}
