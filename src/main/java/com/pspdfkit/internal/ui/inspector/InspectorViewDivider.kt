/*
 * Draws a fixed divider layout between property inspector views. It reports its measured height as
 * its maximum, minimum and suggested height, and it ignores controller binding.
 */
package com.pspdfkit.internal.ui.inspector

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.pspdfkit.R
import com.pspdfkit.ui.inspector.PropertyInspectorController
import com.pspdfkit.ui.inspector.PropertyInspectorView

/**
 * Acts as a separator between other property inspector views.
 */
internal class InspectorViewDivider(context: Context) : FrameLayout(context), PropertyInspectorView {

    override val propertyInspectorMaxHeight: Int
        get() = measuredHeight

    override val propertyInspectorMinHeight: Int
        get() = measuredHeight

    override val suggestedHeight: Int
        get() = measuredHeight

    init {
        // Inflated without a parent, so the root layout params in the XML are dropped and
        // FrameLayout's default params apply.
        addView(View.inflate(context, R.layout.pspdf__view_inspector_divider, null))
    }

    override fun bindController(controller: PropertyInspectorController) {}

    override fun unbindController() {}

    override val view: View
        get() = this
}
