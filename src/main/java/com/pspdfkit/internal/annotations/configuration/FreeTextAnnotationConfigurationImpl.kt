/*
 * Exposes a free-text annotation configuration whose values are read from the given property map
 * through the inherited accessors.
 */
package com.pspdfkit.internal.annotations.configuration

import com.pspdfkit.annotations.configuration.FreeTextAnnotationConfiguration

class FreeTextAnnotationConfigurationImpl(properties: AnnotationConfigurationMap) : AnnotationConfigurationAccessors(properties),
    FreeTextAnnotationConfiguration
