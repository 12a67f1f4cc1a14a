package com.pspdfkit.internal.utilities;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.core.o_2;
import io.reactivex.rxjava3.processors.FlowableProcessor;
import io.reactivex.rxjava3.processors.PublishProcessor;

/**
 * Simple utility class for queuing and synchronizing RxActions.
 *
 * @param <T> Type of incoming items.
 */
public class RxQueue<T> {

    private volatile FlowableProcessor<T> queueBus;

    public RxQueue() {
        // Serialized so that post may be called from several threads.
        queueBus = PublishProcessor.<T>create().toSerialized();
    }

    /**
     * Posts a new item to the queue.
     */
    public void post(@NonNull T item) {
        queueBus.onNext(item);
    }

    /**
     * Returns the stream of posted items, recreating the bus if it has already terminated.
     *
     * @return stream of posted items.
     */
    public @NonNull o_2<T> queue() {
        synchronized (this) {
            // After clearSubscriptions completes the bus, the next subscriber gets a fresh one.
            // Items posted while the bus is completed are dropped.
            if (queueBus.hasComplete() || queueBus.hasThrowable()) {
                queueBus = PublishProcessor.<T>create().toSerialized();
            }
            return queueBus.O4();
        }
    }

    public void clearSubscriptions() {
        queueBus.onComplete();
    }
}
