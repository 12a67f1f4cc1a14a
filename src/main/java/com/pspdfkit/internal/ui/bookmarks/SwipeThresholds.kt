package com.pspdfkit.internal.ui.bookmarks

import android.content.res.Configuration
import androidx.compose.material.DismissDirection
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.FixedThreshold
import androidx.compose.material.ThresholdConfig
import androidx.compose.ui.unit.dp

// A swipe has to cover half of the screen width to dismiss an item.
@OptIn(ExperimentalMaterialApi::class)
internal class SwipeThresholds(
    private val configuration: Configuration,
) : (DismissDirection) -> ThresholdConfig {

    override fun invoke(it: DismissDirection): ThresholdConfig {
        // Both dismiss directions get the same threshold, e.g. a 411 dp wide screen gives a fixed
        // 205.5 dp.
        val threshold = configuration.screenWidthDp.dp / 2
        return FixedThreshold(threshold)
    }
}
