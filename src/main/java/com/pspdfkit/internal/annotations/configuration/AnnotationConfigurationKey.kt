/*
 * Defines typed keys for per-annotation configuration values, each a separate object whose type
 * parameter fixes the type of value stored under it. The keys go to AnnotationConfigurationMap,
 * which stores values under them untyped and calls cast to return them with the key's type, so
 * callers read typed values without casts of their own.
 */
package com.pspdfkit.internal.annotations.configuration

import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.util.Pair
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.measurements.MeasurementPrecision
import com.pspdfkit.annotations.measurements.Scale
import com.pspdfkit.annotations.stamps.StampPickerItem
import com.pspdfkit.configuration.annotations.AnnotationAggregationStrategy
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.inspector.views.BorderStylePreset
import java.util.EnumSet

/**
 * The key holds no state, and equals and hashCode are not overridden, so two keys match only when
 * they are the same instance. Each constant below is therefore its own map slot, even where
 * several share a value type such as Boolean or Float.
 */
@StabilityInferred(parameters = 2)
internal class AnnotationConfigurationKey<T>() {

    companion object {
        /**
         * JvmField exposes each constant as a static field, so Java code reads it as
         * AnnotationConfigurationKey.SUPPORTED_PROPERTIES rather than through the Companion
         * object.
         */
        @JvmField
        val SUPPORTED_PROPERTIES = AnnotationConfigurationKey<EnumSet<AnnotationProperty>>()

        @JvmField
        val FORCE_DEFAULTS = AnnotationConfigurationKey<Boolean>()

        @JvmField
        val Z_INDEX_EDITING_ENABLED = AnnotationConfigurationKey<Boolean>()

        @JvmField
        val DEFAULT_COLOR = AnnotationConfigurationKey<Int>()

        @JvmField
        val AVAILABLE_COLORS = AnnotationConfigurationKey<List<Int>>()

        @JvmField
        val DEFAULT_FILL_COLOR = AnnotationConfigurationKey<Int>()

        @JvmField
        val AVAILABLE_FILL_COLORS = AnnotationConfigurationKey<List<Int>>()

        @JvmField
        val DEFAULT_OUTLINE_COLOR = AnnotationConfigurationKey<Int>()

        @JvmField
        val AVAILABLE_OUTLINE_COLORS = AnnotationConfigurationKey<List<Int>>()

        @JvmField
        val CUSTOM_COLOR_PICKER_ENABLED = AnnotationConfigurationKey<Boolean>()

        @JvmField
        val DEFAULT_THICKNESS = AnnotationConfigurationKey<Float>()

        /**
         * Ranges are split into separate MIN and MAX keys, and nothing here keeps the minimum
         * below the maximum or the default between them.
         */
        @JvmField
        val MIN_THICKNESS = AnnotationConfigurationKey<Float>()

        @JvmField
        val MAX_THICKNESS = AnnotationConfigurationKey<Float>()

        @JvmField
        val DEFAULT_TEXT_SIZE = AnnotationConfigurationKey<Float>()

        @JvmField
        val MIN_TEXT_SIZE = AnnotationConfigurationKey<Float>()

        @JvmField
        val MAX_TEXT_SIZE = AnnotationConfigurationKey<Float>()

        @JvmField
        val DEFAULT_ALPHA = AnnotationConfigurationKey<Float>()

        @JvmField
        val MIN_ALPHA = AnnotationConfigurationKey<Float>()

        @JvmField
        val MAX_ALPHA = AnnotationConfigurationKey<Float>()

        @JvmField
        val IS_PREVIEW_ENABLED = AnnotationConfigurationKey<Boolean>()

        @JvmField
        val AGGREGATION_STRATEGY = AnnotationConfigurationKey<AnnotationAggregationStrategy>()

        @JvmField
        val DEFAULT_BORDER_STYLE = AnnotationConfigurationKey<BorderStylePreset>()

        @JvmField
        val BORDER_STYLE_PRESETS = AnnotationConfigurationKey<List<BorderStylePreset>>()

        @JvmField
        val DEFAULT_LINE_ENDS = AnnotationConfigurationKey<Pair<LineEndType, LineEndType>>()

        @JvmField
        val AVAILABLE_LINE_ENDS = AnnotationConfigurationKey<List<LineEndType>>()

        @JvmField
        val DEFAULT_FONT = AnnotationConfigurationKey<Font>()

        @JvmField
        val AVAILABLE_FONTS = AnnotationConfigurationKey<List<Font>>()

        @JvmField
        val STAMP_PICKER_ITEMS = AnnotationConfigurationKey<List<StampPickerItem>>()

        @JvmField
        val DEFAULT_REPEAT_OVERLAY_TEXT = AnnotationConfigurationKey<Boolean>()

        @JvmField
        val DEFAULT_OVERLAY_TEXT= AnnotationConfigurationKey<String>()

        @JvmField
        val DEFAULT_ICON_NAME = AnnotationConfigurationKey<String>()

        @JvmField
        val AVAILABLE_ICON_NAMES = AnnotationConfigurationKey<List<String>>()

        @JvmField
        val AUDIO_RECORDING_TIME_LIMIT = AnnotationConfigurationKey<Int>()

        @JvmField
        val AUDIO_RECORDING_SAMPLE_RATE = AnnotationConfigurationKey<Int>()

        @JvmField
        val VERTICAL_RESIZING_ENABLED = AnnotationConfigurationKey<Boolean>()

        @JvmField
        val HORIZONTAL_RESIZING_ENABLED = AnnotationConfigurationKey<Boolean>()

        @JvmField
        val DEFAULT_SCALE = AnnotationConfigurationKey<Scale>()

        @JvmField
        val DEFAULT_MEASUREMENT_PRECISION = AnnotationConfigurationKey<MeasurementPrecision>()
    }

    /** Casts the provided [obj] to [T]. */
    fun cast(obj: Any): T {
        // Type arguments are erased at runtime, so this cast checks nothing here. A value of the
        // wrong type passes through and fails with ClassCastException only where the caller uses
        // it as T, so correct types rest on writes going through AnnotationConfigurationMap.put,
        // whose signature ties the value to the key's T.
        @Suppress("UNCHECKED_CAST")
        return obj as T
    }
}
