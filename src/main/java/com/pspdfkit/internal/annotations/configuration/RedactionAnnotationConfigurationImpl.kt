/*
 * Redaction annotation configuration that reads overlay text, colors and the other values from the
 * given property map.
 */
package com.pspdfkit.internal.annotations.configuration

import com.pspdfkit.annotations.configuration.RedactionAnnotationConfiguration

class RedactionAnnotationConfigurationImpl(properties: AnnotationConfigurationMap) : AnnotationConfigurationAccessors(properties),
    RedactionAnnotationConfiguration
