package com.pspdfkit.internal.documentinfo

import android.content.Context
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.core.content.ContextCompat
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.pxToDp
import com.pspdfkit.internal.utilities.pxToSp

/**
 * Document info configuration. Contains values from resources for UI.
 */
internal open class DocumentInfoValues(context: Context, density: Density) {

    /**
     * Document Info verticalPadding top.
     */
    val verticalPaddingTop: Dp = context.resources.getDimension(R.dimen.pspdf__document_info_group_margin_top).pxToDp(density)

    /**
     * Document Info verticalPadding bottom.
     */
    val verticalPaddingBottom: Dp = context.resources.getDimension(R.dimen.pspdf__document_info_group_margin_bottom).pxToDp(density)

    /**
     * Document Info horizontal start padding.
     */
    val horizontalPaddingStart: Dp = context.resources.getDimension(R.dimen.pspdf__document_info_group_margin_start).pxToDp(density)

    /**
     * Document Info horizontal end padding.
     */
    val horizontalPaddingEnd: Dp = context.resources.getDimension(R.dimen.pspdf__document_info_group_margin_end).pxToDp(density)

    /**
     * Document Info group icon size.
     */
    val groupIconSize: Dp = context.resources.getDimension(R.dimen.pspdf__document_info_group_icon_size).pxToDp(density)

    /**
     * Document Info margin start of the group icon.
     * */
    val groupIconMarginStarting: Dp = context.resources.getDimension(R.dimen.pspdf__document_info_group_icon_margin_start).pxToDp(density)

    /**
     * Document Info group title margin bottom.
     */
    val groupTitleMarginBottom: Dp = context.resources.getDimension(R.dimen.pspdf__document_info_group_title_margin_bottom).pxToDp(density)

    /**
     * Document Info group title text size in sp.
     */
    val groupTitleTextSize: TextUnit = context.resources.getDimension(R.dimen.pspdf__document_info_group_title_text_size).pxToSp(density)

    /**
     * Document Info item title text size in sp.
     */
    val itemTitleTextSize: TextUnit = context.resources.getDimension(R.dimen.pspdf__document_info_item_title_text_size).pxToSp(density)

    /**
     * Document Info item value text size in sp.
     */
    val itemValueTextSize: TextUnit = context.resources.getDimension(R.dimen.pspdf__document_info_item_value_text_size).pxToSp(density)

    /**
     * Document Info group title text color.
     */
    val groupTitleTextColor: Int = ContextCompat.getColor(context, R.color.pspdf__document_info_group_title_text_color)

    /**
     * Document Info item title text color.
     */
    val itemTitleTextColor: Int = ContextCompat.getColor(context, R.color.pspdf__document_info_item_title_text_color)

    /**
     * Document Info item value text color.
     */
    val itemValueTextColor: Int = ContextCompat.getColor(context, R.color.pspdf__document_info_item_value_text_color)

    /**
     * Document Info group content margin start.
     */
    val groupContentMarginStart: Dp = context.resources.getDimension(R.dimen.pspdf__document_info_group_content_margin_start).pxToDp(density)

    /**
     * Document Info item spacing.
     */
    val itemSpacing: Dp = context.resources.getDimension(R.dimen.pspdf__document_info_item_spacing).pxToDp(density)

    /**
     * Document Info item title-and-value spacing.
     */
    val itemTitleAndValueSpacing: Dp = context.resources.getDimension(R.dimen.pspdf__document_info_item_title_and_value_spacing).pxToDp(density)
}
