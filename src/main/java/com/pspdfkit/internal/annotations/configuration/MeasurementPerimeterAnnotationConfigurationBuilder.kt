/*
 * Collects settings for perimeter measurement in a property map, with the line tool as the default
 * tool. Its listed properties are the same set as the distance builder's, in a different order.
 * build() adds a max thickness of 20f when the caller did not set one, prepares the map and
 * returns a MeasurementPerimeterAnnotationConfigurationImpl over it.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.MeasurementPerimeterAnnotationConfiguration
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

internal class MeasurementPerimeterAnnotationConfigurationBuilder(
    context: Context
) : AnnotationConfigurationBuilderWithContext<MeasurementPerimeterAnnotationConfiguration.Builder>(
    context = context,
    defaultAnnotationTool = AnnotationTool.LINE,
    AnnotationProperty.COLOR,
    AnnotationProperty.THICKNESS,
    AnnotationProperty.ANNOTATION_ALPHA,
    AnnotationProperty.SCALE,
    AnnotationProperty.MEASUREMENT_PRECISION,
    AnnotationProperty.BORDER_STYLE,
    AnnotationProperty.LINE_ENDS,
    AnnotationProperty.LINE_ENDS_FILL_COLOR
), MeasurementPerimeterAnnotationConfiguration.Builder {
  override fun build(): MeasurementPerimeterAnnotationConfiguration {
    // Default max supported thickness for a measurement tool is 20.
    if (properties[AnnotationConfigurationKey.MAX_THICKNESS] == null) {
      // For example, if no max thickness was set, the map gets 20f. If 12f was set, it stays 12f.
      properties[AnnotationConfigurationKey.MAX_THICKNESS] = 20f
    }
    // Preparation comes after the default so it covers the added max thickness as well.
    prepareForBuild()
    return MeasurementPerimeterAnnotationConfigurationImpl(properties)
  }
}
