package com.pspdfkit.internal.configuration.theming

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.pspdfkit.R

/**
 * Contains theme configuration for the outline view.
 */
internal class OutlineViewThemeConfiguration(context: Context) {

    /** The outline / bookmark / annotation list container background color. */
    @JvmField
    @ColorInt
    val backgroundColor: Int

    /** The selector used for list items. */
    @JvmField
    @DrawableRes
    val listSelector: Int

    /** Default text color for the list items. */
    @JvmField
    @ColorInt
    val defaultTextColor: Int

    /** The background color of the bookmarks top bar. */
    @JvmField
    @ColorInt
    val bookmarksBarBackgroundColor: Int

    /** The color of the bookmarks top bar icons. */
    @JvmField
    @ColorInt
    val bookmarksBarIconColor: Int

    /** The color indicating the current page in the bookmark list. */
    @JvmField
    @ColorInt
    val bookmarksCurrentPageColor: Int

    /** The resource ID of the bookmarks "Add" icon. */
    @JvmField
    @DrawableRes
    val bookmarksAddIcon: Int

    /** The resource ID of the bookmarks "Edit" icon. */
    @JvmField
    @DrawableRes
    val bookmarksEditIcon: Int

    /** The resource ID of the bookmarks "Done" icon. */
    @JvmField
    @DrawableRes
    val bookmarksDoneIcon: Int

    /** The color of the group indicator icon on expandable list items. */
    @JvmField
    @ColorInt
    val groupIndicatorIconColor: Int

    /** The resource ID of the bookmark "Delete" icon. */
    @JvmField
    @DrawableRes
    val bookmarksDeleteIcon: Int

    /** The icon color of the bookmark "Delete" icon. */
    @JvmField
    @ColorInt
    val bookmarksDeleteIconColor: Int

    /** The background color of the bookmark "Delete" icon. */
    @JvmField
    @ColorInt
    val bookmarksDeleteBackgroundColor: Int

    /** The drag handle icon for the bookmark edit mode. */
    @JvmField
    @DrawableRes
    val bookmarksDragHandleIcon: Int

    /** The icon color of the drag handle icon. */
    @JvmField
    @ColorInt
    val bookmarksDragHandleIconColor: Int

    /** The background color of the annotations top bar. */
    @ColorInt
    val annotationsBarBackgroundColor: Int

    /** The icon color of the annotations top bar. */
    @ColorInt
    val annotationsBarIconColor: Int

    /** The resource ID of annotations "Edit" icon. */
    @DrawableRes
    val annotationsEditIcon: Int

    /** The resource ID of annotations "Done" icon. */
    @DrawableRes
    val annotationsDoneIcon: Int

    /** The resource ID of annotations "Delete" icon. */
    @DrawableRes
    val annotationsDeleteIcon: Int

    /** Annotation delete icon color. */
    @ColorInt
    val annotationsDeleteIconColor: Int

    /** The drag handle icon for the annotation edit mode. */
    @DrawableRes
    val annotationsDragHandleIcon: Int

    /** The icon color of the annotations drag handle icon. */
    @ColorInt
    val annotationsDragHandleIconColor: Int

    /** The resource ID of the outline navigation tab icon. */
    @JvmField
    @DrawableRes
    val navigationTabOutlineIcon: Int

    /** The resource ID of the bookmarks navigation tab icon. */
    @JvmField
    @DrawableRes
    val navigationTabBookmarksIcon: Int

    /** The resource ID of the annotations navigation tab icon. */
    @JvmField
    @DrawableRes
    val navigationTabAnnotationsIcon: Int

    /** The resource ID of the embedded files navigation tab icon. */
    @JvmField
    @DrawableRes
    val navigationTabEmbeddedFilesIcon: Int

    /** The resource ID of the document info navigation tab icon. */
    @JvmField
    @DrawableRes
    val navigationTabDocumentInfoIcon: Int

    /** The color of the navigation tab icons. */
    @JvmField
    @ColorInt
    val navigationTabIconsColor: Int

