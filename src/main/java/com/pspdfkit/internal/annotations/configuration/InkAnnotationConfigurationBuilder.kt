/*
 * Collects ink tool settings in the inherited property map, limited to the listed properties, with
 * the ink tool as the default tool. The caller sets values through the builder interface and then
 * calls build(). build() runs the inherited preparation step and wraps the resulting map in an
 * InkAnnotationConfigurationImpl.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.InkAnnotationConfiguration
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

class InkAnnotationConfigurationBuilder(context: Context) : AnnotationConfigurationBuilderWithContext<InkAnnotationConfiguration.Builder>(
    context = context,
    defaultAnnotationTool = AnnotationTool.INK,
    AnnotationProperty.COLOR,
    AnnotationProperty.FILL_COLOR,
    AnnotationProperty.THICKNESS,
    AnnotationProperty.ANNOTATION_NOTE,
    AnnotationProperty.ANNOTATION_ALPHA
), InkAnnotationConfiguration.Builder {
    override fun build(): InkAnnotationConfiguration {
        // The preparation step runs before the map is handed over, so the configuration is created
        // from the prepared state.
        prepareForBuild()
        // The configuration reads from this builder's properties map.
        return InkAnnotationConfigurationImpl(properties)
    }
}
