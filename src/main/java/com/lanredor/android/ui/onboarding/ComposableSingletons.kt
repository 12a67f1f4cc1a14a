/*
 * Holds composable lambdas as shared values: one draws the sign-in SVG illustration with the
 * theme's horizontal and vertical padding, and the other renders that same illustration inside
 * PreviewHost.
 */
package com.lanredor.android.ui.onboarding

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.lanredor.android.R
import com.lanredor.android.ui.AppTheme
import com.lanredor.android.ui.PreviewHost
import com.lanredor.android.utils.extensions.SvgImage

object ComposableSingletons {
    /**
     * As a val in an object, this lambda is created once and shared by every caller.
     */
    val signInIllustration: @Composable () -> Unit = {
        SvgImage(
            R.raw.onboarding_signin,
            Modifier.padding(
                horizontal = AppTheme.horizontalPadding,
                vertical = AppTheme.verticalPadding,
            ),
        )
    }

    /**
     * Renders signInIllustration inside PreviewHost.
     */
    val signInIllustrationPreview: @Composable () -> Unit = {
        PreviewHost(signInIllustration)
    }
}
