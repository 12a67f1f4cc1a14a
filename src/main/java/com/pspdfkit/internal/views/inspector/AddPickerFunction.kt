/*
 * Appends a non-null view to the shared list and returns add's result; null returns false without
 * changing the list.
 */
package com.pspdfkit.internal.views.inspector

import com.pspdfkit.ui.inspector.PropertyInspectorView

internal class AddPickerFunction(private val inspectorViews: MutableList<PropertyInspectorView>) :
    (PropertyInspectorView?) -> Boolean {
    override fun invoke(view: PropertyInspectorView?): Boolean {
        return view?.let { inspectorViews.add(it) } ?: false
    }
}
