package com.pspdfkit.internal.views.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.R;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.rendering.PageRenderConfiguration;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.jni.NativeDocumentEditor;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.rendering.PageRenderer;
import com.pspdfkit.internal.rendering.options.InternalPageRenderConfig;
import com.pspdfkit.internal.rendering.options.InternalPageRenderConfigHelperKt;
import com.pspdfkit.internal.utilities.ConfigurationUtils;
import com.pspdfkit.internal.utilities.DrawingUtils;
import com.pspdfkit.internal.utilities.LocalizationUtils;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.internal.utilities.rx.SimpleSingleObserver;
import com.pspdfkit.internal.views.document.editor.ThumbnailGridItemStyleConfiguration;
import com.pspdfkit.internal.views.document.editor.ThumbnailGridItemView;
import com.pspdfkit.internal.views.document.editor.ThumbnailGridItemViewHolder;
import com.pspdfkit.internal.views.document.editor.ThumbnailGridPageSelectionManager;
import com.pspdfkit.internal.views.document.editor.ThumbnailGridRecyclerView;
import com.pspdfkit.internal.views.drawables.BoundedColorDrawable;
import com.pspdfkit.internal.views.drawables.FadeInDrawable;
import com.pspdfkit.ui.drawable.PdfDrawable;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;
import com.pspdfkit.utils.Size;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;

import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Supplier;

/**
 * This adapter is used for {@link ThumbnailGridRecyclerView} in both thumbnail overview and
 * document editor modes.
 * For document editor, it must be first informed with {@link #startEditing(NativeDocumentEditor, RecyclerView)}
 * of the {@link NativeDocumentEditor} instance.
 */
public class ThumbnailGridAdapter extends RecyclerView.Adapter<ThumbnailGridItemViewHolder> {

    /**
     * Quiet period after the last bind before queued pages start rendering.
     */
    private static final long PAGE_RENDER_DELAY_MS = 100;
    /**
     * Renders that take longer than this fade in; faster ones replace the placeholder at once.
     */
    private final static long PAGE_RENDER_FADE_DELAY_MS = 50;
    /**
     * Means no item is highlighted; valid positions are 0 or more.
     */
    private static final int INVALID_ADAPTER_POSITION = -1;

    @NonNull
    private final Context context;
    @NonNull
    private final InternalPdfDocument document;
    private final ThumbnailGridItemStyleConfiguration thumbnailGridItemStyleConfiguration;
    @NonNull
    private final PageRenderConfiguration pageRenderConfiguration;
    private boolean showPageLabels;
    private final int estimatedItemWidth;
    /**
     * The position of the highlighted item.
     */
    private int highlightedItemPosition = INVALID_ADAPTER_POSITION;

    @Nullable
    private final ThumbnailGridRecyclerView.Listener thumbnailGridListener;
    @NonNull
    private final ThumbnailGridPageSelectionManager thumbnailGridPageSelectionManager;
    // Annotation types that should not be rendered.
    private final ArrayList<AnnotationType> excludedAnnotationTypes;
    private boolean redactionAnnotationPreviewEnabled;

    @Nullable
    private NativeDocumentEditor nativeDocumentEditor;

    /**
     * Pages in this queue will be rendered with a delay, ordered by their page index.
     */
    @NonNull
    private final PriorityQueue<PageRenderJob> pendingPagesToRender = new PriorityQueue<>(15, (job1, job2) -> {
        // Ascending page index. Jobs for the same page from different holders compare equal, and
        // both stay queued.
        if (job1.pageIndex < job2.pageIndex) {
            return -1;
        } else if (job1.pageIndex == job2.pageIndex) {
            return 0;
        } else {
            return 1;
        }
    });
    /**
     * Handler that is used for scheduling pending page rendering.
     */
    @NonNull
    private final Handler handler = new Handler();
    @NonNull
    private final Runnable renderPendingPagesRunnable = this::renderNextPendingPage;

    private final List<PdfDrawableProvider> drawableProviders = new ArrayList<>();

