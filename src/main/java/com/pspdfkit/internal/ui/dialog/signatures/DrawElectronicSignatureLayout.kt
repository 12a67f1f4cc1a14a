/*
 * Embeds a drawing canvas in a Compose screen and turns the canvas's drawing callbacks into state
 * that shows or hides an accept button. Every constructor runs init, which measures the available
 * dialog space, sets stylus detection and sets content on a Compose view that reads the
 * mutableStateOf fields. The screen's accept callback leads to onAcceptSignatureClick, which
 * passes the drawn signature and the save-chip choice to the layout listener.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.widget.RelativeLayout
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import com.pspdfkit.R
import com.pspdfkit.configuration.signatures.SignatureSavingStrategy
import com.pspdfkit.internal.ui.composables.createComposeView
import com.pspdfkit.internal.ui.dialog.signatures.composables.DrawElectronicSignatureScreen
import com.pspdfkit.internal.utilities.DeviceUtils
import com.pspdfkit.ui.signatures.ElectronicSignatureOptions

/**
 * Layout with tools for electronic signature creation using the draw method.
 */
internal class DrawElectronicSignatureLayout : ElectronicSignatureLayout, SignatureCanvasView.Listener {

    /**
     * Created in a property initializer, which runs after the super constructor but before init,
     * so init can already configure it.
     */
    private val drawElectronicSignatureCanvasView = DrawElectronicSignatureCanvasView(context)
    /**
     * Compose state read inside setContent, so writing it from the canvas callbacks recomposes the
     * screen.
     */
    private val isAcceptSignatureFabVisible = mutableStateOf(false)
    /**
     * The save choice that onAcceptSignatureClick passes on; the screen writes it through
     * onChipSelected.
     */
    val isSaveSignatureChipSelected = mutableStateOf(false)
    /**
     * Computed once in init and passed to the screen unchanged afterwards.
     */
    private var hasSpaceForDialog = false

    constructor(context: Context, signatureOptions: ElectronicSignatureOptions) : super(context) {
        init(context, signatureOptions)
    }

    constructor(context: Context, attrs: AttributeSet?, signatureOptions: ElectronicSignatureOptions) : super(context, attrs) {
        init(context, signatureOptions)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int, signatureOptions: ElectronicSignatureOptions) : super(context, attrs, defStyle) {
        init(context, signatureOptions)
    }

    private fun init(context: Context, signatureOptions: ElectronicSignatureOptions) {

        id = R.id.pspdf__electronic_signatures_draw_signature
        // Compares the resources against the dialog width and height dimensions.
        hasSpaceForDialog = DeviceUtils.hasSpaceForDialog(context.resources, R.dimen.pspdf__electronic_signature_dialog_width, R.dimen.pspdf__electronic_signature_dialog_height)
        drawElectronicSignatureCanvasView.enableStylusAutoDetection = signatureOptions.enableStylusOnDetection

        val composeView = createComposeView(context)
        composeView.setContent {
            // rememberSaveable keeps this across recreation; the chip is shown only under the
            // SAVE_IF_SELECTED strategy.
            val isSaveChipVisible = rememberSaveable {
                mutableStateOf(signatureOptions.signatureSavingStrategy == SignatureSavingStrategy.SAVE_IF_SELECTED)
            }
            // Wraps the same state object as the field, so chip changes and field reads share one
            // value.
            val isSaveChipSelected = remember {
                isSaveSignatureChipSelected
            }
            // Read on every composition, so the layout follows the current orientation.
            val isOrientationLandscape = composeView.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            DrawElectronicSignatureScreen(
                signatureCanvasView = drawElectronicSignatureCanvasView,
                isSaveSignatureChipSelected = isSaveChipSelected.value,
                isSaveSignatureChipVisible = isSaveChipVisible.value,
                isAcceptSignatureFabVisible = isAcceptSignatureFabVisible.value,
                isOrientationLandscape = isOrientationLandscape,
                hasSpaceForDialog = hasSpaceForDialog,
                listener = this@DrawElectronicSignatureLayout,
                signatureOptions = signatureOptions,
                onChipSelected = {
                    isSaveSignatureChipSelected.value = it
                },
                onAcceptSignatureClicked = {
                    onAcceptSignatureClick()
                }
            )
        }
        addView(composeView, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
    }

    /**
     * Use to signal that the accept button has been clicked.
     */
    internal fun onAcceptSignatureClick() {
        // Null when nothing has been drawn, in which case the listener receives no calls.
        val newSignature = drawElectronicSignatureCanvasView.currentlyDrawnSignature
        electronicSignatureLayoutListener?.let {
            if (newSignature != null) {
                // UI data is reported before onSignatureCreated, in this order.
                it.onSignatureUiDataCollected(newSignature, drawElectronicSignatureCanvasView.createCurrentlyDrawnSignatureUiData())
                it.onSignatureCreated(newSignature, isSaveSignatureChipSelected.value)
            }
        }
    }

    /**
     * Checks if the accept button should be visible. The button should be visible only if any line is big enough.
     *
     * @return True if the accept button should be visible, false otherwise.
     */
    private fun shouldShowAcceptButton(): Boolean {
        // With no lines this returns false; with lines of 4 and 12 points it returns true, since
        // 12 reaches the minimum of 10.
        drawElectronicSignatureCanvasView.currentLines?.forEach { line ->
            if (line.pointCount >= MINIMUM_VALID_LINE_POINTS) {
                return true
            }
        }
        return false
    }

    override fun getCanvasView(): SignatureCanvasView = drawElectronicSignatureCanvasView

    override fun onDrawingStart() {}

    /**
     * Only ever sets visibility to true, so a short stroke never hides a button that is already
     * shown; hiding happens only in onSignatureCanvasCleared.
     */
    override fun onDrawingUpdated() {
        if (shouldShowAcceptButton()) {
            isAcceptSignatureFabVisible.value = true
        }
    }

    override fun onSignatureCanvasCleared() {
        isAcceptSignatureFabVisible.value = false
    }

    /**
     * Same check as onDrawingUpdated, so restored lines that are long enough show the button
     * again.
     */
    override fun onSignatureRestored() {
        if (shouldShowAcceptButton()) {
            isAcceptSignatureFabVisible.value = true
        }
    }

    /**
     * Hides the button only if the canvas then calls onSignatureCanvasCleared.
     */
    override fun reset() {
        drawElectronicSignatureCanvasView.clearCanvas()
    }

    companion object {
        /** The minimum number of points a line should contain to be considered valid.  */
        private const val MINIMUM_VALID_LINE_POINTS = 10
    }
}
