package com.pspdfkit.internal.ui.composables

import android.content.Context
import com.pspdfkit.configuration.activity.PdfActivityConfiguration
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.utilities.isOutlineFeatureAvailable
import com.pspdfkit.internal.utilities.isReaderViewFeatureAvailable
import com.pspdfkit.internal.utilities.isSignatureFeatureAvailable
import com.pspdfkit.internal.utilities.isShareFeatureAvailable
import com.pspdfkit.internal.utilities.isDocumentInfoFeatureAvailable
import com.pspdfkit.ui.PdfActivity

/**
 * This extension function in [PdfActivityConfiguration] takes a [PdfActivity] menu option and returns whether
 * the feature behind that option is enabled; unknown options return false.
 * */
internal fun PdfActivityConfiguration.isFeatureEnabled(option: Int, context: Context) = Modules.getFeatures().run {
    // Options without a case, including unknown values, are treated as disabled.
    when (option) {
        PdfActivity.MENU_OPTION_EDIT_ANNOTATIONS -> hasAnnotationsLicenseAndIsEnabled(configuration)
        PdfActivity.MENU_OPTION_EDIT_CONTENT -> hasContentEditingLicenseAndIsEnabled(configuration)
        // Inside run the implicit this is the features object, so the configuration is named by
        // label.
        PdfActivity.MENU_OPTION_OUTLINE -> this@isFeatureEnabled.isOutlineFeatureAvailable()
        PdfActivity.MENU_OPTION_SEARCH -> isSearchEnabled
        // Reader view is the only check here that also needs the context.
        PdfActivity.MENU_OPTION_READER_VIEW -> this@isFeatureEnabled.isReaderViewFeatureAvailable(context)
        PdfActivity.MENU_OPTION_SIGNATURE -> this@isFeatureEnabled.isSignatureFeatureAvailable(this@run)
        PdfActivity.MENU_OPTION_SETTINGS -> isSettingsItemEnabled
        PdfActivity.MENU_OPTION_SHARE -> this@isFeatureEnabled.isShareFeatureAvailable()
        PdfActivity.MENU_OPTION_THUMBNAIL_GRID -> isThumbnailGridEnabled
        PdfActivity.MENU_OPTION_DOCUMENT_INFO -> this@isFeatureEnabled.isDocumentInfoFeatureAvailable()
        else -> false
    }
}
