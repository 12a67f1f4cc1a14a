package com.pspdfkit.internal.ui.annotations

/** No-op callback without arguments used by the annotations list preview. */
internal object AnnotationsListComposablePreviewLambda4 : Function0<Unit> {
    /**
     * Does nothing, so the preview gets a no-argument callback without side effects.
     */
    override fun invoke() = Unit
}
