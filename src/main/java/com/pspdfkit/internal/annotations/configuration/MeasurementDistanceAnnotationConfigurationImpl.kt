/*
 * Distance measurement configuration that reads every value, including the defaulted max
 * thickness, from the property map built for it.
 */
package com.pspdfkit.internal.annotations.configuration

import com.pspdfkit.annotations.configuration.MeasurementDistanceAnnotationConfiguration

internal class MeasurementDistanceAnnotationConfigurationImpl(
    properties: AnnotationConfigurationMap
) : AnnotationConfigurationAccessors(properties), MeasurementDistanceAnnotationConfiguration