    /** The color of the selected navigation tab icon. */
    @JvmField
    @ColorInt
    val navigationTabIconsColorSelected: Int

    /** The color of the navigation tab background. */
    @JvmField
    @ColorInt
    val navigationTabBackgroundColor: Int

    @ColorInt
    val documentInfoGroupTitleTextColor: Int

    /**
     * The text color of the document info item titles.
     */
    @ColorInt
    val documentInfoItemTitleTextColor: Int

    /**
     * The text color of the document info item values.
     */
    @ColorInt
    val documentInfoItemValueTextColor: Int

    /**
     * The hint text color for document info item values.
     */
    @ColorInt
    val documentInfoItemValueHintTextColor: Int

    /**
     * The color of the document info group icons.
     */
    @ColorInt
    val documentInfoGroupIconColor: Int

    /**
     * The resource ID of the document info content icon.
     */
    @DrawableRes
    val documentInfoContentIcon: Int

    /**
     * The resource ID of the document info changes icon.
     */
    @DrawableRes
    val documentInfoChangesIcon: Int

    /**
     * The resource ID of the document info size icon.
     */
    @DrawableRes
    val documentInfoSizeIcon: Int

    /**
     * The background color of the document info floating action button.
     */
    @ColorInt
    val documentInfoFabBackgroundColor: Int

    /**
     * The icon color of the document info floating action button.
     */
    @ColorInt
    val documentInfoFabIconColor: Int

    /**
     * The resource ID of the document info floating action button "Edit" icon.
     */
    @DrawableRes
    val documentInfoFabEditIcon: Int

    /**
     * The resource ID of the document info floating action button "Done" icon.
     */
    @DrawableRes
    val documentInfoFabDoneIcon: Int

