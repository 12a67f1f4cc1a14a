/*
 * Keeps listeners waiting for one annotation view to become ready for display, and calls each of
 * them with that view when notified. It then drops them all, so a listener added later waits for
 * the next notification.
 */
package com.pspdfkit.internal.views.annotations;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.internal.utilities.ListenerCollection;

/**
 * Helper class for {@link AnnotationView} to manage {@link AnnotationView.OnReadyForDisplayListener}s.
 *
 * @param <T> The type of annotation shown by the annotation view that this instance is associated with.
 */
public class OnReadyForDisplayListenerCollection<T extends Annotation> {

  @NonNull private final ListenerCollection<AnnotationView.OnReadyForDisplayListener<T>> onReadyForDisplayListeners =
      new ListenerCollection<>();
  /**
   * Fixed at construction; every listener callback receives this same view.
   */
  @NonNull private final AnnotationView<T> annotationView;

  public OnReadyForDisplayListenerCollection(@NonNull final AnnotationView<T> annotationView) {
    this.annotationView = annotationView;
  }

  public void addOnReadyForDisplayListener(@NonNull final AnnotationView.OnReadyForDisplayListener<T> listener) {
    onReadyForDisplayListeners.add(listener);
  }

  public void clearListeners() {
    onReadyForDisplayListeners.clear();
  }

  public void notifyReadyForDisplay() {
    for (final AnnotationView.OnReadyForDisplayListener<T> listener : onReadyForDisplayListeners) {
      listener.onReadyForDisplay(annotationView);
    }

    // Clearing after the loop makes each registration one-shot: a listener must be added again to
    // hear a later notification.
    onReadyForDisplayListeners.clear();
  }

  public void removeOnReadyForDisplayListener(@NonNull final AnnotationView.OnReadyForDisplayListener<T> listener) {
    onReadyForDisplayListeners.remove(listener);
  }
}
