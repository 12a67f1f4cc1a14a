/*
 * Supplies two composable lambdas that draw the unfold-more and unfold-less drawables as icons,
 * one for expanding and one for collapsing.
 */
package com.lanredor.android.ui.reading

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.lanredor.android.R

internal object ExpandIconComposables {
    /**
     * A null content description marks the icon as decorative for accessibility.
     */
    val expandIcon = @Composable {
        Icon(
            painter = painterResource(id = R.drawable.ic_baseline_unfold_more),
            contentDescription = null
        )
    }

    val collapseIcon = @Composable {
        Icon(
            painter = painterResource(id = R.drawable.ic_baseline_unfold_less),
            contentDescription = null
        )
    }
}
