package com.pspdfkit.internal.views.annotations;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Class for tracking a set of {@link AnnotationView}s for readiness to be displayed on screen.
 */
public class AnnotationViewsReadyDetector {

    /**
     * Called at most once per onceAllViewsReady registration.
     */
    public interface OnAllViewsReadyListener {
        void onAllViewsReady();
    }

    /**
     * Views leave this set as they report ready. The synchronized set allows those reports to
     * arrive from other threads.
     */
    @NonNull
    private final Set<AnnotationView> unreadyViews = Collections.synchronizedSet(new HashSet<AnnotationView>());

    /**
     * This is non-null only while a registration is waiting. It is cleared when it fires.
     */
    @Nullable
    private OnAllViewsReadyListener onAllViewsReadyListener;

    /**
     * Adds a annotation view to be tracked before calling onReady.
     *
     * @param annotationView The annotation view to add for tracking.
     * @param <T>            The type of the annotation added.
     */
    public <T extends Annotation> void add(@NonNull AnnotationView<T> annotationView) {
        // Adding is rejected only while a listener is pending. Once it has fired and been cleared,
        // add works again.
        if (onAllViewsReadyListener != null) {
            throw new IllegalStateException("Calling add() not allowed after callOnReady().");
        }

        unreadyViews.add(annotationView);
        annotationView.addOnReadyForDisplayListener(readyAnnotationView -> {
            unreadyViews.remove(readyAnnotationView);
            // Readiness before onceAllViewsReady only shrinks the set. The listener fires on the
            // last removal and is cleared so it runs once.
            OnAllViewsReadyListener readyListener = null;
            synchronized (unreadyViews) {
                if (onAllViewsReadyListener != null && unreadyViews.isEmpty()) {
                    readyListener = onAllViewsReadyListener;
                    onAllViewsReadyListener = null;
                }
            }
            if (readyListener != null) {
                readyListener.onAllViewsReady();
            }
        });
    }

    /**
     * Sets a listener which gets invoked when all added annotation views are ready for display
     * or if the set is already empty (i.e. the view is already ready).
     *
     * @param onAllViewsReadyListener The listener to invoke once all tracked annotation views are ready for display.
     */
    public void onceAllViewsReady(@NonNull OnAllViewsReadyListener onAllViewsReadyListener) {
        OnAllViewsReadyListener readyListener = null;
        synchronized (unreadyViews) {
            this.onAllViewsReadyListener = onAllViewsReadyListener;
            // If no views are pending, for example when none were added, the listener fires
            // immediately.
            if (unreadyViews.isEmpty()) {
                // Already ready.
                readyListener = this.onAllViewsReadyListener;
                this.onAllViewsReadyListener = null;
            }
        }
        if (readyListener != null) {
            readyListener.onAllViewsReady();
        }
    }
}
