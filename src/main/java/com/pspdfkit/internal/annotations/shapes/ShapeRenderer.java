package com.pspdfkit.internal.annotations.shapes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.l0_2;

import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.utilities.DrawingUtils;
import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.internal.utilities.recycler.Recyclable;
import com.pspdfkit.internal.utilities.rx.SimpleSingleObserver;
import com.pspdfkit.internal.utilities.threading.PriorityScheduler;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableEmitter;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * A class that can be used to quickly render shapes onto a bitmap without rendering the whole viewport.
 * Also takes into account two sets of paint objects, one needs to make sure they're consistent.
 * Once bitmap is rendered out you can draw it into the canvas any time you want, even sync.
 */
public final class ShapeRenderer implements Recyclable {

    /**
     * Paint used for rendering shapes.
     */
    @NonNull
    private final Paint paint;

    /**
     * Paint used for rendering line end shape fill color.
     */
    @Nullable
    private final Paint fillPaint;

    /**
     * Matrix required to draw already rendered bitmap.
     */
    @NonNull
    private final Matrix renderMatrix = new Matrix();

    /**
     * A scheduler that manages threading.
     */
    @NonNull
    private final PriorityScheduler renderScheduler;

    /**
     * Indicates if this renderer is in a state where it has any bitmap available in current paint and transformation conditions.
     * If there isn't any bitmap available, the drawing will be left to regular rendering.
     * Don't use this value directly, use isAvailableForDraw() which also checks for the specific bitmap state.
     */
    private boolean isAvailableForDraw = false;

    /**
     * Already or in progress rendered bitmap.
     * Might be recycled!
     * Don't change the bitmap without locking.
     */
    @Nullable
    private Bitmap bitmap = null;

    @NonNull
    private Rect renderedRect = new Rect();

    @NonNull
    private final Canvas bitmapCanvas = new Canvas();

    @Nullable
    private Disposable renderDisposable;

    /**
     * Creates a new shape renderer with given paint.
     * The renderer doesn't modify the paint object internally so the paint object can be used outside, if needed for anything else.
     * @param paint Paint to use for rendering
     */
    public ShapeRenderer(@NonNull Paint paint, @Nullable Paint fillPaint) {
        // Copies both paints, so later changes to the caller's paints do not reach rendering.
        // drawLineEnd temporarily modifies these copies.
        this.paint = new Paint(paint);
        if (fillPaint != null) {
            this.fillPaint = new Paint(fillPaint);
        } else {
            this.fillPaint = null;
        }

        renderScheduler = Modules.getThreading().getNewPriorityScheduler("pspdfkit-shape-render", 1);
    }

    /**
     * Cancels any running render tasks.
     */
    public void cancelRendering() {
        // Cleared first so the old bitmap is not drawn while a replacement render is pending or
        // cancelled.
        isAvailableForDraw = false;
        renderDisposable = RxJavaUtils.safelyDispose(renderDisposable);
    }

    /**
     * Renders shapes into the inner-managed {@code bitmap}. Renders the whole provided rect.
     * Ensures that bitmap is kept in a sane state when rendering in the background.
     *
     * @param rect PDF coordinate {@link Rect} that will be rendered.
     * @param shapes A list of shapes to render for the given pdf coordinate {@link Rect}.
     * @param pdfToViewTransformation A matrix used to transform pdf coordinates to normalized starting at the rectangles top left.
     * @param currentPageScale The scale of a page the shape will be rendered on.
     * @param delay Render delay in milliseconds that will be useful for waiting for a 'non-interactive pan' to end.
     * @return A Completable that completes once rendering is done.
     */
    @l0_2
    @NonNull
    public Completable renderDelayed(
        @NonNull final Rect rect, @NonNull final List<? extends Shape> shapes, @NonNull Matrix pdfToViewTransformation, final float currentPageScale, final long delay) {

        return Completable.create(
                (CompletableEmitter completableEmitter) -> {

            // Any earlier render is disposed before the new one starts, so only the latest request
            // can complete.
            cancelRendering();

            // Kept so cancelRendering can dispose this subscription.
            renderDisposable = (Disposable)render(rect, shapes, pdfToViewTransformation, currentPageScale, delay).subscribeWith(new SimpleSingleObserver<Bitmap>() {
                @Override
                public void onSuccess(@NonNull Bitmap bitmap) {

                    // Cleared before completing, so a later cancel does not dispose a subscription
                    // that has already finished.
                    renderDisposable = null;

                    if (!isDisposed() && !completableEmitter.isDisposed()) {
                        completableEmitter.onComplete();
                    }
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    completableEmitter.tryOnError(e);
                }
            });
            completableEmitter.setDisposable(renderDisposable);
        });
    }