    public ThumbnailGridAdapter(
            @NonNull Context context, @NonNull InternalPdfDocument document,
            @NonNull ThumbnailGridItemStyleConfiguration thumbnailGridItemStyleConfiguration,
            @Nullable ThumbnailGridRecyclerView.Listener thumbnailGridListener,
            @NonNull ThumbnailGridPageSelectionManager thumbnailGridPageSelectionManager,
            @NonNull PdfConfiguration configuration, int estimatedItemWidth,
            boolean showPageLabels, boolean redactionAnnotationPreviewEnabled) {
        this.context = context;
        this.document = document;
        this.thumbnailGridItemStyleConfiguration = thumbnailGridItemStyleConfiguration;
        // Derived from both the configuration and the document, once, at construction.
        this.pageRenderConfiguration = ConfigurationUtils.getPageRenderConfiguration(configuration, document);
        this.showPageLabels = showPageLabels;
        this.thumbnailGridListener = thumbnailGridListener;
        this.thumbnailGridPageSelectionManager = thumbnailGridPageSelectionManager;
        this.estimatedItemWidth = estimatedItemWidth;

        // A copy, so later changes to the configuration's list are not seen by this adapter.
        this.excludedAnnotationTypes = new ArrayList<>(configuration.getExcludedAnnotationTypes());
        this.redactionAnnotationPreviewEnabled = redactionAnnotationPreviewEnabled;
    }

    @NonNull
    private List<PdfDrawable> getPdfDrawablesForGivenPage(@NonNull Context context, int pageIndex) {
        final List<PdfDrawable> drawables = new ArrayList<>();
        if (document != null) {
            // Drawables are concatenated in provider order. Null or empty results are skipped.
            for (PdfDrawableProvider drawableProvider : drawableProviders) {
                final List<? extends PdfDrawable> drawablesForPage = drawableProvider.getDrawablesForPage(context, document, pageIndex);
                if (drawablesForPage != null && !drawablesForPage.isEmpty()) {
                    drawables.addAll(drawablesForPage);
                }
            }
        }
        return drawables;
    }

    /**
     * Remove any pending requests related to rendering the specified view holder.
     *
     * @param viewHolder The related view holder for which all pending jobs should be removed.
     */
    private void removePendingPageRenderRequest(@NonNull ThumbnailGridItemViewHolder viewHolder) {
        Iterator<PageRenderJob> iterator = pendingPagesToRender.iterator();
        while (iterator.hasNext()) {
            final PageRenderJob pageRenderJob = iterator.next();
            // Compared by identity. Since onBindViewHolder() removes before it adds, a holder has
            // at most one queued job.
            if (pageRenderJob.holder == viewHolder) {
                iterator.remove();
            }
        }
    }

    /**
     * Renders the next pending page.
     */
    private void renderNextPendingPage() {
        // poll() returns the lowest queued page index, or null once the queue is empty.
        final PageRenderJob pageJob = pendingPagesToRender.poll();
        if (pageJob == null) {
            return;
        }
        // The job's page index is also the adapter position that the tag check uses on completion.
        renderPage(pageJob.holder, pageJob.pageIndex, pageJob.renderW, pageJob.renderH);
    }

    /**
     * Renders the specified page and sets it in the specified view holder.
     */
    private void renderPage(final ThumbnailGridItemViewHolder holder, final int adapterPosition,
                            final int renderW, final int renderH) {
        // Captured on the main thread before rendering, to serve as the fade-in start image.
        final Drawable currentThumbnailDrawable = holder.getDocumentEditorPageView().getThumbnailDrawable();
        final long renderStartMillis = SystemClock.uptimeMillis();

        // Stored on the holder so that rebinding it can dispose this render before it delivers a
        // thumbnail for a page the holder no longer shows.
        holder.disposable =
                Single.defer(renderPageBitmap(holder, adapterPosition, renderW, renderH))
                        .map(mapToFadeInDrawableIfTookLong(currentThumbnailDrawable, renderStartMillis))
                        .subscribeOn(Modules.getThreading().getBackgroundScheduler())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(setThumbnailAndStartRenderingNextPage(holder, adapterPosition));
    }

    @NonNull
    private Function<Bitmap, FadeInDrawable> mapToFadeInDrawableIfTookLong(Drawable currentThumbnailDrawable,
                                                                           long renderStartMillis) {
        return bitmap -> {
            // Measured from before subscription, so time spent waiting for the background
            // scheduler counts too. A 30 ms render is shown at once; a 120 ms render fades in over
            // the drawable shown when rendering started, usually the paper-colored placeholder.
            final long renderDuration = SystemClock.uptimeMillis() - renderStartMillis;
            final boolean fade = renderDuration > PAGE_RENDER_FADE_DELAY_MS;

            return new FadeInDrawable(context.getResources(), bitmap, currentThumbnailDrawable, fade);
        };
    }

