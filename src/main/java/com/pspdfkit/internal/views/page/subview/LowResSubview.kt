package com.pspdfkit.internal.views.page.subview

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.Size
import androidx.annotation.ColorInt
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.datastructures.InternalSize
import com.pspdfkit.internal.rendering.PageRenderer
import com.pspdfkit.internal.rendering.options.InternalPageRenderConfig
import com.pspdfkit.internal.utilities.DeviceUtils
import com.pspdfkit.internal.utilities.DrawingUtils
import com.pspdfkit.internal.utilities.RxJavaUtils
import com.pspdfkit.internal.utilities.bitmap.ManagedBitmap
import com.pspdfkit.internal.views.page.PageLayout
import com.pspdfkit.internal.views.page.PageView
import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.subscribers.DisposableSubscriber
import java.util.concurrent.Callable

/**
 * Draws a downscaled render of the whole page over the view, capped at maximumRenderPixelCount
 * pixels, and keeps the previous image visible while a new one renders.
 */
internal class LowResSubview(pageView: PageView, configuration: PdfConfiguration) : PageView.Subview(pageView) {
    private val lowResBitmapPaint: Paint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val reusedPageSize = Rect()
    private val maximumRenderPixelCount: Int
    @ColorInt
    private val backgroundColor: Int

    private var isInitialImageRendered = false
    private var isPageReadyForDisplay = false

    private var lowResBitmap: ManagedBitmap? = null
    private var bitmapToBeReplaced: ManagedBitmap? = null
    private var lowResRenderDisposable: Disposable? = null

    init {
        // The background gets the same grayscale and inversion as rendered pages, so the
        // placeholder matches them.
        backgroundColor = DrawingUtils.transformColor(
            configuration.backgroundColor,
            configuration.isToGrayscale,
            configuration.isInvertColors
        )

        // Store the max pixel count depending on the device. We don't want to render more than this.
        maximumRenderPixelCount = configuration.fixedLowResRenderPixelCount
            ?: DeviceUtils.getOptimalLowResRenderPixelCount(pageView.context.applicationContext)
    }

    /**
     * Maybe.fromCallable completes empty when the cache returns null, and render() treats that as
     * a cache miss and switches to a full render.
     */
    private fun getBitmapFromLowResCache(options: InternalPageRenderConfig): Maybe<Bitmap> =
        Maybe.fromCallable { Modules.getBitmapCache().lowResBitmapCache.getBitmap(options) }

    private fun getFullPageRenderOptions(
        state: PageLayout.State,
        bitmapSize: InternalSize,
        isPageVisible: Boolean
    ): Callable<InternalPageRenderConfig> {
        // This runs when invoked, which in render() is on the background scheduler, so the pooled
        // bitmap is taken off the calling thread. That bitmap is then drawn into as reuseBitmap.
        return Callable {
            // Create the bitmap now, so it's properly pooled.
            val createdBitmap = Modules.getBitmapPool().getBitmap(bitmapSize.width, bitmapSize.height)

            InternalPageRenderConfig.fromUserConfiguration(
                state.document,
                state.pageIndex,
                Size(bitmapSize.width, bitmapSize.height),
                state.pageRenderConfiguration
            ).copy(
                reuseBitmap = createdBitmap,
                // Visible pages are rendered with a higher priority.
                priority = if (isPageVisible) 15 else 5,
                excludeAnnotationIds = state.rendererExcludedAnnotations,
                excludeAnnotationTypes = state.rendererExcludedAnnotationTypes!!,
                redactionPreviewEnabled = state.isRedactionPreviewEnabled,
                renderInteractiveFormElements = !state.dontRenderText
            )
        }
    }

    private val isRendering: Boolean
        get() = lowResRenderDisposable != null

    private fun postInvalidateOnAnimation(afterInvalidation: Runnable?) {
        pageView.postOnAnimation {
            pageView.invalidate()
            afterInvalidation?.run()
        }
    }