    @NonNull
    private Single<Bitmap> render(@NonNull final Rect rect, @NonNull final List<? extends Shape> shapes, @NonNull final Matrix pdfToViewTransformation, final float currentPageScale, final long delay) {

        // Empty input never emits, so the returned Completable never completes. renderedRect still
        // records the rect, and when this is reached through renderDelayed, isAvailableForDraw has
        // already been cleared.
        if (shapes.size() == 0 || rect.isEmpty()) {
            renderedRect = new Rect(rect);
            return Single.never();
        }

        isAvailableForDraw = false;

        // The rect and the shape list are copied, so caller changes after this call do not alter
        // what the background task draws. The shapes themselves are not copied.
        final Rect renderRect = new Rect(rect);
        final List<Shape> normalizedShapes = new ArrayList<>(shapes);
        renderMatrix.set(pdfToViewTransformation);
        final Matrix shapeMatrix = new Matrix(pdfToViewTransformation);

        return Single.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                int requiredSampleSize = ShapeRenderer.this.getRequiredSampleSize(renderRect);
                // Integer division truncates. Example: 3000 px at sample size 4 gives 750.
                int sampledWidth = renderRect.width() / requiredSampleSize;
                int sampledHeight = renderRect.height() / requiredSampleSize;

                Bitmap newBitmap;
                synchronized (ShapeRenderer.this) {
                    newBitmap = bitmap;
                // Make sure we have a bitmap that is as large as we need.
                if (newBitmap != null && newBitmap.getWidth() == sampledWidth && newBitmap.getHeight() == sampledHeight) {
                    // Reused at the same size: cleared of earlier pixels, and the matrix reset so
                    // the previous translate and scale do not carry over.
                    ShapeRenderer.this.bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    ShapeRenderer.this.bitmapCanvas.setMatrix(null);
                } else {
                    if (newBitmap != null) {
                        newBitmap.recycle();
                    }
                    newBitmap = Bitmap.createBitmap(sampledWidth, sampledHeight, Bitmap.Config.ARGB_8888);
                    ShapeRenderer.this.bitmapCanvas.setBitmap(newBitmap);
                    ShapeRenderer.this.bitmapCanvas.setMatrix(null);
                }

                ShapeRenderer.this.bitmapCanvas.save();

                // Draws full-resolution coordinates into the smaller sampled bitmap.
                if (requiredSampleSize != 1) {
                    ShapeRenderer.this.bitmapCanvas.scale(1f / requiredSampleSize, 1f / requiredSampleSize);
                }

                // Activate canvas translations for the pdf view coordinates
                ShapeRenderer.this.bitmapCanvas.translate(-renderRect.left, -renderRect.top);

                // Draw all the shapes from the canvas
                for (Shape shape : normalizedShapes) {
                    // Shapes still being built are skipped and are not promoted to RENDERED below.
                    if (shape.getDrawingProgress() != Shape.DrawingProgress.IN_PROGRESS) {
                        // Each shape's scale and matrix are set to this render's values before it
                        // is drawn.
                        shape.setCurrentPageScaleAndMatrix(currentPageScale, shapeMatrix);
                        shape.draw(ShapeRenderer.this.bitmapCanvas, ShapeRenderer.this.paint, ShapeRenderer.this.fillPaint);
                    }
                }
                ShapeRenderer.this.bitmapCanvas.restore();
                }

                return newBitmap;
            }
        }).O1(renderScheduler.priority(5)).X(delay, TimeUnit.MILLISECONDS).h1(AndroidSchedulers.mainThread()).m0(newBitmap -> {
                    // Shapes that were drawn into the bitmap are now rendered.
                    for (Shape shape : normalizedShapes) {
                        // Only DONE becomes RENDERED. Shapes that were IN_PROGRESS during drawing
                        // are left out.
                        if (shape.getDrawingProgress() == Shape.DrawingProgress.DONE) {
                            shape.setDrawingProgress(Shape.DrawingProgress.RENDERED);
                        }
                    }
                    // The bitmap, rect and availability flag are replaced together.
                    bitmap = newBitmap;
                    renderedRect = renderRect;

                    isAvailableForDraw = true;
                })
                .h0(() -> {
                    // Any shape that did not end up rendered is marked done again so we don't lose it.
                    for (Shape shape : normalizedShapes) {
                        // Shapes not marked RENDERED fall back to DONE, so they are picked up by a
                        // later render.
                        if (shape.getDrawingProgress() != Shape.DrawingProgress.RENDERED) {
                            shape.setDrawingProgress(Shape.DrawingProgress.DONE);
                        }
                    }
                });
    }

    private int getRequiredSampleSize(@NonNull final Rect rect) {
        int tileWidth = DrawingUtils.clampImageWidthToMaximum(rect.width(), -1, null);
        int tileHeight = DrawingUtils.clampImageHeightToMaximum(rect.height(), -1, null);
        // Ratio of wanted to allowed size. Example: 3000 wide clamped to 1000 gives 3. The larger
        // ratio, rounded up, goes through ceilToPowerOf2.
        float expectedBitmapWidth = rect.width() / (float) tileWidth;
        float expectedBitmapHeight = rect.height() / (float) tileHeight;
        return MathUtils.ceilToPowerOf2((int)Math.max(Math.ceil(expectedBitmapWidth), Math.ceil(expectedBitmapHeight)));
    }

    /**
     * @return Current bitmap to draw rendered shapes to a canvas
     */
    @Nullable
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * @return {@link Rect} representing the area within the current {@link #getBitmap()} that we can use to draw on screen
     */
    @NonNull
    public Rect getRenderedRect() {
        return renderedRect;
    }

    /**
     * @return {@code true} if rendered bitmap is worth drawing
     */
    public boolean isAvailableForDraw() {
        // The bitmap can be recycled by recycle() or by a resize in render, so its state is
        // checked on every call.
        return isAvailableForDraw && bitmap != null && !bitmap.isRecycled();
    }

    @Override
    public void recycle() {
        // The pending render is cancelled before the bitmap is recycled and cleared.
        cancelRendering();
        synchronized (this) {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Shuts down the render scheduler when the renderer is finalized.
        renderScheduler.shutdown();
        super.finalize();
    }
}