    @NonNull
    private Supplier<SingleSource<? extends Bitmap>> renderPageBitmap(final ThumbnailGridItemViewHolder holder, final int adapterPosition, final int renderW, final int renderH) {
        return () -> {
            Context context1 = context;

            // Runs on the background scheduler, because defer() calls this supplier at
            // subscription. The holder's previous bitmap goes back to the pool before a bitmap of
            // the new job's size is taken.
            Modules.getBitmapPool().putBitmap(holder.pageBitmap);
            holder.pageBitmap = Modules.getBitmapPool().getBitmap(renderW, renderH);

            // Read once into a local so the editor check and the render options see the same
            // value, even if stopEditing() clears the field while this runs off the main thread.
            final NativeDocumentEditor editor = nativeDocumentEditor;
            boolean documentEditor = editor != null;
            // In document editor mode the page drawables from the providers are not drawn.
            final InternalPageRenderConfig config = InternalPageRenderConfigHelperKt.createRenderOptionsFromJava(document, adapterPosition, holder.pageBitmap, null, pageRenderConfiguration, documentEditor ? 10 : 5, editor, redactionAnnotationPreviewEnabled, excludedAnnotationTypes, documentEditor ? Collections.emptyList() : getPdfDrawablesForGivenPage(context1, adapterPosition), documentEditor ? null : 0);
            return documentEditor ? PageRenderer.renderDocumentEditorPage(config) : PageRenderer.renderFullPage(config);
        };
    }

    @NonNull
    private SimpleSingleObserver<FadeInDrawable> setThumbnailAndStartRenderingNextPage(final ThumbnailGridItemViewHolder holder, final int adapterPosition) {
        return new SimpleSingleObserver<FadeInDrawable>() {
            @Override
            public void onSuccess(final @NonNull FadeInDrawable thumbnailDrawable) {
                // Only set a thumbnail if the view holder is still bound to the same adapter position.
                if ((int) holder.getDocumentEditorPageView().getTag() == adapterPosition) {
                    // The tag was set during binding before the job was queued. A holder rebound
                    // to another page, or rebound to a zero-size page whose tag was left
                    // unchanged, discards the result.
                    holder.getDocumentEditorPageView().setThumbnailDrawable(thumbnailDrawable);
                }
                // Drains the queue one job at a time. The next render starts only after this one
                // has delivered, so at most one chain of renders runs, in ascending page order.
                renderNextPendingPage();
            }
        };
    }

    @Override
    public int getItemCount() {
        // While editing, the count comes from the editor, whose pages can differ from the
        // document's.
        if (nativeDocumentEditor == null) {
            return document.getPageCount();
        } else {
            return nativeDocumentEditor.getPageCount();
        }
    }

    @SuppressWarnings("unused")
    public boolean isRedactionAnnotationPreviewEnabled() {
        return redactionAnnotationPreviewEnabled;
    }

    public void setDrawableProviders(List<PdfDrawableProvider> newDrawableProviders) {
        this.drawableProviders.clear();
        this.drawableProviders.addAll(newDrawableProviders);
        // Rebinds every item so thumbnails are re-rendered with the new drawables. The list is
        // copied, so later changes to the caller's list have no effect.
        notifyDataSetChanged();
    }

    /**
     * Sets the highlighted item on thumbnails.
     *
     * @param itemPosition The adapter position of the item to be highlighted.
     * @param recyclerView The recycler view where the item highlighting takes place.
     */
    public void setHighlightedItem(@IntRange(from = 0) int itemPosition, @NonNull RecyclerView recyclerView) {
        // Don't apply the highlight item logic for document editor mode.
        if (nativeDocumentEditor != null) {
            return;
        }

        // Nothing to do if this item is already highlighted.
        if (highlightedItemPosition > INVALID_ADAPTER_POSITION && itemPosition == highlightedItemPosition) {
            return;
        }

        final int oldHighlightPosition = highlightedItemPosition;
        highlightedItemPosition = itemPosition;
        // Only attached children are updated here. Items bound later pick up the highlight in
        // onBindViewHolder().
        final int visibleItemCount = recyclerView.getChildCount();
        for (int i = 0; i < visibleItemCount; i++) {
            final View child = recyclerView.getChildAt(i);
            final int adapterPosition = recyclerView.getChildAdapterPosition(child);
            if (adapterPosition == itemPosition || adapterPosition == oldHighlightPosition) {
                final ThumbnailGridItemViewHolder viewHolder = (ThumbnailGridItemViewHolder) recyclerView
                        .getChildViewHolder(child);
                viewHolder.getDocumentEditorPageView().setHighlighted(adapterPosition == itemPosition);
            }
        }
    }

