package com.pspdfkit.instant.internal.views.annotations;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.instant.exceptions.InstantException;
import com.pspdfkit.instant.internal.annotations.resources.InstantAssetAnnotationResource;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.annotations.resources.AnnotationResource;
import com.pspdfkit.internal.utilities.ThemeUtils;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.views.annotations.RenderedAnnotationView;

/**
 * A rendered view of {@link InstantAssetAnnotationResource} annotation, that is able to perform
 * basic customization of displayed placeholder element.
 */
public class InstantAssetAnnotationView extends RenderedAnnotationView implements InstantAssetAnnotationResource.OnAssetLoadedListener {

    private static final int ERROR_TEXT_SIZE_DP = 24;

    /**
     * When we're updating the content state in UI thread we may experience annotation state changes
     * caused by scrolling, zooming, etc.
     * UI changes are delayed by this amount so that newer updates can replace pending ones.
     */
    private static final int UI_STATE_UPDATE_DELAY_MS = 300;

    /**
     * Painted behind the spinner or error mark only. Taken from the theme, with white as the
     * fallback.
     */
    @ColorInt
    private final int statusBackgroundColor;

    @Nullable
    private InstantAssetAnnotationResource annotationResource;

    @Nullable
    private TextView errorView;

    @Nullable
    private ProgressBar progressBar;

    /**
     * The single pending UI update, kept so it can be cancelled or replaced.
     */
    @Nullable
    private Runnable updateUiStateRunnable;

    public InstantAssetAnnotationView(@NonNull Context context, @NonNull PdfConfiguration configuration, @NonNull PdfDocument document) {
        super(context, configuration, document);
        statusBackgroundColor = ThemeUtils.getThemeColor(
                getContext(), R.attr.pspdf__backgroundColor, R.color.pspdf__color_white);
    }

    private void hideErrorView() {
        if (errorView != null) {
            errorView.setVisibility(GONE);
        }
        refreshBackgroundColor();
    }

