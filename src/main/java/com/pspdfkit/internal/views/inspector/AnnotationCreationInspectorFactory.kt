/*
 * Builds the property-inspector views shown while a new annotation is being created with an
 * AnnotationCreationController, one list per tool and tool variant. getInspectorViews walks a
 * fixed sequence of optional pickers: preview, scale, font, overlay text, colors, thickness, text
 * size, border style, line ends and alpha. It adds only those the annotation configuration
 * supports for that tool and variant. Each private create overload checks support, looks up the
 * matching configuration and hands it to the base-class builder of the same name. Every picker
 * listener first records the value in annotationPreferences under the tool and variant, then
 * applies it to the controller, so the two stay in step.
 */
package com.pspdfkit.internal.views.inspector

import androidx.annotation.ColorInt
import androidx.annotation.FloatRange
import com.pspdfkit.R
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.configuration.AnnotationAlphaConfiguration
import com.pspdfkit.annotations.configuration.AnnotationBorderStyleConfiguration
import com.pspdfkit.annotations.configuration.AnnotationColorConfiguration
import com.pspdfkit.annotations.configuration.AnnotationFillColorConfiguration
import com.pspdfkit.annotations.configuration.AnnotationFontConfiguration
import com.pspdfkit.annotations.configuration.AnnotationLineEndsConfiguration
import com.pspdfkit.annotations.configuration.AnnotationOutlineColorConfiguration
import com.pspdfkit.annotations.configuration.AnnotationOverlayTextConfiguration
import com.pspdfkit.annotations.configuration.AnnotationPreviewConfiguration
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.AnnotationTextSizeConfiguration
import com.pspdfkit.annotations.configuration.AnnotationThicknessConfiguration
import com.pspdfkit.annotations.measurements.MeasurementValueConfiguration
import com.pspdfkit.internal.annotations.measurements.TheSelectedMeasurementValueConfiguration
import com.pspdfkit.internal.annotations.shapes.helpers.isMeasurementTool
import com.pspdfkit.internal.ui.inspector.InspectorViewDivider
import com.pspdfkit.internal.ui.inspector.InspectorViewSpacer
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.internal.utilities.PresentationUtils
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.inspector.PropertyInspectorView
import com.pspdfkit.ui.inspector.views.BorderStylePickerInspectorView
import com.pspdfkit.ui.inspector.views.BorderStylePreset
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorView
import com.pspdfkit.ui.inspector.views.EraserPreviewInspectorView
import com.pspdfkit.ui.inspector.views.FontPickerInspectorView
import com.pspdfkit.ui.inspector.views.FreeTextAnnotationPreviewInspectorView
import com.pspdfkit.ui.inspector.views.InkAnnotationPreviewInspectorView
import com.pspdfkit.ui.inspector.views.RedactionAnnotationPreviewInspectorView
import com.pspdfkit.ui.inspector.views.ShapeAnnotationPreviewInspectorView
import com.pspdfkit.ui.inspector.views.SliderPickerInspectorView
import com.pspdfkit.ui.inspector.views.TextInputInspectorView
import com.pspdfkit.ui.inspector.views.TogglePickerInspectorView
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

/**
 * Configures and creates inspector views used to change annotation properties with annotation creator controller.
 */
internal class AnnotationCreationInspectorFactory(private val controller: AnnotationCreationController) : AnnotationInspectorFactoryBase(controller) {

    /**
     * Returns the same controller passed to the constructor and to the base class, typed as
     * AnnotationCreationController so callers need no cast.
     */
    override fun getController(): AnnotationCreationController {
        return controller
    }

    /**
     * Compares against the enum constants by identity, so only NOTE and SIGNATURE are excluded; a
     * null tool matches neither and therefore counts as having an inspector.
     */
    private fun hasInspector(annotationTool: AnnotationTool?): Boolean {
        return annotationTool !== AnnotationTool.NOTE && annotationTool !== AnnotationTool.SIGNATURE
    }