    public void setRedactionAnnotationPreviewEnabled(boolean redactionAnnotationPreviewEnabled) {
        // No rebind here; the new value applies to renders started after this call.
        this.redactionAnnotationPreviewEnabled = redactionAnnotationPreviewEnabled;
    }

    /**
     * Sets up this adapter to show page labels instead of page numbers.
     *
     * @param showPageLabels If set to true will show page label, otherwise will instead show page number.
     */
    public void setShowPageLabels(boolean showPageLabels) {
        // No rebind here; the new setting applies to items bound after this call.
        this.showPageLabels = showPageLabels;
    }

    /**
     * Informs this adapter that it should start working with the given {@link NativeDocumentEditor}
     * instance.
     *
     * @param nativeDocumentEditor The {@link NativeDocumentEditor} instance to start drawing
     *                             thumbnails from.
     * @param recyclerView         The recycler view where the item highlighting takes place.
     */
    public void startEditing(@NonNull NativeDocumentEditor nativeDocumentEditor, @NonNull RecyclerView recyclerView) {
        this.nativeDocumentEditor = nativeDocumentEditor;

        // Only the visible highlight is cleared. highlightedItemPosition is kept, so the rebind in
        // stopEditing() shows it again.
        if (highlightedItemPosition > INVALID_ADAPTER_POSITION) {
            final ThumbnailGridItemViewHolder viewHolder = (ThumbnailGridItemViewHolder) recyclerView
                    .findViewHolderForLayoutPosition(highlightedItemPosition);
            if (viewHolder != null) {
                viewHolder.getDocumentEditorPageView().setHighlighted(false);
            }
        }
    }

