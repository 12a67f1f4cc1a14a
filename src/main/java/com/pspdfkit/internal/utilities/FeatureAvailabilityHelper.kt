/*
 * Decides whether each activity feature should be offered by combining flags on the activity
 * configuration with checks that live elsewhere: device support for reader view, print
 * availability and feature flags. Each function is independent and only reads state.
 */
package com.pspdfkit.internal.utilities

import android.content.Context

import com.pspdfkit.configuration.activity.PdfActivityConfiguration
import com.pspdfkit.configuration.sharing.ShareFeatures
import com.pspdfkit.document.printing.DocumentPrintManager
import com.pspdfkit.ui.PdfReaderView
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

/**
 * Functions providing information about availability of specific features based on the [PdfActivityConfiguration].
 */

fun PdfActivityConfiguration.isDocumentInfoFeatureAvailable(): Boolean =
    isDocumentInfoViewEnabled && isDocumentInfoViewSeparated

/**
 * One enabled list (outline, annotations or bookmarks) is enough.
 */
fun PdfActivityConfiguration.isOutlineFeatureAvailable(): Boolean =
    isOutlineEnabled || isAnnotationListEnabled || isBookmarkListEnabled

/**
 * Short-circuit order means the device check runs only when reader view is enabled.
 */
fun PdfActivityConfiguration.isReaderViewFeatureAvailable(context: Context): Boolean =
    isReaderViewEnabled && PdfReaderView.doesDeviceSupportReaderView(context)

/**
 * Printing is queried only when document sharing is not enabled.
 */
fun PdfActivityConfiguration.isShareFeatureAvailable(): Boolean =
    configuration.enabledShareFeatures.contains(ShareFeatures.DOCUMENT_SHARING) ||
        DocumentPrintManager.get().isPrintingAvailable(this)

/**
 * The signature tool must be usable, plus either electronic-signatures-only features or a button
 * forced into the main toolbar.
 */
internal fun PdfActivityConfiguration.isSignatureFeatureAvailable(features: Features): Boolean =
    features.canUseAnnotationTool(configuration, AnnotationTool.SIGNATURE) &&
        (features.hasElectronicSignaturesButNotAnnotations() || isSignatureButtonPositionForcedInMainToolbar)
