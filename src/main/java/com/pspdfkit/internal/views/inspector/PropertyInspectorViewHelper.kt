package com.pspdfkit.internal.views.inspector

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Matrix
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.ThemeUtils
import com.pspdfkit.ui.PdfFragment
import kotlin.jvm.JvmStatic

object PropertyInspectorViewHelper {

    private val ATTRS = R.styleable.pspdf__PropertyInspector
    private val DEF_STYLE_ATTR = R.attr.pspdf__propertyInspectorStyle
    private val DEF_STYLE_RES = R.style.PSPDFKit_PropertyInspector

    /**
     * Figures out the transformation matrix for PDF page->view coordinate transformation with the zoom factored out.
     *
     * @param fragment the [PdfFragment] whose current page is used
     * @param matrix   matrix to reuse; when null, a new one will be created
     * @return [Matrix] with the page coordinates to view coordinate transformation
     */
    @JvmStatic
    fun calculateUnscaledPageToViewTransformation(fragment: PdfFragment, matrix: Matrix?): Matrix {
        // When a matrix is passed, that same instance is filled and returned rather than a copy.
        val transformation = matrix ?: Matrix()
        val pageIndex = fragment.pageIndex
        val scale = fragment.getZoomScale(pageIndex)

        fragment.viewProjection.getPageToViewTransformation(pageIndex, transformation)
        // postScale applies after the page-to-view mapping and divides zoom out. At scale 2, a
        // view x of 400 becomes 200.
        transformation.postScale(1 / scale, 1 / scale)
        return transformation
    }

    @JvmStatic
    fun getPropertyInspectorStyle(context: Context): TypedArray {
        // With no attribute set, values come from the theme's style attribute or the default
        // style. The caller must recycle the TypedArray.
        return context.theme.obtainStyledAttributes(null, ATTRS, DEF_STYLE_ATTR, DEF_STYLE_RES)
    }

    @JvmStatic
    fun getPropertyInspectorStyleRes(context: Context): Int {
        return ThemeUtils.getThemeResourceId(context, DEF_STYLE_ATTR, DEF_STYLE_RES)
    }
}