    /**
     * Returns a list of inspector views for the specified annotation tool.
     * <p>
     * The views in the list will display the current annotation tool's properties, like color, fill color, thickness.
     *
     * @param annotationTool Annotation tool to return the inspector views for.
     * @param annotationToolVariant Variant of the annotation tool.
     * @return A list of [PropertyInspectorView]s.
     */
    fun getInspectorViews(annotationTool: AnnotationTool, annotationToolVariant: AnnotationToolVariant): List<PropertyInspectorView> {
        // NOTE and SIGNATURE tools get an empty list without any configuration lookups.
        if (!hasInspector(annotationTool)) {
            return emptyList()
        }
        val list = mutableListOf<PropertyInspectorView>()
        // Local helper that lets each optional create call be chained with a single call; a null
        // result, meaning the property is unsupported, is simply skipped.
        fun PropertyInspectorView?.addToList() {
            this?.let { list.add(it) }
        }

        // For measurement tools the spacer comes before the scale picker and a divider comes after
        // it. Both therefore count toward list.size in the later single-picker check.
        if (annotationTool.isMeasurementTool()) {
            list.add(InspectorViewSpacer(context))
        }

        // The preview is driven by its own configuration; a missing configuration and a disabled
        // preview both mean no preview view is added.
        val previewConfiguration =
            annotationConfiguration[annotationTool, annotationToolVariant, AnnotationPreviewConfiguration::class.java]
        // Only the shape preview branch uses the converted annotation type.
        val annotationType = annotationTool.toAnnotationType()

        // The preview, when present, is always the first picker-related view, after the optional
        // measurement spacer.
        if (previewConfiguration != null && previewConfiguration.isPreviewEnabled) {
            when (annotationTool) {
                AnnotationTool.INK, AnnotationTool.MAGIC_INK -> {
                    list.add(InkAnnotationPreviewInspectorView(context, controller))
                }
                AnnotationTool.FREETEXT -> {
                    list.add(FreeTextAnnotationPreviewInspectorView(context, controller))
                }
                AnnotationTool.REDACTION -> {
                    list.add(RedactionAnnotationPreviewInspectorView(context, controller))
                }
                // The eraser preview also needs the thickness configuration; if that lookup yields
                // null, the eraser gets no preview even with preview enabled.
                AnnotationTool.ERASER -> {
                    annotationConfiguration[annotationTool, annotationToolVariant, AnnotationThicknessConfiguration::class.java]
                        ?.let { thicknessConfiguration ->
                            list.add(EraserPreviewInspectorView(context, controller, thicknessConfiguration))
                        }
                }
                // All five shape tools share one preview view, which is told the annotation type
                // so it can draw the right shape.
                AnnotationTool.SQUARE, AnnotationTool.CIRCLE, AnnotationTool.LINE, AnnotationTool.POLYGON, AnnotationTool.POLYLINE -> {
                    list.add(ShapeAnnotationPreviewInspectorView(context, annotationType, controller))
                }
                else -> {}
            }
        }

        // The scale picker starts from the globally selected measurement configuration, not a
        // per-tool preference.
        if (annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.SCALE)) {
            // A null selection from the scale picker is replaced by
            // MeasurementValueConfiguration.defaultConfiguration(), so the controller is never
            // handed null.
            createScaleSelectionPicker(
                TheSelectedMeasurementValueConfiguration.getSelected(),
            ) { measurementValueConfiguration ->
                controller.setMeasurementValueConfiguration(
                    measurementValueConfiguration ?: MeasurementValueConfiguration.defaultConfiguration(),
                )
            }.addToList()
        }

        // Closes the measurement block opened by the spacer, whether or not a scale picker was
        // added between them.
        if (annotationTool.isMeasurementTool()) {
            list.add(InspectorViewDivider(context))
        }

