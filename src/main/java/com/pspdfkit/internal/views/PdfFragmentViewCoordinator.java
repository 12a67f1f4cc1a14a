/*
 * Builds and owns the view tree of a PDF fragment: a FrameLayout root that holds a DocumentView, a
 * loading view, an optional page-loading image, and error and password views that are added on
 * demand. onCreateView builds the root on the main thread. onViewCreated then calls
 * prepareFragmentContents, which configures the DocumentView on a background scheduler and, back
 * on the main thread, publishes a CoordinatedViews bundle through lazyCoordinatedViews. The
 * DocumentView is published separately through lazyReadyDocumentView when its configure callback
 * fires. Work that needs either object goes through the enqueue methods, while the plain getters
 * read the documentView field and fall back to null, -1, 1 or empty lists when it is absent.
 */
package com.pspdfkit.internal.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.transition.TransitionManager;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.datastructures.TextSelection;
import com.pspdfkit.forms.FormElement;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.annotations.preferences.AnnotationPreferencesManagerImpl;
import com.pspdfkit.internal.contentediting.ContentEditingPreferencesManagerImpl;
import com.pspdfkit.internal.contentediting.ContentEditingState;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.signatures.SignatureFormSigningHandler;
import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener;
import com.pspdfkit.internal.utilities.KeyboardUtils;
import com.pspdfkit.internal.utilities.LazyObjectHolder;
import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.internal.utilities.ThemeUtils;
import com.pspdfkit.internal.utilities.threading.PriorityScheduler;
import com.pspdfkit.internal.views.annotations.AnnotationViewsFactory;
import com.pspdfkit.internal.views.annotations.AnnotationViewsFactoryImpl;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.document.manager.LayoutManager;
import com.pspdfkit.internal.views.document.media.MediaContentState;
import com.pspdfkit.internal.views.page.FormEditor;
import com.pspdfkit.internal.views.page.LoadingView;
import com.pspdfkit.internal.views.page.PageEditor;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.PdfPasswordView;
import com.pspdfkit.ui.audio.AudioModeManager;
import com.pspdfkit.ui.fonts.Font;
import com.pspdfkit.ui.rendering.AnnotationOverlayRenderStrategy;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PdfFragmentViewCoordinator {
    /**
     * Upper bound for destroyViews to wait on the initialization scheduler: 5000 ms, so teardown
     * blocks for at most five seconds.
     */
    private static final long FRAGMENT_INITIALIZATION_SCHEDULER_SHUTDOWN_TIMEOUT_MS = 5000L;

    private final String LOG_TAG = "PSPDF.PdfFragViewCoord";
    private static final int COLOR_NOT_SET = -1;
    @NonNull private final PdfFragment fragment;
    @ColorInt private int fragmentBackgroundColor = COLOR_NOT_SET;
    /**
     * A separate flag is kept because the COLOR_NOT_SET sentinel (-1) is itself a valid ColorInt,
     * so any color can be recorded and told apart from the unset state.
     */
    private boolean fragmentBackgroundColorSet;
    @NonNull private final OnEditRecordedListener onEditRecordedListener;
    @NonNull private final SignatureFormSigningHandler signatureFormSigningHandler;
    @NonNull private final AudioModeManager audioModeManager;

    @Nullable private LoadingView loadingView;
    @Nullable private Drawable pageLoadingDrawable;
    @Nullable private ImageView pageLoadingDrawableView;

    /**
     * Exists only while a prepareFragmentContents run is in flight; it is shut down on success or
     * by destroyViews, then nulled.
     */
    @Nullable private PriorityScheduler prepareFragmentContentsScheduler;
    /**
     * Non-null while the preparation subscription is running; doFinally clears it, and
     * prepareFragmentContents refuses to start a second run while it is set.
     */
    @Nullable private Disposable prepareFragmentContentsDisposable;
    /**
     * Receives its value only in the main-thread success handler of prepareFragmentContents;
     * enqueueOnViewsCreated callbacks depend on it.
     */
    @NonNull LazyObjectHolder<CoordinatedViews> lazyCoordinatedViews = new LazyObjectHolder<>();

    /**
     * Receives the DocumentView when configureWithFragment invokes its ready callback;
     * destroyViews swaps in a new holder so later readiness is reported on a fresh one.
     */
    @NonNull LazyObjectHolder<DocumentView> lazyReadyDocumentView = new LazyObjectHolder<>();
    /**
     * Set in onCreateView and cleared in destroyViews; most getters check it for null rather than
     * waiting on a holder.
     */
    @Nullable DocumentView documentView;
    @Nullable private FrameLayout rootLayout;

    /**
     * Turns true on the first visible-pages render after preparation and is reset by destroyViews.
     */
    private boolean initialPageRendered;

    @Nullable private AnnotationViewsFactory annotationViewsFactory;
    @Nullable private AnnotationOverlayRenderStrategy annotationOverlayRenderStrategy;
    @Nullable private AnnotationPreferencesManagerImpl annotationPreferences;
    @Nullable private ContentEditingPreferencesManagerImpl contentEditingPreferencesManager;

    public PdfFragmentViewCoordinator(
            @NonNull PdfFragment fragment,
            @NonNull OnEditRecordedListener onEditRecordedListener,
            @NonNull SignatureFormSigningHandler signatureFormSigningHandler,
            @NonNull AudioModeManager audioModeManager) {
        this.fragment = fragment;
        this.onEditRecordedListener = onEditRecordedListener;
        this.signatureFormSigningHandler = signatureFormSigningHandler;
        this.audioModeManager = audioModeManager;
    }

    /**
     * Creates the loading view from the configuration's progress drawable, colors and
     * inversion/grayscale flags, gives it and its throbber fixed ids, and attaches it full-size to
     * the root.
     */
    private void configureLoadingView(
            @NonNull FrameLayout localRootLayout, @NonNull LayoutInflater inflater) {

        PdfFragment localFragment = fragment;
        PdfConfiguration configuration = localFragment.getConfiguration();

        Integer loadingProgressDrawable = configuration.getLoadingProgressDrawable();
        loadingView =
                new LoadingView(
                        inflater.getContext(),
                        loadingProgressDrawable,
                        ThemeUtils.getDefaultBackgroundColor(inflater.getContext()),
                        configuration.isInvertColors(),
                        configuration.isToGrayscale());
        loadingView.setId(R.id.pspdf__fragment_loading_view);
        loadingView.getThrobber().setId(R.id.pspdf__fragment_throbber);

        if (loadingProgressDrawable == null) {
            // Without a loading progress drawable there is nothing to show, so hide the view.
            loadingView.setVisibility(View.GONE);
        }

        // Added after the DocumentView, so in the FrameLayout it draws on top of the document
        // until it is hidden.
        localRootLayout.addView(loadingView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Apply the themed loading view background.
        loadingView.setBackgroundColor(
                ThemeUtils.getThemeColor(
                        localFragment.requireContext(),
                        R.attr.pspdf__loading_view_background_color,
                        R.color.pspdf__color_loading_view_default));
    }

    /**
     * Synchronized because it is called from the background initialization thread and shares the
     * lock with setAnnotationViewsFactory and setAnnotationOverlayRenderStrategy. A factory
     * injected earlier is kept as is; otherwise a default one is built once, and the stored
     * overlay strategy is applied to it.
     */
    @NonNull
    private synchronized AnnotationViewsFactory createAnnotationViewsFactory() {
        if (annotationViewsFactory == null) {
            annotationViewsFactory =
                    new AnnotationViewsFactoryImpl(
                            fragment.requireContext(),
                            fragment,
                            fragment.getConfiguration());
            annotationViewsFactory.setAnnotationOverlayRenderStrategy(annotationOverlayRenderStrategy);
        }
        return annotationViewsFactory;
    }

    /**
     * A new scheduler is made for each preparation run and is shut down once that run succeeds.
     */
    @NonNull
    private PriorityScheduler createInitializationScheduler() {
        return Modules.getThreading()
                .getNewPriorityScheduler("pspdfkit-fragment-initialization", 1);
    }

    /**
     * Returns null for a negative index or when no document is loaded, so the per-page editor
     * getters below return null in those cases instead of failing.
     */
    @Nullable
    private PageLayout getPageLayoutForPage(@IntRange(from = 0) int pageIndex) {
        if (pageIndex < 0) {
            // Invalid page index.
            return null;
        }

        if (documentView == null || documentView.getDocument() == null) {
            // No page layouts.
            return null;
        }

        return documentView.getChildWithPageIndex(pageIndex);
    }

    /**
     * Returns false when there is no document view, because the short-circuit skips the call.
     */
    public boolean clearSelectedAnnotations() {
        return documentView != null && documentView.clearSelectedAnnotations();
    }

    /** Destroys all the views corresponding to this {@link PdfFragmentViewCoordinator}. */
    @MainThread
    public void destroyViews() {
        // First shutdown our schedulers, to ensure there's no creation in progress
        prepareFragmentContentsDisposable = RxJavaUtils.safelyDispose(prepareFragmentContentsDisposable);
        // Preparation is disposed first, then the scheduler is drained, so configureWithFragment
        // cannot still be touching the DocumentView when it is recycled below.
        if (prepareFragmentContentsScheduler != null) {
            prepareFragmentContentsScheduler.awaitShutdown(FRAGMENT_INITIALIZATION_SCHEDULER_SHUTDOWN_TIMEOUT_MS);
            prepareFragmentContentsScheduler = null;
        }

        // Both holders are finished before the views they hold are released.
        lazyReadyDocumentView.finish();
        lazyCoordinatedViews.finish();

        // Release the current document view, if any.
        releaseDocumentView(documentView);
        // Cleared after release, so getters report "no view" from here on.
        documentView = null;

        // The factory is told about the teardown and dropped, so the next preparation builds a new
        // one unless another is injected.
        if (annotationViewsFactory != null) {
            annotationViewsFactory.onDestroyViews();
            annotationViewsFactory = null;
        }

        // Remove all views from the root layout.
        if (rootLayout != null) {
            // Detaches the loading, document, page-loading, error and password views in one step.
            rootLayout.removeAllViews();
            rootLayout = null;
        }
        // The fresh holder makes hasLaidOut return to its uninitialized answer until a new
        // DocumentView reports readiness.
        lazyReadyDocumentView = new LazyObjectHolder<>();

        // These point at views already detached above; clearing them makes setPageLoadingDrawable
        // create a new ImageView for the next root.
        loadingView = null;
        pageLoadingDrawableView = null;
        initialPageRendered = false;
    }

    /**
     * Convenience overload that passes false for bypassQueueWhenReady.
     */
    public void enqueueOnDocumentViewReady(@NonNull OnDocumentViewReadyRunnable onEnqueueReady) {
        enqueueOnDocumentViewReady(onEnqueueReady, false);
    }

    /**
     * Convenience overload that passes false for bypassQueueWhenReady.
     */
    public void enqueueOnViewsCreated(@NonNull OnViewsCreatedRunnable onEnqueueReady) {
        enqueueOnViewsCreated(onEnqueueReady, false);
    }

    @Nullable
    public AnnotationTool getActiveAnnotationTool() {
        return documentView == null ? null : documentView.getActiveAnnotationTool();
    }

    @Nullable
    public AnnotationToolVariant getActiveAnnotationToolVariant() {
        return documentView == null ? null : documentView.getActiveAnnotationToolVariant();
    }

    /**
     * Created on first call with the context given then; later calls return the same instance and
     * ignore their context argument.
     */
    @NonNull
    public AnnotationPreferencesManagerImpl getAnnotationPreferences(
            @NonNull Context context) {
        if (annotationPreferences == null) {
            annotationPreferences = new AnnotationPreferencesManagerImpl(context);
        }
        return annotationPreferences;
    }

    /**
     * Falls back to the light gray color resource until setBackgroundColor has applied a color to
     * the root layout.
     */
    @ColorInt
    public int getBackgroundColor() {
        if (fragmentBackgroundColorSet) {
            return fragmentBackgroundColor;
        } else {
            return ContextCompat.getColor(fragment.requireContext(), R.color.pspdf__color_gray_light);
        }
    }

    /**
     * Same lazy single-instance pattern as the annotation preferences: only the first context is
     * used.
     */
    @NonNull
    public ContentEditingPreferencesManagerImpl getContentEditingPreferencesManager(
            @NonNull Context context) {
        if (contentEditingPreferencesManager == null) {
            contentEditingPreferencesManager = new ContentEditingPreferencesManagerImpl(context);
        }
        return contentEditingPreferencesManager;
    }

    @Nullable
    public ContentEditingState getContentEditingState() {
        return documentView == null ? null : documentView.getContentEditingState();
    }

    /**
     * Reports 1.0, meaning complete, when there is no loading view, for example before
     * onCreateView or after destroyViews.
     */
    public double getDocumentLoadingProgress() {
        return loadingView != null ? loadingView.getLoadingProgress() : 1.0d;
    }

    @Nullable
    public DocumentView getDocumentView() {
        return getDocumentView(false);
    }

    /**
     * Completes at once with the ready view when the holder already has one; otherwise it returns
     * the holder's pending Single.
     */
    @NonNull
    public Single<DocumentView> getDocumentViewAfterLayout() {
        DocumentView documentViewAfterLayout = lazyReadyDocumentView.get();
        return (documentViewAfterLayout == null)
                ? lazyReadyDocumentView.getAsync()
                : Single.just(documentViewAfterLayout);
    }

    /**
     * A neutral scale of 1 is reported when there is no document view.
     */
    public float getDocumentViewZoomScale(@IntRange(from = 0) int pageIndex) {
        return documentView == null ? 1f : documentView.getZoomScale(pageIndex);
    }

    @Nullable
    public FormEditor getFormEditorForPage(@IntRange(from = 0) int pageIndex) {
        final PageLayout pageLayout = getPageLayoutForPage(pageIndex);
        return pageLayout == null ? null : pageLayout.getFormEditor();
    }

    /**
     * A new mutable list is returned when there is no document view, so callers may add to it.
     */
    @NonNull
    public List<MediaContentState> getMediaContentStates() {
        return documentView != null ? documentView.getMediaContentStates() : new ArrayList<>();
    }

    /**
     * -1 signals that no document view exists.
     */
    @IntRange(from = -1)
    public int getPage() {
        return documentView == null ? -1 : documentView.getPage();
    }

    @Nullable
    public PageEditor getPageEditorForPage(@IntRange(from = 0) int pageIndex) {
        final PageLayout pageLayout = getPageLayoutForPage(pageIndex);
        return pageLayout == null ? null : pageLayout.getPageEditor();
    }

    /**
     * Blocks the calling thread on lazyCoordinatedViews until prepareFragmentContents has
     * delivered the views.
     */
    @NonNull
    public PdfPasswordView getPasswordView() {
        return lazyCoordinatedViews.getAsync().blockingGet().getPasswordView();
    }

    @Nullable
    public Matrix getPdfToDocumentViewTransformation(
            @IntRange(from = 0) int pageIndex, @Nullable Matrix pdfToPageTransformation) {
        return documentView == null ? null : documentView.getPdfToDocumentViewTransformation(pageIndex, pdfToPageTransformation);
    }

    @NonNull
    public List<Annotation> getSelectedAnnotations() {
        // The fallback is an immutable empty list, unlike the mutable lists in
        // getMediaContentStates and getVisiblePages.
        return documentView != null ? documentView.getSelectedAnnotations() : Collections.emptyList();
    }

    @Nullable
    public FormElement getSelectedFormElement() {
        return documentView != null ? documentView.getSelectedFormElement() : null;
    }

    /**
     * Delegates to the document view and returns -1 when there is none.
     */
    @IntRange(from = -1)
    public int getSiblingPageIndex(@IntRange(from = -1) int number) {
        return documentView == null ? -1 : documentView.getSiblingPageIndex(number);
    }

    @Nullable
    public TextSelection getTextSelection() {
        return documentView == null ? null : documentView.getTextSelection();
    }

    @Nullable
    public LayoutManager.ViewState getViewState() {
        return documentView == null ? null : documentView.getViewState();
    }

    @NonNull
    public List<Integer> getVisiblePages() {
        return documentView != null ? documentView.getVisiblePages() : new ArrayList<>();
    }

    public boolean getVisiblePdfRect(@NonNull RectF outRect, @IntRange(from = 0) int pageIndex) {
        return documentView != null && documentView.getVisiblePdfRect(outRect, pageIndex);
    }

    /**
     * True once the DocumentView has reported readiness through its configure callback.
     */
    public boolean hasLaidOut() {
        return lazyReadyDocumentView.isInitialized();
    }

    /**
     * Runs only after the coordinated views exist; beginDelayedTransition on the loading view's
     * parent animates the bar hiding and the view being gone.
     */
    public void hideProgressBar() {
        enqueueOnViewsCreated(
                coordinatedViews -> {
                    if (loadingView != null) {
                        TransitionManager.beginDelayedTransition((ViewGroup) loadingView.getParent());
                        loadingView.hideLoadingProgressBar();
                        setLoadingViewVisible(false);
                    }
                });
    }

    /**
     * False before the coordinated views exist and also when the error view was never created.
     */
    public boolean isErrorViewVisible() {
        return lazyCoordinatedViews.isInitialized() && lazyCoordinatedViews.getNonNull().isErrorViewVisible();
    }

    /** Whether our DocumentView is idle - see {@link DocumentView#isIdle()} */
    public boolean isIdle() {
        // Counts as idle when there is no document view.
        return documentView == null || documentView.isIdle();
    }

    public boolean isInitialPageRendered() {
        return initialPageRendered;
    }

    public boolean isPasswordViewVisible() {
        return lazyCoordinatedViews.isInitialized()
                && lazyCoordinatedViews.getNonNull().isPasswordViewVisible();
    }

    public boolean isScrollingEnabled() {
        return documentView != null && documentView.isScrollingEnabled();
    }

    public boolean isZoomingEnabled() {
        return documentView != null && documentView.isZoomingEnabled();
    }

    /**
     * Builds the view tree synchronously on the main thread and stores rootLayout and
     * documentView, which prepareFragmentContents needs before it will start.
     */
    @MainThread
    public FrameLayout onCreateView(@NonNull LayoutInflater inflater) {
        // First, create our empty rootLayout.
        final FrameLayout localRootLayout = new FrameLayout(inflater.getContext());
        localRootLayout.setLayoutParams(
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.rootLayout = localRootLayout;

        // Now inflate DocumentView. This view is always present in our layout.
        DocumentView documentView =
                (DocumentView) inflater.inflate(R.layout.pspdf__document_view, localRootLayout, false);
        // Index 0 keeps the document beneath every overlay added later (loading, page-loading,
        // error and password views).
        localRootLayout.addView(documentView, 0);
        this.documentView = documentView;

        // We will make the loading view a part of our layout,
        // the rest of the fragment's views can be added asynchronously.
        configureLoadingView(localRootLayout, inflater);

        // Applies a drawable set before the root existed; setPageLoadingDrawable only stores it
        // while rootLayout is null.
        if (pageLoadingDrawable != null) {
            setPageLoadingDrawable(pageLoadingDrawable);
        }

        return localRootLayout;
    }

    @MainThread
    public void onViewCreated() {
        prepareFragmentContents();
    }

    /**
     * Prepares the fragment contents: configures the {@link DocumentView} on a background thread and
     * delivers the coordinated views once they are ready.
     */
    public void prepareFragmentContents() {
        // Prepare the fragment's contents on a background thread if they are not yet present.
        final DocumentView localDocumentView = this.documentView;
        final FrameLayout localRootLayout = this.rootLayout;

        // Starts only when the views are not yet published, no run is in flight, and onCreateView
        // has produced both views. Any other call is a no-op. A failed run clears the disposable,
        // so a later call can try again.
        if (!lazyCoordinatedViews.isInitialized()
                && prepareFragmentContentsDisposable == null
                && localRootLayout != null
                && localDocumentView != null) {
            Context context = localRootLayout.getContext();
            // Kept in a field so destroyViews can wait for it and the success handler can shut it
            // down.
            prepareFragmentContentsScheduler = createInitializationScheduler();
            prepareFragmentContentsDisposable =
                    // Fetch the default annotation font
                    Completable.fromAction(
                            () -> {
                                // Waiting on the font here is acceptable because this lambda runs
                                // on the initialization scheduler, not the main thread.
                                Font annotationFont =
                                        Modules.getSystemFontManager()
                                                .getDefaultAnnotationFont()
                                                .blockingGet();

                                // The final lambda is the ready callback that fills
                                // lazyReadyDocumentView, which releases setBackgroundColor and
                                // other enqueueOnDocumentViewReady work.
                                localDocumentView.configureWithFragment(
                                        fragment,
                                        onEditRecordedListener,
                                        signatureFormSigningHandler,
                                        createAnnotationViewsFactory(),
                                        audioModeManager,
                                        getAnnotationPreferences(context),
                                        annotationFont,
                                        () -> lazyReadyDocumentView.notifyObjectInitialized(localDocumentView));

                                localDocumentView.setDocumentListener(fragment);
                                localDocumentView.setDocumentScrollListener(fragment);
                                // One-shot listener: the first user interaction hides the loading
                                // view and then unregisters itself.
                                localDocumentView.setOnDocumentInteractionListener(
                                        () -> {
                                            setLoadingViewVisible(false);
                                            localDocumentView.setOnDocumentInteractionListener(null);
                                        });
                                // One-shot listener for the first visible-pages render; it records
                                // the render and hides the loading overlays.
                                localDocumentView.addOnVisiblePagesRenderedListener(new DocumentView.OnVisiblePagesRenderedListener() {
                                    @Override
                                    public void onVisiblePagesRendered() {
                                        initialPageRendered = true;
                                        // Posted to the view so the hiding runs on the UI thread
                                        // at the next animation frame; the page-loading drawable
                                        // is cleared along with the loading view.
                                        localDocumentView.postOnAnimation(
                                                () -> {
                                                    setLoadingViewVisible(false);
                                                    setPageLoadingDrawable(null);
                                                });
                                        // Removing itself makes later renders leave the overlays
                                        // and the flag alone.
                                        localDocumentView.removeOnVisiblePagesRenderedListener(this);
                                    }
                                });
                            })
                            // Configure the document view on the initialization scheduler.
                            .subscribeOn(prepareFragmentContentsScheduler.priority(5))

                            // Switch back to the main thread to set coordinated views after they've
                            // been initialized.
                            .observeOn(AndroidSchedulers.mainThread())
                            .doFinally(() -> prepareFragmentContentsDisposable = null)
                            .subscribe(
                                    () -> {
                                        // Set the coordinated view, as soon as the root view and documentView is inflated.
                                        CoordinatedViews localCoordinatedViews =
                                                new CoordinatedViews(
                                                        localRootLayout,
                                                        localDocumentView);
                                        // Publishing here, on the main thread, releases all
                                        // callbacks waiting in enqueueOnViewsCreated and
                                        // setErrorViewVisible/setPasswordViewVisible.
                                        lazyCoordinatedViews.notifyObjectInitialized(localCoordinatedViews);

                                        // The scheduler served only this one run, so it is stopped
                                        // and dropped once the views are published.
                                        if (prepareFragmentContentsScheduler != null) {
                                            prepareFragmentContentsScheduler.shutdown();
                                            prepareFragmentContentsScheduler = null;
                                        }
                                    },
                                    throwable ->
                                            PdfLog.e(LOG_TAG, throwable, "Can't initialize fragment contents"));
        }
    }

    /**
     * Stored so that any factory created or injected later receives it, and pushed at once to an
     * existing factory.
     */
    public synchronized void setAnnotationOverlayRenderStrategy(@Nullable AnnotationOverlayRenderStrategy annotationOverlayRenderStrategy) {
        this.annotationOverlayRenderStrategy = annotationOverlayRenderStrategy;
        if (annotationViewsFactory != null) {
            annotationViewsFactory.setAnnotationOverlayRenderStrategy(this.annotationOverlayRenderStrategy);
        }
    }

    /**
     * Must be called before onCreateView sets documentView, otherwise it throws
     * IllegalStateException. Because createAnnotationViewsFactory only builds a factory when none
     * is set, the injected one is used during preparation.
     */
    public synchronized void setAnnotationViewsFactory(
            @NonNull AnnotationViewsFactory annotationViewsFactory) {
        Preconditions.requireArgumentNotNull(annotationViewsFactory, "annotationViewsFactory");
        if (documentView != null) {
            throw new IllegalStateException(
                    "Custom annotation views factory must be injected before calling createViews()");
        }
        this.annotationViewsFactory = annotationViewsFactory;
        this.annotationViewsFactory.setAnnotationOverlayRenderStrategy(annotationOverlayRenderStrategy);
    }

    /**
     * Forwarded to the ready-document-view holder.
     */
    public void setAsyncErrorHandler(@Nullable Consumer<Throwable> asyncErrorHandler) {
        lazyReadyDocumentView.setAsyncErrorHandler(asyncErrorHandler);
    }

    /**
     * Waits for the ready DocumentView; the color is applied and recorded only if the root still
     * exists when the callback runs, so getBackgroundColor keeps its default until then.
     */
    public void setBackgroundColor(@ColorInt int color) {
        enqueueOnDocumentViewReady(
                documentView -> {
                    if (rootLayout != null) {
                        rootLayout.setBackgroundColor(color);
                        fragmentBackgroundColor = color;
                        fragmentBackgroundColorSet = true;
                    }
                });
    }

    /**
     * Waits until the coordinated views are published, then hands the document and fragment to
     * their DocumentView.
     */
    public void setDocument(InternalPdfDocument internalDocument) {
        enqueueOnViewsCreated(views -> views.documentView.setDocument(internalDocument, fragment));
    }

    public void setDocumentLoadingProgress(double progress) {
        if (loadingView != null) {
            loadingView.setLoadingProgress(progress);
        }
    }

    /**
     * Returns early when the state already matches; when hiding before views exist,
     * isErrorViewVisible is false, so nothing is queued.
     */
    public void setErrorViewVisible(boolean visible) {
        if (isErrorViewVisible() == visible) {
            // Already in the requested state.
            return;
        }

        lazyCoordinatedViews.execute(
                views -> {
                    View errorView = views.getErrorView();
                    if (visible) {
                        // The error view is inflated detached, so it is attached on first show and
                        // after each hide removes it.
                        if (errorView.getParent() == null) {
                            views.rootLayout.addView(errorView);
                        }
                        errorView.setVisibility(View.VISIBLE);
                    } else {
                        // Remove the error view from the hierarchy and hide it.
                        views.rootLayout.removeView(errorView);
                        errorView.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Shows the view only when asked and when it has a throbber; for example, visible true with no
     * throbber still results in GONE.
     */
    public void setLoadingViewVisible(boolean visibility) {
        if (loadingView != null) {
            loadingView.setVisibility(
                    (visibility && loadingView.hasThrobber()) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Ignored when there is no document view.
     */
    public void setMediaContentStates(@NonNull List<MediaContentState> mediaContentStates) {
        if (documentView != null) {
            documentView.setMediaContentStates(mediaContentStates);
        }
    }

    /**
     * Stores the drawable even without a root so onCreateView can reapply it. The ImageView is
     * created and added once per root; a null drawable hides it, and a non-null one shows it.
     */
    public void setPageLoadingDrawable(@Nullable Drawable drawable) {
        this.pageLoadingDrawable = drawable;
        if (rootLayout != null) {
            if (pageLoadingDrawableView == null) {
                pageLoadingDrawableView = new ImageView(fragment.requireContext());
                rootLayout.addView(
                        pageLoadingDrawableView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            pageLoadingDrawableView.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
            pageLoadingDrawableView.setImageDrawable(drawable);
        }
    }

    /**
     * Like getPasswordView, this blocks until the coordinated views are published, then replaces
     * the lazily created password view.
     */
    public void setPasswordView(@NonNull PdfPasswordView passwordView) {
        lazyCoordinatedViews.getAsync().blockingGet().setPasswordView(passwordView);
    }

    /**
     * Same early-return rule as setErrorViewVisible: hiding a password view that was never shown
     * does nothing.
     */
    public void setPasswordViewVisible(boolean visible) {
        if (isPasswordViewVisible() == visible) {
            // Already in the requested state.
            return;
        }

        lazyCoordinatedViews.execute(
                views -> {
                    if (rootLayout == null) {
                        // Views were destroyed in the meantime.
                        return;
                    }

                    PdfPasswordView passwordView = views.getPasswordView();
                    if (visible) {
                        if (passwordView.getParent() == null) {
                            views.rootLayout.addView(passwordView);
                        }
                        passwordView.setVisibility(View.VISIBLE);
                    } else {
                        // The keyboard is hidden while the view is still attached, before it
                        // leaves the hierarchy.
                        KeyboardUtils.hideKeyboard(passwordView);

                        // Remove the password view from the hierarchy and hide it.
                        views.rootLayout.removeView(passwordView);
                        passwordView.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Enables or disables scrolling.
     *
     * @param enabled Specifies whether scrolling should be enabled or disabled.
     */
    public void setScrollingEnabled(boolean enabled) {
        // Queued until the coordinated views are published.
        enqueueOnViewsCreated(views -> views.documentView.setScrollingEnabled(enabled));
    }

    /** Enables or disables zooming. */
    public void setZoomingEnabled(boolean enabled) {
        enqueueOnViewsCreated(views -> views.documentView.setZoomingEnabled(enabled));
    }

    /**
     * Does nothing without a loading view; the progress bar, if present, gets a fixed fragment id
     * after it is shown.
     */
    public void showProgressBar() {
        if (loadingView != null) {
            loadingView.showLoadingProgressBar();
            View progressBar = loadingView.getProgressBar();
            if (progressBar != null) {
                progressBar.setId(R.id.pspdf__fragment_progressbar);
            }
        }
    }

    /**
     * Synchronized with the factory methods. With shouldPrepare true and no document view, it
     * calls prepareFragmentContents first, which returns without effect until onCreateView has
     * run, so null can still be returned.
     */
    @Nullable
    public synchronized DocumentView getDocumentView(boolean shouldPrepare) {
        if (documentView == null && shouldPrepare) {
            // Try to prepare the fragment contents if we don't have a document view yet.
            prepareFragmentContents();
        }

        return documentView;
    }

    /**
     * Wraps the runnable as a method reference and lets the holder decide about running it
     * directly when bypassQueueWhenReady is true.
     */
    public void enqueueOnDocumentViewReady(
            @NonNull OnDocumentViewReadyRunnable onEnqueueReady, boolean bypassQueueWhenReady) {
        lazyReadyDocumentView.execute(onEnqueueReady::run, bypassQueueWhenReady);
    }

    public void enqueueOnViewsCreated(
            @NonNull OnViewsCreatedRunnable onEnqueueReady, boolean bypassQueueWhenReady) {
        // Same as above for the coordinated-views holder.
        lazyCoordinatedViews.execute(onEnqueueReady::run, bypassQueueWhenReady);
    }

    /**
     * Null-tolerant; listeners are removed and popup toolbars dismissed before the view is
     * recycled.
     */
    private void releaseDocumentView(@Nullable DocumentView documentView) {
        if (documentView != null) {
            documentView.removeListeners();
            documentView.dismissAllPopupToolbars();
            documentView.recycle();
        }
    }

    /**
     * Callback that receives the published CoordinatedViews.
     */
    public interface OnViewsCreatedRunnable {
        void run(@NonNull CoordinatedViews views);
    }

    /**
     * Callback that receives the DocumentView once it has reported readiness.
     */
    public interface OnDocumentViewReadyRunnable {
        void run(@NonNull DocumentView reference);
    }

    /** Holds the views that become available once the fragment contents are prepared. */
    public static class CoordinatedViews {
        @NonNull public final FrameLayout rootLayout;
        @NonNull public final DocumentView documentView;
        /**
         * Inflated on first request by getErrorView and starts hidden.
         */
        @Nullable private View errorView;
        /**
         * Created on first request by getPasswordView unless setPasswordView supplies one first.
         */
        @Nullable private PdfPasswordView passwordView;

        CoordinatedViews(@NonNull FrameLayout rootLayout, @NonNull DocumentView documentView) {
            this.rootLayout = rootLayout;
            this.documentView = documentView;
        }

        void setPasswordView(PdfPasswordView passwordView) {
            this.passwordView = passwordView;
        }

        @NonNull
        View getErrorView() {
            if (errorView == null) {
                LayoutInflater inflater = LayoutInflater.from(rootLayout.getContext());
                errorView = inflater.inflate(R.layout.pspdf__pdf_fragment_error_view, rootLayout, false);
                errorView.setVisibility(View.GONE);
            }
            return errorView;
        }

        @NonNull
        PdfPasswordView getPasswordView() {
            if (passwordView == null) {
                passwordView = new PdfPasswordView(rootLayout.getContext());
                passwordView.setId(R.id.pspdf__fragment_password_view);
                passwordView.setLayoutParams(
                        new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                Gravity.CENTER));
                passwordView.setVisibility(View.GONE);
            }
            return passwordView;
        }

        /**
         * False when the error view has never been created.
         */
        boolean isErrorViewVisible() {
            return errorView != null && errorView.getVisibility() == View.VISIBLE;
        }

        /**
         * False when the password view has never been created or set.
         */
        boolean isPasswordViewVisible() {
            return passwordView != null && passwordView.getVisibility() == View.VISIBLE;
        }
    }
}
