package com.lanredor.android.ui.common

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws a title above each item of a list that [callback] calls a header, and keeps the title of
 * the section at the top of the list drawn over it while the list scrolls.
 */
class StickyHeaderDecoration(context: Context, private val callback: Callback) : RecyclerView.ItemDecoration() {

    interface Callback {
        fun isHeader(itemPos: Int): Boolean
        fun getHeaderTitle(itemPos: Int): String
    }

    private val textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, context.resources.displayMetrics)
    private val headerHeight = (textSize * 2.5f).toInt()
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.textSize = this@StickyHeaderDecoration.textSize
        isFakeBoldText = true
    }
    private val backgroundPaint = Paint().apply { color = 0xFFF0F0F0.toInt() }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        outRect.top = if (position != RecyclerView.NO_POSITION && callback.isHeader(position)) headerHeight else 0
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        var sticky = true
        for (index in 0 until parent.childCount) {
            val child = parent.getChildAt(index)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION) continue
            if (sticky) {
                // The first visible item's section title stays at the top, pushed up by the next header.
                sticky = false
                val next = parent.getChildAt(index + 1)
                val nextIsHeader = next != null && parent.getChildAdapterPosition(next).let { it >= 0 && callback.isHeader(it) }
                val bottom = if (nextIsHeader) minOf(headerHeight, next.top - headerHeight) else headerHeight
                drawHeader(canvas, parent, sectionTitle(position), bottom)
            } else if (callback.isHeader(position)) {
                drawHeader(canvas, parent, callback.getHeaderTitle(position), child.top)
            }
        }
    }

    /** The title of the section [position] is in: that of the nearest header at or before it. */
    private fun sectionTitle(position: Int): String =
        (position downTo 0).firstOrNull { callback.isHeader(it) }?.let { callback.getHeaderTitle(it) } ?: ""

    private fun drawHeader(canvas: Canvas, parent: RecyclerView, title: String, bottom: Int) {
        val top = (bottom - headerHeight).toFloat()
        canvas.drawRect(0f, top, parent.width.toFloat(), bottom.toFloat(), backgroundPaint)
        canvas.drawText(title, parent.paddingLeft + textSize, bottom - (headerHeight - textSize) / 2f, textPaint)
    }
}