        // Each run block scopes one picker's initial value and listener so the local names can
        // repeat without clashing.
        run {
            // Font picker.
            val font = controller.font
            // The listener captures annotationTool and annotationToolVariant, so a font picked
            // later is stored for the tool the list was built for.
            val listener = FontPickerInspectorView.FontPickerListener { selectedFont ->
                annotationPreferences.setFont(annotationTool, annotationToolVariant, selectedFont)
                controller.font = selectedFont
            }
            createFontPicker(annotationTool, annotationToolVariant, font, listener).addToList()
        }
        run {
            // Overlay text picker.
            val overlayText = controller.overlayText
            // The first listener argument is ignored; only the text to apply is stored and
            // forwarded.
            val listener = TextInputInspectorView.TextInputListener { _, applyText ->
                annotationPreferences.setOverlayText(annotationTool, annotationToolVariant, applyText)
                controller.overlayText = applyText
            }
            createOverlayTextPicker(annotationTool, annotationToolVariant, overlayText, listener).addToList()
        }
        run {
            // The initial toggle state comes from the controller's current repeatOverlayText
            // value.
            val repeatOverlayText = controller.repeatOverlayText
            val listener = TogglePickerInspectorView.TogglePickerListener { _, applyRepeatOverlayText ->
                annotationPreferences.setRepeatOverlayText(annotationTool, annotationToolVariant, applyRepeatOverlayText)
                controller.repeatOverlayText = applyRepeatOverlayText
            }
            createRepeatOverlayTextPicker(annotationTool, annotationToolVariant, repeatOverlayText, listener).addToList()
        }
        // Set only when the foreground color picker was actually created; it gates the replacement
        // step near the end.
        var hasForegroundColorPicker = false
        run {
            // Foreground color picker.
            val backgroundColor = controller.color
            // Goes through onForegroundColorPicked, the same handler the detailed picker uses, so
            // both pickers store and apply a color identically.
            val listener = ColorPickerInspectorView.ColorPickerListener { _, applyColor -> onForegroundColorPicked(annotationTool, annotationToolVariant, applyColor) }
            // The also block adds the view and passes it on, so the non-null check both adds the
            // picker and detects that it was created.
            if (createForegroundColorPicker(annotationTool, annotationToolVariant, backgroundColor, listener)?.also { list.add(it) } != null) {
                // Remember so we can add the detailed color picker instead later in case this is the only one.
                hasForegroundColorPicker = true
            }
        }

        run {
            // Outline color picker.
            val outlineColor = controller.outlineColor
            val listener = ColorPickerInspectorView.ColorPickerListener { _, applyColor ->
                annotationPreferences.setOutlineColor(annotationTool, annotationToolVariant, applyColor)
                controller.outlineColor = applyColor
            }
            createOutlineColorPicker(annotationTool, annotationToolVariant, outlineColor, listener).addToList()
        }

        run {
            // Optional fill color picker.
            val fillColor = controller.fillColor
            // This fill listener and the line-end fill listener below both write the same fill
            // color through setFillColor, so the two pickers edit one shared value.
            val listener = ColorPickerInspectorView.ColorPickerListener { _, applyColor ->
                annotationPreferences.setFillColor(annotationTool, annotationToolVariant, applyColor)
                controller.setFillColor(applyColor)
            }
            createFillColorPicker(annotationTool, annotationToolVariant, fillColor, listener).addToList()
        }

        run {
            // Thickness picker.
            val thickness = controller.thickness
            // The slider value is converted with toFloat before being stored and applied, since
            // preferences and controller take a Float thickness.
            val listener = SliderPickerInspectorView.SliderPickerListener { _, applyThickness ->
                annotationPreferences.setThickness(annotationTool, annotationToolVariant, applyThickness.toFloat())
                controller.thickness = applyThickness.toFloat()
            }
            createThicknessPicker(annotationTool, annotationToolVariant, thickness, listener).addToList()
        }

        run {
            // Text size picker.
            val textSize = controller.textSize
            // Converted to Float like thickness; the controller's textSize is read once as the
            // initial slider value.
            val listener = SliderPickerInspectorView.SliderPickerListener { _, applyTextSize ->
                annotationPreferences.setTextSize(annotationTool, annotationToolVariant, applyTextSize.toFloat())
                controller.textSize = applyTextSize.toFloat()
            }
            createTextSizePicker(annotationTool, annotationToolVariant, textSize, listener).addToList()
        }

        run {
            // Border style picker.
            val borderStylePreset = controller.borderStylePreset
            // The chosen preset is stored and applied unchanged.
            val listener = BorderStylePickerInspectorView.BorderStylePickerListener { _, applyBorderStylePreset ->
                annotationPreferences.setBorderStylePreset(annotationTool, annotationToolVariant, applyBorderStylePreset)
                controller.borderStylePreset = applyBorderStylePreset
            }
            createBorderStylePicker(annotationTool, annotationToolVariant, borderStylePreset, listener).addToList()
        }

