/*
 * Displays a PDF page bitmap, either as a plain image or as a zoomable page that supports text
 * selection. In the interactive version, the measured container size sets the fit scale, the
 * padding that centres the page, and a PDF-to-view matrix. That one matrix is used in both
 * directions: inverted, it turns a long-press point into page coordinates for word selection, and
 * applied forward, it draws the selected text blocks over the image. A double tap toggles zoom,
 * and a single tap clears the selection.
 */
package com.pspdfkit.compose.ui

import android.graphics.Bitmap
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size as GeometrySize
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Matrix
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.input.pointer.pointerInput
import com.pspdfkit.compose.state.TextSelectionState
import com.pspdfkit.internal.ui.composables.ZoomState
import com.pspdfkit.internal.ui.composables.rememberZoomState
import com.pspdfkit.internal.ui.composables.toggleScale
import com.pspdfkit.internal.ui.composables.zoomable
import com.pspdfkit.internal.utilities.pxToDp
import com.pspdfkit.utils.PdfLog
import com.pspdfkit.utils.Size
import kotlinx.coroutines.launch

@Composable
fun DocumentPage(bitmap: Bitmap, modifier: Modifier = Modifier, description: String = "") {
    Image(
        bitmap = bitmap.asImageBitmap(),
        contentDescription = description,
        modifier = modifier,
        contentScale = ContentScale.Fit,
    )
}

@Composable
fun SingleDocument(
    bitmap: Bitmap,
    pageIndex: Int,
    state: ZoomState? = null,
    pageSize: Size,
    textSelectionState: TextSelectionState
) {
    val bitmapPainter = BitmapPainter(bitmap.asImageBitmap())
    // A caller-supplied zoom state takes precedence, and the painter's intrinsic size seeds a
    // local one only when none is passed.
    val zoomState = state ?: rememberZoomState(painterSize = bitmapPainter.intrinsicSize)

    var containerSize by remember {
        mutableStateOf(IntSize.Zero)
    }

    // Fits the whole page, like ContentScale.Fit, using the smaller side ratio. For example, a 1080×1920 container and a
    // 612×792 page give 1080 / 612 ≈ 1.76. It stays 0 until the first size is measured.
    val scalingFactor by remember(containerSize.width) {
        derivedStateOf {
            minOf(containerSize.width / pageSize.width, containerSize.height / pageSize.height)
        }
    }

    // No remember key is needed, because derivedStateOf re-reads scalingFactor whenever that state
    // changes.
    val pdfToViewMatrix by remember {
        derivedStateOf {
            calculatePdfToViewMatrix(GeometrySize(pageSize.width, pageSize.height), scalingFactor)
        }
    }

    // Half the height left over when the page is scaled to the full width. A 1080×1920 container
    // and a 612×792 page give (1920 − 1397.6) / 2 ≈ 261.
    val verticalSpace by remember {
        derivedStateOf {
            (containerSize.height - (pageSize.height * containerSize.width / pageSize.width)) * 0.5f
        }
    }
    // The same calculation across the width. In that example it is (1080 − 1483.6) / 2 ≈ −202,
    // which the padding clamps to 0, so only one axis gets padding.
    val horizontalSpace by remember {
        derivedStateOf {
            (containerSize.width - (pageSize.width * containerSize.height / pageSize.height)) * 0.5f
        }
    }

    val coroutineScope = rememberCoroutineScope()
    val density = LocalDensity.current

    // The zoomable modifier is added here only when no external zoom state is given.
    Box(
        modifier = (if (state == null) Modifier
            .fillMaxSize()
            .zoomable(zoomState) else Modifier.fillMaxSize())
            .onSizeChanged {
                // Because this modifier sits before the padding, it reports the full container
                // size and the padding does not feed back into the measurement.
                containerSize = it
            }
            .padding(
                horizontal = pxToDp(horizontalSpace.coerceAtLeast(0f), density),
                vertical = pxToDp(verticalSpace.coerceAtLeast(0f), density)
            )
            .pointerInput(Unit) {
                // With the Unit key, the gesture detector is set up once, but the delegated states
                // it reads still return their current values at event time.
                detectTapGestures(
                    onDoubleTap = { tapOffset: Offset ->
                        coroutineScope.launch {
                            // Only an exact scale of 1 zooms in to 2.5. Any other scale resets to
                            // 1.
                            val targetScale = if (zoomState.scale == 1f) 2.5f else 1f
                            zoomState.toggleScale(targetScale, tapOffset)
                        }
                    },
                    onTap = { tapOffset ->
                        coroutineScope.launch {
                            textSelectionState.clearTextSelection()
                        }
                    },
                    onLongPress = { tapOffset ->
                        val viewToPdfMatrix = Matrix()
                        viewToPdfMatrix.setFrom(pdfToViewMatrix)
                        viewToPdfMatrix.invert()

                        val pageCoords = viewToPdfMatrix.map(tapOffset)

                        coroutineScope.launch {
                            // The page coordinates come from the inverted matrix. With a scale of
                            // 1.76, a press at (176, 0) maps to (100, 792), which is the page's
                            // top edge.
                            val wordUnderTap = textSelectionState.selectWordAtPoint(pageIndex, pageCoords.x, pageCoords.y)
                            PdfLog.d("TextSelection", "Word hit: $wordUnderTap")
                        }
                    },
                )
            },
    ) {
        Image(
            painter = bitmapPainter,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Fit
        )
        // The highlight is drawn only when the selection belongs to this page and has blocks.
        textSelectionState.selection
            ?.takeIf { it.pageIndex == pageIndex && it.textBlocks.isNotEmpty() }
            ?.let { textSelection ->
                val brush = SolidColor(Color.Blue.copy(alpha = 0.25f))
                Canvas(
                    modifier = Modifier.fillMaxSize()
                ) {
                    // The canvas fills the same padded box as the image, so the matrix places the
                    // rectangles from page units onto the drawn page.
                    withTransform(
                        transformBlock = {
                            transform(pdfToViewMatrix)
                        },
                        drawBlock = {
                            textSelection.textBlocks.forEach { textBlock ->
                                drawRect(brush, textBlock.topLeft, textBlock.size)
                            }
                        }
                    )
                }
            }
    }
}

/**
 * Builds the page-to-view transform. Translation applies before scaling, giving y' = s·(h − y) and
 * x' = s·x, which flips PDF's bottom-left origin to the top-left. With s = 1.76 and h = 792, the
 * point (0, 0) maps to (0, 1394).
 */
fun calculatePdfToViewMatrix(pageSize: GeometrySize, scalingFactor: Float): Matrix {
    val matrix = Matrix()
    matrix.scale(scalingFactor, -scalingFactor)
    matrix.translate(0f, -pageSize.height)
    return matrix
}
