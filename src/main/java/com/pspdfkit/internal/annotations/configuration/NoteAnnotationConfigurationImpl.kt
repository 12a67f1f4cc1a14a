/*
 * Note annotation configuration whose color and icon values come from the given property map.
 */
package com.pspdfkit.internal.annotations.configuration

import com.pspdfkit.annotations.configuration.NoteAnnotationConfiguration

class NoteAnnotationConfigurationImpl(properties: AnnotationConfigurationMap) : AnnotationConfigurationAccessors(properties),
    NoteAnnotationConfiguration
