/*
 * Flips the shared editing flag on each call, so two calls restore its starting value.
 */
package com.pspdfkit.internal.ui.annotations

import androidx.compose.runtime.MutableState

private class ToggleEditingAction(
    private val isEditing: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        isEditing.value = !isEditing.value
    }
}