    init {
        // Passing a null attribute set means no XML layout attributes are read. Values come from
        // the style the theme references through pspdf__outlineViewStyle, or from
        // PSPDFKit_OutlineView when the theme leaves that attribute unset. Any attribute that
        // neither style defines falls back to the default given in its lookup below.
        val attributes = context.theme.obtainStyledAttributes(
            null,
            R.styleable.pspdf__OutlineView,
            R.attr.pspdf__outlineViewStyle,
            R.style.PSPDFKit_OutlineView,
        )

        // Each ContextCompat.getColor default is resolved before the lookup, even when the style
        // defines the attribute. Every color resource referenced as a default must therefore
        // exist.
        backgroundColor = attributes.getColor(R.styleable.pspdf__OutlineView_pspdf__backgroundColor, ContextCompat.getColor(context, R.color.pspdf__color_white))
        // There is no default drawable here. When the style omits the selector this stays 0, which
        // is not a valid resource ID, so code using it has to treat 0 as "no selector".
        listSelector = attributes.getResourceId(R.styleable.pspdf__OutlineView_pspdf__listItemSelector, 0)
        defaultTextColor = attributes.getColor(R.styleable.pspdf__OutlineView_pspdf__defaultTextColor, ContextCompat.getColor(context, R.color.pspdf__color_black))

        bookmarksBarBackgroundColor = attributes.getColor(R.styleable.pspdf__OutlineView_pspdf__bookmarksBarBackgroundColor, ContextCompat.getColor(context, R.color.pspdf__color_white))
        bookmarksBarIconColor = attributes.getColor(R.styleable.pspdf__OutlineView_pspdf__bookmarksBarIconColor, ContextCompat.getColor(context, R.color.pspdf__color_black))
        // Shares the pspdf__color default with the selected tab icon and the document info FAB
        // background. A theme that sets none of the three gets the same color for all of them.
        bookmarksCurrentPageColor = attributes.getColor(R.styleable.pspdf__OutlineView_pspdf__bookmarksCurrentPageColor, ContextCompat.getColor(context, R.color.pspdf__color))
        bookmarksAddIcon = attributes.getResourceId(R.styleable.pspdf__OutlineView_pspdf__bookmarksAddIcon, R.drawable.pspdf__ic_add)
        bookmarksEditIcon = attributes.getResourceId(R.styleable.pspdf__OutlineView_pspdf__bookmarksEditIcon, R.drawable.pspdf__ic_edit)
        bookmarksDoneIcon = attributes.getResourceId(R.styleable.pspdf__OutlineView_pspdf__bookmarksDoneIcon, R.drawable.pspdf__ic_done)
        // The styleable attribute is named bookmarksGroupIndicatorIconColor, while the field drops
        // the bookmarks prefix. Themes have to set the attribute under that longer name.
        groupIndicatorIconColor = attributes.getColor(R.styleable.pspdf__OutlineView_pspdf__bookmarksGroupIndicatorIconColor, ContextCompat.getColor(context, R.color.pspdf__color_black))
        bookmarksDeleteIcon = attributes.getResourceId(R.styleable.pspdf__OutlineView_pspdf__bookmarksDeleteIcon, R.drawable.pspdf__ic_delete)
        // This and the next default are framework color constants, not color resources, so they
        // don't vary with resource qualifiers such as night mode.
        bookmarksDeleteIconColor = attributes.getColor(R.styleable.pspdf__OutlineView_pspdf__bookmarksDeleteIconColor, Color.WHITE)
        bookmarksDeleteBackgroundColor = attributes.getColor(R.styleable.pspdf__OutlineView_pspdf__bookmarksDeleteBackgroundColor, Color.RED)
        bookmarksDragHandleIcon = attributes.getResourceId(R.styleable.pspdf__OutlineView_pspdf__bookmarksDragHandleIcon, R.drawable.pspdf__ic_drag_handle)
        bookmarksDragHandleIconColor = attributes.getColor(R.styleable.pspdf__OutlineView_pspdf__bookmarksDragHandleIconColor, ContextCompat.getColor(context, R.color.pspdf__color_black))

        annotationsBarBackgroundColor = attributes.getColor(R.styleable.pspdf__OutlineView_pspdf__annotationsBarBackgroundColor, ContextCompat.getColor(context, R.color.pspdf__color_white))
        annotationsBarIconColor = attributes.getColor(R.styleable.pspdf__OutlineView_pspdf__annotationsBarIconColor, ContextCompat.getColor(context, R.color.pspdf__color_black))
        annotationsEditIcon = attributes.getResourceId(R.styleable.pspdf__OutlineView_pspdf__annotationsEditIcon, R.drawable.pspdf__ic_edit)
        annotationsDoneIcon = attributes.getResourceId(R.styleable.pspdf__OutlineView_pspdf__annotationsDoneIcon, R.drawable.pspdf__ic_done)
        annotationsDeleteIcon = attributes.getResourceId(R.styleable.pspdf__OutlineView_pspdf__annotationsDeleteIcon, R.drawable.pspdf__ic_delete)
        // Defaults to black, unlike the bookmark delete icon, which defaults to white on a red
        // background.
        annotationsDeleteIconColor = attributes.getColor(R.styleable.pspdf__OutlineView_pspdf__annotationsDeleteIconColor, ContextCompat.getColor(context, R.color.pspdf__color_black))
        annotationsDragHandleIcon = attributes.getResourceId(R.styleable.pspdf__OutlineView_pspdf__annotationsDragHandleIcon, R.drawable.pspdf__ic_drag_handle)
        annotationsDragHandleIconColor = attributes.getColor(R.styleable.pspdf__OutlineView_pspdf__annotationsDragHandleIconColor, ContextCompat.getColor(context, R.color.pspdf__color_black))

        navigationTabOutlineIcon = attributes.getResourceId(R.styleable.pspdf__OutlineView_pspdf__navigationTabOutlineIcon, R.drawable.pspdf__ic_outline_view_outline)
        navigationTabBookmarksIcon = attributes.getResourceId(R.styleable.pspdf__OutlineView_pspdf__navigationTabBookmarksIcon, R.drawable.pspdf__ic_outline_view_bookmarks)
        navigationTabAnnotationsIcon = attributes.getResourceId(R.styleable.pspdf__OutlineView_pspdf__navigationTabAnnotationsIcon, R.drawable.pspdf__ic_outline_view_annotations)
        navigationTabEmbeddedFilesIcon = attributes.getResourceId(R.styleable.pspdf__OutlineView_pspdf__navigationTabEmbeddedFilesIcon, R.drawable.pspdf__file_icon_paperclip)
        navigationTabDocumentInfoIcon = attributes.getResourceId(R.styleable.pspdf__OutlineView_pspdf__navigationTabDocumentInfoIcon, R.drawable.pspdf__ic_outline_view_information)
        navigationTabIconsColor = attributes.getColor(R.styleable.pspdf__OutlineView_pspdf__navigationTabIconsColor, ContextCompat.getColor(context, R.color.pspdf__color_gray))
        navigationTabIconsColorSelected = attributes.getColor(R.styleable.pspdf__OutlineView_pspdf__navigationTabIconsColorSelected, ContextCompat.getColor(context, R.color.pspdf__color))
        navigationTabBackgroundColor = attributes.getColor(R.styleable.pspdf__OutlineView_pspdf__navigationTabBackgroundColor, ContextCompat.getColor(context, R.color.pspdf__color_white))

        documentInfoGroupTitleTextColor = attributes.getColor(R.styleable.pspdf__OutlineView_pspdf__documentInfoGroupTitleTextColor, ContextCompat.getColor(context, R.color.pspdf__document_info_group_title_text_color))
        documentInfoItemTitleTextColor = attributes.getColor(R.styleable.pspdf__OutlineView_pspdf__documentInfoItemTitleTextColor, ContextCompat.getColor(context, R.color.pspdf__document_info_item_title_text_color))
        documentInfoItemValueTextColor = attributes.getColor(R.styleable.pspdf__OutlineView_pspdf__documentInfoItemValueTextColor, ContextCompat.getColor(context, R.color.pspdf__document_info_item_value_text_color))
        documentInfoItemValueHintTextColor = attributes.getColor(R.styleable.pspdf__OutlineView_pspdf__documentInfoItemValueHintTextColor, ContextCompat.getColor(context, R.color.pspdf__document_info_item_value_hint_text_color))
        documentInfoGroupIconColor = attributes.getColor(R.styleable.pspdf__OutlineView_pspdf__documentInfoGroupIconColor, ContextCompat.getColor(context, R.color.pspdf__color_gray))
        documentInfoContentIcon = attributes.getResourceId(R.styleable.pspdf__OutlineView_pspdf__documentInfoContentIcon, R.drawable.pspdf__ic_outline)
        documentInfoChangesIcon = attributes.getResourceId(R.styleable.pspdf__OutlineView_pspdf__documentInfoChangesIcon, R.drawable.pspdf__ic_info)
        documentInfoSizeIcon = attributes.getResourceId(R.styleable.pspdf__OutlineView_pspdf__documentInfoSizeIcon, R.drawable.pspdf__ic_size)
        documentInfoFabBackgroundColor = attributes.getColor(R.styleable.pspdf__OutlineView_pspdf__documentInfoFabBackgroundColor, ContextCompat.getColor(context, R.color.pspdf__color))
        documentInfoFabIconColor = attributes.getColor(R.styleable.pspdf__OutlineView_pspdf__documentInfoFabIconColor, ContextCompat.getColor(context, R.color.pspdf__color_white))
        documentInfoFabEditIcon = attributes.getResourceId(R.styleable.pspdf__OutlineView_pspdf__documentInfoFabEditIcon, R.drawable.pspdf__ic_edit)
        documentInfoFabDoneIcon = attributes.getResourceId(R.styleable.pspdf__OutlineView_pspdf__documentInfoFabDoneIcon, R.drawable.pspdf__ic_done)

        // The TypedArray goes back to a shared pool here, so every read has to happen above this
        // call. Reading from it afterwards is not allowed.
        attributes.recycle()
    }
}
