/*
 * Tracks annotation creation mode for a PdfFragment. Page-level handlers join through
 * onEnterAnnotationCreationMode and leave through onExitAnnotationCreationMode or
 * onRecycleAnnotationCreationMode, while this class keeps the handler type, tool and variant they
 * all share. When a new tool becomes active, the stored defaults from AnnotationPreferencesManager
 * are loaded into a private Settings holder through the class's own setters, and one entered or
 * changed event then goes to the AnnotationEventDispatcher. Each setter stores a value only when
 * it differs from the current one and then reports a settings change, except while
 * handlerBeingInitialized suppresses those reports during the load. An optional inspector
 * controller can be bound; it toggles the inspector and decides whether the picker is shown.
 */
package com.pspdfkit.internal.specialMode.handler

import android.content.Context
import android.os.Handler
import androidx.annotation.ColorInt
import androidx.annotation.FloatRange
import androidx.core.util.Pair
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.BorderStyle
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager
import com.pspdfkit.annotations.measurements.MeasurementValueConfiguration
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.annotations.measurements.TheSelectedMeasurementValueConfiguration
import com.pspdfkit.internal.jni.NativeLicenseFeatures
import com.pspdfkit.internal.specialMode.AnnotationEventDispatcher
import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener
import com.pspdfkit.internal.utilities.Features
import com.pspdfkit.internal.utilities.PresentationUtils
import com.pspdfkit.internal.views.document.AnnotationEditorController
import com.pspdfkit.internal.views.magnifier.MagnifierManager
import com.pspdfkit.internal.views.page.handler.AnnotationPageModeHandler
import com.pspdfkit.internal.views.page.handler.PageModeHandlerType
import com.pspdfkit.preferences.PSPDFKitPreferences
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.ui.audio.AudioModeManager
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.inspector.views.BorderStylePreset
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController
import com.pspdfkit.ui.special_mode.controller.AnnotationInspectorController
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant
import com.pspdfkit.ui.special_mode.manager.AnnotationManager

/**
 * The superclass context comes from fragment.requireContext(), so the fragment must be attached
 * when this is built. The same dispatcher is returned as the AnnotationManager by
 * getAnnotationManager, so listeners registered there receive the mode and settings events sent
 * below.
 */
