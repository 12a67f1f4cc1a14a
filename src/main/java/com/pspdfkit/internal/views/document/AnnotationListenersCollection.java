/*
 * Fans out annotation selection, creation-mode, editing-mode and annotation-update events to
 * separate lists of registered listeners. Selection and mode events come through the dispatcher
 * methods, which require the UI thread and call listeners directly. Update events arrive from the
 * current document's annotation provider and are reposted through the threading helper before
 * being passed on. The update list's change callback registers this object on that provider while
 * update listeners exist and removes it when the list is empty. setDocument moves the registration
 * when the document changes, and clear empties every list.
 */
package com.pspdfkit.internal.views.document;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.specialMode.AnnotationEventDispatcher;
import com.pspdfkit.internal.utilities.ListenerCollection;
import com.pspdfkit.internal.utilities.Threading;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AnnotationListenersCollection implements AnnotationEventDispatcher, AnnotationProvider.OnAnnotationUpdatedListener {
    /**
     * Used in two ways: the notify methods assert the UI thread through it, and the provider
     * callbacks repost their work through it.
     */
    @NonNull
    private final Threading threading;
    @NonNull
    private final ListenerCollection<AnnotationManager.OnAnnotationSelectedListener> annotationSelectedListeners = new ListenerCollection<>();
    @NonNull
    private final ListenerCollection<AnnotationManager.OnAnnotationDeselectedListener> annotationDeselectedListeners = new ListenerCollection<>();
    @NonNull
    private final ListenerCollection<AnnotationManager.OnAnnotationCreationModeChangeListener> annotationCreationModeChangeListeners = new ListenerCollection<>();
    @NonNull
    private final ListenerCollection<AnnotationManager.OnAnnotationCreationModeSettingsChangeListener> annotationCreationModeSettingsChangeListeners = new ListenerCollection<>();
    @NonNull
    private final ListenerCollection<AnnotationManager.OnAnnotationEditingModeChangeListener> annotationEditingModeChangeListeners = new ListenerCollection<>();
    // Keeps the document's provider registration in sync with the number of registered listeners.
    @NonNull
    private final ListenerCollection<AnnotationProvider.OnAnnotationUpdatedListener> annotationUpdatedListeners = new ListenerCollection<>(collection -> onAnnotationUpdatedListenersChanged());
    /**
     * Stays null until setDocument is called. While it is null, changes to the update list reach
     * no provider, and registration waits until setDocument re-syncs.
     */
    @Nullable
    private PdfDocument document;

    public AnnotationListenersCollection(@NonNull Threading threading) {
        this.threading = threading;
    }

    /**
     * Every notify method calls this before reading any list. The add, remove and provider
     * callback methods do not call it.
     */
    private void ensureUiThread() {
        this.threading.ensureUiThread("Annotation listeners touched on non ui thread.");
    }

    /**
     * Makes provider registration follow the update list. Adding the first update listener with a
     * document set registers this object, and removing the last one unregisters it. Each call with
     * a non-empty list calls add again, so it relies on the provider handling repeated
     * registration.
     */
    private void onAnnotationUpdatedListenersChanged() {
        if (this.document != null) {
            if (this.annotationUpdatedListeners.isEmpty()) {
                this.document.getAnnotationProvider().removeOnAnnotationUpdatedListener(this);
            } else {
                this.document.getAnnotationProvider().addOnAnnotationUpdatedListener(this);
            }
        }
    }

    @Override
    public void addOnAnnotationCreationModeChangeListener(@NonNull AnnotationManager.OnAnnotationCreationModeChangeListener listener) {
        this.annotationCreationModeChangeListeners.add(listener);
    }

    @Override
    public void addOnAnnotationCreationModeSettingsChangeListener(@NonNull AnnotationManager.OnAnnotationCreationModeSettingsChangeListener listener) {
        this.annotationCreationModeSettingsChangeListeners.add(listener);
    }

    @Override
    public void addOnAnnotationDeselectedListener(@NonNull AnnotationManager.OnAnnotationDeselectedListener listener) {
        this.annotationDeselectedListeners.add(listener);
    }

    @Override
    public void addOnAnnotationEditingModeChangeListener(@NonNull AnnotationManager.OnAnnotationEditingModeChangeListener listener) {
        this.annotationEditingModeChangeListeners.add(listener);
    }

    @Override
    public void addOnAnnotationSelectedListener(@NonNull AnnotationManager.OnAnnotationSelectedListener listener) {
        this.annotationSelectedListeners.add(listener);
    }

    /**
     * This goes through the update list's change callback, so the provider registration can change
     * as a side effect.
     */
    @Override
    public void addOnAnnotationUpdatedListener(@NonNull AnnotationProvider.OnAnnotationUpdatedListener listener) {
        this.annotationUpdatedListeners.add(listener);
    }

    /**
     * The update list is emptied first, and its change callback then unregisters this object from
     * the provider. The document reference is kept, so adding an update listener later registers
     * this object again.
     */
    public void clear() {
        this.annotationUpdatedListeners.clear();
        this.annotationCreationModeChangeListeners.clear();
        this.annotationCreationModeSettingsChangeListeners.clear();
        this.annotationEditingModeChangeListeners.clear();
        this.annotationSelectedListeners.clear();
        this.annotationDeselectedListeners.clear();
    }

    /**
     * Returns a copy, so a caller can iterate over it while listeners are added or removed without
     * changing what it sees.
     */
    public List<AnnotationManager.OnAnnotationDeselectedListener> getAnnotationDeselectedListeners() {
        return new ArrayList<>(this.annotationDeselectedListeners.get());
    }

    public List<AnnotationManager.OnAnnotationSelectedListener> getAnnotationSelectedListeners() {
        return new ArrayList<>(this.annotationSelectedListeners.get());
    }

    public List<AnnotationProvider.OnAnnotationUpdatedListener> getAnnotationUpdatedListeners() {
        return new ArrayList<>(this.annotationUpdatedListeners.get());
    }

    @Override
    public void notifyAnnotationCreationModeChanged(@NonNull AnnotationCreationController controller) {
        ensureUiThread();
        Iterator<AnnotationManager.OnAnnotationCreationModeChangeListener> it = this.annotationCreationModeChangeListeners.iterator();
        while (it.hasNext()) {
            it.next().onChangeAnnotationCreationMode(controller);
        }
    }

    /**
     * Entered, changed and exited callbacks all go to the same creation-mode listener list.
     */
    @Override
    public void notifyAnnotationCreationModeEntered(@NonNull AnnotationCreationController controller) {
        ensureUiThread();
        Iterator<AnnotationManager.OnAnnotationCreationModeChangeListener> it = this.annotationCreationModeChangeListeners.iterator();
        while (it.hasNext()) {
            it.next().onEnterAnnotationCreationMode(controller);
        }
    }

    @Override
    public void notifyAnnotationCreationModeExited(@NonNull AnnotationCreationController controller) {
        ensureUiThread();
        Iterator<AnnotationManager.OnAnnotationCreationModeChangeListener> it = this.annotationCreationModeChangeListeners.iterator();
        while (it.hasNext()) {
            it.next().onExitAnnotationCreationMode(controller);
        }
    }

    @Override
    public void notifyAnnotationCreationModeSettingsChanged(@NonNull AnnotationCreationController controller) {
        ensureUiThread();
        Iterator<AnnotationManager.OnAnnotationCreationModeSettingsChangeListener> it = this.annotationCreationModeSettingsChangeListeners.iterator();
        while (it.hasNext()) {
            it.next().onAnnotationCreationModeSettingsChange(controller);
        }
    }

    /**
     * The fullyDeselected flag is passed to each listener unchanged.
     */
    @Override
    public void notifyAnnotationDeselected(@NonNull Annotation annotation, boolean fullyDeselected) {
        ensureUiThread();
        Iterator<AnnotationManager.OnAnnotationDeselectedListener> it = this.annotationDeselectedListeners.iterator();
        while (it.hasNext()) {
            it.next().onAnnotationDeselected(annotation, fullyDeselected);
        }
    }

    @Override
    public void notifyAnnotationEditingModeChanged(@NonNull AnnotationEditingController controller) {
        ensureUiThread();
        Iterator<AnnotationManager.OnAnnotationEditingModeChangeListener> it = this.annotationEditingModeChangeListeners.iterator();
        while (it.hasNext()) {
            it.next().onChangeAnnotationEditingMode(controller);
        }
    }

    /**
     * Uses the same editing-mode list as the changed and exited notifications.
     */
    @Override
    public void notifyAnnotationEditingModeEntered(@NonNull AnnotationEditingController controller) {
        ensureUiThread();
        Iterator<AnnotationManager.OnAnnotationEditingModeChangeListener> it = this.annotationEditingModeChangeListeners.iterator();
        while (it.hasNext()) {
            it.next().onEnterAnnotationEditingMode(controller);
        }
    }

    @Override
    public void notifyAnnotationEditingModeExited(@NonNull AnnotationEditingController controller) {
        ensureUiThread();
        Iterator<AnnotationManager.OnAnnotationEditingModeChangeListener> it = this.annotationEditingModeChangeListeners.iterator();
        while (it.hasNext()) {
            it.next().onExitAnnotationEditingMode(controller);
        }
    }

    @Override
    public void notifyAnnotationSelected(@NonNull Annotation annotation, boolean fullySelected) {
        ensureUiThread();
        Iterator<AnnotationManager.OnAnnotationSelectedListener> it = this.annotationSelectedListeners.iterator();
        while (it.hasNext()) {
            it.next().onAnnotationSelected(annotation, fullySelected);
        }
    }

    /**
     * The finished event goes to the selected-listener list, because there is no separate list for
     * it.
     */
    @Override
    public void notifyAnnotationSelectionFinished(@NonNull List<Annotation> selected, boolean longPressSelection) {
        ensureUiThread();
        Iterator<AnnotationManager.OnAnnotationSelectedListener> it = this.annotationSelectedListeners.iterator();
        while (it.hasNext()) {
            it.next().onAnnotationSelectionFinished(selected, longPressSelection);
        }
    }

    /**
     * Works as a veto. Listeners are asked in iteration order, and the first one that returns
     * false ends the loop, so later listeners are not consulted. For example, with three listeners
     * where the second returns false, the third is never called and the result is false. An empty
     * list returns true.
     */
    @Override
    public boolean notifyPrepareAnnotationSelection(@NonNull AnnotationSelectionController controller, @NonNull Annotation annotation, boolean longPressSelection) {
        ensureUiThread();
        Iterator<AnnotationManager.OnAnnotationSelectedListener> it = this.annotationSelectedListeners.iterator();
        while (it.hasNext()) {
            if (!it.next().onPrepareAnnotationSelection(controller, annotation, longPressSelection)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Provider callback that may arrive off the main thread. The loop runs inside the posted task,
     * so it sees the listener list as it is when the task runs, not when the event arrived.
     */
    @Override
    public void onAnnotationCreated(@NonNull Annotation annotation) {
        this.threading.runOnTheMainThread(() -> {
            for (AnnotationProvider.OnAnnotationUpdatedListener listener : this.annotationUpdatedListeners) {
                listener.onAnnotationCreated(annotation);
            }
        });
    }

    @Override
    public void onAnnotationRemoved(@NonNull Annotation annotation) {
        this.threading.runOnTheMainThread(() -> {
            for (AnnotationProvider.OnAnnotationUpdatedListener listener : this.annotationUpdatedListeners) {
                listener.onAnnotationRemoved(annotation);
            }
        });
    }

    @Override
    public void onAnnotationUpdated(@NonNull Annotation annotation) {
        this.threading.runOnTheMainThread(() -> {
            for (AnnotationProvider.OnAnnotationUpdatedListener listener : this.annotationUpdatedListeners) {
                listener.onAnnotationUpdated(annotation);
            }
        });
    }

    /**
     * The page index and both lists are captured by the lambda and handed to every listener
     * unchanged.
     */
    @Override
    public void onAnnotationZOrderChanged(int pageIndex, @NonNull List<Annotation> list, @NonNull List<Annotation> annotations) {
        this.threading.runOnTheMainThread(() -> {
            for (AnnotationProvider.OnAnnotationUpdatedListener listener : this.annotationUpdatedListeners) {
                listener.onAnnotationZOrderChanged(pageIndex, list, annotations);
            }
        });
    }

    @Override
    public void removeOnAnnotationCreationModeChangeListener(@NonNull AnnotationManager.OnAnnotationCreationModeChangeListener listener) {
        this.annotationCreationModeChangeListeners.remove(listener);
    }

    @Override
    public void removeOnAnnotationCreationModeSettingsChangeListener(@NonNull AnnotationManager.OnAnnotationCreationModeSettingsChangeListener listener) {
        this.annotationCreationModeSettingsChangeListeners.remove(listener);
    }

    @Override
    public void removeOnAnnotationDeselectedListener(@NonNull AnnotationManager.OnAnnotationDeselectedListener listener) {
        this.annotationDeselectedListeners.remove(listener);
    }

    @Override
    public void removeOnAnnotationEditingModeChangeListener(@NonNull AnnotationManager.OnAnnotationEditingModeChangeListener listener) {
        this.annotationEditingModeChangeListeners.remove(listener);
    }

    @Override
    public void removeOnAnnotationSelectedListener(@NonNull AnnotationManager.OnAnnotationSelectedListener listener) {
        this.annotationSelectedListeners.remove(listener);
    }

    /**
     * Removing the last update listener triggers the change callback, which unregisters this
     * object from the current provider.
     */
    @Override
    public void removeOnAnnotationUpdatedListener(@NonNull AnnotationProvider.OnAnnotationUpdatedListener listener) {
        this.annotationUpdatedListeners.remove(listener);
    }

    /**
     * Moves the provider registration to the given document. The old provider loses this object
     * only when the document actually changes. The new one gains or loses it according to whether
     * update listeners exist.
     */
    public void setDocument(@NonNull PdfDocument document) {
        PdfDocument pdfDocument = this.document;
        // This is an identity comparison. Passing the same document again skips the removal, and
        // the re-sync below keeps the registration consistent.
        if (pdfDocument != null && pdfDocument != document) {
            pdfDocument.getAnnotationProvider().removeOnAnnotationUpdatedListener(this);
        }
        this.document = document;
        // Without this call, listeners added before any document was set would never be registered
        // on the new provider. With no update listeners, it calls remove on the new provider
        // instead.
        onAnnotationUpdatedListenersChanged();
    }
}
