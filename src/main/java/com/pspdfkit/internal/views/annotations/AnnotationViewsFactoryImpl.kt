/*
 * Builds and reuses the Android views that draw annotations over a PDF page, choosing a view class
 * from each annotation's type, whether it has a custom appearance stream generator, and the
 * overlay render strategy in force. Views are taken from per-type recyclers, and
 * recycleAnnotationView detaches a view from its parent and hands it back to the recycler for its
 * class. Views that pass isRenderedAnnotationView are kept in a list whose summed approximate
 * memory usage gates canCreateViewForAnnotation. Each created view's focusability is computed off
 * the main thread and applied on it, through subscriptions held in uiContextDisposable until
 * onDestroyViews. Listeners are told whenever a free text edit view is handed out.
 */
package com.pspdfkit.internal.views.annotations

import android.content.Context
import android.view.ViewGroup
import android.widget.EditText
import androidx.annotation.UiThread
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.annotations.WidgetAnnotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.forms.FormType
import com.pspdfkit.forms.PushButtonFormElement
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.utilities.ListenerCollection
import com.pspdfkit.internal.utilities.asInternalDocument
import com.pspdfkit.internal.utilities.PresentationUtils
import com.pspdfkit.internal.utilities.RxJavaUtils
import com.pspdfkit.internal.utilities.recycler.Recycler
import com.pspdfkit.internal.views.page.helpers.OverlayModeUtils
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.ui.annotations.AnnotationViewsListener
import com.pspdfkit.ui.rendering.AnnotationOverlayRenderStrategy
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Open class with protected context, fragment, configuration and tracking list, so subclasses can
 * reach the same state the factory methods use.
 */