    public void stopEditing() {
        this.nativeDocumentEditor = null;
        // Item count, labels and rendering mode all depend on the editor, so every item is
        // rebound.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ThumbnailGridItemViewHolder holder, int position) {
        // Ensure there is no other page requesting to be rendered.
        removePendingPageRenderRequest(holder);
        // Dispose of any previously scheduled rendering.
        holder.disposable = RxJavaUtils.safelyDispose(holder.disposable);

        ThumbnailGridItemView documentEditorPageView = holder.getDocumentEditorPageView();
        boolean inDocumentEditor = nativeDocumentEditor != null;

        // Show page labels.
        if (inDocumentEditor || !showPageLabels) {
            // Document editor is active or page labels are disabled, show page numbers.

            // Adapter position is off by one when getting a page's number.
            documentEditorPageView.setItemLabelText(String.valueOf(position + 1));
        } else {
            // Document editor is not active and we allow page labels, show page labels.
            documentEditorPageView.setItemLabelText(document.getPageLabel(position, true));
        }
        // Set the item label style using the passed style configuration.
        documentEditorPageView.setItemLabelStyle(thumbnailGridItemStyleConfiguration.itemLabelTextStyle);
        // Set the item label background using the passed style configuration.
        documentEditorPageView.setItemLabelBackground(thumbnailGridItemStyleConfiguration.itemLabelBackgroundDrawableRes);
        // Set the item as highlighted if its adapter position is the highlighted item position (not document editor).
        documentEditorPageView.setHighlighted(!inDocumentEditor && position == highlightedItemPosition);

        // While editing, the page size is taken from the document editor, since its pages may be rotated.
        Size pageSize;
        if (inDocumentEditor) {
            pageSize = nativeDocumentEditor.getRotatedPageSize(position);
        } else {
            pageSize = document.getPageSize(position);
        }
        final float width = pageSize.width;
        final float height = pageSize.height;
        // Zero width or height would divide by zero below. No render job is queued for this
        // holder, and its earlier job and render were already cancelled above.
        if (width == 0 || height == 0) {
            // The page dimensions are not set yet.
            documentEditorPageView.setThumbnailDrawable(new ColorDrawable(Color.WHITE));
            return;
        }

        // Measure the item on the assumption it will have the maximum estimated width and variable height.
        int itemWidth = estimatedItemWidth;
        // Example: width 200 and a 612 x 792 page give a height of (int) (200 * 1.294) = 258.
        int itemHeight = (int) (itemWidth * (height / width));

        // Image view size is the resulting measured size for scaling down / up purposes.
        int imageWidth = itemWidth; // Initially assume the size.
        int imageHeight = itemHeight;
        // Keeps the bitmap at the page's aspect ratio after the height was truncated. For the 612
        // x 792 example, 258 / 792 is smaller than 200 / 612, so the width becomes (int) (612 *
        // 258 / 792) = 199, and 199 x 258 is rendered.
        if ((imageHeight / height) < (imageWidth / width)) {
            // Scale image width to fit the determined thumbnail view size.
            imageWidth = (int) (width * ((double) imageHeight / height));
        } else {
            // Scale image height to fit the determined thumbnail view size.
            imageHeight = (int) (height * ((double) imageWidth / width));
        }

        // Only update thumbnail layout if necessary.
        final ViewGroup.LayoutParams thumbnailLayoutParams = documentEditorPageView.getThumbnailView()
                .getLayoutParams();
        if (thumbnailLayoutParams.width != imageWidth || thumbnailLayoutParams.height != imageHeight) {
            thumbnailLayoutParams.width = estimatedItemWidth;
            thumbnailLayoutParams.height = itemHeight;
            documentEditorPageView.getThumbnailView().setLayoutParams(thumbnailLayoutParams);
        }

        // Fill the view with the page background color until the page is rendered.
        documentEditorPageView.setThumbnailDrawable(new BoundedColorDrawable(pageRenderConfiguration.invertColors ? DrawingUtils.invertColor(pageRenderConfiguration.paperColor) : pageRenderConfiguration.paperColor, estimatedItemWidth, itemHeight));

        // Positions are zero-based, so page numbers shown to users add one.
        documentEditorPageView.setContentDescription(LocalizationUtils.getString(context, R.string.pspdf__page_with_number, documentEditorPageView, position + 1));

        // Set the page index as the tag (for async rendering).
        documentEditorPageView.setTag(position);

        // Request page rendering for the page of the current view holder.
        pendingPagesToRender.add(new PageRenderJob(holder, position, imageWidth, imageHeight));
        // Handle rendering pending pages.
        handler.removeCallbacks(renderPendingPagesRunnable);
        // Debounce: each bind pushes the start back, so rendering begins only 100 ms after the
        // last bind. During fast scrolling, jobs pile up in the queue instead of starting renders
        // for holders that are about to be recycled.
        handler.postDelayed(renderPendingPagesRunnable, PAGE_RENDER_DELAY_MS);

        // Lets the selection manager update the selection state of the reused holder.
        thumbnailGridPageSelectionManager.refreshViewHolder(holder);
    }

    @Override
    public ThumbnailGridItemViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final ThumbnailGridItemView thumbnailGridItemView = new ThumbnailGridItemView(context);

        return new ThumbnailGridItemViewHolder(thumbnailGridItemView, this.thumbnailGridListener, this.thumbnailGridPageSelectionManager);
    }

    @Override
    public void onViewDetachedFromWindow(final ThumbnailGridItemViewHolder holder) {
        // Stops any running animation so a detached view is not reused mid-animation.
        holder.itemView.clearAnimation();
    }

    @Override
    public long getItemId(int position) {
        // The id follows the position, not the page, so after pages are moved an id refers to
        // whatever page is now at that position.
        return position;
    }

    /**
     * A queued render request: the holder to fill, its page index, and the bitmap size in pixels.
     */
    private static final class PageRenderJob {
        final ThumbnailGridItemViewHolder holder;
        final int pageIndex;
        final int renderW, renderH;

        PageRenderJob(ThumbnailGridItemViewHolder holder, int pageIndex, int renderW, int renderH) {
            this.holder = holder;
            this.pageIndex = pageIndex;
            this.renderW = renderW;
            this.renderH = renderH;
        }
    }

}
