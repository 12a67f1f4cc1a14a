/*
 * Builds the draw-signature screen by hosting a caller-supplied canvas view and an ink-color
 * picker view inside Compose, with a layout chosen by orientation. The chosen ink color lives in
 * the saveable state colorInk. The picker's listener writes that state and also pushes the color
 * straight to the canvas, while each view's factory reads the state once when the view is created.
 * Landscape stacks the canvas, a divider and a horizontal picker with a centered save chip.
 * Portrait lets the canvas fill the box, with a vertical picker and the chip at bottom start, and
 * both layouts show an animated accept button at bottom end.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import com.pspdfkit.R
import com.pspdfkit.internal.ui.dialog.signatures.DrawElectronicSignatureCanvasView
import com.pspdfkit.internal.ui.dialog.signatures.ElectronicSignatureControllerView
import com.pspdfkit.internal.ui.dialog.signatures.SignatureCanvasView
import com.pspdfkit.ui.signatures.ElectronicSignatureOptions

/**
 * Screen for drawing an electronic signature, with a color picker, a save chip and an accept button.
 */
@Composable
internal fun DrawElectronicSignatureScreen(
    drawElectronicSignatureCanvasView: DrawElectronicSignatureCanvasView,
    isSaveChipSelected: Boolean,
    isSaveChipVisible: Boolean,
    isAcceptSignatureFabVisible: Boolean,
    isDeviceInLandscape: Boolean,
    hasSpaceForDialog: Boolean,
    canvasListener: SignatureCanvasView.Listener,
    signatureOptions: ElectronicSignatureOptions,
    onSignatureSaveStateChange: (saved: Boolean) -> Unit,
    onAcceptSignatureClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // The stacked layout is also used when the dialog has room: a portrait device with
    // hasSpaceForDialog true still gets the landscape branch.
    val isLandscape = isDeviceInLandscape || hasSpaceForDialog

    // rememberSaveable keeps the picked color across configuration changes such as rotation, so
    // the rebuilt canvas and picker start from the last chosen color instead of falling back to
    // option1 of the color options.
    var colorInk by rememberSaveable {
        mutableIntStateOf(signatureOptions.signatureColorOptions.option1(context))
    }

    Box(
        modifier = modifier.background(colorResource(id = R.color.pspdf__electronic_signature_bg_color)),
    ) {
        // Signature views.
        if (isLandscape) {
            Column {
                // Signature canvas.
                AndroidView(
                    factory = { context ->
                        drawElectronicSignatureCanvasView.also {
                            // The canvas instance comes from the caller and is shared by both
                            // branches, so each factory re-applies the listener, ink color and
                            // white background whenever a new AndroidView wraps it, for example
                            // after switching layouts.
                            it.setListener(canvasListener)
                            // colorInk is read only when the factory runs; there is no update
                            // block, so later color changes reach the canvas through the picker
                            // listener rather than through recomposition.
                            it.setInkColor(colorInk)
                            it.setBackgroundColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.pspdf__color_white
                                )
                            )
                        }
                    },
                    modifier = Modifier
                        .fillMaxSize()
                        .weight(1.0f),
                )

                // The divider thickness comes from a dimension resource, so it scales with screen
                // density.
                val dividerHeight = dimensionResource(id = R.dimen.pspdf__signatures_divider_height)
                // A divider between signature canvas and color picker.
                Divider(
                    color = Color(0xFFA9A9AB),
                    thickness = dividerHeight,
                )

                // Box with color picker and signature save chip/button.
                Box(
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    AndroidView(
                        factory = { context ->
                            ElectronicSignatureControllerView(context).apply {
                                // The listener updates both the saved state and the canvas.
                                // Setting only colorInk would not recolor the existing canvas,
                                // because its factory does not run again.
                                setListener { color ->
                                    colorInk = color
                                    drawElectronicSignatureCanvasView.setInkColor(color)
                                }
                                // The color buttons are built from the options before the saved
                                // colorInk is marked as selected, so a restored color shows as the
                                // current choice.
                                initColorButtons(signatureOptions.signatureColorOptions)
                                // A horizontal picker spans the strip below the divider, leaving
                                // the bottom center free for the save chip.
                                setOrientation(ElectronicSignatureControllerView.Orientation.HORIZONTAL)
                                setCurrentlySelectedColor(colorInk)
                            }
                        },
                        modifier = Modifier.align(Alignment.BottomStart),
                    )

                    // Save chip/button.
                    SaveSignature(
                        isSaveChipVisible = isSaveChipVisible,
                        isSaveChipSelected = isSaveChipSelected,
                        onSignatureSaveStateChange = onSignatureSaveStateChange,
                        modifier = Modifier
                            .padding(
                                bottom = dimensionResource(id = R.dimen.pspdf__signatures_save_chip_bottom_margin)
                            )
                            .align(Alignment.BottomCenter),
                    )
                }
            }
        } else {
            // Portrait mode.
            AndroidView(
                factory = {
                    drawElectronicSignatureCanvasView.also { canvas ->
                        canvas.setListener(canvasListener)
                        // This branch reads the context captured from LocalContext at the top of
                        // the screen, not the factory's own parameter, to resolve the white
                        // background.
                        canvas.setInkColor(colorInk)
                        canvas.setBackgroundColor(
                            ContextCompat.getColor(
                                context,
                                R.color.pspdf__color_white
                            )
                        )
                    }
                },
                modifier = Modifier.fillMaxSize(),
            )

            // Align the views to bottom start inside the box.
            Row(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .fillMaxWidth(),
                verticalAlignment = Alignment.Bottom,
            ) {
                // Color picker.
                AndroidView(
                    factory = { context ->
                        ElectronicSignatureControllerView(context).apply {
                            // This is the same two-way update as in the landscape picker, so a
                            // color chosen in either layout persists when the layout switches.
                            setListener { color ->
                                colorInk = color
                                drawElectronicSignatureCanvasView.setInkColor(color)
                            }
                            initColorButtons(signatureOptions.signatureColorOptions)
                            // A vertical picker keeps the controls in the bottom-left corner of
                            // the full-size canvas, next to the chip in the same Row.
                            setOrientation(ElectronicSignatureControllerView.Orientation.VERTICAL)
                            setCurrentlySelectedColor(colorInk)
                        }
                    },
                )

                // In portrait the chip gets extra start padding to separate it from the picker
                // beside it; in landscape it is centered instead.
                SaveSignature(
                    isSaveChipVisible = isSaveChipVisible,
                    isSaveChipSelected = isSaveChipSelected,
                    onSignatureSaveStateChange = onSignatureSaveStateChange,
                    modifier = Modifier
                        .padding(
                            bottom = dimensionResource(id = R.dimen.pspdf__signatures_save_chip_bottom_margin),
                            start = dimensionResource(id = R.dimen.pspdf__electronic_signature_save_signature_chip_padding),
                        ),
                )
            }
        }

        // Accept signature FAB.
        AnimatedVisibility(
            visible = isAcceptSignatureFabVisible,
            modifier = Modifier.align(Alignment.BottomEnd),
        ) {
            // Declared last in the outer Box, the accept button draws above the canvas and picker
            // in both layouts. AnimatedVisibility animates it in and out as
            // isAcceptSignatureFabVisible changes.
            SignaturesFab(
                icon = R.drawable.pspdf__ic_done,
                tint = colorResource(R.color.pspdf__color_black),
                backgroundColor = colorResource(R.color.pspdf__color_teal),
                elevation = dimensionResource(id = R.dimen.pspdf__signatures_fab_elevation),
                onClick = onAcceptSignatureClick,
                modifier = Modifier
                    .padding(
                        bottom = dimensionResource(id = R.dimen.pspdf__signatures_fab_margin),
                        end = dimensionResource(id = R.dimen.pspdf__signatures_fab_margin),
                    )
            )
        }
    }
}