internal open class AnnotationViewsFactoryImpl(
    protected val context: Context,
    protected val pdfFragment: PdfFragment,
    protected val configuration: PdfConfiguration
) : AnnotationViewsFactory {
    /**
     * Holds the focus subscriptions started by createAnnotationView; onDestroyViews calls e() on
     * it, and each subscription's doFinally calls c() on it.
     */
    private val uiContextDisposable = CompositeDisposable()

    /**
     * Decides, per annotation, between appearance stream rendering and platform rendering; starts
     * as the default and is reset to it when null is set.
     */
    private var annotationOverlayRenderStrategy: AnnotationOverlayRenderStrategy = DEFAULT_ANNOTATION_OVERLAY_RENDER_STRATEGY

    /**
     * One recycler per view class, each constructed with the same cap of three; a view only
     * returns to the recycler matching its class in recycleAnnotationView.
     */
    private val iconAnnotationViewRecycler = Recycler<IconAnnotationView>(MAX_NUMBER_OF_RECYCLED_ANNOTATION_VIEWS_PER_TYPE)
    private val soundAnnotationViewRecycler = Recycler<SoundAnnotationView>(MAX_NUMBER_OF_RECYCLED_ANNOTATION_VIEWS_PER_TYPE)
    private val markupAnnotationViewRecycler = Recycler<RenderedMarkupAnnotationView>(MAX_NUMBER_OF_RECYCLED_ANNOTATION_VIEWS_PER_TYPE)
    private val renderedAnnotationViewRecycler = Recycler<RenderedAnnotationView>(MAX_NUMBER_OF_RECYCLED_ANNOTATION_VIEWS_PER_TYPE)
    private val freeTextAnnotationViewRecycler = Recycler<ScalableFreeTextAnnotationView>(MAX_NUMBER_OF_RECYCLED_ANNOTATION_VIEWS_PER_TYPE)
    private val freeTextCalloutViewRecycler = Recycler<FreeTextCalloutAnnotationView>(MAX_NUMBER_OF_RECYCLED_ANNOTATION_VIEWS_PER_TYPE)
    private val shapeAnnotationViewRecycler = Recycler<ShapeAnnotationView>(MAX_NUMBER_OF_RECYCLED_ANNOTATION_VIEWS_PER_TYPE)
    private val renderedRedactionAnnotationViewRecycler = Recycler<RenderedRedactionAnnotationView>(MAX_NUMBER_OF_RECYCLED_ANNOTATION_VIEWS_PER_TYPE)

    /**
     * Views that pass isRenderedAnnotationView, added in createAnnotationView and removed in
     * recycleAnnotationView; overlayViewsMemoryUsage sums over this list.
     */
    protected val renderedAnnotationViews = mutableListOf<AnnotationView<*>>()

    private val listeners = ListenerCollection<AnnotationViewsListener>()

    override fun addAnnotationViewsListener(listener: AnnotationViewsListener) {
        listeners.add(listener)
    }

    /**
     * Annotations that need no rendered view are always allowed; others only while tracked usage
     * is strictly below the policy limit, so with usage equal to the limit an annotation with a
     * generator is refused.
     */
    override fun canCreateViewForAnnotation(annotation: Annotation): Boolean {
        return !hasRenderedAnnotationView(annotation) || overlayViewsMemoryUsage < Modules.getRenderingPolicy().overlayViewsMemoryLimit
    }

    /**
     * Final, so the configured strategy is always consulted here; callers needing a fixed strategy
     * use the two-argument overload.
     */
    final override fun createAnnotationView(annotation: Annotation): AnnotationView<*> {
        return createAnnotationView(annotation, getOverlayRenderStrategy(annotation))
    }

    /**
     * Tells whether an existing view still matches what createAnnotationView would pick under the
     * current strategy, for example after setAnnotationOverlayRenderStrategy changed it; a view
     * with no annotation is never compatible.
     */
    override fun isAnnotationViewCompatibleWithAnnotationRenderStrategy(annotationView: AnnotationView<*>): Boolean {
        val annotation = annotationView.annotation ?: return false

        val overlayRenderStrategy = getOverlayRenderStrategy(annotation)
        return when (annotation.type) {
            // Under appearance stream rendering, notes and files fall through to the generic
            // rendered view in createAnnotationView, so that is the class expected here.
            AnnotationType.NOTE, AnnotationType.FILE -> if (overlayRenderStrategy == AnnotationOverlayRenderStrategy.Strategy.AP_STREAM_RENDERING) {
                annotationView is RenderedAnnotationView
            } else {
                annotationView is IconAnnotationView
            }
            AnnotationType.SOUND -> if (overlayRenderStrategy == AnnotationOverlayRenderStrategy.Strategy.AP_STREAM_RENDERING) {
                annotationView is SoundAnnotationView
            } else {
                annotationView is SoundAnnotationView
            }
            // Markup types get RenderedMarkupAnnotationView under either strategy, matching both
            // branches of createAnnotationView.
            AnnotationType.HIGHLIGHT, AnnotationType.STRIKEOUT, AnnotationType.UNDERLINE, AnnotationType.SQUIGGLY -> annotationView is RenderedMarkupAnnotationView
            AnnotationType.FREETEXT -> if (overlayRenderStrategy == AnnotationOverlayRenderStrategy.Strategy.AP_STREAM_RENDERING) {
                annotationView is RenderedAnnotationView
            } else {
                annotationView is ScalableFreeTextAnnotationView
            }
            AnnotationType.LINE, AnnotationType.POLYGON, AnnotationType.POLYLINE, AnnotationType.CIRCLE, AnnotationType.SQUARE, AnnotationType.INK -> if (overlayRenderStrategy == AnnotationOverlayRenderStrategy.Strategy.AP_STREAM_RENDERING) {
                annotationView is RenderedAnnotationView
            } else {
                annotationView is ShapeAnnotationView
            }
            // Redactions also use their dedicated view under both strategies; any type not listed
            // is accepted with any view.
            AnnotationType.REDACT -> annotationView is RenderedRedactionAnnotationView
            else -> true
        }
    }

    /**
     * Decides which views count toward the overlay memory budget and are tracked in
     * renderedAnnotationViews.
     */
    protected fun isRenderedAnnotationView(annotationView: AnnotationView<*>): Boolean {
        return annotationView is RenderedAnnotationView || annotationView is ShapeAnnotationView
    }

    /**
     * Ends the pending focus work through uiContextDisposable and drops all listeners; recyclers
     * and the tracking list are left as they are.
     */
    override fun onDestroyViews() {
        uiContextDisposable.e()
        listeners.clear()
    }

    @UiThread
    override fun recycleAnnotationView(annotationView: AnnotationView<*>) {
        // A reused view must be detached first, because Android refuses to add a view that still
        // has a parent.
        val parent = annotationView.asView().parent as ViewGroup?
        parent?.removeView(annotationView.asView())

        // The first matching is-check wins, so any class that extends another class checked
        // further down must stay above it, or its views would land in the wrong recycler.
        if (annotationView is IconAnnotationView) {
            iconAnnotationViewRecycler.recycle(annotationView)
        } else if (annotationView is SoundAnnotationView) {
            soundAnnotationViewRecycler.recycle(annotationView)
        } else if (annotationView is FreeTextCalloutAnnotationView) {
            freeTextCalloutViewRecycler.recycle(annotationView)
        } else if (annotationView is ScalableFreeTextAnnotationView) {
            freeTextAnnotationViewRecycler.recycle(annotationView)
        } else if (annotationView is ShapeAnnotationView) {
            shapeAnnotationViewRecycler.recycle(annotationView)
        } else if (annotationView is RenderedMarkupAnnotationView) {
            markupAnnotationViewRecycler.recycle(annotationView)
        } else if (annotationView is RenderedRedactionAnnotationView) {
            renderedRedactionAnnotationViewRecycler.recycle(annotationView)
        } else if (annotationView is RenderedAnnotationView) {
            renderedAnnotationViewRecycler.recycle(annotationView)
        }

        // Removing here keeps overlayViewsMemoryUsage limited to views currently handed out.
        if (isRenderedAnnotationView(annotationView)) {
            renderedAnnotationViews.remove(annotationView)
        }
    }

    override fun removeAnnotationViewsListener(listener: AnnotationViewsListener) {
        listeners.remove(listener)
    }

    /**
     * Passing null restores the default, which picks platform rendering for every annotation.
     */
    override fun setAnnotationOverlayRenderStrategy(annotationOverlayRenderStrategy: AnnotationOverlayRenderStrategy?) {
        this.annotationOverlayRenderStrategy = annotationOverlayRenderStrategy ?: DEFAULT_ANNOTATION_OVERLAY_RENDER_STRATEGY
    }

    @Suppress("UNCHECKED_CAST")
    @UiThread
    override fun createAnnotationView(annotation: Annotation, annotationRenderStrategy: AnnotationOverlayRenderStrategy.Strategy): AnnotationView<*> {
        // Views are built against the loaded document, so creation fails with
        // IllegalStateException when none is loaded.
        val document = pdfFragment.document ?: throw IllegalStateException("Annotation view can be created only while document is loaded!")

        // Stays null when no dedicated view applies, which sends the annotation to the generic
        // rendered view further down.
        var destinationView: AnnotationView<*>? = null

        // Annotations with a custom appearance stream generator always use the rendered view.
        if (annotation.appearanceStreamGenerator == null) {
            // Based on the render strategy, recycle the appropriate set of annotation views.
            when (annotationRenderStrategy) {
                // With appearance stream rendering only sound, markup and redaction get dedicated
                // views; a NOTE, for example, leaves destinationView null and gets a
                // RenderedAnnotationView.
                AnnotationOverlayRenderStrategy.Strategy.AP_STREAM_RENDERING -> {
                    // Some annotation types always use dedicated views, even with AP stream rendering.
                    when (annotation.type) {
                        AnnotationType.SOUND -> destinationView = soundAnnotationViewRecycler.get { SoundAnnotationView(context, configuration) }
                        AnnotationType.HIGHLIGHT, AnnotationType.STRIKEOUT, AnnotationType.UNDERLINE, AnnotationType.SQUIGGLY -> destinationView =
                            markupAnnotationViewRecycler.get { RenderedMarkupAnnotationView(context, configuration, document) }
                        AnnotationType.REDACT -> destinationView =
                            renderedRedactionAnnotationViewRecycler.get { RenderedRedactionAnnotationView(context, configuration, pdfFragment) }
                        else -> {}
                    }
                }
                else -> {
                    // Platform rendering uses dedicated views for these annotation types.
                    when (annotation.type) {
                        // Platform rendering draws notes and files as icon views.
                        AnnotationType.NOTE, AnnotationType.FILE -> destinationView = iconAnnotationViewRecycler.get { IconAnnotationView(context, configuration) }
                        AnnotationType.SOUND -> destinationView = soundAnnotationViewRecycler.get { SoundAnnotationView(context, configuration) }
                        AnnotationType.FREETEXT -> {
                            // Relies on every FREETEXT annotation being a FreeTextAnnotation; its
                            // intent chooses between the callout view and the plain scalable view.
                            val isFreeTextCallout = (annotation as FreeTextAnnotation).intent == FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT
                            destinationView = if (isFreeTextCallout) {
                                freeTextCalloutViewRecycler.get {
                                    FreeTextCalloutAnnotationView(
                                        context, document, configuration, pdfFragment.getAnnotationConfiguration()
                                    )
                                }
                            } else {
                                freeTextAnnotationViewRecycler.get {
                                    ScalableFreeTextAnnotationView(
                                        context, document, configuration, pdfFragment.getAnnotationConfiguration()
                                    )
                                }
                            }

                            // Listeners are notified for both free text view kinds each time one
                            // is handed out, including views taken back from a recycler.
                            notifyEditTextViewCreated(annotation, destinationView.asFreeTextAnnotationView())
                        }
                        AnnotationType.LINE, AnnotationType.POLYGON, AnnotationType.POLYLINE,
                        AnnotationType.CIRCLE, AnnotationType.SQUARE, AnnotationType.INK ->
                            destinationView = shapeAnnotationViewRecycler.get {
                                // Shape views also get the fragment's document view from its view
                                // coordinator, which the other view classes do not receive.
                                ShapeAnnotationView(context, configuration, pdfFragment.internal.viewCoordinator.documentView)
                            }
                        AnnotationType.HIGHLIGHT, AnnotationType.STRIKEOUT, AnnotationType.UNDERLINE, AnnotationType.SQUIGGLY -> destinationView =
                            markupAnnotationViewRecycler.get { RenderedMarkupAnnotationView(context, configuration, document) }
                        AnnotationType.REDACT -> destinationView =
                            renderedRedactionAnnotationViewRecycler.get { RenderedRedactionAnnotationView(context, configuration, pdfFragment) }
                        else -> {}
                    }
                }
            }
        }

        // Reached for annotations with a custom appearance stream generator and for any type with
        // no dedicated view under the chosen strategy.
        if (destinationView == null) {
            // Otherwise use a rendered annotation view.
            destinationView = renderedAnnotationViewRecycler.get { RenderedAnnotationView(context, configuration, document) }
        }

        (destinationView as AnnotationView<Annotation>).setAnnotation(annotation)

        // Update focus status.
        lateinit var disposable: Disposable
        // The lambda passed to doFinally reads disposable, so it is declared lateinit and
        // assigned here; that lambda can only run after subscribe has returned and the assignment
        // is done. The focus check runs off the main thread, and the Boolean it emits is applied
        // to isFocusable on the main thread.
        disposable = shouldBeFocusable(document, annotation)
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { uiContextDisposable.c(disposable) }
            .subscribe { focusError -> destinationView.asView().isFocusable = focusError }
        // Registering the subscription with uiContextDisposable lets onDestroyViews reach it if
        // the focus check has not finished yet.
        RxJavaUtils.addTo(disposable, uiContextDisposable)

        // If rendered annotation view, track it
        if (isRenderedAnnotationView(destinationView)) {
            // Only rendered views are tracked, so icon, sound, free text, markup and redaction
            // views never count toward the memory limit.
            renderedAnnotationViews.add(destinationView)
        }

        // The view already carries its annotation, though its focusable flag may still change once
        // the background check delivers.
        return destinationView
    }

    /**
     * Recomputed on each read by summing approximateMemoryUsage; three tracked views using 2, 3
     * and 5 units give 10.
     */
    private val overlayViewsMemoryUsage: Int
        get() {
            var result = 0
            for (view in renderedAnnotationViews) {
                result += view.approximateMemoryUsage
            }
            return result
        }

    /**
     * Both creation and the compatibility check go through this, so they always agree on the
     * strategy for a given annotation.
     */
    private fun getOverlayRenderStrategy(annotation: Annotation): AnnotationOverlayRenderStrategy.Strategy {
        return annotationOverlayRenderStrategy.getOverlayRenderStrategy(annotation)
    }

    /**
     * A widget without a form element is not focusable; push buttons need an action, signature
     * fields never are, and any other form type is.
     */
    private fun isFocusableWidgetAnnotation(annotation: WidgetAnnotation): Boolean {
        val formElement = annotation.formElement
        if (formElement != null) {
            val formType = formElement.type
            if (formType == FormType.PUSHBUTTON) {
                // Push buttons without actions shouldn't be focusable.
                return (formElement as PushButtonFormElement).action != null
            } else if (formType == FormType.SIGNATURE) {
                // Signature fields are not focusable.
                return false
            }
            return true
        }
        return false
    }

    /**
     * Hands the free text EditText to every registered listener in turn.
     */
    private fun notifyEditTextViewCreated(annotation: Annotation, view: EditText) {
        for (listener in listeners) {
            listener.onAnnotationEditTextViewCreated(annotation, view)
        }
    }

    /**
     * An annotation is focusable only if presentation rules allow editing it and the features
     * check allows editing it with this configuration.
     */
    private fun shouldBeFocusable(
        document: PdfDocument,
        annotation: Annotation
    ): Single<Boolean> {
        return Single.fromCallable {
            var hasRequiredLicense = PresentationUtils.isAnnotationEditable(
                annotation
            ) && Modules.getFeatures().canEditAnnotation(
                configuration, annotation
            )
            // Read for every annotation but only applied to widgets.
            val hasFormsEnabled = Modules.getFeatures().hasFormsLicenseAndIsEnabled(configuration)
            // Widgets also need forms licensed and enabled plus the widget rule, so a push button
            // without an action stays unfocusable even with every license.
            if (annotation is WidgetAnnotation) {
                hasRequiredLicense = hasRequiredLicense && hasFormsEnabled
                // Widget have additional conditions for focusability.
                // Widgets for which hasRequiredLicense return false are not focusable.
                return@fromCallable hasRequiredLicense && isFocusableWidgetAnnotation(
                    annotation
                )
            }
            // Non-widget annotations depend only on the editability checks above.
            hasRequiredLicense
        }.subscribeOn(
            asInternalDocument(document).getMetadataScheduler(
                3
            )
        )
    }

    companion object {
        /**
         * Default strategy used at start and whenever null is set.
         */
        val DEFAULT_ANNOTATION_OVERLAY_RENDER_STRATEGY: AnnotationOverlayRenderStrategy =
            AnnotationOverlayRenderStrategy { AnnotationOverlayRenderStrategy.Strategy.PLATFORM_RENDERING }
        /**
         * Cap passed to each recycler.
         */
        const val MAX_NUMBER_OF_RECYCLED_ANNOTATION_VIEWS_PER_TYPE: Int = 3

        /**
         * An annotation needs a rendered view if it has a custom appearance stream generator or if
         * OverlayModeUtils reports one for its type.
         */
        private fun hasRenderedAnnotationView(annotation: Annotation): Boolean {
            return (
                annotation.appearanceStreamGenerator != null ||
                    OverlayModeUtils.hasRenderedAnnotationView(annotation.type)
                )
        }
    }
}
