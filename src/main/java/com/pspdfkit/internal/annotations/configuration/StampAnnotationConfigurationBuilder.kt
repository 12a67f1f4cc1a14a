/*
 * Collects stamp settings, with the annotation note as the only listed property. Unlike the other
 * builders here, it extends the builder without a context and keeps the Context itself. That
 * context is used only to load the default stamp picker items. build() fills in those defaults
 * when no items were set and then wraps the map in a StampAnnotationConfigurationImpl.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.StampAnnotationConfiguration
import com.pspdfkit.annotations.stamps.StampPickerItem

class StampAnnotationConfigurationBuilder(private val context: Context) : AnnotationConfigurationBuilder<StampAnnotationConfiguration.Builder>(
    AnnotationProperty.ANNOTATION_NOTE
), StampAnnotationConfiguration.Builder {
    override fun setAvailableStampPickerItems(stampPickerItems: List<StampPickerItem>): StampAnnotationConfiguration.Builder {
        // Stores a new ArrayList copy, so later changes to the caller's list do not reach the
        // stored items.
        properties.put(AnnotationConfigurationKey.STAMP_PICKER_ITEMS, ArrayList(stampPickerItems))
        // Returns the builder so that calls can be chained.
        return getThis()
    }

    override fun build(): StampAnnotationConfiguration {
        // Only a null entry triggers the defaults, so an empty list set earlier is kept as an
        // empty list.
        if (properties[AnnotationConfigurationKey.STAMP_PICKER_ITEMS] == null) {
            properties[AnnotationConfigurationKey.STAMP_PICKER_ITEMS] = StampPickerItem.getDefaultStampPickerItems(context)
        }
        // No prepareForBuild call happens before this step, so the map is passed on exactly as
        // set.
        return StampAnnotationConfigurationImpl(properties)
    }
}
