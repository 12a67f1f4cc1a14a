/*
 * Keeps a single composable lambda in a mutable property of a singleton object; the lambda draws
 * the back arrow drawable as a Material Icon.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.pspdfkit.R

internal object ComposableSingletonsCustomStampCreatorComposableKt {
    // Back arrow icon without a content description.
    internal var `lambda-1`: @Composable () -> Unit = {
        Icon(
            painterResource(R.drawable.pspdf__ic_arrow_back),
            ""
        )
    }
}