        // Line end pickers, chosen by the tool's position in AnnotationTool.
        when (annotationTool.ordinal) {
            // Two pickers edit the pair from controller.lineEnds: the start picker passes isStart
            // true and reverse false, so it writes the first element; the end picker passes both
            // false, so it writes the second.
            11, 15, 16, 17 -> {
                val lineStart = controller.lineEnds.first
                createLineEndPicker(annotationTool, annotationToolVariant, lineStart, true, false).addToList()

                val lineEnd = controller.lineEnds.second
                createLineEndPicker(annotationTool, annotationToolVariant, lineEnd, false, false).addToList()

                // line end fill color picker.
                val fillColor = controller.fillColor
                val listener = ColorPickerInspectorView.ColorPickerListener { _, applyColor ->
                    annotationPreferences.setFillColor(annotationTool, annotationToolVariant, applyColor)
                    controller.setFillColor(applyColor)
                }
                // Added only when LINE_ENDS_FILL_COLOR is supported, independent of whether the
                // line end pickers themselves were created.
                createLineEndFillColorPicker(annotationTool, annotationToolVariant, fillColor, listener).addToList()
            }
            // A single picker labelled as a line end (isStart false) that edits the first element:
            // reverse true makes the exclusive-or in createLineEndPicker pick the first slot, and
            // its initial value is lineEnds.first to match.
            6 -> {
                val lineEnd = controller.lineEnds.first
                createLineEndPicker(annotationTool, annotationToolVariant, lineEnd, false, true).addToList()
            }
            else -> Unit
        }

        // Holds only when the foreground picker is the sole entry so far; a preview, any other
        // picker, or the measurement spacer and divider all make the size larger. The alpha picker
        // is added after this check, so it neither prevents the swap nor is removed by it.
        if (hasForegroundColorPicker && list.size == 1) {
            // Replace the detailed foreground color picker instead.
            val listener = ColorPickerInspectorView.ColorPickerListener { _, applyColor -> onForegroundColorPicked(annotationTool, annotationToolVariant, applyColor) }
            val color = controller.color
            // If the detailed picker is unsupported or not created, the list keeps the simple
            // foreground picker.
            createDetailedForegroundColorPicker(annotationTool, annotationToolVariant, color, listener)?.let {
                list.clear()
                list.add(it)
            }
        }

        // Added last, after any replacement, so alpha always follows the color picker when
        // supported.
        run {
            val alpha = controller.alpha
            val listener = SliderPickerInspectorView.SliderPickerListener { _, applyAlpha ->
                val transparency = applyAlpha / 100f
                annotationPreferences.setAlpha(annotationTool, annotationToolVariant, transparency)
                controller.alpha = transparency
            }
            createAlphaPicker(annotationTool, annotationToolVariant, alpha, listener).addToList()
        }

