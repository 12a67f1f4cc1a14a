package com.pspdfkit.internal.views.page;

import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.rendering.PageRenderer;
import com.pspdfkit.internal.utilities.ConfigurationUtils;
import com.pspdfkit.internal.utilities.PresentationUtils;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.internal.utilities.recycler.Recyclable;
import com.pspdfkit.internal.views.annotations.AnnotationView;
import com.pspdfkit.internal.views.annotations.AnnotationViewsFactory;
import com.pspdfkit.internal.views.annotations.RenderedMarkupAnnotationView;
import com.pspdfkit.internal.views.page.helpers.OverlayModeUtils;
import com.pspdfkit.ui.rendering.AnnotationOverlayRenderStrategy;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AnnotationRenderingCoordinator implements Recyclable {
    /**
     * Debounce window for refreshing overlaid annotations after updates. Each further update
     * restarts it.
     */
    private static final int ANNOTATION_REFRESH_DELAY_MS = 100;

    /**
     * Internal enumeration to differentiate between annotations overlaid through
     * {@link #setOverlaidAnnotations(List, boolean)} and annotations overlaid through
     * {@link #addAnnotationToOverlay(Annotation, boolean, OnPageRenderedListener)}.
     */
    private enum OverlayType {
        /**
         * Annotations overlaid using {@link #setOverlaidAnnotations(List, boolean)}.
         */
        USER, /**
         * Annotations overlaid using {@link #addAnnotationToOverlay(Annotation, boolean, OnPageRenderedListener)}.
         */
        INTERNAL
    }

    @NonNull
    private final String LOG_TAG = "PSPDF.AnnotRenderCoord";

    @NonNull
    final AnnotationOverlayView annotationOverlayView;

    @NonNull
    private final AnnotationViewsFactory annotationViewsFactory;

    @NonNull
    private final PageLayout pageLayout;

    private OnPageUpdatedDispatcher pageUpdatedDispatcher;

    /** Contains AnnotationView objects that are currently moved from the overlay to the normal layout. */
    @NonNull
    private final List<AnnotationView> extractedAnnotationViews = new ArrayList<>();

    /**
     * The state is null until this coordinator is bound to a page.
     */
    @Nullable private PageLayout.State state;

    @NonNull
    private final EnumSet<AnnotationType> excludedAnnotationTypes;

    @NonNull
    private final List<Annotation> annotationsExcludedFromRendering = new ArrayList<>();

    /**
     * Set when a non-overlaid annotation's page exclusion changes. It forces the next refresh and
     * is cleared when that refresh ends.
     */
    private boolean annotationsExcludedFromRenderingDirty = false;
    
    /**
     * Annotation types that are overlaid on top of the rendered page. They are set
     * using the {@link #setOverlaidAnnotationTypes(EnumSet)} method.
     */
    @NonNull private final EnumSet<AnnotationType> overlayAnnotationTypes = EnumSet.noneOf(AnnotationType.class);

    /**
     * Overlay annotation repository for both user overlaid annotations and internally overlaid annotations.
     */
    @NonNull
    private final Map<OverlayType, List<Annotation>> overlayAnnotationsRepository = new HashMap<>();

    /**
     * Will not render these annotations as overlays, ever.
     */
    @NonNull
    private final List<Annotation> annotationsExcludedFromOverlay = new ArrayList<>();

    /**
     * Disposables owned by this coordinator.
     */
    @NonNull
    private final CompositeDisposable coordinatorDisposables = new CompositeDisposable();

    /**
     * Whether the page layout has been rendered since this coordinator was bound.
     */
    private boolean initialPageRendered = false;

    /**
     * Overlaid annotations whose page rendering is refreshed together after the debounce delay.
     */
    @NonNull
    private final List<Annotation> dirtyAnnotationsToRefresh = new ArrayList<>();

    /**
     * The latest pending overlay load. It is replaced and disposed on every reload.
     */
    @Nullable private Disposable refreshPageRenderingDisposable;
    @Nullable private Disposable dirtyAnnotationsRefreshDisposable;

    AnnotationRenderingCoordinator(@NonNull final PageLayout pageLayout,
                                   @NonNull final PdfConfiguration configuration,
                                   @NonNull final AnnotationViewsFactory annotationViewsFactory) {
        this.pageLayout = pageLayout;
        this.excludedAnnotationTypes = ConfigurationUtils.getExcludedAnnotationTypes(configuration);
        this.annotationViewsFactory = annotationViewsFactory;

        overlayAnnotationTypes.addAll(OverlayModeUtils.DEFAULT_OVERLAY_TYPES);
        // The overlay view is created once and reused across binds. recycle only detaches it.
        annotationOverlayView = new AnnotationOverlayView(pageLayout, this);
    }

    private void addAnnotationsToOverlay(@NonNull OverlayType overlayType, @NonNull List<? extends Annotation> annotations, boolean forceWaitForLayout, boolean shouldRefreshPageRendering, @Nullable final OnPageRenderedListener renderedListener) {
        // The per-type list is created on first use and kept in the repository, so additions
        // persist.
        final List<Annotation> overlaidAnnotations = getOverlayAnnotations(overlayType);
        // When the caller passes the repository list itself, every element is already overlaid and
        // nothing is added.
        if (overlaidAnnotations != annotations) {
            final List<Annotation> annotationsToRemoveFromPageRendering = new ArrayList<>();
            for (Annotation annotation : annotations) {
                if (!overlaidAnnotations.contains(annotation)) {
                    // Only need to remove those annotations from the page rendering, that have not been overlaid because their type has
                    // been set using #setOverlaidAnnotationTypes(EnumSet) method. For the rest that are overlaid using
                    // #setOverlaidAnnotations(List, boolean) call, they have already been excluded from page rendering.
                    if (!isAnnotationOverlayEnabled(annotation)) {
                        annotationsToRemoveFromPageRendering.add(annotation);
                    }
                    overlaidAnnotations.add(annotation);
                }
            }

            if (!annotationsToRemoveFromPageRendering.isEmpty()) {
                for (final Annotation annotation : annotationsToRemoveFromPageRendering) {
                    // They are excluded from page rendering before the overlay view adds them.
                    getState().disableRenderingForAnnotation(annotation);
                }
                annotationOverlayView.addAnnotations(annotationsToRemoveFromPageRendering, forceWaitForLayout);

                if (shouldRefreshPageRendering) {
                    // The cache is invalidated and the page explicitly refreshed only before the
                    // first render. After it, the chain only waits for the overlay's child views.
                    refreshPageRendering((initialPageRendered) ? false : true, false, true, renderedListener);
                }
            }
        }
    }

    private void disableOverlayForAnnotation(@NonNull Annotation annotation) {
        if (isAnnotationOverlayEnabled(annotation)) {
            // Exclusions are kept without duplicates.
            if (!annotationsExcludedFromOverlay.contains(annotation)) {
                annotationsExcludedFromOverlay.add(annotation);
            }
            if (overlayAnnotationTypes.contains(annotation.getType())) {
                // An overlay type changes type-level page state, so the whole overlay is reloaded.
                // Otherwise only this view is removed and the annotation's own state is updated.
                initialPageRendered = true; // Make sure to redraw. #refreshAnnotationOverlay() calls refreshPageRendering(), so if this is false, the page is not ready yet.
                refreshAnnotationOverlay();
            } else {
                annotationOverlayView.removeAnnotations(Collections.singletonList(annotation), false);
                if (refreshPageRenderingStateForAnnotation(annotation)) {
                    refreshPageRendering(true, false, true, null);
                }
            }
        }
    }

    private void enableOverlayForAnnotation(@NonNull Annotation annotation) {
        // Only an annotation that was explicitly excluded and is currently not overlaid is moved
        // back to the overlay.
        if (!isAnnotationOverlayEnabled(annotation) && annotationsExcludedFromOverlay.contains(annotation)) {
            annotationsExcludedFromOverlay.remove(annotation);
            annotationOverlayView.addAnnotations(Collections.singletonList(annotation), false);
            if (refreshPageRenderingStateForAnnotation(annotation)) {
                refreshPageRendering(true, false, true, null);
            }
        }
    }

    /**
     * Creates a consumer that refresh (or add the non loaded) annotations to the annotation overlay.
     * In summary, this code loads the annotations that we are overlaying over the PSPDFKit rendered
     * page in {@link AnnotationOverlayView}.
     */
    @NonNull
    private Consumer<? super List<Annotation>> getAnnotationOverlayViewRefreshConsumer() {
        return annotations -> {
            // First, we check which annotations are supposed to be rendered on PSPDFKit
            // rendered page. Loop through all annotations and disable rendering if they
            // need to be overlaid and re-enable rendering otherwise.
            for (final Annotation annotation : annotations) {
                refreshPageRenderingStateForAnnotation(annotation);
            }

            final List<Annotation> overlaidAnnotations = annotationOverlayView.getAnnotations();

            // Next, build a list of annotations that need to be overlaid over the PSPDFKit rendered
            // page and check if it differs from the current annotations that are overlaid.
            // Check if any of the annotations that we need to overlay over the PSPDFKit page are not already
            // included in the overlay view.
            boolean annotationsHaveChanged = false;
            final List<Annotation> annotationsToOverlay = new ArrayList<>();
            for (final Annotation annotation : annotations) {
                if (isAnnotationOverlayEnabled(annotation)) {
                    annotationsToOverlay.add(annotation);
                    // This accumulates, so a single annotation missing from the overlay marks the
                    // set as changed.
                    annotationsHaveChanged |= !overlaidAnnotations.contains(annotation);
                }
            }

            // Don't refresh page layout unless, one annotation has changed
            if (!annotationsHaveChanged
                    && annotationsToOverlay.size() == overlaidAnnotations.size()) {
                pageLayout.onAnnotationOverlayReady();
                return;
            }

            // Finally, set the annotations to be overlaid over the PSPDFKit rendered page in
            // the AnnotationOverlayView.
            annotationOverlayView.setAnnotations(annotationsToOverlay, (initialPageRendered) ? false : true);

            // Before the first page render the cache is not invalidated. The overlay-ready
            // callback still runs after the child views are ready.
            refreshPageRendering(initialPageRendered, false, true, pageLayout::onAnnotationOverlayReady);
        };
    }

    /**
     * Gets internal list of overlay annotations and allocates one if there is not already one created.
     * @param overlayType internal mapping enumeration
     * @return the list of already overlaid annotations.
     */
    @NonNull
    private List<Annotation> getOverlayAnnotations(@NonNull OverlayType overlayType) {
        List<Annotation> overlaidAnnotations = overlayAnnotationsRepository.get(overlayType);
        if (overlaidAnnotations == null) {
            overlaidAnnotations = new ArrayList<>();
            overlayAnnotationsRepository.put(overlayType, overlaidAnnotations);
        }
        return overlaidAnnotations;
    }

    @NonNull
    private PageLayout.State getState() {
        if (state == null) {
            // Precondition: onBindToPage must have run, and recycle does not reset the state.
            throw new IllegalStateException("State can only be accessed after the page has been bound using bindPage().");
        }
        return state;
    }

    /**
     * Invalidates all image cache entries related to the bound page.
     *
     * @return A Completable that completes when the bitmap cache has been invalidated.
     */
    @NonNull
    private Completable invalidateBitmapCache() {
        // Invalidation runs on the background scheduler, and completion is delivered on the main
        // thread.
        return Modules.getBitmapCache()
            .invalidateForPage(getState().getDocument(), getState().getPageIndex())
            .subscribeOn(Modules.getThreading().getBackgroundScheduler())
            .observeOn(AndroidSchedulers.mainThread());
    }

    private boolean isExcludedFromRendering(@NonNull Annotation annotation) {
        return excludedAnnotationTypes.contains(annotation.getType()) || annotationsExcludedFromRendering.contains(annotation);
    }

    @NonNull
    private Single<List<Annotation>> loadAnnotations() {
        // A failed load is logged and yields an empty list. The subscribers in
        // refreshAnnotationOverlay and returnAnnotationViewsToPage have no error handler, so they
        // always get a result.
        return getState().getDocument().getAnnotationProvider().getAnnotationsAsync(getState().getPageIndex())
            .onErrorReturn(throwable -> {
                PdfLog.e(LOG_TAG, "Error loading page annotations", throwable);
                return Collections.<Annotation>emptyList();
            })
            .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Creates consumer that reorders annotations that are currently overlaid over the PSPDFKit rendered
     * page according to their new positions in the list of annotations.
     */
    @NonNull
    private Consumer<? super List<Annotation>> refreshAnnotationOrder() {
        return annotations -> {
            for (final Annotation annotation : annotations) {
                if (isAnnotationOverlayEnabled(annotation)) {
                    final AnnotationView annotationView = annotationOverlayView.findAnnotationView(annotation);
                    // Rendered markup always stays on the top, so we shouldn't bring it above the other annotations.
                    if (annotationView != null && !(annotationView instanceof RenderedMarkupAnnotationView)) {
                        // Views are brought to the front in list order, so the last overlaid
                        // annotation in the list ends on top.
                        annotationView.asView().bringToFront();
                    }
                }
            }
        };
    }

    /**
     * Refresh page rendering and reload the overlaid annotations from document data provider.
     * This can be used to update overlaid annotations if the underlying annotation data has changed.
     */
    private void refreshAnnotationOverlay() {
        if (refreshPageRenderingDisposable != null) {
            // Removing a disposable from a CompositeDisposable also disposes it. Only the latest
            // load result is then applied to the overlay.
            coordinatorDisposables.remove(refreshPageRenderingDisposable);
        }

        refreshPageRenderingStateForAnnotationTypes();
        refreshPageRenderingDisposable = loadAnnotations()
                .doOnSuccess(getAnnotationOverlayViewRefreshConsumer())
                .subscribe();

        coordinatorDisposables.add(refreshPageRenderingDisposable);
    }

    private void refreshPageLayoutRenderingForAnnotations(@NonNull List<? extends Annotation> annotations, @Nullable final OnPageRenderedListener renderedListener) {
        // This passes invalidateCache false and notifyBackgroundRendering false, and an invisible
        // page is refreshed too.
        refreshRenderingForAnnotations(annotations, false, false, true, renderedListener);
    }

    /**
     * Refreshes the page layout rendering.
     *
     * @param invalidateCacheAndNotifyListeners Clears bitmap cache entries related to this page and schedules the page layout for refreshing.
     * @param refreshBackgroundRendering Clears bitmap cache entries related to this page and notifies the page updated dispatcher.
     * @param forceRefreshIfNotVisible Refreshes the page layout even if the page is not visible to the user.
     */
    private void refreshPageRendering(boolean invalidateCacheAndNotifyListeners, boolean refreshBackgroundRendering, boolean forceRefreshIfNotVisible, @Nullable final OnPageRenderedListener renderedListener) {
        // The steps run strictly in this order: overlay children ready for display, then cache
        // invalidated, then dispatcher notified, then page re-rendered, then listeners called.
        Completable renderCompletable = annotationOverlayView.onceChildViewsReadyForDisplay().subscribeOn(AndroidSchedulers.mainThread());
        if (invalidateCacheAndNotifyListeners || refreshBackgroundRendering) {
            renderCompletable = renderCompletable.subscribeOn(AndroidSchedulers.mainThread())
                    .andThen(invalidateBitmapCache())
                    .andThen(Completable.fromAction(() -> {
                        if (refreshBackgroundRendering) {
                            // This needs onBindToPage to have run first. Before that the
                            // dispatcher is null and getState throws.
                            pageUpdatedDispatcher.notifyPageUpdated(getState().getPageIndex());
                        }
                    }));
        }

        if (invalidateCacheAndNotifyListeners) {
            renderCompletable = renderCompletable.andThen(Completable.create(emitter -> {
                try {
                    if (pageLayout.isPageVisibleToUser()) {
                        pageLayout.refreshRendering((bitmap, status) -> {
                            emitter.onComplete();
                        });
                    } else if (forceRefreshIfNotVisible) {
                        pageLayout.refreshRendering(true, (bitmap, status) -> {
                            emitter.onComplete();
                        });
                    } else {
                        emitter.onComplete();
                    }
                } catch (IllegalStateException e) {
                    PdfLog.w(LOG_TAG, "Attempted to refresh page render after rebinding...");
                    emitter.onComplete();
                }
            })).doFinally(() -> {
                        this.annotationsExcludedFromRenderingDirty = false;
                    });
        }

        coordinatorDisposables.add(renderCompletable.subscribe(() -> {
            annotationOverlayView.onPageRendered();
            if (renderedListener != null) {
                renderedListener.onPageRendered();
            }
        }, throwable -> {
            PdfLog.e(LOG_TAG, "Error refreshing page rendering", throwable);
        }));
    }

    /**
     * Returns true only when the page state actually changed, so callers re-render only then.
     */
    private boolean refreshPageRenderingStateForAnnotation(@NonNull Annotation annotation) {
        final PageLayout.State state = getState();
        // An annotation excluded from rendering, or one that is overlaid, must not also be drawn
        // into the page.
        if (isExcludedFromRendering(annotation) || isAnnotationOverlayEnabled(annotation)) {
            if (!state.isAnnotationExcludedFromRendering(annotation)) {
                state.disableRenderingForAnnotation(annotation);
                return true;
            }
        } else if (state.isAnnotationExcludedFromRendering(annotation)) {
            state.enableRenderingForAnnotation(annotation);
            return true;
        }

        return false;
    }

    /**
     * A type stays enabled in page rendering while any of its annotations is excluded from the
     * overlay. For example, one excluded Ink annotation keeps the Ink type rendered, and the other
     * Ink annotations are then disabled one by one through refreshPageRenderingStateForAnnotation.
     */
    private void refreshPageRenderingStateForAnnotationTypes() {
        final EnumSet<AnnotationType> disallowedAnnotationTypes = EnumSet.noneOf(AnnotationType.class);
        for (final Annotation annotation : annotationsExcludedFromOverlay) {
            disallowedAnnotationTypes.add(annotation.getType());
        }

        final PageLayout.State state = getState();
        for (AnnotationType type : EnumSet.allOf(AnnotationType.class)) {
            if (excludedAnnotationTypes.contains(type) ||
                    isAnnotationOverlayEnabled(type) && !disallowedAnnotationTypes.contains(type)) {
                state.disableRenderingForAnnotationType(type);
            } else {
                state.enableRenderingForAnnotationType(type);
            }
        }
    }

    private void removeAnnotationsFromOverlay(@NonNull OverlayType overlayType, @NonNull List<? extends Annotation> annotations, boolean reRenderPage, @Nullable final OnPageRenderedListener renderedListener) {
        final List<Annotation> overlaidAnnotations = getOverlayAnnotations(overlayType);
        final List<Annotation> annotationsToAddBackToPageRendering = new ArrayList<>();
        // When the caller passes the repository list itself, as setOverlaidAnnotations does, the
        // list is copied before it is cleared. Iterating the original and removing from it would
        // skip elements or throw.
        if (overlaidAnnotations == annotations) {
            final ArrayList<Annotation> annotationsToReRender = new ArrayList<>(overlaidAnnotations);
            overlaidAnnotations.clear();

            for (Annotation annotation : annotationsToReRender) {
                if (!isAnnotationOverlayEnabled(annotation)) {
                    annotationsToAddBackToPageRendering.add(annotation);
                }
            }
        } else {
            for (Annotation annotation : annotations) {
                if (overlaidAnnotations.contains(annotation)) {
                    overlaidAnnotations.remove(annotation);
                    if (!isAnnotationOverlayEnabled(annotation)) {
                        annotationsToAddBackToPageRendering.add(annotation);
                    }
                }
            }
        }

        if (!annotationsToAddBackToPageRendering.isEmpty()) {
            for (Annotation annotation : annotationsToAddBackToPageRendering) {
                getState().enableRenderingForAnnotation(annotation);
            }
            annotationOverlayView.removeAnnotations(annotationsToAddBackToPageRendering, false);

            if (reRenderPage) {
                refreshPageRendering(true, false, true, renderedListener);
            }
        }
    }

    /**
     * Adds an annotation to an additional annotation overlay view over the PSPDFKit rendered
     * page. Note that this will overlay over PSPDFKit rendered page no matter what is the
     * annotation type. The annotation will essentially disappear from the page rendering.
     *
     * <p>
     *     Note that this will overlay over PSPDFKit rendered page no matter what is the
     *     annotation type. The annotation will essentially disappear from the page
     *     rendering.
     * </p>
     *
     * @param annotation Annotation that should be overlaid over the PSPDFKit rendered page.
     * @param forceWaitForLayout Whether the page rendering should be refreshed; if {@code false}, the
     * {@link AnnotationOverlayView} waits for its layout instead.
     * @param renderedListener A listener that will be called once the page has been rendered.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void addAnnotationToOverlay(@NonNull final Annotation annotation, boolean forceWaitForLayout, @Nullable final OnPageRenderedListener renderedListener) {
        // forceWaitForLayout is inverted for the overlay view. When it is true, the page is
        // refreshed and the overlay does not wait. When it is false, the overlay waits for layout
        // and no refresh is started here.
        addAnnotationsToOverlay(OverlayType.INTERNAL, Collections.singletonList(annotation), !forceWaitForLayout, forceWaitForLayout, renderedListener);
    }

    /**
     * Will be null if there is no view available for the given annotation.
     */
    @Nullable
    AnnotationView createAnnotationView(@NonNull final Annotation annotation) {
        if (annotationViewsFactory.canCreateViewForAnnotation(annotation)) {
            return annotationViewsFactory.createAnnotationView(annotation);
        }
        // As a side effect, an annotation without a creatable view is excluded from the overlay
        // and returned to page rendering.
        disableOverlayForAnnotation(annotation);
        return null;
    }

    /**
     * Add an annotation to the list of disabled annotations that are excluded from the page layout rendering.
     *
     * @param annotation Annotation to be disabled from rendering.
     */
    public void disableRenderingForAnnotation(@NonNull final Annotation annotation) {
        // Repeated calls are no-ops, so the list holds each annotation once.
        if (annotationsExcludedFromRendering.contains(annotation)) {
            return;
        }
        annotationsExcludedFromRendering.add(annotation);

        // Overlaid annotations are hidden inside the overlay view. Others are excluded from the
        // page state and mark the next refresh as needed.
        if (isAnnotationOverlayEnabled(annotation)) {
            annotationOverlayView.disableRenderingForAnnotation(annotation);
        } else {
            getState().disableRenderingForAnnotation(annotation);
            annotationsExcludedFromRenderingDirty = true;
        }
    }

    /**
     * Disables rendering of the given list of annotations.
     *
     * @param annotations Annotations to disable rendering of.
     */
    public void disableRenderingForAnnotations(@NonNull List<? extends Annotation> annotations, @Nullable final OnPageRenderedListener renderedListener) {
        for (final Annotation annotation : annotations) {
            disableRenderingForAnnotation(annotation);
        }
        refreshPageLayoutRenderingForAnnotations(annotations, renderedListener);
    }

    /**
     * Removes an annotation from the list of disabled annotations. After calling this, the annotation is no longer excluded from the page layout rendering.
     *
     * @param annotation Annotation to be enabled for rendering.
     */
    public void enableRenderingForAnnotation(@NonNull final Annotation annotation) {
        // The preserved list is checked first, so those annotations stay disabled even if they are
        // in annotationsExcludedFromRendering.
        if (annotationsToBeKeptExcludedFromPageRendering.contains(annotation)) {
            // We are temporarily preserving this annotation in a disabled state.
            return;
        }
        if (!annotationsExcludedFromRendering.contains(annotation)) {
            // This annotation was not disabled.
            return;
        }
        annotationsExcludedFromRendering.remove(annotation);

        if (isAnnotationOverlayEnabled(annotation)) {
            annotationOverlayView.enableRenderingForAnnotation(annotation);
        } else {
            getState().enableRenderingForAnnotation(annotation);
            annotationsExcludedFromRenderingDirty = true;
        }
    }

    /**
     * Enables rendering of the given list of annotations.
     *
     * @param annotations Annotations to enable rendering of.
     */
    public void enableRenderingForAnnotations(@NonNull List<? extends Annotation> annotations, @Nullable final OnPageRenderedListener renderedListener) {
        for (final Annotation annotation : annotations) {
            enableRenderingForAnnotation(annotation);
        }
        refreshPageLayoutRenderingForAnnotations(annotations, renderedListener);
    }

    /**
     * List of annotations that we want to temporarily keep excluded from page layout rendering.
     */
    private List<? extends Annotation> annotationsToBeKeptExcludedFromPageRendering = Collections.emptyList();

    /**
     * Only call a Runnable and handle for annotations not to be re-enabled in the process of calling executing Runnable.
     * By default, all disabled annotations for rendering by calling this method will be re-enabled for page layout rendering after executing this Runnable.
     * By calling this method, you will preserve this list in a disabled state.
     */
    public void executeAndPreserveRenderingDisabledAnnotations(@NonNull final List<? extends Annotation> annotationsToBeKeptExcludedFromPageRendering, @NonNull Runnable runnable) {
        // The list applies only while the runnable runs. Afterwards it is reset to empty, not to
        // the value it had before this call.
        this.annotationsToBeKeptExcludedFromPageRendering = annotationsToBeKeptExcludedFromPageRendering;
        runnable.run();
        this.annotationsToBeKeptExcludedFromPageRendering = Collections.emptyList();
    }

    /**
     * This method is called when you want to get the AnnotationView from the overlay view and do modifications on it.
     * If there is no AnnotationView available, the method will create an AnnotationView from the given annotation. You should pass all the created annotation views
     * to {@link #returnAnnotationViewsToPage(List, boolean)} to return the views to overlay view.
     */
    @NonNull
    AnnotationView extractAnnotationIntoView(final @NonNull Annotation annotation) {
        AnnotationView annotationView = annotationOverlayView.extractAnnotationFromOverlay(annotation);
        // A missing or non-editable view is replaced with one using platform rendering, and a
        // non-editable one is recycled first.
        if (annotationView == null || !annotationView.isEditable()) {
            // Make sure we recycle this annotation view since we are not
            // going to use it.
            if (annotationView != null) {
                recycleAnnotationView(annotationView);
            }
            annotationView = annotationViewsFactory.createAnnotationView(annotation, AnnotationOverlayRenderStrategy.Strategy.PLATFORM_RENDERING);
        }
        // Each view is tracked once, even when it is extracted repeatedly.
        if (!extractedAnnotationViews.contains(annotationView)) {
            extractedAnnotationViews.add(annotationView);
        }
        if (annotationsExcludedFromOverlay.contains(annotation)) {
            // Move the annotation to the front of the list of annotations excluded from the overlay.
            annotationsExcludedFromOverlay.remove(annotation);
            // Moving it to the front makes it the first candidate that recycleAnnotationView tries
            // to re-enable.
            annotationsExcludedFromOverlay.add(0, annotation);
        }
        return annotationView;
    }

    @Nullable
    public AnnotationView findAnnotationView(@NonNull final Annotation annotation) {
        AnnotationView annotationView = annotationOverlayView.findAnnotationView(annotation);
        if (annotationView != null) {
            return annotationView;
        }
        // We need to manually refer to the annotation from the extracted views, since the state in annotationOverLayView is not up-to-date wrt. the annotation being moved.
        for (final AnnotationView selectedAnnotationView : extractedAnnotationViews) {
            // Views are matched by annotation reference identity, not by equals.
            if (annotation == selectedAnnotationView.getAnnotation()) {
                return selectedAnnotationView;
            }
        }
        return null;
    }

    @NonNull
    AnnotationOverlayView getAnnotationOverlayView() {
        return annotationOverlayView;
    }

    /**
     * Checks if an annotation is overlaid on the PSPDFKit rendered page.
     *
     * @param annotation Annotation to check.
     * @return {@code true} if it is overlaid, {@code false} otherwise.
     */
    public boolean isAnnotationOverlayEnabled(@NonNull Annotation annotation) {
        // User has chosen to make this annotation to render in PSPDFKit rendered page.
        if (annotationsExcludedFromOverlay.contains(annotation)) {
            return false;
        }

        // We don't want to draw into the PSPDFKit rendered page if the bounding box of current annotation is empty.
        final RectF boundingBox = annotation.getBoundingBox();
        // An empty bounding box, with zero width or height, is never overlaid.
        if (boundingBox.width() == 0 || boundingBox.height() == 0) {
            return false;
        }

        // AutoCAD SHX text is never overlaid.
        if (PresentationUtils.isAutoCadShxText(annotation)) {
            return false;
        }

        // Signatures are overlaid regardless of the type set, but only after the exclusion,
        // bounding box and SHX checks.
        if (annotation.isSignature()) {
            return true;
        }

        // If the annotation type is an annotation type that we want to overlay, check if we are indeed overlaying it.
        if (isAnnotationOverlayEnabled(annotation.getType())) {
            return true;
        }

        for (final List<Annotation> overlaidAnnotations : overlayAnnotationsRepository.values()) {
            if (overlaidAnnotations != null && overlaidAnnotations.contains(annotation)) {
                return true;
            }
        }
        return false;
    }

    public boolean isRendered(@NonNull final Annotation annotation) {
        return !isExcludedFromRendering(annotation) && PresentationUtils.isAnnotationRendered(annotation);
    }

    void onAnnotationUpdated(@NonNull final Annotation annotation) {
        // Updates for annotations on other pages are ignored.
        if (annotation.getPageIndex() != getState().getPageIndex()) {
            return;
        }

        // Selected annotations that can be extracted to the selection layout are refreshed by the page editor.
        if (pageLayout.getPageEditor().getSelectedAnnotations().contains(annotation)
                && PageEditor.isAnnotationExtractableToSelectionLayout(annotation)) {
            pageLayout.getPageEditor().refreshSelectedAnnotationView(annotation);
        } else if (!isAnnotationOverlayEnabled(annotation)) {
            // The annotation is part of the page rendering, so the page is rendered again.
            pageLayout.refreshRendering(null);
        } else if (refreshPageRenderingDisposable != null && !refreshPageRenderingDisposable.isDisposed()) {
            // Annotation overlay refresh has already been scheduled so we will execute another refresh on the possibly
            // updated annotations.
            refreshAnnotationOverlay();
        } else {
            // The annotation is kept out of the page rendering while its overlay view shows the
            // update.
            if (!getState().isAnnotationExcludedFromRendering(annotation)) {
                getState().disableRenderingForAnnotation(annotation);
            }
            if (annotationOverlayView.refreshAnnotation(annotation, false)) {
                // Add the non editing annotation to the refresh list and add it to bottom
                // of composite disposable so when this coordinator is recycled, possibly
                // pending events will be safely disposed.
                dirtyAnnotationsToRefresh.add(annotation);
                dirtyAnnotationsRefreshDisposable = RxJavaUtils.safelyDispose(dirtyAnnotationsRefreshDisposable);
                // Each update cancels the pending timer and starts a new one, while the
                // annotations accumulate. For example, updates at 0, 50 and 120 ms give a single
                // refresh at about 220 ms covering all three. The list is cleared only once that
                // page render has finished.
                dirtyAnnotationsRefreshDisposable = Completable.timer(ANNOTATION_REFRESH_DELAY_MS, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(() -> {
                            // This takes a copy, so the listener removes only these annotations
                            // from the shared list.
                            final List<Annotation> dirtyAnnotations = new ArrayList<>(dirtyAnnotationsToRefresh);
                            refreshPageLayoutRenderingForAnnotations(dirtyAnnotations, () -> dirtyAnnotationsToRefresh.removeAll(dirtyAnnotations));
                        });

                coordinatorDisposables.add(dirtyAnnotationsRefreshDisposable);
            }
        }
    }

    public void onAnnotationZOrderChanged(@NonNull List<Annotation> pageAnnotations, @NonNull List<Annotation> zOrderChangedAnnotations) {
        // Overlay views are reordered first, then the page rendering is refreshed with background
        // notification.
        coordinatorDisposables.add(Flowable.just(pageAnnotations).doOnNext(refreshAnnotationOrder()).subscribe());
        refreshRenderingForAnnotations(zOrderChangedAnnotations, false, true, true, null);
    }

    void onBindToPage(final @NonNull PageLayout.State state, @NonNull final OnPageUpdatedDispatcher pageUpdatedDispatcher) {
        this.pageUpdatedDispatcher = pageUpdatedDispatcher;
        this.state = state;
        // The overlay stays invisible until onPageLayoutRendered, so it never shows ahead of the
        // rendered page.
        annotationOverlayView.setVisibility(View.INVISIBLE);
        // An Android view can have only one parent, so it is detached from any previous page
        // before being added.
        if (annotationOverlayView.getParent() instanceof  ViewGroup) {
            ((ViewGroup) annotationOverlayView.getParent()).removeView(annotationOverlayView);
        }
        pageLayout.addView(annotationOverlayView);
        // This is the initial load for the newly bound page. It also sets the type-level rendering
        // state.
        refreshAnnotationOverlay();
    }

    void onPageLayoutRendered() {
        // From now on, refreshes of the overlay set invalidate the bitmap cache.
        initialPageRendered = true;

        // Set annotation view to visible, so that from now on, annotations will always be in sync with PSPDFKit rendered page.
        annotationOverlayView.setVisibility(View.VISIBLE);
        // Request layout on annotation overlay view to layout correctly with the page dimensions.
        annotationOverlayView.requestLayout();
    }

    @Override
    public void recycle() {
        // This will be needed later with the same page coordinator.
        initialPageRendered = false;

        // Clear internal state.
        coordinatorDisposables.clear();
        dirtyAnnotationsToRefresh.clear();
        annotationsExcludedFromRendering.clear();
        annotationsExcludedFromRenderingDirty = false;
        annotationsExcludedFromOverlay.clear();
        overlayAnnotationTypes.clear();
        // This restores the same defaults the constructor sets, so a recycled coordinator starts
        // like a new one.
        overlayAnnotationTypes.addAll(OverlayModeUtils.DEFAULT_OVERLAY_TYPES);
        overlayAnnotationsRepository.clear();

        // Recycle annotation overlay.
        annotationOverlayView.recycle();
        // onBindToPage adds the overlay view again.
        pageLayout.removeView(annotationOverlayView);

        // Recycle any active AnnotationView objects.
        for (AnnotationView annotationView : extractedAnnotationViews) {
            annotationViewsFactory.recycleAnnotationView(annotationView);
        }
        extractedAnnotationViews.clear();
    }

    /**
     * Recycles annotation view by putting it back to viewpool to reduce allocations. Afterwards, the overlay is re-enabled
     * for the first annotation excluded from the overlay for which a view can be created.
     * @param annotationView Annotation view to be recycled.
     */
    void recycleAnnotationView(@NonNull AnnotationView annotationView) {
        annotationViewsFactory.recycleAnnotationView(annotationView);
        extractedAnnotationViews.remove(annotationView);

        // An annotation view might not have returned to the annotation overlay view.
        // To make sure the annotation appears on the overlay, we are trying to enable it through this check.
        if (annotationsExcludedFromOverlay.isEmpty()) {
            return;
        }

        Annotation annotationToOverlay = null;
        // Only the first excluded annotation whose view can be created is re-enabled, one per
        // recycled view.
        for (Annotation annotation : annotationsExcludedFromOverlay) {
            if (annotationViewsFactory.canCreateViewForAnnotation(annotation)) {
                annotationToOverlay = annotation;
                break;
            }
        }
        if (annotationToOverlay != null) {
            enableOverlayForAnnotation(annotationToOverlay);
        }
    }

    public void refreshRenderingForAnnotations(@NonNull List<? extends Annotation> annotations, boolean forceWaitForLayout, @Nullable final OnPageRenderedListener renderedListener) {
        // The public forceWaitForLayout argument becomes the private invalidateCache flag.
        // Background rendering is always notified, and an invisible page is not force-refreshed.
        refreshRenderingForAnnotations(annotations, forceWaitForLayout, true, false, renderedListener);
    }

    /**
     * Removes an annotation from an additional annotation overlay view over the PSPDFKit rendered
     * page that was previously added using {@link AnnotationRenderingCoordinator#addAnnotationToOverlay}.
     * The annotation will be rendered by PSPDFKit again if it type is not manually overlaid over
     * the page.
     *
     * @param annotation Annotation that should not be overlaid over the PSPDFKit rendered page anymore.
     * @param renderedListener A listener that will be called once the page has been rendered.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void removeAnnotationFromOverlay(@NonNull final Annotation annotation, @Nullable final OnPageRenderedListener renderedListener) {
        removeAnnotationsFromOverlay(OverlayType.INTERNAL, Collections.singletonList(annotation), true, renderedListener);
    }

    void returnAnnotationViewsToPage(@NonNull List<AnnotationView> annotationViews, boolean forceWaitForLayout) {
        boolean annotationOverlayNeedsResorting = false;
        for (AnnotationView annotationView : annotationViews) {
            boolean returnedToOverlay = false;

            // The view is detached from whatever parent holds it before it goes back to the
            // overlay or the pool.
            final ViewGroup parent = (ViewGroup) annotationView.asView().getParent();
            if (parent != null) {
                parent.removeView(annotationView.asView());
            }
            extractedAnnotationViews.remove(annotationView);

            final Annotation annotation = annotationView.getAnnotation();
            // With forceWaitForLayout set, the view is never returned to the overlay and is always
            // recycled.
            if (annotation != null && annotation.isAttached() && isRendered(annotation) && isAnnotationOverlayEnabled(annotation) && !forceWaitForLayout) {
                returnedToOverlay = annotationOverlayView.returnAnnotationViewToOverlay(annotationView);
                // Create and add another annotation view for the annotation when the returned view
                // does not match the annotation render strategy. The returned view is recycled once
                // the overlay's child views are ready for display.
                if (!annotationViewsFactory.isAnnotationViewCompatibleWithAnnotationRenderStrategy(annotationView)) {
                    final AnnotationView newAnnotationView = annotationViewsFactory.createAnnotationView(annotation);
                    annotationOverlayView.addView(newAnnotationView.asView());
                    coordinatorDisposables.add(annotationOverlayView.onceChildViewsReadyForDisplay().subscribe(() -> {
                        recycleAnnotationView(annotationView);
                    }));
                }
            }

            if (!returnedToOverlay) {
                recycleAnnotationView(annotationView);
            } else {
                annotationOverlayNeedsResorting = true;
            }
        }

        if (annotationOverlayNeedsResorting) {
            // The page annotations are reloaded to restore the overlay z-order after views were
            // returned.
            coordinatorDisposables.add(loadAnnotations().doOnSuccess(refreshAnnotationOrder()).subscribe());
        }
    }

    /**
     * Sets the annotation types that are overlaid over the rendered page. If an annotation type
     * is a member of this set, annotations of that type will be overlaid on the page layout.
     *
     * @param annotationTypes {@link EnumSet} of annotation types to overlay.
     */
    public void setOverlaidAnnotationTypes(@NonNull EnumSet<AnnotationType> annotationTypes) {
        // Sanitizing comes before the comparison, so a set that sanitizes to the current one
        // causes no reload.
        annotationTypes = OverlayModeUtils.sanitizeAnnotationTypesForOverlayMode(annotationTypes);
        if (overlayAnnotationTypes.equals(annotationTypes)) {
            return;
        }
        overlayAnnotationTypes.clear();
        overlayAnnotationTypes.addAll(annotationTypes);
        refreshAnnotationOverlay();
    }

    /**
     * Overlays the given annotations over the PSPDFKit rendered page.
     * Note that annotations will be overlaid in the order they appear in the {@code annotations} list.
     *
     * @param annotations List of annotations to overlay.
     * @param renderPage Should the page be re-rendered with this call, or should that be scheduled for a later pass.
     */
    public void setOverlaidAnnotations(@NonNull List<Annotation> annotations, boolean renderPage) {
        final List<Annotation> overlaidAnnotations = getOverlayAnnotations(OverlayType.USER);
        List<Annotation> newAnnotations = OverlayModeUtils.sanitizeAnnotationsForOverlayMode(annotations);
        // List equality is order-sensitive, so the same annotations in a new order are removed and
        // added again.
        if (!overlaidAnnotations.equals(newAnnotations)) {
            if (!overlaidAnnotations.isEmpty()) {
                // This passes the repository list itself, which takes the identity branch of
                // removeAnnotationsFromOverlay and clears it in full.
                removeAnnotationsFromOverlay(OverlayType.USER, overlaidAnnotations, false, null);
            }
            // Before the first render the overlay waits for layout. The page refresh is left to
            // renderPage.
            addAnnotationsToOverlay(OverlayType.USER, newAnnotations, !initialPageRendered, false, null);
            if (renderPage) {
                refreshPageRendering(initialPageRendered, false, true, null);
            }
        }
    }

    void updateView() {
        annotationOverlayView.updateView();
    }

    /**
     * @param invalidateCache If {@code true}, non-overlaid annotations that support the overlay mode are
     * temporarily added to the overlay until the page has been rendered.
     * @param notifyBackgroundRendering If {@code true}, attached annotations of types rendered by default
     * cause the page updated dispatcher to be notified.
     * @param forceWaitForLayout If {@code true}, the page is refreshed even when it is not visible to the user.
     */
    private void refreshRenderingForAnnotations(@NonNull List<? extends Annotation> annotations, boolean invalidateCache, boolean notifyBackgroundRendering, boolean forceWaitForLayout, @Nullable final OnPageRenderedListener renderedListener) {
        boolean refreshPageRendering = false;
        boolean addAnnotationsToOverlay = false;
        final List<Annotation> annotationsToBeAddedToOverlay = new ArrayList<>(invalidateCache ? annotations.size() : 0);
        boolean forceRefreshOnPageNotVisible = false;
        for (Annotation annotation : annotations) {
            // Native properties are synced before the overlay and rendering checks read the
            // annotation.
            annotation.getInternal().syncPropertiesToNativeAnnotation();

            // This flag is passed on as refreshBackgroundRendering, so the dispatcher is notified
            // for default-rendered attached annotations.
            if (notifyBackgroundRendering && !PageRenderer.DEFAULT_EXCLUDED_ANNOTATION_TYPES.contains(annotation.getType()) && annotation.isAttached()) {
                // The page updated dispatcher is notified for attached annotations that are rendered by default.
                forceRefreshOnPageNotVisible = true;
            }

            final boolean isOverlaid = isAnnotationOverlayEnabled(annotation);
            // A pending exclusion change forces a page refresh even when this annotation itself is
            // not rendered.
            if (!isOverlaid && (annotationsExcludedFromRenderingDirty || isRendered(annotation))) {
                // Only refresh page rendering if there is any non-overlaid annotation that is rendered.
                refreshPageRendering = true;
            }
            if (invalidateCache && !isOverlaid && OverlayModeUtils.supportsAnnotationOverlay(annotation)) {
                // Annotation are overlaid until this refresh is finished.
                annotationsToBeAddedToOverlay.add(annotation);
                addAnnotationsToOverlay = true;
            }
        }

        if (addAnnotationsToOverlay) {
            // The temporary overlay views are added with forceWaitForLayout true.
            annotationOverlayView.addAnnotations(annotationsToBeAddedToOverlay, true);
        }

        OnPageRenderedListener listener = renderedListener;
        if (!annotationsToBeAddedToOverlay.isEmpty()) {
            // The wrapping listener first removes the temporarily overlaid annotations and then
            // calls the caller's listener.
            listener = () -> {
                annotationOverlayView.removeAnnotations(annotationsToBeAddedToOverlay, true);
                if (renderedListener != null) {
                    renderedListener.onPageRendered();
                }
            };
        }

        // The arguments map as follows: refreshPageRendering becomes
        // invalidateCacheAndNotifyListeners, forceRefreshOnPageNotVisible becomes
        // refreshBackgroundRendering, and forceWaitForLayout becomes forceRefreshIfNotVisible.
        refreshPageRendering(refreshPageRendering, forceRefreshOnPageNotVisible, forceWaitForLayout, listener);
    }

    boolean isAnnotationOverlayEnabled(@NonNull AnnotationType annotationType) {
        // Check if annotation type is set to be overlaid when working in overlay mode.
        return overlayAnnotationTypes.contains(annotationType);
    }

    /**
     * Listener for when the page has been rendered.
     */
    public interface OnPageRenderedListener {
        void onPageRendered();
    }
}
