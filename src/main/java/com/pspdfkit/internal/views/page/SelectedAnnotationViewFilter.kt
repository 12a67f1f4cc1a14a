/*
 * Casts a view to an AnnotationView when it is one, and returns null for any other view.
 */
package com.pspdfkit.internal.views.page

import android.view.View
import com.pspdfkit.internal.views.annotations.AnnotationView

internal object SelectedAnnotationViewFilter : (View) -> AnnotationView<*>? {
    override fun invoke(view: View): AnnotationView<*>? {
        return if (view is AnnotationView<*>) view else null
    }
}