    private void hideProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(GONE);
        }
        refreshBackgroundColor();
    }

    /**
     * Checks current annotation with downloadable asset and refreshes the UI state on this view.
     * It will either show progress spinner or placeholder depending on the asset loading state.
     */
    private void refreshAnnotationResource() {
        final Annotation annotation = getAnnotation();
        if (annotation == null) {
            return;
        }

        final AnnotationResource annotationResource = annotation.getInternal().getAnnotationResource();
        // Annotations without an Instant asset resource leave the status views untouched.
        if (!(annotationResource instanceof InstantAssetAnnotationResource)) {
            return;
        }

        this.annotationResource = (InstantAssetAnnotationResource) annotationResource;
        switch (this.annotationResource.getAssetLoadState()) {
            // An asset that was never loaded shows the same error mark as a failed one.
            case NOT_LOADED:
            case ERROR:
                this.annotationResource.addOnResourceLoadedListener(this);
                updateUiStateDelayed(this::showErrorView);
                break;
            case DOWNLOADING:
                this.annotationResource.addOnResourceLoadedListener(this);
                updateUiStateDelayed(this::showProgressBar);
                break;
            // A loaded asset registers no listener and schedules nothing; the rendered bitmap is
            // shown instead.
            default:
                break;
        }
    }

    private void refreshBackgroundColor() {
        // A background is set only while a status view is visible. Otherwise it is cleared so the
        // rendered bitmap shows through.
        if ((errorView != null && errorView.getVisibility() == VISIBLE) ||
                (progressBar != null && progressBar.getVisibility() == VISIBLE)) {
            setBackgroundColor(statusBackgroundColor);
        } else {
            setBackground(null);
        }
    }

    private void removeScheduledUiStateUpdate() {
        if (updateUiStateRunnable != null) {
            removeCallbacks(updateUiStateRunnable);
            updateUiStateRunnable = null;
        }
    }

    private void showErrorView() {
        // Hides the spinner first so the two status views never show together.
        hideProgressBar();

        // Status views are created on first use and reused afterwards.
        if (errorView == null) {
            errorView = new TextView(getContext());
            errorView.setText("\u2715");
            errorView.setTextColor(ResourcesCompat.getColor(getResources(), android.R.color.darker_gray, null));
            errorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.dpToPx(getContext(), ERROR_TEXT_SIZE_DP));
            errorView.setGravity(Gravity.CENTER);
            addView(errorView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        } else {
            errorView.setVisibility(VISIBLE);
        }

        refreshBackgroundColor();
    }

    private void showProgressBar() {
        hideErrorView();

        if (progressBar == null) {
            progressBar = new ProgressBar(getContext());
            progressBar.setIndeterminate(true);
            addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        } else {
            progressBar.setVisibility(VISIBLE);
        }

        refreshBackgroundColor();
    }

    /**
     * When we're updating the content state in the UI thread, we will time them a little in the
     * future after the call of this method, because we know that there will be multiple consecutive
     * updates happening in the almost same time.
     * We want to avoid unnecessary UI updates. So we will schedule any UI update to be done in the
     * near moment, giving a chance to other UI state updates to be overridden by newer updates.
     */
    private void updateUiStateDelayed(@NonNull Runnable runnable) {
        // Only the newest requested state is applied. For example, if download started and then
        // failed within 300 ms, only the error mark appears.
        removeScheduledUiStateUpdate();
        updateUiStateRunnable = runnable;
        postDelayed(updateUiStateRunnable, UI_STATE_UPDATE_DELAY_MS);
    }

    //region AssetLoadingListener interface implementation

    @Override
    public void onAssetDownloadFailed(@NonNull final InstantAssetAnnotationResource annotationResource,
                                      @NonNull final InstantException exception) {
        updateUiStateDelayed(this::showErrorView);
    }

    @Override
    public void onAssetDownloadFinished(@NonNull final InstantAssetAnnotationResource annotationResource) {
        // Moves to the main thread before touching the listener list and view state.
        Modules.getThreading().runOnTheMainThread(() -> {
            // Null once the view was recycled before this ran; then nothing happens.
            if (this.annotationResource != null) {
                this.annotationResource.removeOnResourceLoadedListener(this);
                refresh();
            }
        });
    }

    @Override
    public void onAssetDownloadStarted(@NonNull final InstantAssetAnnotationResource annotationResource) {
        updateUiStateDelayed(this::showProgressBar);
    }

    //endregion


    //region RenderedAnnotation view implementation

    @Override
    @CallSuper
    protected void onRenderedBitmapReady(@NonNull Bitmap bitmap) {
        // This may happen if someone will request rendering of "old" state of asset, that was
        // replaced by newer version while it was rendering.
        // In such case this function will be called before previous job is finished, but we want to
        // ignore it.
        if (annotationResource == null || annotationResource.isLoaded()) {
            super.onRenderedBitmapReady(bitmap);
        } else {
            return;
        }

        // Ensure resources are not listening asset download events anymore.
        if (annotationResource != null) {
            // The asset has been rendered, so further download events are not needed.
            annotationResource.removeOnResourceLoadedListener(this);
        }

        // Cancels any pending spinner or error update so it cannot cover the fresh bitmap.
        removeScheduledUiStateUpdate();
        hideProgressBar();
        hideErrorView();
    }

    //endregion

    //region AnnotationView implementation

    @Override
    public void recycle() {
        super.recycle();
        // Unregisters before the view is reused for another annotation, so callbacks for the old
        // asset stop reaching it.
        if (annotationResource != null) {
            annotationResource.removeOnResourceLoadedListener(this);
            annotationResource = null;
        }
        removeScheduledUiStateUpdate();
        hideProgressBar();
        hideErrorView();
    }

    @Override
    public void refresh() {
        // Resource state is read before the base refresh, so annotationResource is current when
        // onRenderedBitmapReady checks it.
        refreshAnnotationResource();
        super.refresh();
    }

    @Override
    public void setAnnotation(@NonNull Annotation annotation) {
        // The same annotation again would only re-register and reschedule, so it is skipped.
        if (annotation.equals(getAnnotation())) {
            return;
        }
        super.setAnnotation(annotation);
        // Runs after super so getAnnotation returns the new annotation.
        refreshAnnotationResource();
    }

    //endregion
}
