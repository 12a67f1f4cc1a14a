package com.pspdfkit.internal.documentinfo

import android.content.Context
import com.pspdfkit.R
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoGroup
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoItem
import com.pspdfkit.internal.ui.documentinfo.PageBindingDocumentInfoItem
import com.pspdfkit.internal.utilities.LocalizationUtils

/**
 * This helper method checks if a given document info group should be hidden. A group is hidden, if there is no entry
 * to be shown. The content group is never hidden when [changesNotAllowed] is set.
 */
internal fun DocumentInfoGroup.shouldHideGroup(
    context: Context,
    changesNotAllowed: Boolean,
): Boolean {
    // A group is hidden when no item has content. A page binding item counts as empty while it
    // shows the localized unknown-binding text.
    val shouldHideGroup = items.firstOrNull {
        if (it is PageBindingDocumentInfoItem) {
            it.getLabelValue(context) != LocalizationUtils.getString(context, R.string.pspdf__page_binding_unknown)
        } else {
            it.getLabelValue(context).isNotEmpty()
        }
    } == null

    // The content group stays visible when changes are not allowed, even if every item is empty.
    return if (changesNotAllowed && type == DocumentInfoGroup.Type.CONTENT) {
        false
    } else {
        shouldHideGroup
    }
}

internal fun DocumentInfoItem.shouldHideItem(
    state: DocumentInfoState,
): Boolean {
    // Hidden items are still shown while in editing mode.
    return !state.isInEditingMode && isHidden
}

internal fun DocumentInfoGroup.updateDocumentInfoGroupWithThemeIcon(
    documentInfoState: DocumentInfoState
) {
    // Without a theme configuration, the group keeps its current icon.
    val themeConfig = documentInfoState.themeConfiguration ?: return

    setIconResourceId(
        when(type) {
            DocumentInfoGroup.Type.SIZE -> themeConfig.documentInfoSizeIcon
            DocumentInfoGroup.Type.CHANGES -> themeConfig.documentInfoChangesIcon
            else -> themeConfig.documentInfoContentIcon
        }
    )
}
