/*
 * Collects note annotation settings, which are color and note icon only, with the note tool as the
 * default tool. build() prepares the map and returns a NoteAnnotationConfigurationImpl that reads
 * from it.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.NoteAnnotationConfiguration
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

class NoteAnnotationConfigurationBuilder(context: Context) : AnnotationConfigurationBuilderWithContext<NoteAnnotationConfiguration.Builder>(
    context = context,
    defaultAnnotationTool = AnnotationTool.NOTE,
    AnnotationProperty.COLOR,
    AnnotationProperty.NOTE_ICON
), NoteAnnotationConfiguration.Builder {
    override fun build(): NoteAnnotationConfiguration {
        // The map is prepared before it is handed to the configuration.
        prepareForBuild()
        return NoteAnnotationConfigurationImpl(properties)
    }
}
