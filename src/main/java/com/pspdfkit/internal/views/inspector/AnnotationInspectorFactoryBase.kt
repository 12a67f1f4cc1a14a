package com.pspdfkit.internal.views.inspector

import android.content.Context
import androidx.annotation.ColorInt
import androidx.annotation.FloatRange
import com.pspdfkit.R
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.LineAnnotation
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.configuration.AnnotationAlphaConfiguration
import com.pspdfkit.annotations.configuration.AnnotationBorderStyleConfiguration
import com.pspdfkit.annotations.configuration.AnnotationColorConfiguration
import com.pspdfkit.annotations.configuration.AnnotationConfiguration
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry
import com.pspdfkit.annotations.configuration.AnnotationFillColorConfiguration
import com.pspdfkit.annotations.configuration.AnnotationFontConfiguration
import com.pspdfkit.annotations.configuration.AnnotationLineEndsConfiguration
import com.pspdfkit.annotations.configuration.AnnotationOutlineColorConfiguration
import com.pspdfkit.annotations.configuration.AnnotationOverlayTextConfiguration
import com.pspdfkit.annotations.configuration.AnnotationTextSizeConfiguration
import com.pspdfkit.annotations.configuration.AnnotationThicknessConfiguration
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager
import com.pspdfkit.annotations.measurements.MeasurementPrecision
import com.pspdfkit.annotations.measurements.MeasurementValueConfiguration
import com.pspdfkit.annotations.measurements.MeasurementValueConfigurationEditor
import com.pspdfkit.annotations.measurements.Scale
import com.pspdfkit.annotations.measurements.ScaleAndPrecision
import com.pspdfkit.internal.utilities.ColorUtils
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.inspector.PropertyInspectorView
import com.pspdfkit.ui.inspector.views.BorderStylePickerInspectorView
import com.pspdfkit.ui.inspector.views.BorderStylePreset
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorDetailView
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorView
import com.pspdfkit.ui.inspector.views.CustomColorPickerInspectorDetailView
import com.pspdfkit.ui.inspector.views.FontPickerInspectorView
import com.pspdfkit.ui.inspector.views.LineEndTypePickerInspectorView
import com.pspdfkit.ui.inspector.views.MeasurementValueConfigurationPickerListener
import com.pspdfkit.ui.inspector.views.PrecisionPickerInspectorView
import com.pspdfkit.ui.inspector.views.ScaleCalibrationPickerInspectorView
import com.pspdfkit.ui.inspector.views.ScaleNameInspectorView
import com.pspdfkit.ui.inspector.views.ScalePickerInspectorView
import com.pspdfkit.ui.inspector.views.ScaleSelectPickerInspectorView
import com.pspdfkit.ui.inspector.views.SliderPickerInspectorView
import com.pspdfkit.ui.inspector.views.SwitchInspectorView
import com.pspdfkit.ui.inspector.views.TextInputInspectorView
import com.pspdfkit.ui.inspector.views.TogglePickerInspectorView
import com.pspdfkit.ui.inspector.views.UnitsPickerInspectorView
import com.pspdfkit.ui.inspector.views.ZIndexInspectorView
import com.pspdfkit.ui.special_mode.controller.base.FragmentSpecialModeController

/**
 * Base for inspector factories. It builds the individual picker views and assigns each a fixed
 * view id. Most builders return null when the configuration is absent or offers nothing to choose
 * from, so callers must skip null results rather than add them.
 */
