/*
 * Perimeter measurement configuration whose values are looked up in the given property map through
 * the inherited accessors.
 */
package com.pspdfkit.internal.annotations.configuration

import com.pspdfkit.annotations.configuration.MeasurementPerimeterAnnotationConfiguration

internal class MeasurementPerimeterAnnotationConfigurationImpl(
    properties: AnnotationConfigurationMap
) : AnnotationConfigurationAccessors(properties), MeasurementPerimeterAnnotationConfiguration
