/*
 * Draws red outlines over a PageView around the text rectangles that the document reports for the
 * bound page. loadTextBlocks fetches those rectangles off the calling path and wraps each one in a
 * TextBlock. updateView then maps every block into view coordinates through the shared
 * pageToViewMatrix, and draw strokes the mapped rectangles. A bound state is required before
 * loading, and recycle drops both the pending load and the blocks.
 */
package com.pspdfkit.internal.views.page.subview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.views.page.PageView;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.i0_2;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public final class TextBlocksSubview extends PageView.Subview {

    private static final String LOG_TAG = "PSPDF.TextBlocksSubview";

    /**
     * Shared by every instance and set once, in the static block, to a red stroke.
     */
    @NonNull
    private static final Paint debugPaint = new Paint();

    @NonNull
    private Matrix pageToViewMatrix = new Matrix();

    @NonNull
    private List<TextBlock> pageTextBlocks = new ArrayList<>();
    /**
     * Handle of the pending load. It is disposed before a new load and on recycle, so only the
     * latest load delivers blocks.
     */
    @Nullable
    private Disposable textBlocksDisposable;

    public TextBlocksSubview(PageView pageView) {
        super(pageView);
    }

    private static i0_2<RectF> getPageTextBlocks(@NonNull InternalPdfDocument document, @IntRange(from = 0) int pageIndex) {
        return i0_2.H1(() -> i0_2.d3(document.getPageTextRects(pageIndex)));
    }

    @Override
    public boolean draw(Canvas canvas) {
        // Returning false tells the caller nothing was drawn.
        if (pageTextBlocks.isEmpty()) {
            return false;
        }
        for (TextBlock textBlock : pageTextBlocks) {
            textBlock.draw(canvas);
        }
        return true;
    }

    public void loadTextBlocks() {
        if (state == null) {
            throw new IllegalStateException("Trying to load text blocks in TextBlocksSubview while " +
                    "the State is not initialized, meaning that the view was never bound to the " +
                    "page, or already recycled.");
        }
        // Old blocks go first, so nothing stale is drawn while the new load runs.
        pageTextBlocks.clear();
        RxJavaUtils.safelyDispose(textBlocksDisposable);
        textBlocksDisposable = getPageTextBlocks(state.getDocument(), state.getPageIndex())
                .I7()
                .P0(rectFs -> {
                    // Each rect gets a draw rect that stays empty until updateView maps it.
                    List<TextBlock> textBlocks = new ArrayList<>();
                    for (RectF textBlockRect: rectFs) {
                        textBlocks.add(new TextBlock(textBlockRect));
                    }
                    return textBlocks;
                }).O1(state.getDocument().getMetadataScheduler(3))
                .h1(AndroidSchedulers.mainThread())
                .L1(textBlocks -> {
                    pageTextBlocks = textBlocks;
                    // Draw rects must be computed before the page is redrawn, or the new blocks
                    // would draw as empty rectangles.
                    updateView();
                    ViewCompat.s1(pageView);
                }, throwable -> {
                    PdfLog.e(LOG_TAG, throwable, "Could not load text information of a page.");
                    // On failure the list is emptied, so draw returns false.
                    pageTextBlocks.clear();
                });
    }

    @Override
    public void recycle() {
        super.recycle();
        textBlocksDisposable = RxJavaUtils.safelyDispose(textBlocksDisposable);
        pageTextBlocks.clear();
    }

    @Override
    public void updateView() {
        if (pageTextBlocks.isEmpty()) {
            return;
        }
        // Must be assigned before the loop, since each TextBlock reads this field.
        pageToViewMatrix = pageView.getPdfToPageViewTransformation();

        for (TextBlock textBlock : pageTextBlocks) {
            textBlock.updateView();
        }
    }

    static {
        debugPaint.setStyle(Paint.Style.STROKE);
        debugPaint.setColor(Color.RED);
    }

    /**
     * Non-static so it can read the outer pageToViewMatrix.
     */
    private class TextBlock {
        private final RectF pageTextBlock;
        private final RectF pageTextBlockDrawRect;

        public TextBlock(RectF pageTextBlock) {
            this.pageTextBlock = pageTextBlock;
            pageTextBlockDrawRect = new RectF();
        }

        private void draw(Canvas canvas) {
            canvas.drawRect(pageTextBlockDrawRect, debugPaint);
        }

        private void updateView() {
            // The draw rect keeps this mapping until the next updateView, even if the
            // transformation changes.
            TransformationUtils.convertPdfRectToViewRect(pageTextBlock, pageTextBlockDrawRect, pageToViewMatrix);
        }
    }
}
