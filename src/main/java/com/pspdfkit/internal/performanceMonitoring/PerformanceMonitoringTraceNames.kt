/*
 * Builds the string names of performance monitoring traces, including one rendering trace per
 * annotation type.
 */
package com.pspdfkit.internal.performanceMonitoring

import com.pspdfkit.annotations.AnnotationType

internal object PerformanceMonitoringTraceNames {

    const val UNDO = "undo"
    const val REDO = "redo"
    private const val ANNOTATION_RENDERING = "annotation_rendering"

    /**
     * For a type named INK this yields "annotation_rendering(INK)".
     */
    @JvmStatic
    fun annotationRendering(type: AnnotationType): String = "$ANNOTATION_RENDERING(${type.name})"
}
