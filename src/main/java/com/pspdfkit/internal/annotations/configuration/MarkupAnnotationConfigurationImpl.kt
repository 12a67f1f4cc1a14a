/*
 * Markup annotation configuration whose values come from the builder's property map through the
 * inherited accessors.
 */
package com.pspdfkit.internal.annotations.configuration

import com.pspdfkit.annotations.configuration.MarkupAnnotationConfiguration

internal class MarkupAnnotationConfigurationImpl(
    properties: AnnotationConfigurationMap
) : AnnotationConfigurationAccessors(properties), MarkupAnnotationConfiguration
