package com.pspdfkit.internal.views.page.handler.utils

import android.content.Context
import android.graphics.Matrix
import android.graphics.PointF
import com.pspdfkit.R
import com.pspdfkit.internal.jni.NativePDFSnapper
import com.pspdfkit.internal.jni.NativePage
import com.pspdfkit.internal.jni.NativeSnapPointType
import com.pspdfkit.internal.jni.NativeSnapperConfiguration
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.utilities.TransformationUtils
import com.pspdfkit.preferences.PSPDFKitPreferences
import com.pspdfkit.utils.PdfLog
import com.pspdfkit.utils.Size
import java.util.EnumSet

/**
 * Handler for snapping points of measurement annotations to the snap points of a page.
 */
internal class MeasurementSnappingHandler(
    context: Context,
    pageIndex: Int,
    document: InternalPdfDocument,
    pdfToViewTransformation: Matrix,
    private val pspdfKitPreferences: PSPDFKitPreferences = PSPDFKitPreferences.get(context),
) {

    private val snapThresholdPx =
        context.resources.getDimensionPixelSize(R.dimen.pspdf__measurement_snapping_threshold)

    /**
     * Construction fails with IllegalStateException when the native document cannot return the
     * page.
     */
    private val corePdfSnapper: NativePDFSnapper = run {
        val corePdfPage: NativePage? = document.nativeDocument.getPage(pageIndex)
        if (corePdfPage != null) {
            NativePDFSnapper.create(corePdfPage)
        } else {
            throw IllegalStateException(
                "Measurement snapper could not get page " +
                    "$pageIndex from document.",
            )
        }
    }

    /**
     * Starts at 0, so snapping stays off until updateSnappingThreshold computes a positive
     * threshold.
     */
    private var currentSnapThresholdPdfPt = 0f

    private var pdfToViewTransformation: Matrix = pdfToViewTransformation
        set

    /**
     * Whether snapping should be enabled.
     */
    private val isSnappingEnabled: Boolean
        get() {
            return pspdfKitPreferences.isMeasurementSnappingEnabled() && currentSnapThresholdPdfPt > 0f
        }

    /**
     * Snap pdf point to one of the snap points.
     *
     * @param pdfPoint PDF point to be snapped.
     * @return The [PointF] which represents PDF point where [pdfPoint] is snapped into, returns passed [pdfPoint]
     * if couldn't snap.
     */
    fun snapPdfPoint(pdfPoint: PointF): PointF {
        if (isSnappingEnabled) {
            // A snap error is logged and the input is returned; a result without a snap point also
            // returns the input unchanged.
            val snapResult = corePdfSnapper.snap(pdfPoint)
            if (snapResult.hasError) {
                PdfLog.w(
                    "PSPDF.MeasureSnapHand", "Measurement tools: Couldn't snap point " +
                        "$pdfPoint: ${snapResult.error}",
                )
                return pdfPoint
            }

            // The snap point may be null.
            val maybeSnappedPoint = snapResult.snapPoint?.point
            if (maybeSnappedPoint != null) {
                return maybeSnappedPoint
            }
        }
        return pdfPoint
    }

    /**
     * Snap view point to one of the snap points.
     *
     * @param viewPoint View point to be snapped.
     * @return The [PointF] which represents snapped view point.
     */
    fun snapViewPoint(viewPoint: PointF): PointF {
        if (!isSnappingEnabled) {
            return viewPoint
        }

        // The conversion changes the given point in place, so working on a copy keeps the caller's
        // viewPoint untouched.
        val viewPointConverted = PointF(viewPoint.x, viewPoint.y)
        TransformationUtils.convertViewPointToPdfPoint(viewPointConverted, pdfToViewTransformation)

        val snappedPdfPoint = snapPdfPoint(viewPointConverted)

        // Converts back to view coordinates in place; that same object is returned, whether it
        // came from the snapper or is the copy.
        TransformationUtils.convertPdfPointToViewPoint(snappedPdfPoint, pdfToViewTransformation)

        return snappedPdfPoint
    }

    /**
     * Updates the transformation and the snapping threshold in PDF points, converted from the threshold in view pixels.
     *
     * @param pdfToViewMatrix Matrix that maps PDF coordinate system to the view on which the PDF is displayed.
     */
    fun updateSnappingThreshold(pdfToViewMatrix: Matrix) {
        pdfToViewTransformation = pdfToViewMatrix
        // The pixel threshold is converted through the current matrix, so its size in PDF points
        // follows the zoom while staying the same size on screen.
        val newSnapThresholdPdfPt = TransformationUtils.convertViewSizeToPdfSize(snapThresholdPx, pdfToViewMatrix)
        // The native configuration is rebuilt only when the converted threshold differs exactly
        // from the current one.
        if (currentSnapThresholdPdfPt != newSnapThresholdPdfPt) {
            currentSnapThresholdPdfPt = newSnapThresholdPdfPt

            // Same threshold on both axes, with every snap point type enabled.
            corePdfSnapper.setConfiguration(
                NativeSnapperConfiguration(
                    Size(
                        currentSnapThresholdPdfPt,
                        currentSnapThresholdPdfPt,
                    ),
                    EnumSet.allOf(NativeSnapPointType::class.java),
                ),
            )
        }
    }
}
