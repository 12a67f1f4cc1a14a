/*
 * Slides and fades a view horizontally as an RxJava Completable. subscribe maps the TransitionType
 * to a start translation and alpha and applies them. It then hands the end translation, end alpha,
 * a decelerate interpolator and durationMs to the view's animator, and completes the emitter from
 * the lambda it registers there. The two NONE types skip animation and complete immediately.
 * Entering slides are made visible up front; every other animated type is set GONE in that lambda.
 */
package com.pspdfkit.internal.ui.dialog.rx;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import io.reactivex.rxjava3.core.CompletableEmitter;
import io.reactivex.rxjava3.core.CompletableOnSubscribe;

public class TransitionViewOnSubscribe implements CompletableOnSubscribe {

    /** Possible types of transitions. */
    public enum TransitionType {
        /** Does no transformation when entering. */
        ENTER_NONE,
        /** Does no transformation when exiting. */
        EXIT_NONE,
        /** Slide from the right. */
        ENTER_FROM_RIGHT,
        /** Slide from the left. */
        ENTER_FROM_LEFT,
        /** Slide to the left. */
        EXIT_TO_LEFT,
        /** Slide to the right. */
        EXIT_TO_RIGHT
    }

    @NonNull
    private final View view;

    @NonNull
    private final TransitionType transitionType;

    /**
     * The sign is applied per direction below: LEFT types use its negation, RIGHT types use it as
     * given.
     */
    private final float translationPx;

    @NonNull
    private final Interpolator interpolator = new DecelerateInterpolator();

    private final long durationMs;

    public TransitionViewOnSubscribe(@NonNull View view, @NonNull TransitionType transitionType, long durationMs, float translationPx) {
        this.view = view;
        this.transitionType = transitionType;
        this.durationMs = durationMs;
        this.translationPx = translationPx;
    }

    @Override
    public void subscribe(CompletableEmitter emitter) throws Exception {
        if (transitionType == TransitionType.ENTER_NONE) {
            // No animation, just present the view.
            view.setVisibility(View.VISIBLE);
            // Resets the translation and alpha that an earlier exit may have left offset or at 0.
            view.setTranslationX(0);
            view.setAlpha(1);
            emitter.onComplete();
            return;
        } else if (transitionType == TransitionType.EXIT_NONE) {
            // Hide the view and return.
            view.setVisibility(View.GONE);
            emitter.onComplete();
            return;
        }

        // Initially set the translation and alpha to their start values.
        final float translationDifference;
        final float startAlpha;
        // Only entering slides start offset and transparent; exit types start at rest, with
        // translation 0 and alpha 1. Example with translationPx 100: ENTER_FROM_LEFT starts at
        // -100 with alpha 0.
        switch (transitionType) {
            case ENTER_FROM_LEFT:
                translationDifference = -translationPx;
                startAlpha = 0.0f;
                break;
            case ENTER_FROM_RIGHT:
                translationDifference = translationPx;
                startAlpha = 0.0f;
                break;
            default:
                translationDifference = 0.0f;
                startAlpha = 1.0f;
        }
        view.setTranslationX(translationDifference);
        view.setAlpha(startAlpha);

        final float endAlpha;
        final float endTranslation;
        // Mirrors the start switch: exits end offset and transparent, while enters end at rest.
        // Example with translationPx 100: EXIT_TO_RIGHT goes from 0 to 100 while alpha drops from
        // 1 to 0.
        switch (transitionType) {
            case EXIT_TO_LEFT:
                endTranslation = -translationPx;
                endAlpha = 0.0f;
                break;
            case EXIT_TO_RIGHT:
                endTranslation = translationPx;
                endAlpha = 0.0f;
                break;
            default:
                endTranslation = 0.0f;
                endAlpha = 1.0f;
        }

        final boolean isSlide = transitionType == TransitionType.ENTER_FROM_LEFT
            || transitionType == TransitionType.ENTER_FROM_RIGHT;

        // Exit types keep whatever visibility the view already has while they animate.
        if (isSlide) {
            view.setVisibility(View.VISIBLE);
        }

        // Start the animation and call onComplete at the end.
        ViewCompat.animate(view)
            .y(endTranslation)
            .b(endAlpha)
            .setInterpolator(interpolator)
            .r(durationMs)
            .E(() -> {
                // Any non-slide type that reaches this point is an exit, so the view is removed
                // from layout here before completion.
                if (!isSlide) {
                    view.setVisibility(View.GONE);
                }
                emitter.onComplete();
            });
    }
}