    override fun draw(canvas: Canvas): Boolean {
        if (state == null) {
            throw IllegalStateException(
                "Trying to draw the " +
                    "LowResSubview while the State is not initialized, meaning that the view was never " +
                    "bound" +
                    " to the page, or already recycled."
            )
        }

        val bitmapToDraw: Bitmap?
        synchronized(this) {
            if (isPageReadyForDisplay) {
                // While a re-render runs, render() has moved the previous bitmap here and nulled
                // lowResBitmap, so the old image keeps showing until onNext delivers the new one.
                // This avoids flicker.
                if (bitmapToBeReplaced != null) {
                    bitmapToDraw = bitmapToBeReplaced!!.bitmap
                } else if (lowResBitmap != null && lowResBitmap!!.bitmap.height > 0) {
                    bitmapToDraw = lowResBitmap!!.bitmap
                } else {
                    bitmapToDraw = null
                }
            } else {
                bitmapToDraw = null
            }
        }

        // If there is a bitmap and it has some size, we draw it.
        return if (bitmapToDraw != null) {
            // The bitmap is smaller than the view and is stretched over its full bounds. The
            // filtering paint smooths the upscale.
            reusedPageSize[0, 0, pageView.width] = pageView.height
            canvas.drawBitmap(bitmapToDraw, null, reusedPageSize, lowResBitmapPaint)
            // Nothing else is rendered except this bitmap.
            true
        } else {
            // No bitmap to draw, we only draw a background color on this canvas.
            canvas.drawColor(backgroundColor)
            // False tells the caller that only the background was drawn.
            false
        }
    }

    override fun updateView() {}

    /**
     * @return If we have at least 1 low res render to display.
     */
    fun hasRendered(): Boolean = lowResBitmap != null

    /**
     * Checks if rendering is required based on whether or not it has already rendered something
     * and if it is currently rendering something.
     *
     * @return A boolean indicating whether or not the view should render an initialized State
     */
    fun needsRendering(): Boolean = !hasRendered() && !isRendering

    /**
     * Until this is called, draw() shows only the background, even if a bitmap has already
     * rendered.
     */
    fun onPageReadyForDisplay() {
        isPageReadyForDisplay = true
        postInvalidateOnAnimation(null)
    }

    /**
     * Recycles this subview so it can be reused.
     */
    @Synchronized
    override fun recycle() {
        super.recycle()

        isInitialImageRendered = false
        isPageReadyForDisplay = false
        // Disposing first stops further onNext calls. recycle() holds the same lock as onNext, so
        // the bitmaps below cannot be reassigned while they are released.
        lowResRenderDisposable = RxJavaUtils.safelyDispose(lowResRenderDisposable)
        lowResBitmap?.recycleIfOwned()
        lowResBitmap = null
        bitmapToBeReplaced?.recycleIfOwned()
        bitmapToBeReplaced = null
    }

