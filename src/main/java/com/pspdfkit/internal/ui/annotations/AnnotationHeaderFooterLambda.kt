package com.pspdfkit.internal.ui.annotations

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable

/** Composable lambdas shared by the annotation header and footer. */
object AnnotationHeaderFooterLambda {
    /** Progress indicator shown inside an animated visibility block. */
    internal val lambda_1: @Composable AnimatedVisibilityScope.() -> Unit = {
        CircularProgressIndicator()
    }
}
