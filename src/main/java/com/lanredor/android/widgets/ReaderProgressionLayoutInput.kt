/*
 * Bundles the inputs of a progression control: the current locator and its formatter, progression
 * callbacks, and back and forward actions with their enabled flags.
 */
package com.lanredor.android.widgets

import org.readium.r2.shared.publication.Locator

internal data class ReaderProgressionLayoutInput(
    val locator: Locator?,
    val formatProgression: (Locator) -> String,
    val onProgressionChange: (Double) -> Unit,
    val onProgressionChangeFinished: () -> Unit,
    val canGoBack: Boolean,
    val goBack: () -> Unit,
    val canGoForward: Boolean,
    val goForward: () -> Unit,
)