    /**
     * Render a low-res version of the full page. Uses a configurable pixel cap for the buffer.
     * Rendering failures are logged as errors.
     */
    fun render() {
        // We entered a really strange recycled state.
        val state = state
        if (state == null) return

        // Dispose of any running render task (just in case this wasn't disposed properly before).
        lowResRenderDisposable = RxJavaUtils.safelyDispose(lowResRenderDisposable)

        // Calculate a bitmap size fitting the max pixel count, while keeping the aspect ratio.
        val targetSize = LowResSubviewHelpers.calculateLowResBitmapSize(
            InternalSize(state.unscaledPageLayoutSize.width.toInt(), state.unscaledPageLayoutSize.height.toInt()),
            maximumRenderPixelCount
        )

        // A zero size comes back when the page layout has zero area or the pixel cap is zero.
        if (targetSize.width <= 0 || targetSize.height <= 0) {
            PdfLog.e(TAG, "Failed to render low-res page image: 0 size bitmap is not possible.")
            return
        }

        // Mark the low-res bitmap as free to replace if needed. But don't replace anything yet to prevent flickering.
        synchronized(this) {
            // If lowResBitmap is null, a bitmap left here by an earlier unfinished render stays in
            // place and is recycled in onNext.
            if (lowResBitmap != null) {
                bitmapToBeReplaced = lowResBitmap
            }
            // We set it to null to avoid rendering it while using it to render something else.
            lowResBitmap = null
        }

        // The same visibility result sets both the scheduler priority and the priority stored in
        // the render options.
        val isPageVisible = pageView.getGlobalVisibleRect(Rect())
        val priority = if (isPageVisible) 15 else 5
        lowResRenderDisposable = Single.fromCallable<InternalPageRenderConfig> {
            getFullPageRenderOptions(
                state,
                targetSize,
                isPageVisible
            ).call()
        }
            .subscribeOn(Modules.getThreading().getBackgroundScheduler(priority))
            .flatMapPublisher{ options: InternalPageRenderConfig ->
                    getBitmapFromLowResCache(options).flatMapPublisher { bitmap: Bitmap ->
                        renderCachedBitmap(
                            options,
                            bitmap
                        )
                    }.switchIfEmpty(renderFullPage(options).toFlowable())
            }
            .subscribeWith(object : DisposableSubscriber<RenderedBitmapResult>() {
                override fun onComplete() {}

                override fun onError(throwable: Throwable) {
                    PdfLog.e(TAG, "Failed to render low-res page image: " + throwable.message)
                }

                // Called for every successful render pass, this can happen multiple times if the view needs
                // to be rerendered.
                override fun onNext(renderingResult: RenderedBitmapResult) {
                    synchronized(this@LowResSubview) {
                        lowResBitmap = renderingResult.bitmap

                        // Add the bitmap to the low-res cache.
                        Modules.getBitmapCache().lowResBitmapCache.putBitmap(
                            renderingResult.renderOptions,
                            renderingResult.bitmap
                        )

                        // The old bitmap is recycled only after the new one is in lowResBitmap, so
                        // draw() still finds one of the two.
                        if (bitmapToBeReplaced != null) {
                            bitmapToBeReplaced!!.recycleIfOwned()
                            bitmapToBeReplaced = null
                        }

                        // Only the first result after a bind notifies the page view, and recycle()
                        // resets the flag. A cache hit of the wrong size emits twice, and later
                        // results only invalidate.
                        if (!isInitialImageRendered) {
                            isInitialImageRendered = true
                            // Trigger an invalidation for the new downscaled bitmap to be rendered.
                            postInvalidateOnAnimation({ pageView.onSubviewRendered(PageView.RenderType.LowRes) })
                        } else {
                            // Trigger an invalidation for the new downscaled bitmap to be rendered.
                            postInvalidateOnAnimation(null)
                        }
                    }
                }
            })
    }

    /**
     * This method tries to draw the full page rendered bitmap as a downscaled version. If the
     * scaled version of the cached bitmap has a different size than we need it, we trigger full
     * page render pass of the `options` provided.
     */
    private fun renderCachedBitmap(
        options: InternalPageRenderConfig,
        lowResBitmapCacheResult: Bitmap
    ): Flowable<RenderedBitmapResult> {
        // Wraps the pooled bitmap from the options, so the scaled copy is written into the buffer
        // taken for this render.
        val cachedFlowable = Single.fromCallable<RenderedBitmapResult> {
            val downscaledBitmap =
                ManagedBitmap(options.reuseBitmap, options.bitmapSize)

            val targetBitmap = downscaledBitmap.bitmap
            synchronized(targetBitmap) {
                Canvas(targetBitmap).drawBitmap(
                    lowResBitmapCacheResult,
                    null,
                    Rect(0, 0, targetBitmap.width, targetBitmap.height),
                    null
                )
            }
            RenderedBitmapResult(downscaledBitmap, options)
        }.toFlowable()

        // If we downscaled it, and the bitmap is not matching the required size, trigger a new render request.
        return if (lowResBitmapCacheResult.width != options.bitmapSize.width ||
            lowResBitmapCacheResult.height != options.bitmapSize.height) {
            // The scaled cached image is emitted first and the full render follows, so onNext runs
            // twice for this request.
            cachedFlowable.concatWith(renderFullPage(options))
        } else {
            // This looks good, we have a bitmap of the required size to scale down. In essence we are
            // free to render this thumbnail.
            cachedFlowable
        }
    }

    private fun renderFullPage(options: InternalPageRenderConfig): Single<RenderedBitmapResult> {
        return PageRenderer
            .renderFullPage(options)
            .flatMap { renderedBitmap ->
                Single.just(
                    RenderedBitmapResult(
                        ManagedBitmap(renderedBitmap),
                        options
                    )
                )
            }
    }

    /**
     * Our variation of a [Pair] that delivers the lowres rendered pages.
     */
    private class RenderedBitmapResult(val bitmap: ManagedBitmap, val renderOptions: InternalPageRenderConfig)

    companion object {
        private const val TAG = "PSPDF.LowResSubview"
    }
}
