/*
 * A page-sized overlay that shows a spinning throbber and, on request, a determinate progress bar,
 * swapping the two with scale animations. The constructor inflates the throbber and applies the
 * background color. With a null drawable, both the throbber and the overlay start out GONE. The
 * progress bar is inflated lazily by setLoadingProgress or showLoadingProgressBar and is kept from
 * then on. show can post a delayed visibility change, and hide or a later show cancels it through
 * the shared runnable field.
 */
package com.pspdfkit.internal.views.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.view.ViewCompat;

import com.pspdfkit.R;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.internal.utilities.DrawingUtils;

@SuppressLint("ViewConstructor")
public class LoadingView extends LinearLayout {

    /**
     * Progress is stored as an integer out of 1000, so three decimal places survive: 0.4567 is
     * stored as 456 and read back as 0.456.
     */
    private static final int PROGRESS_BAR_MAX = 1000;

    @NonNull private final ProgressBar throbber;
    @Nullable private ProgressBar progressBar;
    /**
     * Holds the most recent show action so that removeCallbacks in hide and show can cancel it
     * before it runs.
     */
    @Nullable private Runnable changeVisibilityRunnable;

    public LoadingView(
            @NonNull final Context context,
            @Nullable @DrawableRes final Integer loadingProgressDrawable,
            final int backgroundColor,
            final boolean invertColors,
            final boolean enhanceContrast) {
        super(context);
        setGravity(Gravity.CENTER);
        setOrientation(VERTICAL);
        // Add throbber.
        throbber = (ProgressBar)
                inflate(getContext(), R.layout.pspdf__loading_view, this)
                        .findViewById(R.id.pspdf__loading_progress_bar);

        // Check if there is any custom drawable we need to use or we will use the default one.
        if (loadingProgressDrawable == null) {
            // We should not have throbber if the drawable is null.
            throbber.setVisibility(View.GONE);
            // Hide entire loading view until its needed.
            setVisibility(View.GONE);
        } else if (!loadingProgressDrawable.equals(PdfConfiguration.DEFAULT_LOADING_PROGRESS_DRAWABLE)) {
            // The default id keeps the indeterminate drawable from the inflated layout; only other
            // ids replace it.
            throbber.setIndeterminateDrawable(AppCompatResources.getDrawable(getContext(), loadingProgressDrawable));
        }

        final Paint backgroundPaint = new Paint();
        // The color is passed through transformColor with the contrast and inversion flags before
        // it becomes the background.
        backgroundPaint.setColor(DrawingUtils.transformColor(backgroundColor, enhanceContrast, invertColors));
        setBackgroundColor(backgroundPaint.getColor());
    }

    private void configureProgressBar() {
        // The null check makes inflation happen at most once. Because attachToRoot is false,
        // addView appends the bar below the throbber in the vertical layout.
        if (progressBar == null) {
            // Add progress bar.
            progressBar = (ProgressBar) LayoutInflater.from(getContext())
                    .inflate(R.layout.pspdf__loading_view_progress, this, false);
            addView(progressBar);
        }
    }

    public double getLoadingProgress() {
        // Without a progress bar yet, loading counts as complete.
        return progressBar != null ? (progressBar.getProgress() / (double) PROGRESS_BAR_MAX) : 1.0;
    }

    @Nullable
    public ProgressBar getProgressBar() {
        return progressBar;
    }

    @NonNull
    public ProgressBar getThrobber() {
        return throbber;
    }

    public boolean hasThrobber() {
        return throbber.getVisibility() != View.GONE;
    }

    /**
     * Cancelling first keeps a delayed show from making the view visible again after this call.
     */
    public void hide() {
        this.removeCallbacks(this.changeVisibilityRunnable);
        this.setVisibility(View.GONE);
    }

    public void hideLoadingProgressBar() {
        if (progressBar != null) {
            // Restores the throbber that showLoadingProgressBar scaled down to zero, so it
            // reappears at full size.
            throbber.setScaleX(1.0f);
            throbber.setScaleY(1.0f);
            progressBar.setScaleX(0.0f);
            progressBar.setVisibility(View.GONE);
            // The overlay hides only when the throbber was made GONE in the constructor; otherwise
            // the throbber stays on screen.
            if (!hasThrobber()) {
                this.setVisibility(View.GONE);
            }
        }
    }

    /**
     * @param loadingProgress Loading progress [0.0 - 1.0]
     */
    public void setLoadingProgress(final double loadingProgress) {
        configureProgressBar();
        if (progressBar != null) {
            progressBar.setMax(PROGRESS_BAR_MAX);
            // The cast truncates, so 0.9999 becomes 999. Values outside the range of 0 to 1 are
            // not clamped here.
            progressBar.setProgress((int) (loadingProgress * PROGRESS_BAR_MAX));
        }
    }

    public void show() {
        show(0);
    }

    public void showLoadingProgressBar() {
        configureProgressBar();
        if (progressBar != null) {
            // The throbber shrinks to zero while the bar grows back to full width with an
            // overshoot. The whole view is then made visible immediately, without any delay.
            ViewCompat.animate(throbber)
                    .scaleX(0.0f)
                    .scaleY(0.0f)
                    .setInterpolator(new AccelerateDecelerateInterpolator());
            progressBar.setVisibility(View.VISIBLE);
            ViewCompat.animate(progressBar).scaleX(1.0f).setInterpolator(new OvershootInterpolator());
            this.setVisibility(View.VISIBLE);
        }
    }

    public void show(final int delayTime) {
        // Drops any pending show, so only the latest delay takes effect.
        this.removeCallbacks(this.changeVisibilityRunnable);
        changeVisibilityRunnable = () -> setVisibility(View.VISIBLE);
        // A zero delay runs the action right away on the calling thread instead of posting it.
        if (delayTime == 0) {
            changeVisibilityRunnable.run();
        } else {
            this.postDelayed(this.changeVisibilityRunnable, delayTime);
        }
    }
}
