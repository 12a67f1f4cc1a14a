/*
 * Supplies swipe-to-dismiss thresholds for annotation list rows, using the experimental Material
 * API that this file opts into.
 */
@file:OptIn(ExperimentalMaterialApi::class)

package com.pspdfkit.internal.ui.annotations

import android.content.res.Configuration
import androidx.compose.material.DismissDirection
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.FixedThreshold
import androidx.compose.material.ThresholdConfig
import androidx.compose.ui.unit.dp

@JvmInline
internal value class AnnotationsListThresholdProvider(
    private val thresholdProvider: (DismissDirection) -> ThresholdConfig
) {
    operator fun invoke(it: DismissDirection): ThresholdConfig {
        return thresholdProvider(it)
    }
}

@Suppress("FunctionName")
internal fun AnnotationsListThresholdProvider(configuration: Configuration): AnnotationsListThresholdProvider =
    AnnotationsListThresholdProvider {
        // Every dismiss direction gets the same fixed threshold, half the screen width: for
        // example, 180.dp on a 360 dp wide screen.
        FixedThreshold(configuration.screenWidthDp.dp / 2)
    }
