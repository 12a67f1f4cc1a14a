/*
 * Lays out the screen for an electronic signature made from a picked image. A view-system canvas,
 * hosted through AndroidView, fills the space above a bottom row that holds the save-signature
 * chip and an animated accept button. The caller supplies the canvas instance, and this code only
 * configures it, wiring its listeners when the AndroidView factory runs. The layout switches on
 * whether the device is in landscape or has room for a dialog. When it does, a divider sets off
 * the row and the controls are vertically centered in it; otherwise they sit at the bottom
 * corners.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import com.pspdfkit.R
import com.pspdfkit.internal.document.image.IntentChooserImagePickerFragment
import com.pspdfkit.internal.ui.dialog.signatures.ImageElectronicSignatureCanvasView
import com.pspdfkit.internal.ui.dialog.signatures.SignatureCanvasView

/**
 * The caller owns all visibility and selection state and receives save-state changes and accept
 * clicks through the callbacks.
 */
@Composable
internal fun ImageElectronicSignatureScreen(
    imageElectronicSignatureCanvasView: ImageElectronicSignatureCanvasView,
    canvasListener: SignatureCanvasView.Listener,
    imagePickerListener: IntentChooserImagePickerFragment.OnImagePickedListener,
    onAcceptSignatureClicked: () -> Unit,
    isAcceptFabVisible: Boolean,
    isSaveChipVisible: Boolean,
    isSaveChipSelected: Boolean,
    onSignatureSaveStateChange: (Boolean) -> Unit,
    isDeviceInLandscape: Boolean,
    hasSpaceForDialog: Boolean,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // For example, portrait on a phone without room for a dialog gives false, so there is no
    // divider and the controls use bottom alignment; landscape alone is enough to make it true.
    val showDivider = isDeviceInLandscape || hasSpaceForDialog

    Column(
        modifier = modifier,
    ) {
        // The factory runs once, when the view is first created, so the background and listeners
        // are set only then, and later recompositions with new listeners do not reapply them.
        // weight(1f) lets the canvas take whatever height the bottom row leaves.
        AndroidView(
            factory = {
                imageElectronicSignatureCanvasView.apply {
                    setBackgroundColor(ContextCompat.getColor(context, R.color.pspdf__color_white))
                    setListener(canvasListener)
                    setOnImagePickedListener(imagePickerListener)
                }
            },
            modifier = Modifier.fillMaxSize().weight(1f),
        )
        if (showDivider) {
            Divider(
                color = Color(0xFFA9A9AB),
                thickness = dimensionResource(id = R.dimen.pspdf__signatures_divider_height),
            )
        }
        // The Box lets the chip and the button share one full-width row, each placed by its own
        // alignment.
        Box(modifier = Modifier.fillMaxWidth()) {
            SaveSignature(
                isSaveChipVisible = isSaveChipVisible,
                isSaveChipSelected = isSaveChipSelected,
                onSignatureSaveStateChange = onSignatureSaveStateChange,
                modifier = Modifier
                    .padding(dimensionResource(id = R.dimen.pspdf__electronic_signature_save_signature_chip_padding))
                    .align(if (showDivider) Alignment.Center else Alignment.BottomStart),
            )

            // The accept button enters and leaves with the default AnimatedVisibility transitions
            // whenever isAcceptFabVisible changes.
            AnimatedVisibility(
                visible = isAcceptFabVisible,
                modifier = Modifier
                    .padding(dimensionResource(id = R.dimen.pspdf__signatures_fab_margin))
                    .align(if (showDivider) Alignment.CenterEnd else Alignment.BottomEnd),
            ) {
                // A tap only invokes onAcceptSignatureClicked and passes no signature data, so the
                // caller must read the result from the canvas itself.
                SignaturesFab(
                    icon = R.drawable.pspdf__ic_done,
                    tint = colorResource(id = R.color.pspdf__color_black),
                    backgroundColor = colorResource(id = R.color.pspdf__color_teal),
                    elevation = dimensionResource(id = R.dimen.pspdf__signatures_fab_elevation),
                    onClick = onAcceptSignatureClicked,
                )
            }
        }
    }
}
