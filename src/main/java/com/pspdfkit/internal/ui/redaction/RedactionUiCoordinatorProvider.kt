/*
 * Decides whether redaction UI is offered: a coordinator wrapping the activity's UI coordinator is
 * built only when both constructor flags are true.
 */
package com.pspdfkit.internal.ui.redaction

import com.pspdfkit.internal.ui.PdfActivityUserInterfaceCoordinator

internal class RedactionUiCoordinatorProvider(
    private val isRedactionUiEnabled: Boolean,
    private val hasRedactionLicenseFeature: Boolean
) {
    
    fun createCoordinator(pdfActivityUserInterfaceCoordinator: PdfActivityUserInterfaceCoordinator): RedactionUiCoordinator? {
        // If either flag is false the result is null, so callers must handle a missing
        // coordinator.
        return if (isRedactionUiEnabled && hasRedactionLicenseFeature) {
            RedactionUiCoordinatorImpl(
                pdfActivityUserInterfaceCoordinator
            )
        } else {
            null
        }
    }
}
