/*
 * Runs a one-shot scale animation on a view as an RxJava Completable. subscribe forces the view
 * visible and resets its scale to the start value, which is 1 for SCALE_DOWN and 0 for SCALE_UP.
 * It then hands the end scale and durationMs to the view's animator and completes the emitter from
 * the lambda registered on it. When the view already sits at the end scale, the animation is
 * skipped and the emitter completes at once. After a scale-down the view is hidden as GONE, or as
 * INVISIBLE when the four-argument constructor was given true.
 */
package com.pspdfkit.internal.ui.dialog.rx;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import io.reactivex.rxjava3.core.CompletableEmitter;
import io.reactivex.rxjava3.core.CompletableOnSubscribe;

public class ScaleViewOnSubscribe implements CompletableOnSubscribe {

    /** Types of scaling. */
    public enum ScaleType {
        /** Scaling down - hiding the view. */
        SCALE_DOWN,
        /** Scaling up - showing the view. */
        SCALE_UP
    }

    @NonNull
    private final View view;

    private final boolean invisible;

    @NonNull
    private final ScaleType scaleType;

    @NonNull
    private final Interpolator scaleDownInterpolator = new DecelerateInterpolator();

    @NonNull
    private final Interpolator scaleUpInterpolator = new AccelerateInterpolator();

    private final long durationMs;

    public ScaleViewOnSubscribe(@NonNull View view, @NonNull ScaleType scaleType, long durationMs) {
        this.view = view;
        this.scaleType = scaleType;
        this.durationMs = durationMs;
        // The three-argument form always hides the view as GONE after scaling down.
        this.invisible = false;
    }

    public ScaleViewOnSubscribe(@NonNull View view, @NonNull ScaleType scaleType, long durationMs, boolean invisible) {
        this.view = view;
        this.scaleType = scaleType;
        this.durationMs = durationMs;
        this.invisible = invisible;
    }

    @Override
    public void subscribe(@NonNull CompletableEmitter emitter) {
        // This runs before the early return as well, so a SCALE_UP on a view already at scale 1
        // still ends up shown.
        view.setVisibility(View.VISIBLE);
        final float startScale = scaleType == ScaleType.SCALE_DOWN ? 1.0f : 0.0f;
        final float endScale = scaleType == ScaleType.SCALE_DOWN ? 0.0f : 1.0f;

        // Nothing to animate if the view already has the end scale.
        if (view.getScaleX() == endScale && view.getScaleY() == endScale) {
            // Example: a SCALE_DOWN on a view whose scaleX and scaleY are both 0 lands here and
            // only hides the view.
            if (scaleType == ScaleType.SCALE_DOWN) {
                view.setVisibility(this.invisible ? View.INVISIBLE : View.GONE);
            }
            emitter.onComplete();
            return;
        }

        // Initially set the scale to start scale.
        view.setScaleX(startScale);
        view.setScaleY(startScale);

        // Start the animation and call onComplete at the end.
        ViewPropertyAnimatorCompat animator = ViewCompat.animate(view)
            .n(endScale)
            .p(endScale)
            .r(durationMs);

        // Decelerate is used for scaling down and accelerate for scaling up. The lambda hides the
        // view only for SCALE_DOWN before completing, so a SCALE_UP leaves it visible.
        animator.setInterpolator(scaleType == ScaleType.SCALE_DOWN ? scaleDownInterpolator : scaleUpInterpolator)
            .E(() -> {
                if (scaleType == ScaleType.SCALE_DOWN) {
                    view.setVisibility(this.invisible ? View.INVISIBLE : View.GONE);
                }
                emitter.onComplete();
            });
    }
}