abstract class AnnotationInspectorFactoryBase(
    protected open val controller: FragmentSpecialModeController
) {

    /**
     * These are getters, not cached values: each access reads the fragment's current state again.
     */
    protected val annotationConfiguration: AnnotationConfigurationRegistry
        get() = controller.fragment.annotationConfiguration

    /**
     * requireContext throws IllegalStateException if the fragment is not attached, so no view may
     * be built while detached.
     */
    protected val context: Context
        get() = controller.fragment.requireContext()

    protected val annotationPreferences: AnnotationPreferencesManager
        get() = controller.fragment.annotationPreferences

    /**
     * Null when the fragment has no editor. Callers such as findMeasurementValueConfiguration
     * handle that case.
     */
    val measurementValueConfigurationEditor: MeasurementValueConfigurationEditor?
        get() = controller.fragment.measurementValueConfigurationEditor

    /**
     * Creates a [PropertyInspectorView] which contains a foreground color picker.
     *
     * @param text True if this is for a *text* color picker, false otherwise.
     * @return A [PropertyInspectorView] with a foreground color picker, or null, if the foreground color picker
     * doesn't make sense for the given annotation.
     */
    protected fun createForegroundColorPicker(
        configuration: AnnotationColorConfiguration?,
        @ColorInt color: Int,
        text: Boolean,
        listener: ColorPickerInspectorView.ColorPickerListener?
    ): PropertyInspectorView? {
        val title: String
        // Returns before anything reads context, so a missing configuration never touches the
        // fragment's context.
        if (configuration == null || !hasColors(configuration.availableColors)) {
            return null
        }
        // The selected color is checked as well as the palette, so a non-opaque current annotation
        // color makes this throw even when every palette entry is opaque.
        checkColorsAreFullyOpaque(color, configuration.availableColors)
        if (text) {
            title = LocalizationUtils.getString(context, R.string.pspdf__edit_menu_text_color)
        } else {
            title = LocalizationUtils.getString(context, R.string.pspdf__edit_menu_color)
        }
        val view = ColorPickerInspectorView(
            context,
            title,
            configuration.availableColors,
            color,
            createColorPickerDetailView(
                configuration.customColorPickerEnabled(),
                configuration.availableColors, color
            ),
            listener)
        view.id = R.id.pspdf__annotation_inspector_view_foreground_color_picker
        return view
    }

    /**
     * Creates a [PropertyInspectorView] which contains a line end color picker.
     *
     * @return A [PropertyInspectorView] with a line end fill color picker, or null, if the configuration
     * has no fill colors.
     */
    protected fun createLineEndFillColorPicker(
        configuration: AnnotationFillColorConfiguration?,
        @ColorInt color: Int,
        listener: ColorPickerInspectorView.ColorPickerListener?
    ): PropertyInspectorView? {

        if (configuration == null || !hasColors(configuration.availableFillColors)) {
            return null
        }
        // The check is against the fill palette, the same list that is passed to the picker.
        checkColorsAreFullyOpaque(color, configuration.availableFillColors)
        val view = ColorPickerInspectorView(
            context,
            LocalizationUtils.getString(
                context,
                R.string.pspdf__picker_line_ends_fill_color
            ),
            configuration.availableFillColors, color,
            createColorPickerDetailView(
                configuration.customColorPickerEnabled(),
                configuration.availableFillColors, color
            ),
            listener)
        view.id = R.id.pspdf__annotation_inspector_view_line_end_fill_color_picker
        return view
    }

    protected fun createDetailedForegroundColorPicker(
        configuration: AnnotationColorConfiguration?,
        @ColorInt color: Int,
        listener: ColorPickerInspectorView.ColorPickerListener
    ): PropertyInspectorView? {
        if (configuration == null || !hasColors(configuration.availableColors)) {
            return null
        }
        checkColorsAreFullyOpaque(color, configuration.availableColors)
        // The list-style detail view is always used here, regardless of customColorPickerEnabled.
        val view = ColorPickerInspectorDetailView(context, configuration.availableColors, color, false)
        view.setOnColorPickedListener(listener)
        // Uses the same id as createForegroundColorPicker. If both are placed in one view
        // hierarchy, the id is no longer unique.
        view.id = R.id.pspdf__annotation_inspector_view_foreground_color_picker
        return view
    }

    /**
     * Creates a [PropertyInspectorView] which contains a border color picker.
     *
     * @return A [PropertyInspectorView] with a border color picker, or null, if the border color picker
     * doesn't make sense for the given annotation.
     */
    protected fun createOutlineColorPicker(
        configuration: AnnotationOutlineColorConfiguration?,
        @ColorInt color: Int,
        listener: ColorPickerInspectorView.ColorPickerListener?
    ): PropertyInspectorView? {

        if (configuration == null || !hasColors(configuration.availableOutlineColors)) {
            return null
        }
        checkColorsAreFullyOpaque(color, configuration.availableOutlineColors)
        val view = ColorPickerInspectorView(
            context,
            LocalizationUtils.getString(
                context,
                R.string.pspdf__edit_menu_outline_color
            ),
            configuration.availableOutlineColors, color,
            createColorPickerDetailView(
                configuration.customColorPickerEnabled(),
                configuration.availableOutlineColors, color
            ),
            listener)
        view.id = R.id.pspdf__annotation_inspector_view_outline_color_picker
        return view
    }

    /**
     * Creates a [PropertyInspectorView] which contains a fill color picker.
     *
     * @return A [PropertyInspectorView] with a fill color picker, or null, if the fill color picker
     * doesn't make sense for the given annotation.
     */
    protected fun createFillColorPicker(
        configuration: AnnotationFillColorConfiguration?,
        @ColorInt color: Int,
        listener: ColorPickerInspectorView.ColorPickerListener?
    ): PropertyInspectorView? {

        if (configuration == null || !hasColors(configuration.availableFillColors)) {
            return null
        }
        checkColorsAreFullyOpaque(color, configuration.availableFillColors)
        val view = ColorPickerInspectorView(
            context,
            LocalizationUtils.getString(
                context,
                R.string.pspdf__edit_menu_fill_color
            ),
            configuration.availableFillColors, color,
            createColorPickerDetailView(
                configuration.customColorPickerEnabled(),
                configuration.availableFillColors, color
            ),
            listener)
        view.id = R.id.pspdf__annotation_inspector_view_fill_color_picker
        return view
    }

    /**
     * Every builder calls this after the null and empty checks. An absent or empty color list
     * therefore yields null instead of an exception, while a non-opaque color in a non-empty list
     * throws.
     */
    private fun checkColorsAreFullyOpaque(@ColorInt selectedColor: Int, colors: List<Int>) {
        if (!ColorUtils.areFullyOpaque(colors) || !ColorUtils.isFullyOpaque(selectedColor)) {
            throw IllegalArgumentException("Annotation inspector does not support transparent colors other than android.graphics.Color.TRANSPARENT")
        }
    }

    /**
     * Creates a [PropertyInspectorView] which contains a border style picker.
     *
     * @return A [PropertyInspectorView] with a border style picker, or null, if the border style picker
     * doesn't make sense for the given annotation.
     */
    protected fun createBorderStylePicker(
        configuration: AnnotationBorderStyleConfiguration?,
        defaultBorderStylePreset: BorderStylePreset,
        listener: BorderStylePickerInspectorView.BorderStylePickerListener?
    ): PropertyInspectorView? {

        // An empty preset list hides the picker, because there would be nothing to preselect.
        if (configuration == null || configuration.borderStylePresets.isEmpty()) {
            return null
        }
        var borderStylePresets = configuration.borderStylePresets
        // The preselected preset must be one of the configured presets. Otherwise the first
        // configured preset is used instead.
        var defaultBorder = borderStylePresets.firstOrNull { it == defaultBorderStylePreset }
        if (defaultBorder == null) {
            // Index 0 is guaranteed to exist, because an empty preset list already returned null
            // above.
            defaultBorder = borderStylePresets[0]
        }
        val view = BorderStylePickerInspectorView(
            context,
            LocalizationUtils.getString(
                context,
                R.string.pspdf__picker_line_style
            ),
            borderStylePresets, defaultBorder, listener)
        view.id = R.id.pspdf__annotation_inspector_view_border_style_picker
        return view
    }

    /**
     * Creates a [PropertyInspectorView] which contains an alpha picker.
     *
     * @return A [PropertyInspectorView] with an alpha picker, or null, if the alpha picker
     * doesn't make sense for the given annotation.
     */
    protected fun createAlphaPicker(
        configuration: AnnotationAlphaConfiguration?,
        @FloatRange(from = 0.0, to = 1.0) opacity: Float,
        listener: SliderPickerInspectorView.SliderPickerListener?
    ): PropertyInspectorView? {

        // Equal bounds are allowed here and produce a slider with a single position. Only an
        // inverted range hides the picker.
        if (configuration == null || configuration.minAlpha > configuration.maxAlpha) {
            return null
        }
        // opacity is a fraction value, we need to multiply it by 100 to display it to user
        val alpha = 100f
        // The format string uses the escaped dollar sign to avoid a Kotlin string template, and
        // "%%" renders a literal percent sign. So a value of 55 displays as "55 %".
        val view = SliderPickerInspectorView(
            context,
            LocalizationUtils.getString(context, R.string.pspdf__picker_opacity),
            "%1\$s %%",
            (configuration.minAlpha * alpha).toInt(),
            (configuration.maxAlpha * alpha).toInt(),
            (opacity * alpha).toInt(),
            listener
        )
        view.id = R.id.pspdf__annotation_inspector_view_alpha_picker
        return view
    }

    /**
     * Creates a [PropertyInspectorView] which contains a font picker.
     *
     * @return A [PropertyInspectorView] with a font picker, or null, if no fonts are available.
     */
    protected fun createFontPicker(
        configuration: AnnotationFontConfiguration?,
        font: Font?,
        listener: FontPickerInspectorView.FontPickerListener
    ): PropertyInspectorView? {
        var font = font
        // Missing configuration and an empty font list are each a reason to show no font picker.
        if (configuration == null) {
            return null
        }
        if (configuration.availableFonts.isEmpty()) {
            return null
        }
        // A null font falls back to the configuration's default font. This only happens once the
        // font list is known to be non-empty.
        if (font == null) {
            font = configuration.defaultFont
        }
        val view = FontPickerInspectorView(context, configuration.availableFonts, font, listener)
        view.id = R.id.pspdf__annotation_inspector_view_font_picker
        return view
    }

    /**
     * Creates a [PropertyInspectorView] which contains a line end picker for a line end with the given label.
     *
     * @return A [PropertyInspectorView] with a line end picker, or null, if the line end picker
     * doesn't make sense for the given annotation.
     */
    protected fun createLineEndPicker(
        configuration: AnnotationLineEndsConfiguration?,
        defaultType: LineEndType,
        label: String,
        light: Boolean,
        listener: LineEndTypePickerInspectorView.LineEndTypePickerListener?
    ): PropertyInspectorView? {

        // An empty list of line ends hides the picker. The given default type is passed through
        // without checking that it is in the list.
        if (configuration == null || configuration.availableLineEnds.isEmpty()) {
            return null
        }
        val view = LineEndTypePickerInspectorView(
            context, label, configuration.availableLineEnds, defaultType, light, listener)
        // The flag selects between two ids, so a start picker and an end picker can sit in the
        // same inspector with distinct ids.
        view.id = if (light)
            R.id.pspdf__annotation_inspector_view_line_start_picker
        else
            R.id.pspdf__annotation_inspector_view_line_end_picker
        return view
    }

    /**
     * Creates a [PropertyInspectorView] which contains an overlay text input.
     */
    protected fun createOverlayTextPicker(
        configuration: AnnotationOverlayTextConfiguration?,
        text: String?,
        listener: TextInputInspectorView.TextInputListener?
    ): PropertyInspectorView? {
        var text = text
        // A null text is replaced by an empty string, so the input starts blank rather than
        // receiving null.
        if (text == null) {
            text = ""
        }
        if (configuration == null) {
            return null
        }
        val view = TextInputInspectorView(
            context,
            LocalizationUtils.getString(context, R.string.pspdf__edit_menu_overlay_text),
            text, listener)
        view.id = R.id.pspdf__annotation_inspector_view_overlay_text_picker
        return view
    }

    /**
     * Creates a [PropertyInspectorView] which allows toggling repeated overlay text.
     */
    protected fun createRepeatOverlayTextPicker(
        configuration: AnnotationOverlayTextConfiguration?,
        repeatText: Boolean,
        listener: TogglePickerInspectorView.TogglePickerListener?
    ): PropertyInspectorView? {

        if (configuration == null) {
            return null
        }
        val view = TogglePickerInspectorView(
            context,
            LocalizationUtils.getString(
                context,
                R.string.pspdf__edit_menu_repeat_overlay_text
            ),
            "",
            "",
            repeatText, listener)
        view.id = R.id.pspdf__annotation_inspector_view_repeat_overlay_text_picker
        return view
    }

    /**
     * Creates a [PropertyInspectorView] which contains the text size picker.
     *
     * @return A [PropertyInspectorView] with a text size picker, or null, if the text size picker
     * doesn't make sense for the given annotation.
     */
    protected fun createTextSizePicker(
        configuration: AnnotationTextSizeConfiguration?,
        @FloatRange(from = 1.0) textSize: Float,
        listener: SliderPickerInspectorView.SliderPickerListener?
    ): PropertyInspectorView? {

        // Uses >= rather than >, so a single-value range (min equal to max) gives no picker at
        // all. The alpha picker, by contrast, accepts equal bounds.
        if (configuration == null || configuration.minTextSize >= configuration.maxTextSize) {
            return null
        }
        // Bounds and the current value are truncated to whole points. For example, min 4.2 and max
        // 4.8 pass the check above but both become 4, and a text size of 12.9 shows as 12.
        val view = SliderPickerInspectorView(
            context,
            LocalizationUtils.getString(context, R.string.pspdf__size),
            LocalizationUtils.getString(context, R.string.pspdf__unit_pt),
            configuration.minTextSize.toInt(),
            configuration.maxTextSize.toInt(),
            textSize.toInt(),
            listener
        )
        view.id = R.id.pspdf__annotation_inspector_view_text_size_picker
        return view
    }

    /**
     * Creates a [PropertyInspectorView] which contains the border thickness picker.
     *
     * @return A [PropertyInspectorView] with a border thickness picker, or null, if the border picker
     * doesn't make sense for the given annotation.
     */
    protected fun createThicknessPicker(
        configuration: AnnotationThicknessConfiguration?,
        @FloatRange(from = 1.0) thickness: Float,
        listener: SliderPickerInspectorView.SliderPickerListener?
    ): PropertyInspectorView? {

        // As with text size, equal bounds hide the picker, and the comparison runs on the float
        // values before truncation.
        if (configuration == null || configuration.minThickness >= configuration.maxThickness) {
            return null
        }
        // Truncation applies here too: a thickness of 2.7 is shown as 2.
        val view = SliderPickerInspectorView(
            context,
            LocalizationUtils.getString(context, R.string.pspdf__picker_thickness),
            LocalizationUtils.getString(context, R.string.pspdf__unit_pt),
            configuration.minThickness.toInt(),
            configuration.maxThickness.toInt(),
            thickness.toInt(),
            listener
        )
        view.id = R.id.pspdf__annotation_inspector_view_thickness_picker
        return view
    }

    /**
     * Creates a [PropertyInspectorView] which contains a z-index changer.
     *
     * @param configuration The annotation configuration for the annotation which z-index is modified
     * @param listener The listener for z-index changes in the annotation
     * @return A [PropertyInspectorView] with a buttons for annotation z-index changes
     */
    protected fun createZIndexPicker(
        configuration: AnnotationConfiguration?,
        listener: ZIndexInspectorView.ZIndexChangeListener?
    ): ZIndexInspectorView? {

        // The z-index picker appears only when the annotation's configuration enables z-index
        // editing.
        if (configuration == null || !configuration.isZIndexEditingEnabled) {
            return null
        }
        val view = ZIndexInspectorView(
            context,
            LocalizationUtils.getString(context, R.string.pspdf__z_index_order),
            listener
        )
        view.id = R.id.pspdf__annotation_inspector_view_z_index_picker
        return view
    }

    /**
     * Takes its context as a parameter instead of using the fragment context property.
     */
    fun createSecondaryUnitsSwitch(
        context: Context,
        enabled: Boolean,
        listener: SwitchInspectorView.SwitchListener?
    ): SwitchInspectorView {
        val view = SwitchInspectorView(
            context,
            LocalizationUtils.getString(
                context,
                R.string.pspdf__secondary_units
            ),
            enabled,
            listener
        )
        view.id = R.id.pspdf__measurement_scale_view_secondary_units_switch
        return view
    }

    fun createSecondaryUnitsPicker(
        defaultValue: Scale.UnitTo,
        listener: UnitsPickerInspectorView.UnitPickerListener?
    ): UnitsPickerInspectorView {
        return UnitsPickerInspectorView(
            context,
            LocalizationUtils.getString(context, R.string.pspdf__measurement_unit),
            defaultValue,
            listener
        )
    }

    /**
     * Creates a [PropertyInspectorView] which contains a scale picker.
     *
     * @param defaultScale The scale that should be preselected
     * @param listener The listener which should be notified of picker's changes
     * @return A [PropertyInspectorView] which contains a scale picker
     */
    fun createScalePicker(
        defaultScale: Scale,
        listener: ScalePickerInspectorView.ScalePickerListener?
    ): ScalePickerInspectorView {
        val view = ScalePickerInspectorView(
            context,
            LocalizationUtils.getString(context, R.string.pspdf__picker_scale),
            defaultScale,
            listener
        )
        view.id = R.id.pspdf__annotation_inspector_view_scale_picker
        return view
    }

    /**
     * Creates a [PropertyInspectorView] which contains a precision picker.
     *
     * @param defaultPrecision The precision that should be preselected
     * @param listener The listener which should be notified of picker's changes
     * @return A [PropertyInspectorView] which contains a precision picker
     */
    fun createPrecisionPicker(
        defaultPrecision: MeasurementPrecision,
        unitTo: Scale.UnitTo,
        listener: PrecisionPickerInspectorView.PrecisionPickerListener?
    ): PrecisionPickerInspectorView {
        val view = PrecisionPickerInspectorView(
            context,
            LocalizationUtils.getString(context, R.string.pspdf__picker_precision),
            defaultPrecision,
            unitTo,
            listener
        )
        view.id = R.id.pspdf__annotation_inspector_view_precision_picker
        return view
    }

    /**
     * Creates a [PropertyInspectorView] for selecting a measurement scale and precision configuration.
     *
     * @param configuration The [MeasurementValueConfiguration] that should be preselected.
     * @param listener The listener which should be notified for changes.
     * @return A [PropertyInspectorView] which contains the custom picker view.
     */
    fun createScaleSelectionPicker(
        configuration: MeasurementValueConfiguration?,
        listener: MeasurementValueConfigurationPickerListener?
    ): PropertyInspectorView {
        // Passes this factory and the measurement configuration editor, which may be null, through
        // to the view.
        return ScaleSelectPickerInspectorView(
            context,
            LocalizationUtils.getString(context, R.string.pspdf__picker_scale),
            configuration,
            this,
            this.measurementValueConfigurationEditor,
            listener
        )
    }

    /**
     * Creates a [PropertyInspectorView] which contains a scale calibration picker.
     *
     * @param annotation The selected annotation to calibrate
     * @param defaultUnit The unit that should be preselected in units picker
     * @param applyToAll State of the apply scale to all annotations switch
     * @param listener The listener which should be notified for changes
     * @return A [PropertyInspectorView] which contains a calibration picker, or null if the annotation is not a line
     */
    protected fun createScaleCalibrationPicker(
        annotation: Annotation,
        defaultUnit: Scale.UnitTo?,
        applyToAll: Boolean,
        listener: ScaleCalibrationPickerInspectorView.CalibrationPickerListener?
    ): ScaleCalibrationPickerInspectorView? {
        // Only line annotations can be calibrated; any other annotation type yields null.
        val annotationLine = annotation as? LineAnnotation ?: return null
        val view = ScaleCalibrationPickerInspectorView(
            annotationLine,
            context,
            LocalizationUtils.getString(context, R.string.pspdf__picker_calibrate),
            defaultUnit ?: MeasurementValueConfiguration.defaultConfiguration().scale.unitTo,
            applyToAll,
            listener
        )
        view.id = R.id.pspdf__annotation_inspector_view_scale_calibration_picker
        return view
    }

    fun createScaleNameInspectorView(
        scaleName: String?,
        listener: ScaleNameInspectorView.NameChangeListener
    ): ScaleNameInspectorView {
        return ScaleNameInspectorView(context, scaleName, listener)
    }

    /**
     * Finds a [MeasurementValueConfiguration] of the editor equal to the given scale and precision,
     * or creates a new one from them.
     */
    protected fun findMeasurementValueConfiguration(scaleAndPrecision: ScaleAndPrecision): MeasurementValueConfiguration {
        // The first match wins, so if the editor holds several equal configurations, earlier
        // entries take precedence.
        val scale = measurementValueConfigurationEditor?.configurations?.firstOrNull {
            it.scale == scaleAndPrecision.scale && it.precision == scaleAndPrecision.precision
        }
        // The editor may be null or hold no configuration that matches. In that case a new
        // configuration is built from the given scale and precision, with null as its first
        // argument. It is not added to the editor.
        return if (scale != null) scale else MeasurementValueConfiguration(
            null,
            scaleAndPrecision.scale,
            scaleAndPrecision.precision
        )
    }

    /**
     * A null list and an empty list are treated the same: there are no colors to offer.
     */
    private fun hasColors(colors: List<Int>?): Boolean {
        return colors != null && colors.isNotEmpty()
    }

    private fun createColorPickerDetailView(
        usesCustomColorWheel: Boolean,
        colors: List<Int>,
        @ColorInt selectedColor: Int
    ): ColorPickerInspectorView.ColorPickerDetailView {
        // customColorPickerEnabled decides between the custom color wheel detail view and the
        // plain palette list.
        return if (usesCustomColorWheel) {
            CustomColorPickerInspectorDetailView(context, colors, selectedColor)
        } else {
            ColorPickerInspectorDetailView(context, colors, selectedColor, false)
        }
    }
}
