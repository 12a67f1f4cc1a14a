package com.pspdfkit.internal.documentinfo

import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoGroup

/**
 * UI-State of the document info screen.
 *
 * @param isReadOnly True if the document info is in read-only mode.
 * @param list List of groups, each with the items belonging to it, see [DocumentInfoGroup].
 * @param isInEditingMode True if the document info is in edit mode.
 * @param themeConfiguration If set, will be used to theme the document info screen.
 * @param savedFailed True if the document info save is failed.
 */
internal data class DocumentInfoState(
    val isReadOnly: Boolean = true,
    val list: List<DocumentInfoGroup> = emptyList(),
    val isInEditingMode: Boolean = false,
    val themeConfiguration: OutlineViewThemeConfiguration? = null,
    val savedFailed: Boolean = false,
)
