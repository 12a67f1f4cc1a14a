/*
 * Shows a save-signature chip that animates in and out with isSaveChipVisible, hosting an Android
 * view inside Compose. The chip starts in the given selected state, then owns its selection: each
 * click flips it and passes the new value to onSignatureSaveStateChange.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.pspdfkit.R
import com.pspdfkit.internal.ui.dialog.signatures.SaveSignatureChip

@Composable
internal fun SaveSignature(
    isSaveChipVisible: Boolean,
    isSaveChipSelected: Boolean,
    onSignatureSaveStateChange: (Boolean) -> Unit,
    modifier: Modifier,
) {
    androidx.compose.animation.AnimatedVisibility(
        visible = isSaveChipVisible,
        modifier = modifier,
    ) {
        Box(contentAlignment = Alignment.Center) {
            AndroidView(
                factory = { context ->
                    SaveSignatureChip(context).apply {
                        setText(context.getString(R.string.pspdf__electronic_signature_save_signature))
                        // The factory runs only when the view is created, so isSaveChipSelected
                        // sets just the starting state.
                        setSelected(isSaveChipSelected)
                        // Toggles the chip and reports the new state.
                        setOnClickListener {
                            setSelected(!isSelected)
                            // Reads isSelected after flipping it, so a click on an unselected chip
                            // reports true.
                            onSignatureSaveStateChange(isSelected)
                        }
                    }
                },
            )
        }
    }
}