internal class AnnotationCreationSpecialModeHandler(
    val annotationEventDispatcher: AnnotationEventDispatcher,
    private val annotationEditorController: AnnotationEditorController,
    val audioModeManager: AudioModeManager,
    private val fragment: PdfFragment,
    private val annotationPreferences: AnnotationPreferencesManager,
    private val pspdfKitPreferences: PSPDFKitPreferences,
    freeTextAnnotationFont: Font,
    private val handler: Handler,
    onEditRecordedListener: OnEditRecordedListener,
    val magnifierManager: MagnifierManager
) : SpecialModeHandler(fragment.requireContext(), fragment, onEditRecordedListener), AnnotationCreationController {
    private val settings: Settings
    private val pdfConfiguration: PdfConfiguration = fragment.configuration
    private var inspectorController: AnnotationInspectorController? = null
    /**
     * Page handlers currently in creation mode. Every entry was added while matching the active
     * type, tool and variant fields below, because a mismatching handler clears the list first.
     * The capacity of 5 only sizes the backing array.
     */
    val activePageModeHandlers: MutableList<AnnotationPageModeHandler> = ArrayList(5)
    private var activePageModeHandlerType: PageModeHandlerType? = null
    private var activeAnnotationTool: AnnotationTool? = null
    private var activeAnnotationToolVariant: AnnotationToolVariant? = null
    /**
     * Set when shouldDisplayPicker runs with no inspector bound, or when a bind replaces an
     * existing controller. The next bind then sends exactly one mode-changed event and clears the
     * flag.
     */
    private var notifyBindAnnotationInspectorController = false
    /**
     * True only during the preference load in onEnterAnnotationCreationMode, so the dozen setter
     * calls there produce no settings-changed events, just the single entered or changed event.
     */
    private var handlerBeingInitialized = false

    init {
        settings = Settings(freeTextAnnotationFont)
    }

    /**
     * A handler counts as active only when type, tool and variant all match. For example, the same
     * tool with a different variant fails this check and is handled as a mode change.
     */
    private fun hasActiveHandler(handler: AnnotationPageModeHandler): Boolean {
        return handler.pageModeHandlerType == activePageModeHandlerType && handler.annotationTool == activeAnnotationTool && handler.annotationToolVariant == activeAnnotationToolVariant
    }

    fun getContext(): Context {
        return context
    }

    fun setContext(context: Context) {
        this.context = context
    }

    fun onEnterAnnotationCreationMode(modeHandler: AnnotationPageModeHandler) {
        // Uses the features object from Modules, so the license check runs against the global
        // configuration.
        onEnterAnnotationCreationMode(modeHandler, Modules.getFeatures())
    }

    /**
     * There are three cases. An empty list starts a fresh mode, loads defaults and sends an
     * entered event. A matching handler just joins the list, with no reload and no event. A
     * mismatching handler drops every existing entry, takes over the active fields, reloads
     * defaults and sends a changed event.
     */
    fun onEnterAnnotationCreationMode(modeHandler: AnnotationPageModeHandler, features: Features) {
        val isModeChange: Boolean
        if (activePageModeHandlers.size == 0) {
            activePageModeHandlerType = modeHandler.pageModeHandlerType
            activeAnnotationTool = modeHandler.annotationTool
            activeAnnotationToolVariant = modeHandler.annotationToolVariant
            activePageModeHandlers.add(modeHandler)
            isModeChange = false
        } else if (hasActiveHandler(modeHandler)) {
            // We've already entered creation mode, just add the handler to the active list.
            activePageModeHandlers.add(modeHandler)
            return
        } else {
            activePageModeHandlers.clear()
            activePageModeHandlerType = modeHandler.pageModeHandlerType
            activeAnnotationTool = modeHandler.annotationTool
            activeAnnotationToolVariant = modeHandler.annotationToolVariant
            activePageModeHandlers.add(modeHandler)
            isModeChange = true
        }

        // Without the annotation editing license feature the handler stays registered and the
        // active fields stay set. However, no defaults are loaded and no event is sent.
        if (!features.hasLicenseFeature(NativeLicenseFeatures.ANNOTATION_EDITING)) {
            return
        }

        // Must be cleared again at the end. While it is true, every setter still updates Settings
        // but stays silent.
        handlerBeingInitialized = true

        // Update all persisted UI settings with the data for the chosen annotation tool.
        val annotationTool = modeHandler.annotationTool
        val annotationToolVariant = modeHandler.annotationToolVariant
        // Records this tool and variant as the last one used before loading its defaults.
        pspdfKitPreferences.setLastAnnotationTool(annotationTool, annotationToolVariant)

        // Each setter compares against the value Settings currently holds, so only fields whose
        // stored default differs are actually written.
        setColor(annotationPreferences.getColor(annotationTool, annotationToolVariant))
        setFillColor(annotationPreferences.getFillColor(annotationTool, annotationToolVariant))
        setOutlineColor(annotationPreferences.getOutlineColor(annotationTool, annotationToolVariant))
        setThickness(annotationPreferences.getThickness(annotationTool, annotationToolVariant))
        setTextSize(annotationPreferences.getTextSize(annotationTool, annotationToolVariant))
        setBorderStylePreset(annotationPreferences.getBorderStylePreset(annotationTool, annotationToolVariant))
        // The preference pair is split into the two arguments setLineEnds takes, and setLineEnds
        // builds a new Pair from them.
        val lineEnds = annotationPreferences.getLineEnds(annotationTool, annotationToolVariant)
        setLineEnds(lineEnds.first, lineEnds.second)
        setAlpha(annotationPreferences.getAlpha(annotationTool, annotationToolVariant))
        setFont(annotationPreferences.getFont(annotationTool, annotationToolVariant))
        setOverlayText(annotationPreferences.getOverlayText(annotationTool, annotationToolVariant))
        setRepeatOverlayText(annotationPreferences.getRepeatOverlayText(annotationTool, annotationToolVariant))
        // isModeChange is true only when the tool, variant or handler type replaced a different
        // active mode.
        if (isModeChange) {
            annotationEventDispatcher.notifyAnnotationCreationModeChanged(this)
        } else {
            annotationEventDispatcher.notifyAnnotationCreationModeEntered(this)
        }
        handlerBeingInitialized = false
    }

    /**
     * Removing a handler that is not in the list changes nothing. The exit event fires whenever
     * the list is empty afterwards, which also includes a call made when the list was already
     * empty.
     */
    fun onExitAnnotationCreationMode(modeHandler: AnnotationPageModeHandler) {
        activePageModeHandlers.remove(modeHandler)
        if (activePageModeHandlers.size == 0) {
            activePageModeHandlerType = null
            activeAnnotationTool = null
            activeAnnotationToolVariant = null
            annotationEventDispatcher.notifyAnnotationCreationModeExited(this)
        }
    }

    /**
     * Unlike exit, the reset is posted to the handler and the list is checked again when the
     * runnable runs. If a page handler re-enters before then, the mode is kept and no exit event
     * is sent.
     */
    fun onRecycleAnnotationCreationMode(modeHandler: AnnotationPageModeHandler) {
        activePageModeHandlers.remove(modeHandler)
        if (activePageModeHandlers.size == 0) {
            this.handler.post {
                if (activePageModeHandlers.size == 0) {
                    activePageModeHandlerType = null
                    activeAnnotationTool = null
                    activeAnnotationToolVariant = null
                    annotationEventDispatcher.notifyAnnotationCreationModeExited(this)
                }
            }
        }
    }

    /**
     * Stamps the creator from the preferences and the active variant onto a new annotation. The
     * variant is null when no creation mode is active.
     */
    fun applyAnnotationDefaults(newAnnotation: Annotation) {
        // Apply the annotation creator.
        PresentationUtils.applyAnnotationCreator(annotationPreferences, newAnnotation)
        // Apply the variant.
        newAnnotation.internal.variant = activeAnnotationToolVariant
    }

    override fun showAnnotationEditor(annotation: Annotation) {
        annotationEditorController.showAnnotationEditor(annotation, false)
    }

    override fun getFragment(): PdfFragment {
        return fragment
    }

    /**
     * This does not touch the active tool fields. They change only when a page handler is later
     * passed to onEnterAnnotationCreationMode.
     */
    override fun changeAnnotationCreationMode(annotationTool: AnnotationTool, annotationToolVariant: AnnotationToolVariant) {
        specialModeManager.enterAnnotationCreationMode(annotationTool, annotationToolVariant)
    }

    override fun getActiveAnnotationTool(): AnnotationTool? {
        return activeAnnotationTool
    }

    override fun getActiveAnnotationToolVariant(): AnnotationToolVariant? {
        return activeAnnotationToolVariant
    }

    override fun getConfiguration(): PdfConfiguration {
        return pdfConfiguration
    }

    override fun getAnnotationManager(): AnnotationManager {
        return annotationEventDispatcher
    }

    override fun getAnnotationPreferences(): AnnotationPreferencesManager {
        return annotationPreferences
    }

    /**
     * Reads the shared selection held outside Settings and falls back to the library default when
     * nothing is selected.
     */
    override fun getMeasurementValueConfiguration(): MeasurementValueConfiguration {
        val selected = TheSelectedMeasurementValueConfiguration.getSelected()
        return selected ?: MeasurementValueConfiguration.defaultConfiguration()
    }

    override fun setMeasurementValueConfiguration(configuration: MeasurementValueConfiguration?) {
        // A settings event is sent only when setSelected returns true and no preference load is in
        // progress.
        if (TheSelectedMeasurementValueConfiguration.setSelected(configuration)) {
            if (!handlerBeingInitialized) {
                annotationEventDispatcher.notifyAnnotationCreationModeSettingsChanged(this)
            }
        }
    }

    override fun getBorderStylePreset(): BorderStylePreset {
        return settings.borderPreset
    }

    override fun setBorderStylePreset(borderPreset: BorderStylePreset) {
        // The comparison uses reference identity, so a distinct preset object with equal content
        // still counts as a change and sends an event.
        if (settings.borderPreset !== borderPreset) {
            settings.borderPreset = borderPreset
            if (!handlerBeingInitialized) {
                annotationEventDispatcher.notifyAnnotationCreationModeSettingsChanged(this)
            }
        }
    }

    override fun setThickness(@FloatRange(from = 1.0) thickness: Float) {
        // The comparison uses exact float equality. For example, setting 40f while holding 40f
        // returns early, but 40.0001f stores the value and notifies.
        if (settings.thickness == thickness) {
            return
        }
        settings.thickness = thickness
        if (!handlerBeingInitialized) {
            annotationEventDispatcher.notifyAnnotationCreationModeSettingsChanged(this)
        }
    }

    override fun setTextSize(@FloatRange(from = 1.0) fontSize: Float) {
        if (settings.textSize == fontSize) {
            return
        }
        settings.textSize = fontSize
        if (!handlerBeingInitialized) {
            annotationEventDispatcher.notifyAnnotationCreationModeSettingsChanged(this)
        }
    }

    override fun getFont(): Font {
        return settings.font
    }

    override fun setFont(font: Font) {
        // Identity comparison as with the border preset: a different Font instance always replaces
        // the stored one and notifies.
        if (settings.font !== font) {
            settings.font = font
            if (!handlerBeingInitialized) {
                annotationEventDispatcher.notifyAnnotationCreationModeSettingsChanged(this)
            }
        }
    }

    override fun getLineEnds(): Pair<LineEndType, LineEndType> {
        return settings.lineEnds
    }

    override fun setLineEnds(lineEnd1: LineEndType, lineEnd2: LineEndType) {
        // A new pair is stored when either end differs. For example, going from NONE/NONE to NONE
        // with another second end still notifies once.
        if (settings.lineEnds.first != lineEnd1 || settings.lineEnds.second != lineEnd2) {
            settings.lineEnds = Pair(lineEnd1, lineEnd2)
            if (!handlerBeingInitialized) {
                annotationEventDispatcher.notifyAnnotationCreationModeSettingsChanged(this)
            }
        }
    }

    override fun setAlpha(alpha: Float) {
        if (settings.alpha == alpha) {
            return
        }
        settings.alpha = alpha
        if (!handlerBeingInitialized) {
            annotationEventDispatcher.notifyAnnotationCreationModeSettingsChanged(this)
        }
    }

    override fun setColor(@ColorInt color: Int) {
        // Colors are compared as packed ints, so changing only the alpha byte of the color counts
        // as a change.
        if (settings.color != color) {
            settings.color = color
            if (!handlerBeingInitialized) {
                annotationEventDispatcher.notifyAnnotationCreationModeSettingsChanged(this)
            }
        }
    }

    override fun setFillColor(@ColorInt color: Int) {
        if (settings.fillColor != color) {
            settings.fillColor = color
            if (!handlerBeingInitialized) {
                annotationEventDispatcher.notifyAnnotationCreationModeSettingsChanged(this)
            }
        }
    }

    override fun setOutlineColor(@ColorInt color: Int) {
        if (settings.outlineColor != color) {
            settings.outlineColor = color
            if (!handlerBeingInitialized) {
                annotationEventDispatcher.notifyAnnotationCreationModeSettingsChanged(this)
            }
        }
    }

    override fun setOverlayText(overlayText: String) {
        // The text is compared by value with structural equality, so an equal string held in a
        // different instance is not a change.
        if (settings.overlayText != overlayText) {
            settings.overlayText = overlayText
            if (!handlerBeingInitialized) {
                annotationEventDispatcher.notifyAnnotationCreationModeSettingsChanged(this)
            }
        }
    }

    override fun setRepeatOverlayText(enabled: Boolean) {
        if (settings.repeatOverlayText != enabled) {
            settings.repeatOverlayText = enabled
            if (!handlerBeingInitialized) {
                annotationEventDispatcher.notifyAnnotationCreationModeSettingsChanged(this)
            }
        }
    }

    override fun toggleAnnotationInspector() {
        // This is a no-op while no inspector controller is bound.
        if (inspectorController != null) {
            inspectorController!!.toggleAnnotationInspector(/* animated */true)
        }
    }

    /**
     * Returns false for no active tool or for scale calibration. Otherwise the bound inspector
     * decides.
     */
    override fun shouldDisplayPicker(): Boolean {
        val activeAnnotationTool = activeAnnotationTool
        // We don't display an inspector for an active annotation tool of "none" or "scale picker".
        if (activeAnnotationTool == null || activeAnnotationTool == AnnotationTool.MEASUREMENT_SCALE_CALIBRATION) {
            return false
        }
        // When nothing is bound yet, the query itself arms
        // notifyBindAnnotationInspectorController. The later bind then sends a mode-changed event
        // so the UI can ask again.
        return if (inspectorController != null) {
            inspectorController!!.hasAnnotationInspector()
        } else {
            // No inspector controller is bound yet; notify the change once one gets bound.
            notifyBindAnnotationInspectorController = true
            false
        }
    }

    override fun getAlpha(): Float {
        return settings.alpha
    }

    @ColorInt
    override fun getColor(): Int {
        return settings.color
    }

    @ColorInt
    override fun getFillColor(): Int {
        return settings.fillColor
    }

    @ColorInt
    override fun getOutlineColor(): Int {
        return settings.outlineColor
    }

    override fun getOverlayText(): String {
        return settings.overlayText
    }

    override fun getRepeatOverlayText(): Boolean {
        return settings.repeatOverlayText
    }

    @FloatRange(from = 1.0)
    override fun getThickness(): Float {
        return settings.thickness
    }

    @FloatRange(from = 1.0)
    override fun getTextSize(): Float {
        return settings.textSize
    }

    /**
     * Replacing an already bound controller always sends a changed event. A first bind sends one
     * only if shouldDisplayPicker was called while unbound.
     */
    override fun bindAnnotationInspectorController(annotationInspectorController: AnnotationInspectorController) {
        if (inspectorController != null) {
            notifyBindAnnotationInspectorController = true
        }
        inspectorController = annotationInspectorController
        if (notifyBindAnnotationInspectorController) {
            notifyBindAnnotationInspectorController = false
            annotationEventDispatcher.notifyAnnotationCreationModeChanged(this)
        }
    }

    override fun unbindAnnotationInspectorController() {
        // The pending-notify flag is left as it is, so a request recorded before unbinding is
        // still delivered on the next bind.
        inspectorController = null
    }

    override fun displayScalePicker() {
        // This does nothing when no inspector controller is bound.
        inspectorController?.displayScalePicker(true)
    }

    /**
     * Helper class responsible for managing the current settings for the annotation creation mode.
     */
    private class Settings constructor(adoptFont: Font) {
        /**
         * These are start values used until onEnterAnnotationCreationMode loads stored
         * preferences: a solid border, thickness 40, text size 18, color ints 0, which is fully
         * transparent black, full opacity and no line ends.
         */
        var borderPreset = BorderStylePreset(BorderStyle.SOLID)

        @FloatRange(from = 1.0)
        var thickness = 40f

        @FloatRange(from = 1.0)
        var textSize = 18f
        var font: Font

        @ColorInt
        var color = 0

        @ColorInt
        var fillColor = 0

        @ColorInt
        var outlineColor = 0
        var overlayText = ""
        var repeatOverlayText: Boolean = false
        var lineEnds: Pair<LineEndType, LineEndType> = Pair(LineEndType.NONE, LineEndType.NONE)

        /**
         * 0 is fully transparent and 1 fully opaque. setAlpha does not clamp, so the range holds
         * only as far as callers honor this annotation.
         */
        @FloatRange(from = 0.0, to = 1.0)
        var alpha = 1f

        init {
            // The font passed to the handler's constructor is used until preferences supply
            // another one.
            font = adoptFont
        }
    }
}