        return list
    }

    /**
     * Answers without building views: true as soon as one property is both shown by the inspector
     * and supported for this tool and variant. NOTE and SIGNATURE short-circuit to false, matching
     * the empty list from getInspectorViews.
     */
    fun hasInspectorViews(annotationTool: AnnotationTool, annotationToolVariant: AnnotationToolVariant): Boolean {
        if (!hasInspector(annotationTool)) {
            return false
        }

        // Checks every AnnotationProperty in enum order and stops at the first match; false only
        // if none qualifies.
        for (annotationProperty in AnnotationProperty.values()) {
            if (PresentationUtils.isSupportedByAnnotationInspector(annotationProperty) && annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, annotationProperty)) {
                return true
            }
        }
        return false
    }

    // Pickers created only when the tool supports the matching property.
    private fun createAlphaPicker(
        annotationTool: AnnotationTool,
        annotationToolVariant: AnnotationToolVariant,
        @FloatRange(from = 0.0, to = 1.0) alpha: Float,
        listener: SliderPickerInspectorView.SliderPickerListener,
    ): PropertyInspectorView? {
        // Each private overload below follows this shape: return null when the property is
        // unsupported, otherwise fetch the property's configuration class and delegate to the
        // base-class overload of the same name.
        if (!annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.ANNOTATION_ALPHA)) {
            return null
        }
        return createAlphaPicker(
            annotationConfiguration[annotationTool, annotationToolVariant, AnnotationAlphaConfiguration::class.java],
            alpha,
            listener,
        )
    }

    private fun createBorderStylePicker(
        annotationTool: AnnotationTool,
        annotationToolVariant: AnnotationToolVariant,
        borderStylePreset: BorderStylePreset,
        listener: BorderStylePickerInspectorView.BorderStylePickerListener,
    ): PropertyInspectorView? {
        if (!annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.BORDER_STYLE)) {
            return null
        }
        // The configuration fetched here is passed through as returned, without a null check of
        // its own.
        return createBorderStylePicker(
            annotationConfiguration[annotationTool, annotationToolVariant, AnnotationBorderStyleConfiguration::class.java],
            borderStylePreset,
            listener,
        )
    }

    private fun createDetailedForegroundColorPicker(
        annotationTool: AnnotationTool,
        annotationToolVariant: AnnotationToolVariant,
        @ColorInt color: Int,
        listener: ColorPickerInspectorView.ColorPickerListener,
    ): PropertyInspectorView? {
        // Gated on COLOR like the simple foreground picker, so it can only be created for tools
        // that could also have the simple one.
        if (!annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.COLOR)) {
            return null
        }
        return createDetailedForegroundColorPicker(
            annotationConfiguration[annotationTool, annotationToolVariant, AnnotationColorConfiguration::class.java],
            color,
            listener,
        )
    }

    private fun createFillColorPicker(
        annotationTool: AnnotationTool,
        annotationToolVariant: AnnotationToolVariant,
        @ColorInt color: Int,
        listener: ColorPickerInspectorView.ColorPickerListener,
    ): PropertyInspectorView? {
        // Uses AnnotationFillColorConfiguration, the same configuration class the line-end fill
        // picker reads, but is gated on FILL_COLOR instead.
        if (!annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.FILL_COLOR)) {
            return null
        }
        return createFillColorPicker(
            annotationConfiguration[annotationTool, annotationToolVariant, AnnotationFillColorConfiguration::class.java],
            color,
            listener,
        )
    }

    private fun createFontPicker(
        annotationTool: AnnotationTool,
        annotationToolVariant: AnnotationToolVariant,
        font: Font,
        listener: FontPickerInspectorView.FontPickerListener,
    ): PropertyInspectorView? {
        // The initial font comes from the caller, which reads it from controller.font.
        if (!annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.FONT)) {
            return null
        }
        return createFontPicker(
            annotationConfiguration[annotationTool, annotationToolVariant, AnnotationFontConfiguration::class.java],
            font,
            listener,
        )
    }

    private fun createForegroundColorPicker(
        annotationTool: AnnotationTool,
        annotationToolVariant: AnnotationToolVariant,
        @ColorInt color: Int,
        listener: ColorPickerInspectorView.ColorPickerListener,
    ): PropertyInspectorView? {
        if (!annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.COLOR)) {
            return null
        }
        // Besides the color configuration, the base builder is told whether TEXT_SIZE is also
        // supported for this tool and variant.
        return createForegroundColorPicker(
            annotationConfiguration[annotationTool, annotationToolVariant, AnnotationColorConfiguration::class.java],
            color,
            annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.TEXT_SIZE),
            listener,
        )
    }

    private fun createLineEndFillColorPicker(
        annotationTool: AnnotationTool,
        annotationToolVariant: AnnotationToolVariant,
        @ColorInt color: Int,
        listener: ColorPickerInspectorView.ColorPickerListener,
    ): PropertyInspectorView? {
        // Gated on LINE_ENDS_FILL_COLOR, but reads the general fill color configuration for its
        // choices.
        if (!annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.LINE_ENDS_FILL_COLOR)) {
            return null
        }
        return createLineEndFillColorPicker(
            annotationConfiguration[annotationTool, annotationToolVariant, AnnotationFillColorConfiguration::class.java],
            color,
            listener,
        )
    }

    /**
     * Creates a line end picker. The picker edits the first line end when exactly one of [isStart] and [reverse] is set,
     * otherwise the second one.
     */
    private fun createLineEndPicker(
        annotationTool: AnnotationTool,
        annotationToolVariant: AnnotationToolVariant,
        lineEndType: LineEndType,
        isStart: Boolean,
        reverse: Boolean,
    ): PropertyInspectorView? {
        // Both line end slots share one LINE_ENDS support check and one configuration lookup.
        if (!annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.LINE_ENDS)) {
            return null
        }
        val configuration =
            annotationConfiguration[annotationTool, annotationToolVariant, AnnotationLineEndsConfiguration::class.java]
        // The label depends only on isStart; reverse changes which slot is written, not the label.
        val label = LocalizationUtils.getString(
            context,
            if (isStart) R.string.pspdf__picker_line_start else R.string.pspdf__picker_line_end,
        )
        // The listener rebuilds the whole pair on each change, keeping the untouched slot at the
        // controller's current value. Preferences are written before the controller, so both read
        // the same unchanged other end.
        return createLineEndPicker(configuration, lineEndType, label, isStart) { _, value ->
            if (isStart && !reverse || !isStart && reverse) {
                annotationPreferences.setLineEnds(annotationTool, annotationToolVariant, value, controller.lineEnds.second)
                controller.setLineEnds(value, controller.lineEnds.second)
            } else {
                annotationPreferences.setLineEnds(annotationTool, annotationToolVariant, controller.lineEnds.first, value)
                controller.setLineEnds(controller.lineEnds.first, value)
            }
        }
    }

    private fun createOutlineColorPicker(
        annotationTool: AnnotationTool,
        annotationToolVariant: AnnotationToolVariant,
        @ColorInt color: Int,
        listener: ColorPickerInspectorView.ColorPickerListener,
    ): PropertyInspectorView? {
        // Outline color has its own configuration class and listener and does not touch the fill
        // or foreground color.
        if (!annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.OUTLINE_COLOR)) {
            return null
        }
        return createOutlineColorPicker(
            annotationConfiguration[annotationTool, annotationToolVariant, AnnotationOutlineColorConfiguration::class.java],
            color,
            listener,
        )
    }

    private fun createOverlayTextPicker(
        annotationTool: AnnotationTool,
        annotationToolVariant: AnnotationToolVariant,
        overlayText: String,
        listener: TextInputInspectorView.TextInputListener,
    ): PropertyInspectorView? {
        // Overlay text and its repeat toggle below are gated on separate properties but read the
        // same AnnotationOverlayTextConfiguration.
        if (!annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.OVERLAY_TEXT)) {
            return null
        }
        return createOverlayTextPicker(
            annotationConfiguration[annotationTool, annotationToolVariant, AnnotationOverlayTextConfiguration::class.java],
            overlayText,
            listener,
        )
    }

    private fun createRepeatOverlayTextPicker(
        annotationTool: AnnotationTool,
        annotationToolVariant: AnnotationToolVariant,
        repeatOverlayText: Boolean,
        listener: TogglePickerInspectorView.TogglePickerListener,
    ): PropertyInspectorView? {
        // The toggle can appear without the overlay text field when only REPEAT_OVERLAY_TEXT is
        // supported, and the reverse also holds.
        if (!annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.REPEAT_OVERLAY_TEXT)) {
            return null
        }
        return createRepeatOverlayTextPicker(
            annotationConfiguration[annotationTool, annotationToolVariant, AnnotationOverlayTextConfiguration::class.java],
            repeatOverlayText,
            listener,
        )
    }

    private fun createTextSizePicker(
        annotationTool: AnnotationTool,
        annotationToolVariant: AnnotationToolVariant,
        @FloatRange(from = 1.0) textSize: Float,
        listener: SliderPickerInspectorView.SliderPickerListener,
    ): PropertyInspectorView? {
        // The FloatRange annotation on textSize documents a minimum of 1.0; no check here enforces
        // it.
        if (!annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.TEXT_SIZE)) {
            return null
        }
        return createTextSizePicker(
            annotationConfiguration[annotationTool, annotationToolVariant, AnnotationTextSizeConfiguration::class.java],
            textSize,
            listener,
        )
    }

    private fun createThicknessPicker(
        annotationTool: AnnotationTool,
        annotationToolVariant: AnnotationToolVariant,
        @FloatRange(from = 1.0) thickness: Float,
        listener: SliderPickerInspectorView.SliderPickerListener,
    ): PropertyInspectorView? {
        // Thickness picker for most tools; the eraser preview reads the same
        // AnnotationThicknessConfiguration for its own use.
        if (!annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.THICKNESS)) {
            return null
        }
        return createThicknessPicker(
            annotationConfiguration[annotationTool, annotationToolVariant, AnnotationThicknessConfiguration::class.java],
            thickness,
            listener,
        )
    }

    // Callbacks from UI.
    private fun onForegroundColorPicked(activeAnnotationTool: AnnotationTool, activeAnnotationToolVariant: AnnotationToolVariant, @ColorInt color: Int) {
        // Preferences are updated before the controller, matching the order used by every other
        // picker listener in getInspectorViews.
        annotationPreferences.setColor(activeAnnotationTool, activeAnnotationToolVariant, color)
        controller.color = color
    }
}
