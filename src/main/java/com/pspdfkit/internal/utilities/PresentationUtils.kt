/*
 * Supplies stateless presentation helpers for annotations: default thickness, alpha and text-size
 * constants, picker color palettes, icon and string resource lookups, localized descriptions, and
 * typed getters and setters. Most helpers switch on annotation.type and then cast to the concrete
 * annotation class, so they rely on the reported type matching the object's class. Getters for a
 * property that a type lacks return a sentinel (-1, 0, null or false), and setters return false,
 * so a caller can apply one generic edit to any annotation and check the result. Free-text font,
 * size and border setters re-fit the box through the configuration registry, but only when both an
 * available size and a registry are passed.
 */
package com.pspdfkit.internal.utilities

import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.graphics.RectF
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import com.pspdfkit.R
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationFlags
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.BaseLineAnnotation
import com.pspdfkit.annotations.FileAnnotation
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.annotations.InkAnnotation
import com.pspdfkit.annotations.LineAnnotation
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.NoteAnnotation
import com.pspdfkit.annotations.PolygonAnnotation
import com.pspdfkit.annotations.PolylineAnnotation
import com.pspdfkit.annotations.RedactionAnnotation
import com.pspdfkit.annotations.SoundAnnotation
import com.pspdfkit.annotations.StampAnnotation
import com.pspdfkit.annotations.TextMarkupAnnotation
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.forms.FormElement
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.annotations.drawing.StampDrawableUtils
import com.pspdfkit.internal.model.DocumentSourceUtils
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.overlay.OverlayLayoutParams
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant
import com.pspdfkit.ui.special_mode.controller.ContentEditingStylingBarItem
import com.pspdfkit.utils.Size
import java.util.Collections
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

object PresentationUtils {

    /**
     * Value used for most measurement annotation lines.
     */
    const val DEFAULT_THICKNESS_MEASUREMENTS_PT = 2f

    /**
     * Maximum thickness for measurement annotation lines.
     */
    const val DEFAULT_MAX_THICKNESS_MEASUREMENTS_PT = 20f

    /**
     * Default annotation thickness for most shape annotations.
     */
    const val DEFAULT_THICKNESS_PT = 5f

    /**
     * Minimal default thickness for ink annotations.
     */
    const val DEFAULT_MIN_THICKNESS_PT = 1f

    /**
     * Maximal default thickness for ink annotations.
     */
    const val DEFAULT_MAX_THICKNESS_PT = 40f

    /**
     * Minimal default thickness for ink eraser.
     */
    const val DEFAULT_MIN_THICKNESS_ERASER_PT = 1f

    /**
     * Default thickness for ink eraser.
     */
    const val DEFAULT_THICKNESS_ERASER_PT = 13f

    /**
     * Used to make highlight annotations more transparent.
     */
    const val DEFAULT_HIGHLIGHTER_ALPHA = 0.35f

    /**
     * Default alpha value for annotations that aren't highlighter or underline/strikeout.
     */
    const val DEFAULT_ANNOTATION_ALPHA = 1.0f

    /**
     * Minimum alpha value for an annotation.
     */
    const val DEFAULT_MIN_ANNOTATION_ALPHA = 0.0f

    /**
     * Maximum alpha value for an annotation.
     */
    const val DEFAULT_MAX_ANNOTATION_ALPHA = 1.0f

    /**
     * Default thickness for marker/highlighter annotations.
     */
    const val DEFAULT_HIGHLIGHTER_THICKNESS_PT = 30f

    /**
     * Default size of note annotations in PDF coordinates.
     */
    const val NOTE_ANNOTATION_PDF_SIZE = 32f

    /**
     * For enabled items, we want 100% alpha.
     */
    const val ENABLED_ITEM_ALPHA = 255

    /**
     * For disabled items, we want 50% alpha.
     */
    const val DISABLED_ITEM_ALPHA = 128

    /**
     * This alpha value (in float units) roughly corresponds to the value of DISABLED_ITEM_ALPHA with maximum int
     * alpha value of 255.
     */
    const val DISABLED_ITEM_ALPHA_FLOAT = 0.5f

    /**
     * Enabled items should have full alpha (opaque) unless specified otherwise.
     */
    const val ENABLED_ITEM_ALPHA_FLOAT = 1.0f

    /**
     * Default color for measurement annotations.
     */
    @JvmField
    val DEFAULT_MEASUREMENT_COLOR = Color.rgb(192, 39, 76)

    /**
     * Default name used for {@link NoteAnnotation}s that are already in the document but has no icon specified.
     */
    const val DEFAULT_NOTE_ANNOTATION_ICON_NAME = "Note"

    /**
     * Default text size in points.
     */
    const val DEFAULT_TEXT_SIZE_PT = 18f

    /**
     * Minimum text size we allow in points.
     */
    val DEFAULT_MIN_TEXT_SIZE_PT = TextDrawingUtils.FONT_SIZE_STEPS.min()

    /**
     * Maximum text size we allow in points.
     */
    val DEFAULT_MAX_TEXT_SIZE_PT = TextDrawingUtils.FONT_SIZE_STEPS.max()

    /**
     * Sentinel returned by both getAnnotationThickness and getAnnotationTextSize for unsupported
     * types, so a -1 from the text-size getter also comes from this constant.
     */
    private const val INVALID_THICKNESS = -1

    /**
     * Default colors that we propose in our thumbnail annotation picker controller.
     */
    @JvmField
    val ANNOTATION_PICKER_DEFAULT_COLORS =
        Collections.unmodifiableList(
            listOf(
                Color.rgb(255, 255, 255),
                Color.rgb(188, 198, 203),
                Color.rgb(130, 141, 147),
                Color.rgb(85, 93, 97),
                Color.rgb(0, 0, 0),
                Color.rgb(109, 80, 52),
                Color.rgb(192, 39, 76),
                Color.rgb(223, 71, 79),
                Color.rgb(245, 164, 42),
                Color.rgb(254, 232, 49),
                Color.rgb(158, 214, 0),
                Color.rgb(63, 179, 60),
                Color.rgb(8, 204, 180),
                Color.rgb(34, 147, 251),
                Color.rgb(75, 100, 227),
                Color.rgb(143, 91, 255),
                Color.rgb(226, 67, 252),
                Color.rgb(253, 99, 145),
            ),
        )

    /**
     * List of annotation types that are always supported by stylus devices.
     */
    @JvmField
    val STYLUS_SUPPORTED_ANNOTATION_TYPES =
        Collections.unmodifiableList(
            listOf(
                AnnotationType.HIGHLIGHT,
                AnnotationType.STRIKEOUT,
                AnnotationType.UNDERLINE,
                AnnotationType.SQUIGGLY,
                AnnotationType.INK,
                AnnotationType.SQUARE,
                AnnotationType.CIRCLE,
                AnnotationType.LINE,
                AnnotationType.POLYGON,
                AnnotationType.POLYLINE,
            ),
        )

    /**
     * Default fill colors that we propose in our thumbnail annotation picker controller.
     */
    val ANNOTATION_PICKER_DEFAULT_FILL_COLORS =
        Collections.unmodifiableList(
            listOf(
                Color.TRANSPARENT,
                Color.rgb(255, 255, 255),
                Color.rgb(188, 198, 203),
                Color.rgb(130, 141, 147),
                Color.rgb(85, 93, 97),
                Color.rgb(0, 0, 0),
                Color.rgb(192, 39, 76),
                Color.rgb(223, 71, 79),
                Color.rgb(245, 164, 42),
                Color.rgb(254, 232, 49),
                Color.rgb(158, 214, 0),
                Color.rgb(63, 179, 60),
                Color.rgb(8, 204, 180),
                Color.rgb(34, 147, 251),
                Color.rgb(75, 100, 227),
                Color.rgb(143, 91, 255),
                Color.rgb(226, 67, 252),
                Color.rgb(253, 99, 145),
            ),
        )

    /**
     * Default fill colors that we propose in our thumbnail annotation picker controller for the content editing mode
     */
    val CONTENT_EDITING_PICKER_DEFAULT_FILL_COLORS =
        ANNOTATION_PICKER_DEFAULT_FILL_COLORS

    /**
     * Default colors that we propose in our color picker controller.
     */
    @JvmField
    val ANNOTATION_PICKER_DEFAULT_NOTE_COLORS =
        Collections.unmodifiableList(
            listOf(
                // Yellow
                Color.rgb(255, 238, 88),
                // Orange
                Color.rgb(255, 167, 38),
                // Red
                Color.rgb(239, 83, 80),
                // Pink
                Color.rgb(236, 64, 122),
                // Blue
                Color.rgb(66, 165, 245),
                // Green
                Color.rgb(102, 187, 106),
            ),
        )

    /**
     * Default highlighter colors that we propose in our thumbnail annotation picker controller.
     */
    val ANNOTATION_PICKER_DEFAULT_HIGHLIGHT_COLORS =
        Collections.unmodifiableList(
            listOf(
                // Red
                Color.rgb(244, 67, 54),
                // Green
                Color.rgb(139, 195, 74),
                // Blue
                Color.rgb(33, 150, 243),
                // Yellow
                Color.rgb(252, 237, 140),
                // Pink
                Color.rgb(233, 30, 99),
                // Grayscale
                Color.rgb(250, 250, 250),
                Color.rgb(224, 224, 224),
                Color.rgb(158, 158, 158),
                Color.rgb(66, 66, 66),
                Color.rgb(33, 33, 33),
            ),
        )

    /**
     * Default colors that we propose in our custom stamp color picker controller.
     */
    @JvmField
    val ANNOTATION_PICKER_DEFAULT_CUSTOM_STAMP_COLORS =
        Collections.unmodifiableList(
            listOf(
                0xFF7A000E.toInt(),
                0xFF35581A.toInt(),
                0xFF141B4F.toInt(),
                0xFF32246D.toInt(),
                0xFFC9A043.toInt(),
                // RED, GREEN, BLUE, YELLOW, PINK
                Color.rgb(244, 67, 54),
                Color.rgb(139, 195, 74),
                Color.rgb(33, 150, 243),
                Color.rgb(252, 237, 140),
                Color.rgb(233, 30, 99),
                0xFF58000A.toInt(),
                // GRAY - 300, GRAY - 500, GRAY - 700, BLACK
                Color.rgb(224, 224, 224),
                Color.rgb(158, 158, 158),
                Color.rgb(66, 66, 66),
                Color.rgb(0, 0, 0),
            ),
        )

    /**
     * Default icon names for custom note annotations.
     */
    val DEFAULT_NOTE_ANNOTATION_ICON_NAMES =
        Collections.unmodifiableList(
            listOf(
                "Comment",
                "RightPointer",
                "RightArrow",
                "Check",
                "Circle",
                "Cross",
                "Insert",
                "NewParagraph",
                "Note",
                "Paragraph",
                "Help",
                "Star",
            ),
        )

    /**
     * Map of note annotation icons.
     * - Maps icon names to the icon resources corresponding to the icon names.
     */
    private val noteAnnotationIconResources =
        Utilities.unmodifiableMap(
            Utilities.MapEntry.put("Comment", R.drawable.pspdf__note_icon_comment),
            Utilities.MapEntry.put("RightPointer", R.drawable.pspdf__note_icon_right_pointer),
            Utilities.MapEntry.put("RightArrow", R.drawable.pspdf__note_icon_right_arrow),
            Utilities.MapEntry.put("Check", R.drawable.pspdf__note_icon_check),
            Utilities.MapEntry.put("Circle", R.drawable.pspdf__note_icon_circle),
            Utilities.MapEntry.put("Cross", R.drawable.pspdf__note_icon_cross),
            Utilities.MapEntry.put("Insert", R.drawable.pspdf__note_icon_insert),
            Utilities.MapEntry.put("NewParagraph", R.drawable.pspdf__note_icon_new_paragraph),
            Utilities.MapEntry.put("Note", R.drawable.pspdf__note_icon_note),
            Utilities.MapEntry.put("Paragraph", R.drawable.pspdf__note_icon_paragraph),
            Utilities.MapEntry.put("Help", R.drawable.pspdf__note_icon_help),
            Utilities.MapEntry.put("Star", R.drawable.pspdf__note_icon_star),
            Utilities.MapEntry.put("Key", R.drawable.pspdf__note_icon_key),
        )

    /**
     * Default drawable for note annotations with unknown icons.
     */
    private val defaultNoteAnnotationIconResource = R.drawable.pspdf__note_icon_note

    /**
     * icon used for instant comments.
     */
    private val instantCommentIconResource = R.drawable.pspdf__note_icon_instant_comment

    /**
     * Map of file annotation icons.
     * - Maps icon names to the icon resources corresponding to the icon names.
     */
    private val fileAnnotationIconResources =
        Utilities.unmodifiableMap(
            Utilities.MapEntry.put("Graph", R.drawable.pspdf__file_icon_graph),
            Utilities.MapEntry.put("Paperclip", R.drawable.pspdf__file_icon_paperclip),
            Utilities.MapEntry.put("PushPin", R.drawable.pspdf__file_icon_push_pin),
            Utilities.MapEntry.put("Tag", R.drawable.pspdf__file_icon_tag),
        )

    /**
     * Default drawable for file annotations with unknown icons.
     */
    private val defaultFileAnnotationIconResource = R.drawable.pspdf__file_icon_paperclip

    /**
     * Applies the default creator name for the given annotation if it doesn't have one already.
     */
    @JvmStatic
    fun applyAnnotationCreator(annotationPreferences: AnnotationPreferencesManager, annotation: Annotation) {
        // Apply the default creator name only if the annotation doesn't have it set already.
        if (annotation.creator == null) {
            // We'll set the user's default name.
            annotationPreferences.getAnnotationCreator()?.let { annotation.setCreator(it) }
        }
    }

    /**
     * Gives the color a UI should show for an annotation. Stamps are the single special case.
     */
    @ColorInt
    @JvmStatic
    fun getAnnotationColor(annotation: Annotation): Int {
        // The cast to StampAnnotation relies on a STAMP type always being backed by that class;
        // any other class reporting STAMP would throw ClassCastException.
        return if (annotation.type == AnnotationType.STAMP) {
            // The stamp's color is derived by StampDrawableUtils rather than read from the base
            // color property.
            StampDrawableUtils.getStampColor(annotation as StampAnnotation)
        } else {
            // Every non-stamp type returns its stored color unchanged.
            annotation.color
        }
    }

    /**
     * Resolves the drawable for note, file and sound annotations. Any other annotation class
     * throws, so callers must filter by type before calling.
     */
    @JvmStatic
    fun getAnnotationIconRes(annotation: Annotation): Int {
        // If the annotation is a note with an icon, or an instant comment.
        return if (annotation is NoteAnnotation) {
            // Instant comments take priority over the note's own icon name, so a note with
            // comments shows the instant-comment icon whatever iconName says.
            if (annotation.internal.hasInstantComments()) {
                instantCommentIconResource
            } else {
                // The icon name is passed straight to the map lookup, which is case-sensitive:
                // "Star" matches, but "star" falls back to the default note drawable.
                val iconName: String = annotation.iconName
                // This is a non-local return from the function; the outer if-expression value on
                // this path is never used.
                return getNoteAnnotationIconRes(iconName)
            }
            // If the annotation is a file annotation with an icon.
        } else if (annotation is FileAnnotation) {
            // Unlisted file icon names, for example "Key", fall back to the paperclip drawable.
            return getFileAnnotationIconRes(annotation.iconName)
        } else if (annotation is SoundAnnotation) {
            // Sound annotations share one drawable regardless of their properties.
            return getSoundAnnotationIconRes()
        } else {
            // Reached for every class other than note, file and sound, including types that do
            // have icons elsewhere in getAnnotationTypeIcon.
            throw IllegalArgumentException("Only note and file annotations are supported.")
        }
    }

    /**
     * Maps an existing annotation back to the tool that would create it, paired with the variant
     * stored on its internal data. Measurement flags, calibration and callout points split a
     * single annotation type into several tools.
     */
    @JvmStatic
    fun getAnnotationToolForAnnotation(annotation: Annotation): androidx.core.util.Pair<AnnotationTool, AnnotationToolVariant> {
        // Stays NONE when no branch assigns. For example, this happens with a FREETEXT type whose
        // object is not a FreeTextAnnotation, or with a type that no tool converts to.
        var annotationTool = AnnotationTool.NONE

        when (annotation.type) {
            // Measurement circles map to the ellipse area tool; plain circles map to CIRCLE.
            AnnotationType.CIRCLE -> annotationTool =
                if (annotation.isMeasurement) {
                    AnnotationTool.MEASUREMENT_AREA_ELLIPSE
                } else {
                    AnnotationTool.CIRCLE
                }

            // The instance check means a FREETEXT type of another class leaves the tool at NONE
            // instead of throwing.
            AnnotationType.FREETEXT -> if (annotation is FreeTextAnnotation) {
                val callOutPoints = annotation.callOutPoints
                annotationTool =
                    if (!callOutPoints.isEmpty()) {
                        AnnotationTool.FREETEXT_CALLOUT
                    } else {
                        AnnotationTool.FREETEXT
                    }
            }

            // Calibration is only checked for measurement lines; a non-measurement line maps to
            // LINE even if it is marked as calibration.
            AnnotationType.LINE -> if (annotation.isMeasurement) {
                // A safe cast, so a measurement LINE that is not a LineAnnotation becomes
                // MEASUREMENT_DISTANCE rather than throwing.
                val lineAnnotation = annotation as? LineAnnotation
                annotationTool =
                    if (lineAnnotation != null && lineAnnotation.isCalibration) {
                        AnnotationTool.MEASUREMENT_SCALE_CALIBRATION
                    } else {
                        AnnotationTool.MEASUREMENT_DISTANCE
                    }
            } else {
                annotationTool = AnnotationTool.LINE
            }

            // Measurement polygons map to the polygonal area tool.
            AnnotationType.POLYGON -> annotationTool =
                if (annotation.isMeasurement) {
                    AnnotationTool.MEASUREMENT_AREA_POLYGON
                } else {
                    AnnotationTool.POLYGON
                }

            // Measurement polylines map to the perimeter tool.
            AnnotationType.POLYLINE -> annotationTool =
                if (annotation.isMeasurement) {
                    AnnotationTool.MEASUREMENT_PERIMETER
                } else {
                    AnnotationTool.POLYLINE
                }

            // Measurement squares map to the rectangular area tool.
            AnnotationType.SQUARE -> annotationTool =
                if (annotation.isMeasurement) {
                    AnnotationTool.MEASUREMENT_AREA_RECT
                } else {
                    AnnotationTool.SQUARE
                }

            else ->
                for (possibleTool in AnnotationTool.values()) {
                    // Scans the tools in enum declaration order, and the first tool whose
                    // toAnnotationType matches wins. When several tools map to one type,
                    // declaration order decides which one is returned.
                    if (annotation.type == possibleTool.toAnnotationType()) {
                        annotationTool = possibleTool
                        // Stopping here keeps the first match instead of letting later tools
                        // overwrite it.
                        break
                    }
                }
        }
        // The variant is read for every type, including when the tool stays NONE.
        val toolVariant = annotation.internal.variant

        // Uses the androidx Pair, the same type as the Pair import used by getLineEnds.
        return androidx.core.util.Pair<AnnotationTool, AnnotationToolVariant>(annotationTool, toolVariant)
    }

    /**
     * Overload that fills in AnnotationToolVariant.defaultVariant(). The variant only affects the
     * single branch below that compares it against the highlighter preset.
     */
    @ColorInt
    @JvmStatic
    fun getDefaultAnnotationColorSetting(
        context: Context,
        annotationTool: AnnotationTool,
    ): Int {
        // Delegates with named arguments so that the three-parameter overload holds all the color
        // rules.
        return getDefaultAnnotationColorSetting(
            context = context,
            annotationTool = annotationTool,
            annotationToolVariant = AnnotationToolVariant.defaultVariant(),
        )
    }

    /**
     * Picks a default color resource by the tool's ordinal position in AnnotationTool. Inserting
     * or reordering enum constants therefore changes which color each tool gets without any
     * compile error.
     */
    @ColorInt
    @JvmStatic
    fun getDefaultAnnotationColorSetting(
        context: Context,
        annotationTool: AnnotationTool,
        annotationToolVariant: AnnotationToolVariant,
    ): Int {
        // Branches are keyed by the tool's enum ordinal.
        return when (annotationTool.ordinal) {
            // Ordinal 26 returns a fully transparent color without touching resources.
            26 -> Color.TRANSPARENT
            // Ordinals 28 and 29 share the highlight resource, as do ordinal 1 and the else
            // branch.
            28, 29 -> ContextCompat.getColor(
                context,
                R.color.pspdf__color_default_highlight,
            )
            // Ordinal 5 reads the free-text color resource.
            5 -> ContextCompat.getColor(
                context,
                R.color.pspdf__color_default_freetext,
            )
            // Ordinal 3 reads the underline resource.
            3 -> ContextCompat.getColor(
                context,
                R.color.pspdf__color_default_underline,
            )
            // Ordinal 4 reads the squiggle resource.
            4 -> ContextCompat.getColor(
                context,
                R.color.pspdf__color_default_squiggle,
            )
            // Ordinal 2 reads the strikeout resource.
            2 -> ContextCompat.getColor(
                context,
                R.color.pspdf__color_default_strikeout,
            )
            // Ordinal 1 shares the highlight resource.
            1 -> ContextCompat.getColor(
                context,
                R.color.pspdf__color_default_highlight,
            )
            // This is the only branch that looks at the variant, so for every other ordinal the
            // variant argument is ignored.
            7 -> {
                // Equality with the HIGHLIGHTER preset variant selects the highlight color. Any
                // other variant, including the default or a custom one, falls through to the ink
                // color.
                if (annotationToolVariant == AnnotationToolVariant.fromPreset(AnnotationToolVariant.Preset.HIGHLIGHTER)) {
                    ContextCompat.getColor(
                        context,
                        R.color.pspdf__color_default_highlight,
                    )
                } else {
                    ContextCompat.getColor(
                        context,
                        R.color.pspdf__color_default_ink,
                    )
                }
            }
            // These six ordinals share the ink color resource.
            8, 11, 12, 13, 14, 15 -> ContextCompat.getColor(
                context,
                R.color.pspdf__color_default_ink,
            )
            // Ordinal 27 reads the redaction resource.
            27 -> ContextCompat.getColor(
                context,
                R.color.pspdf__color_default_redaction,
            )
            else -> ContextCompat.getColor(
                context,
                R.color.pspdf__color_default_highlight,
            )
        }
    }

    /**
     * Only the REDACTION tool gets an opaque default fill, which is black; every other tool starts
     * unfilled.
     */
    @ColorInt
    @JvmStatic
    fun getDefaultAnnotationFillColorSetting(annotationTool: AnnotationTool): Int {
        // The when matches on the enum constant, not its ordinal, so this method is unaffected by
        // enum reordering.
        return when (annotationTool) {
            AnnotationTool.REDACTION -> Color.BLACK
            else -> Color.TRANSPARENT
        }
    }

    /**
     * Returns the annotation's name when it is non-empty. Both null and "" fall back, so a link
     * whose name is "" yields the default description passed in.
     */
    private fun getDefaultDescription(
        annotation: Annotation,
        defaultDescription: String,
    ): String {
        // takeIf turns an empty name into null so that the elvis operator applies the fallback.
        return annotation.name?.takeIf { it.isNotEmpty() } ?: defaultDescription
    }

    /**
     * Builds the localized type label used as the fallback description. Instant comments override
     * the type, and unlisted types yield "", so descriptions built on it can come out empty.
     */
    private fun getDefaultStringForAnnotation(
        context: Context,
        type: AnnotationType,
        hasInstantComments: Boolean,
    ): String {
        // Checked before the type, so a highlight that has instant comments is labeled as instant
        // comments rather than as a highlight.
        return if (hasInstantComments) {
            LocalizationUtils.getString(context, R.string.pspdf__annotation_type_instantComments)
        } else {
            when (type) {
                AnnotationType.NOTE -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_note)
                AnnotationType.HIGHLIGHT -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_highlight)
                AnnotationType.STRIKEOUT -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_strikeout)
                AnnotationType.UNDERLINE -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_underline)
                AnnotationType.FREETEXT -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_freetext)
                AnnotationType.SQUIGGLY -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_squiggly)
                AnnotationType.INK -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_ink)
                AnnotationType.LINK -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_link)
                AnnotationType.CIRCLE -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_circle)
                AnnotationType.LINE -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_line)
                AnnotationType.STAMP -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_stamp)
                AnnotationType.RICHMEDIA -> LocalizationUtils.getString(
                    context,
                    R.string.pspdf__annotation_type_rich_media,
                )
                AnnotationType.SCREEN -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_screen)
                AnnotationType.SOUND -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_sound)
                AnnotationType.FILE -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_file)
                AnnotationType.SQUARE -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_square)
                AnnotationType.POLYGON -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_polygon)
                AnnotationType.POLYLINE -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_polyline)
                // Redaction annotations use the redaction label; types such as WIDGET or CARET
                // fall to the empty string below.
                AnnotationType.REDACT -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_redaction)
                else -> ""
            }
        }
    }

    /**
     * Util method that retrieves the document title from the given document.
     *
     * @param context  The context used to get the string resources if needed.
     * @param document The document to retrieve the title from.
     * @return The document title.
     */
    @JvmStatic
    fun getDocumentTitle(
        context: Context,
        document: PdfDocument,
    ): String {
        // Unchecked cast: any PdfDocument that is not an InternalPdfDocument throws
        // ClassCastException here.
        val pdfDocument = document as InternalPdfDocument
        // Documents without an image source use the PDF title. A null or empty title becomes the
        // localized unnamed-document string.
        if (pdfDocument.imageDocumentSource == null) {
            return document.title?.takeIf { it.isNotEmpty() }
                ?: LocalizationUtils.getString(context, R.string.pspdf__activity_title_unnamed_document)
        } else {
            // If the document is an image then we also want to display the name of the image.
            return document.imageDocumentSource?.let { DocumentSourceUtils.getTitle(it) }
                // If the document doesn't have a name yet we display a default string.
                ?: LocalizationUtils.getString(context, R.string.pspdf__unnamed_image_document)
        }
    }

    /**
     * Estimates the memory cost of rendering an overlay. It takes the screen size of the page
     * rect, clamps width and height separately, then multiplies by 4 per pixel. For example, a
     * 500.7 by 300.2 rect under the limits gives 500 * 300 * 4 = 600000.
     */
    @JvmStatic
    fun getExpectedRenderingSize(layoutParams: ViewGroup.LayoutParams): Int {
        // Layout params of any other class report 0, meaning no expected rendering cost.
        if (layoutParams is OverlayLayoutParams) {
            val overlayLayoutParams: OverlayLayoutParams = layoutParams as OverlayLayoutParams
            // The screen rect is used, so the estimate follows the current on-screen size of the
            // page area rather than PDF units.
            val rect: RectF = overlayLayoutParams.pageRect.getScreenRect()
            // toInt truncates the fractional part before clamping.
            val boundedWidth: Int = DrawingUtils.clampImageWidthToMaximum(rect.width().toInt(), -1, null)
            val boundedHeight: Int = DrawingUtils.clampImageHeightToMaximum(rect.height().toInt(), -1, null)
            // Plain Int arithmetic on the clamped values.
            return boundedWidth * boundedHeight * 4
        }
        return 0
    }

    /**
     * Map lookup with the paperclip drawable as the fallback for any name not among the four keys.
     */
    private fun getFileAnnotationIconRes(iconName: String): Int {
        return fileAnnotationIconResources[iconName] ?: defaultFileAnnotationIconResource
    }

    /**
     * Uses the annotation's contents when they are non-empty. Otherwise it uses the type label,
     * followed for real ink annotations by a comma and a plural line count. For example, no
     * contents and three lines gives the label, ", " and the plural string for 3.
     */
    private fun getInkDescription(
        context: Context,
        annotation: Annotation,
        defaultDescription: String,
    ): String {
        val stringBuilder = StringBuilder()
        val contents = annotation.contents
        // Non-empty contents replace the whole description, so the line count is then omitted.
        if (contents != null && contents.isNotEmpty()) {
            stringBuilder.append(contents)
        } else {
            stringBuilder.append(defaultDescription)
            // The type check guards the cast; a non-InkAnnotation of type INK gets only the
            // default description.
            if (annotation is InkAnnotation) {
                // The count is passed twice: once to select the plural form, and once as the
                // format argument.
                val lineCount = annotation.lines.size
                stringBuilder
                    .append(", ")
                    .append(
                        LocalizationUtils.getQuantityString(
                            context,
                            R.plurals.pspdf__lines_number,
                            null,
                            lineCount,
                            lineCount,
                        ),
                    )
            }
        }
        return stringBuilder.toString()
    }

    /**
     * Returns the start and end styles for the types that have them, and null for all others.
     * Callers must treat null as "no line ends" rather than as an error.
     */
    @JvmStatic
    fun getLineEnds(annotation: Annotation): Pair<LineEndType, LineEndType>? {
        return when (annotation.type) {
            // The cast relies on the LINE type being backed by LineAnnotation.
            AnnotationType.LINE -> (annotation as LineAnnotation).lineEnds
            AnnotationType.POLYLINE -> (annotation as PolylineAnnotation).lineEnds
            AnnotationType.FREETEXT -> {
                val freeTextAnnotation = annotation as FreeTextAnnotation
                // Only callout-intent free text has a line end; plain free text returns null even
                // if it has callout points.
                if (freeTextAnnotation.intent == FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT) {
                    // Callout free text has a single end, so the second slot is padded with NONE.
                    // setLineEnds accordingly ignores the second value for this type.
                    Pair(freeTextAnnotation.lineEnd, LineEndType.NONE)
                } else {
                    null
                }
            }
            else -> null
        }
    }

    /**
     * @return a human readable annotation description.
     */
    @JvmStatic
    fun getLocalizedDescriptionForAnnotation(
        context: Context,
        annotation: Annotation,
    ): String {
        // Builds the text shown for an annotation in lists and accessibility labels. Contents,
        // highlighted text, stamp titles, names or the localized type label are chosen depending
        // on the type.
        val annotationType = annotation.type
        // The fallback label is computed once for every type, even for the branches that ignore it
        // and use "" instead.
        val defaultStringForAnnotation = getDefaultStringForAnnotation(context, annotationType, annotation.internal.hasInstantComments())

        return when (annotationType) {
            // For these types, non-empty contents win and anything else falls back to the label.
            // Because of instant comments, a note with empty contents and comments reads as
            // instant comments.
            AnnotationType.NOTE,
            AnnotationType.FREETEXT,
            AnnotationType.CIRCLE,
            AnnotationType.LINE,
            AnnotationType.FILE,
            AnnotationType.SQUARE,
            AnnotationType.SOUND,
            AnnotationType.POLYGON,
            AnnotationType.POLYLINE,
            AnnotationType.REDACT, -> annotation.contents?.takeIf { it.isNotEmpty() } ?: defaultStringForAnnotation

            // Markup types prefer contents, then the highlighted text, then the label.
            AnnotationType.HIGHLIGHT,
            AnnotationType.STRIKEOUT,
            AnnotationType.UNDERLINE,
            AnnotationType.SQUIGGLY, -> getMarkupTextDescription(annotation, defaultStringForAnnotation)

            // Rich media and screen annotations ignore their contents and always show the type
            // label.
            AnnotationType.RICHMEDIA, AnnotationType.SCREEN -> defaultStringForAnnotation
            // These types have no label of their own, so only a non-empty name produces text;
            // otherwise the result is "".
            AnnotationType.WIDGET,
            AnnotationType.POPUP,
            AnnotationType.WATERMARK,
            AnnotationType.TRAPNET,
            AnnotationType.TYPE3D,
            AnnotationType.CARET, -> getDefaultDescription(annotation, "")
            // Stamps combine title and contents before falling back to the label.
            AnnotationType.STAMP -> getStampDescription(annotation, defaultStringForAnnotation)
            // Ink may append a line count when there are no contents.
            AnnotationType.INK -> getInkDescription(context, annotation, defaultStringForAnnotation)
            // Links show their name, or the link label when the name is null or empty.
            AnnotationType.LINK -> getDefaultDescription(annotation, defaultStringForAnnotation)
            else -> getDefaultDescription(annotation, "")
        }
    }

    private fun getMarkupTextDescription(
        annotation: Annotation,
        defaultDescription: String,
    ): String {
        val contents = annotation.contents
        // Both conditions must hold for contents to be used; null and "" both count as missing.
        return if (!annotation.internal.hasInstantComments() && !contents.isNullOrEmpty()) {
            // Contents are returned as is, with no trimming.
            contents
        } else {
            (annotation as? TextMarkupAnnotation)?.highlightedText.takeIf { !it.isNullOrEmpty() } ?: defaultDescription
        }
    }

    /**
     * Maps a note icon name to its display-name string resource. Unknown names, and names in a
     * different case such as "help", return 0, which is not a valid resource id, so callers must
     * check it.
     */
    @JvmStatic
    fun getNoteAnnotationIconDisplayNameRes(iconName: String): Int {
        // "Key" has a display name here and a drawable in the icon map, but it is not among
        // DEFAULT_NOTE_ANNOTATION_ICON_NAMES.
        return when (iconName) {
            "Help" -> R.string.pspdf__note_icon_help
            "RightArrow" -> R.string.pspdf__note_icon_right_arrow
            "Check" -> R.string.pspdf__note_icon_checkmark
            "Insert" -> R.string.pspdf__note_icon_insert_text
            "NewParagraph" -> R.string.pspdf__note_icon_new_paragraph
            "Cross" -> R.string.pspdf__note_icon_cross
            "Circle" -> R.string.pspdf__note_icon_circle
            "Paragraph" -> R.string.pspdf__note_icon_paragraph
            "RightPointer" -> R.string.pspdf__note_icon_right_pointer
            "Comment" -> R.string.pspdf__note_icon_comment
            "Star" -> R.string.pspdf__note_icon_star
            "Note" -> R.string.pspdf__note_icon_text_note
            "Key" -> R.string.pspdf__note_icon_key
            else -> 0
        }
    }

    /**
     * Map lookup that falls back to the generic note drawable for names without an entry.
     */
    @JvmStatic
    fun getNoteAnnotationIconRes(iconName: String): Int {
        return noteAnnotationIconResources[iconName] ?: defaultNoteAnnotationIconResource
    }

    /**
     * Returns the vertices for point-based types. A line is flattened from its pair into a
     * two-element list, and every other type returns an empty list rather than null.
     */
    @JvmStatic
    fun getPoints(annotation: Annotation): List<PointF> {
        return when (annotation.type) {
            AnnotationType.POLYLINE -> (annotation as PolylineAnnotation).points
            AnnotationType.POLYGON -> (annotation as PolygonAnnotation).points
            AnnotationType.LINE -> {
                val points = (annotation as LineAnnotation).points
                // The order is start point, then end point, which matches setPoints reading
                // indices 0 and 1 for lines.
                listOf(points.first, points.second)
            }
            // Free text returns its callout points whatever its intent, so plain free text usually
            // yields an empty list.
            AnnotationType.FREETEXT -> (annotation as FreeTextAnnotation).callOutPoints
            else -> listOf()
        }
    }

    /**
     * There is a single drawable for all sound annotations.
     */
    private fun getSoundAnnotationIconRes(): Int {
        return R.drawable.pspdf__ic_sound
    }

    /**
     * Joins the stamp title and contents with ": " when both are present. For example, title
     * "Approved" and contents "ok" gives "Approved: ok"; an empty title with "ok" gives "ok"; both
     * missing gives the default.
     */
    private fun getStampDescription(
        annotation: Annotation,
        defaultDescription: String,
    ): String {
        val stringBuilder = StringBuilder()
        // The title is appended even when empty. hasTitle records whether it contributed text,
        // which decides whether the separator is added.
        val hasTitle: Boolean = (annotation as? StampAnnotation)?.title?.let {
            stringBuilder.append(it)
            // The lambda's last expression becomes hasTitle; a null title or a non-stamp class
            // gives false through the elvis.
            it.isNotEmpty()
        } ?: false
        annotation.contents?.let {
            if (it.isNotEmpty()) {
                if (hasTitle) {
                    // The separator only appears between two non-empty parts, so there is never a
                    // leading ": ".
                    stringBuilder.append(": ")
                }
                stringBuilder.append(it)
            }
        }
        // An empty result, with no title and no contents, is replaced by the type label.
        return stringBuilder.toString().takeIf { it.isNotEmpty() } ?: defaultDescription
    }

    /**
     * Returns the title resource for a tool. Measurement, eraser and instant-comment tools get
     * specific titles before the generic per-type lookup.
     */
    @StringRes
    @JvmStatic
    fun getTitleForAnnotationTool(annotationTool: AnnotationTool): Int {
        return when (annotationTool) {
            AnnotationTool.MEASUREMENT_SCALE_CALIBRATION -> R.string.pspdf__calibrate_scale
            AnnotationTool.MEASUREMENT_DISTANCE -> R.string.pspdf__annotation_type_measure_distance
            AnnotationTool.MEASUREMENT_AREA_POLYGON -> R.string.pspdf__annotation_type_measure_polygonal_area
            AnnotationTool.MEASUREMENT_AREA_RECT -> R.string.pspdf__annotation_type_measure_rectangular_area
            AnnotationTool.MEASUREMENT_AREA_ELLIPSE -> R.string.pspdf__annotation_type_measure_elliptical_area
            AnnotationTool.MEASUREMENT_PERIMETER -> R.string.pspdf__annotation_type_measure_perimeter
            AnnotationTool.ERASER -> R.string.pspdf__annotation_type_eraser
            // Both instant-comment tools share one title.
            AnnotationTool.INSTANT_COMMENT_MARKER, AnnotationTool.INSTANT_HIGHLIGHT_COMMENT -> R.string.pspdf__annotation_type_instantComments
            else -> getTitleForAnnotationType(annotationTool.toAnnotationType())
        }
    }

    /**
     * Gives the title resource for an annotation type. Types without their own entry get the
     * generic annotations title.
     */
    @StringRes
    @JvmStatic
    fun getTitleForAnnotationType(annotationType: AnnotationType): Int {
        return when (annotationType) {
            AnnotationType.INK -> R.string.pspdf__edit_menu_ink
            AnnotationType.HIGHLIGHT -> R.string.pspdf__edit_menu_highlight
            AnnotationType.UNDERLINE -> R.string.pspdf__edit_menu_underline
            AnnotationType.SQUIGGLY -> R.string.pspdf__edit_menu_squiggly
            AnnotationType.STRIKEOUT -> R.string.pspdf__edit_menu_strikeout
            AnnotationType.FREETEXT -> R.string.pspdf__edit_menu_freetext
            AnnotationType.STAMP -> R.string.pspdf__annotation_type_stamp
            AnnotationType.LINE -> R.string.pspdf__annotation_type_line
            AnnotationType.CIRCLE -> R.string.pspdf__annotation_type_circle
            AnnotationType.SQUARE -> R.string.pspdf__annotation_type_square
            AnnotationType.POLYLINE -> R.string.pspdf__annotation_type_polyline
            AnnotationType.POLYGON -> R.string.pspdf__annotation_type_polygon
            AnnotationType.REDACT -> R.string.pspdf__annotation_type_redaction
            else -> R.string.pspdf__annotations
        }
    }

    /**
     * The when is exhaustive over ContentEditingStylingBarItem with no else, so adding a constant
     * to that enum fails compilation until a title is added here. It uses context.getString
     * directly instead of LocalizationUtils.
     */
    @JvmStatic
    fun getTitleForContentEditingStylingSheet(
        context: Context,
        activeContentEditingStylingItem: ContentEditingStylingBarItem,
    ): String {
        return when (activeContentEditingStylingItem) {
            ContentEditingStylingBarItem.FONT_NAME ->
                context.getString(R.string.pspdf__picker_font)

            ContentEditingStylingBarItem.LINE_SPACING ->
                context.getString(R.string.pspdf__content_editing_line_spacing)

            ContentEditingStylingBarItem.FONT_COLOR ->
                context.getString(R.string.pspdf__edit_menu_text_color)

            ContentEditingStylingBarItem.FONT_SIZE ->
                context.getString(R.string.pspdf__size)
        }
    }

    /**
     * An annotation is editable only if it is non-null, rendered and not read-only. Hidden,
     * no-view and reply annotations are therefore never editable, even without the READONLY flag.
     */
    @JvmStatic
    fun isAnnotationEditable(annotation: Annotation?): Boolean {
        return annotation != null &&
            isAnnotationRendered(annotation) &&
            !annotation.hasFlag(AnnotationFlags.READONLY)
    }

    /**
     * Decides whether an annotation can carry an attached note, and the order of checks matters.
     * Free text and notes are always excluded. Instant comments allow a note even on read-only
     * annotations. A non-editable annotation needs existing contents. Finally, AutoCAD SHX text is
     * excluded. For example, a read-only square with contents "x" passes unless its creator is the
     * SHX marker.
     */
    @JvmStatic
    fun isAnnotationNoteSupported(annotation: Annotation): Boolean {
        return if (annotation.type == AnnotationType.FREETEXT || annotation.type == AnnotationType.NOTE) {
            false
        } else if (annotation.internal.hasInstantComments()) {
            true
        } else if (!isAnnotationEditable(annotation) && annotation.contents.isNullOrEmpty()) {
            false
        } else {
            !isAutoCadShxText(annotation)
        }
    }

    /**
     * Null, HIDDEN, NOVIEW and reply annotations count as not rendered. isAnnotationEditable
     * builds on this check.
     */
    @JvmStatic
    fun isAnnotationRendered(annotation: Annotation?): Boolean {
        return annotation != null && !annotation
            .hasFlag(AnnotationFlags.HIDDEN) && !annotation
            .hasFlag(AnnotationFlags.NOVIEW) && !annotation.isReply
    }

    /**
     * The comparison ignores case, so "autocad shx text" also matches. A null creator compares
     * unequal and gives false.
     */
    @JvmStatic
    fun isAutoCadShxText(annotation: Annotation): Boolean {
        return "AutoCAD SHX Text".equals(annotation.creator, ignoreCase = true)
    }

    /**
     * A form element is fillable only if it is non-null, not read-only, and its annotation does
     * not have locked contents.
     */
    @JvmStatic
    fun isFormElementFillable(element: FormElement?): Boolean {
        return element != null && !element.isReadOnly && !element.annotation.hasLockedContents()
    }

    /**
     * Writes three text defaults straight into the annotation's internal property map under
     * numeric keys, which bypasses the typed setters. The text size written is
     * DEFAULT_TEXT_SIZE_PT, that is 18.
     */
    @JvmStatic
    fun setDefaultMeasurementTextProperties(annotation: Annotation) {
        // Set font.
        annotation.internal.properties.put(1001, Modules.getSystemFontManager().defaultAnnotationFont.get().name)

        // Set text size.
        annotation.internal.properties.put(1002, DEFAULT_TEXT_SIZE_PT)

        // Set text alignment.
        annotation.internal.properties.put(1005, FreeTextAnnotation.FreeTextTextJustification.CENTER.ordinal.toByte())
    }

    /**
     * Returns whether the line ends were applied. For a callout free text only the first argument
     * is written to its single lineEnd. Non-callout free text and other types are left unchanged
     * and return false.
     */
    @JvmStatic
    fun setLineEnds(
        annotation: Annotation,
        lineEndType1: LineEndType,
        lineEndType2: LineEndType,
    ): Boolean {
        // Dispatches by type and casts. The Boolean result tells the caller whether any end was
        // written, which lets one generic edit be applied to a mixed selection.
        return when (annotation.type) {
            AnnotationType.LINE -> {
                (annotation as LineAnnotation).setLineEnds(lineEndType1, lineEndType2)
                true
            }
            AnnotationType.POLYLINE -> {
                (annotation as PolylineAnnotation).setLineEnds(lineEndType1, lineEndType2)
                true
            }
            AnnotationType.FREETEXT -> {
                val freeTextAnnotation = annotation as FreeTextAnnotation
                if (freeTextAnnotation.intent == FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT) {
                    freeTextAnnotation.lineEnd = lineEndType1
                    true
                } else {
                    false
                }
            }
            else -> false
        }
    }

    /**
     * Shared by the font, text-size and thickness setters. It recomputes the free-text bounds for
     * the current configuration within availableSize, passing null as the last argument.
     */
    private fun updateFreeTextSize(
        annotation: FreeTextAnnotation,
        annotationConfigurationRegistry: AnnotationConfigurationRegistry,
        availableSize: Size,
    ) {
        // Need to update the bounding box of the annotation to match the new text size.
        FreeTextAnnotationExtensions.updateFollowingConfiguration(
            annotation,
            annotationConfigurationRegistry,
            availableSize,
            null,
        )
    }

    /**
     * @return annotation font or null if this annotation type doesn't support fonts or no font was set.
     */
    fun getAnnotationFont(annotation: Annotation): Font? {
        // Only free text has a font. Other types return null even if their appearance contains
        // text.
        return when (annotation.type) {
            AnnotationType.FREETEXT -> {
                val fontName = (annotation as FreeTextAnnotation).fontName
                // A font known to the system font manager is returned as is.
                val font = Modules.getSystemFontManager().getFontByName(fontName)
                // An unknown but non-empty name is wrapped in a new Font so the name is still
                // reported; a null or empty name yields null.
                font ?: if (!fontName.isNullOrEmpty()) Font(fontName) else null
            }
            else -> null
        }
    }

    /**
     * @return annotation outline color.
     */
    fun getAnnotationOutlineColor(annotation: Annotation): Int {
        // Only redactions have an outline color. Every other type reports 0, which equals
        // Color.TRANSPARENT.
        return when (annotation.type) {
            AnnotationType.REDACT -> {
                (annotation as RedactionAnnotation).outlineColor
            }
            else -> 0
        }
    }

    /**
     * @return annotation overlay text or null if it doesn't have one.
     */
    fun getAnnotationOverlayText(annotation: Annotation): String? {
        // Only redactions carry overlay text; a redaction without text also returns null.
        return when (annotation.type) {
            AnnotationType.REDACT -> {
                (annotation as RedactionAnnotation).overlayText
            }
            else -> null
        }
    }

    /**
     * @return whether annotation should repeat overlay text.
     */
    fun getAnnotationRepeatOverlayText(annotation: Annotation): Boolean {
        // Non-redactions report false, the same value as a redaction that does not repeat its
        // text.
        return when (annotation.type) {
            AnnotationType.REDACT -> {
                (annotation as RedactionAnnotation).shouldRepeatOverlayText()
            }
            else -> false
        }
    }

    /**
     * @return annotation text size in pt, or -1 if it doesn't support it.
     */
    fun getAnnotationTextSize(annotation: Annotation): Int {
        // The float text size is truncated toward zero, so 12.7 becomes 12. The identity check ===
        // behaves like == for enum constants.
        return if (annotation.type === AnnotationType.FREETEXT) {
            (annotation as FreeTextAnnotation).textSize.toInt()
        } else {
            INVALID_THICKNESS
        }
    }

    /**
     * @return annotation border thickness in pt, or -1 if it doesn't support it.
     */
    fun getAnnotationThickness(annotation: Annotation): Int {
        // Reads the stroke width that the thickness slider edits. Square, free-text and circle
        // annotations use the border width, while line-based and ink annotations use the line
        // width. Every value is truncated to Int, so 2.5 becomes 2.
        return when (annotation.type) {
            AnnotationType.SQUARE, AnnotationType.FREETEXT, AnnotationType.CIRCLE -> annotation.borderWidth.toInt()

            // These three types are read through the BaseLineAnnotation cast, so they share one
            // property path.
            AnnotationType.POLYGON, AnnotationType.POLYLINE, AnnotationType.LINE -> (annotation as BaseLineAnnotation).lineWidth.toInt()

            AnnotationType.INK -> (annotation as InkAnnotation).lineWidth.toInt()

            else -> INVALID_THICKNESS
        }
    }

    /**
     * Returns the list icon for an annotation type, or null for types without an icon.
     */
    fun getAnnotationTypeIcon(annotation: Annotation): Int? {
        // Instant comments override the type icon for every annotation type.
        if (annotation.internal.hasInstantComments()) {
            return R.drawable.pspdf__ic_instant_comment
        }

        return when (annotation.type) {
            AnnotationType.HIGHLIGHT -> R.drawable.pspdf__ic_highlight
            AnnotationType.STRIKEOUT -> R.drawable.pspdf__ic_strikeout
            AnnotationType.UNDERLINE -> R.drawable.pspdf__ic_underline
            AnnotationType.SQUIGGLY -> R.drawable.pspdf__ic_squiggly
            // Notes reuse their per-icon drawable, so unknown icon names give the generic note
            // drawable.
            AnnotationType.NOTE -> getNoteAnnotationIconRes((annotation as NoteAnnotation).iconName)
            // Free text is split by intent, not by callout points, consistent with getLineEnds.
            AnnotationType.FREETEXT -> if ((annotation as FreeTextAnnotation).intent == FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT) {
                R.drawable.pspdf__ic_freetext_callout
            } else {
                R.drawable.pspdf__ic_freetext
            }
            AnnotationType.INK -> R.drawable.pspdf__ic_stylus
            AnnotationType.LINK -> R.drawable.pspdf__ic_link
            AnnotationType.CIRCLE -> R.drawable.pspdf__ic_circle
            AnnotationType.LINE -> R.drawable.pspdf__ic_line
            AnnotationType.STAMP -> R.drawable.pspdf__ic_stamp
            AnnotationType.CARET -> R.drawable.pspdf__ic_caret
            AnnotationType.RICHMEDIA, AnnotationType.SCREEN -> R.drawable.pspdf__ic_richmedia
            AnnotationType.WIDGET -> R.drawable.pspdf__ic_widget
            AnnotationType.FILE -> R.drawable.pspdf__ic_file
            AnnotationType.POLYGON -> R.drawable.pspdf__ic_polygon
            AnnotationType.POLYLINE -> R.drawable.pspdf__ic_polyline
            AnnotationType.SQUARE -> R.drawable.pspdf__ic_square
            AnnotationType.SOUND -> R.drawable.pspdf__ic_sound
            AnnotationType.REDACT -> R.drawable.pspdf__ic_redaction
            else -> null
        }
    }

    /**
     * @return whether annotation should have a selection frame with resize handles, move icon, etc or not.
     */
    fun hasSelectionBoundingBox(annotation: Annotation): Boolean {
        // Branches are keyed by the annotation type's enum ordinal.
        return when (annotation.type.ordinal) {
            // Keyed by AnnotationType ordinal, so changing that enum's order silently changes the
            // result. Ordinals 11 and 19 never get a frame. Ordinals 20 and 21 get one only when
            // they are not measurements, and every other ordinal gets one.
            11, 19 -> false
            20, 21 -> !annotation.isMeasurement
            else -> true
        }
    }

    /**
     * @return whether annotation is draggable or not.
     */
    fun isAnnotationDraggable(annotation: Annotation): Boolean {
        // Text markup and redaction annotations are excluded, so only these five types are fixed
        // in place; every other type can be dragged.
        return when (annotation.type) {
            AnnotationType.HIGHLIGHT,
            AnnotationType.STRIKEOUT,
            AnnotationType.UNDERLINE,
            AnnotationType.SQUIGGLY,
            AnnotationType.REDACT,
            -> false

            else -> true
        }
    }

    /**
     * @return whether FreeTextAnnotation intent is FREE_TEXT_CALLOUT or not.
     */
    fun isAnnotationStyleCallout(annotation: Annotation): Boolean {
        // The type check runs first, so the cast is only reached for FREETEXT; other types return
        // false.
        return annotation.type === AnnotationType.FREETEXT && (annotation as FreeTextAnnotation).intent == FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT
    }

    /**
     * Every property except the annotation note is shown in the inspector. The identity comparison
     * works because enum constants are singletons.
     */
    fun isSupportedByAnnotationInspector(property: AnnotationProperty): Boolean {
        return property !== AnnotationProperty.ANNOTATION_NOTE
    }

    /**
     * @return whether annotation font or no font was set successfully or not.
     */
    fun setAnnotationFont(
        annotation: Annotation,
        font: Font,
        availableSize: Size?,
        annotationConfigurationRegistry: AnnotationConfigurationRegistry?,
    ): Boolean {
        // Returns false for anything but free text. For free text it stores the font name and
        // returns true whether or not the bounds were re-fitted.
        return when (annotation.type) {
            AnnotationType.FREETEXT -> {
                val freeTextAnnotation: FreeTextAnnotation = annotation as FreeTextAnnotation
                // Only the name is stored on the annotation, not the Font object.
                freeTextAnnotation.fontName = font.name
                // Both the size and the registry are needed for a re-fit; if either is null, the
                // box keeps its old bounds while the font changes.
                if (availableSize != null && annotationConfigurationRegistry != null) {
                    updateFreeTextSize(
                        freeTextAnnotation,
                        annotationConfigurationRegistry,
                        availableSize,
                    )
                }
                true
            }
            else -> false
        }
    }

    /**
     * @return whether annotation outline color was set successfully or not.
     */
    fun setAnnotationOutlineColor(
        annotation: Annotation,
        @ColorInt color: Int,
    ): Boolean {
        // Only redactions accept an outline color, so every other type returns false and is left
        // unchanged.
        return when (annotation.type) {
            AnnotationType.REDACT -> {
                (annotation as RedactionAnnotation).outlineColor = color
                true
            }
            else -> false
        }
    }

    /**
     * @return whether annotation overlay text or no text was set successfully or not.
     */
    fun setAnnotationOverlayText(
        annotation: Annotation,
        overlayText: String?,
    ): Boolean {
        // A null overlay text is passed through, which lets a caller clear the text on a
        // redaction.
        return when (annotation.type) {
            AnnotationType.REDACT -> {
                (annotation as RedactionAnnotation).overlayText = overlayText
                true
            }
            else -> false
        }
    }

    /**
     * @return whether annotation overlay text repetition was set successfully or not.
     */
    fun setAnnotationRepeatOverlayText(
        annotation: Annotation,
        shouldRepeatOverlayText: Boolean,
    ): Boolean {
        // Only redactions accept the repeat flag; every other type returns false without any
        // change.
        return when (annotation.type) {
            AnnotationType.REDACT -> {
                (annotation as RedactionAnnotation).setRepeatOverlayText(shouldRepeatOverlayText)
                true
            }
            else -> false
        }
    }

    /**
     * @return whether annotation text size was set successfully or not.
     */
    fun setAnnotationTextSize(
        annotation: Annotation,
        textSize: Int,
        availableSize: Size?,
        annotationConfigurationRegistry: AnnotationConfigurationRegistry?,
    ): Boolean {
        // Only free text has a text size; the Int is widened to Float on storage, so fractional
        // sizes cannot be set through here.
        return if (annotation.type === AnnotationType.FREETEXT) {
            val freeTextAnnotation: FreeTextAnnotation = annotation as FreeTextAnnotation
            freeTextAnnotation.setTextSize(textSize.toFloat())
            // As with the font setter, the bounds are re-fitted only when both optional arguments
            // are present.
            if (availableSize != null && annotationConfigurationRegistry != null) {
                updateFreeTextSize(
                    freeTextAnnotation,
                    annotationConfigurationRegistry,
                    availableSize,
                )
            }
            true
        } else {
            false
        }
    }

    /**
     * @return whether annotation border thickness was set successfully or not.
     */
    fun setAnnotationThickness(
        annotation: Annotation,
        thickness: Int,
        availableSize: Size?,
        annotationConfigurationRegistry: AnnotationConfigurationRegistry?,
    ): Boolean {
        // Writes the stroke width for the same types that getAnnotationThickness reads, with the
        // Int converted to Float. Circles and squares use the base border width, while line and
        // ink types use their line width.
        return when (annotation.type) {
            AnnotationType.CIRCLE, AnnotationType.SQUARE -> {
                annotation.setBorderWidth(thickness.toFloat())
                true
            }

            AnnotationType.POLYGON -> {
                (annotation as BaseLineAnnotation).setLineWidth(thickness.toFloat())
                true
            }

            AnnotationType.POLYLINE -> {
                (annotation as BaseLineAnnotation).setLineWidth(thickness.toFloat())
                true
            }

            AnnotationType.LINE -> {
                (annotation as BaseLineAnnotation).setLineWidth(thickness.toFloat())
                true
            }

            AnnotationType.INK -> {
                (annotation as InkAnnotation).setLineWidth(thickness.toFloat())
                true
            }

            AnnotationType.FREETEXT -> {
                // The border is set on the base Annotation before the class check, so a FREETEXT
                // of another class still gets the width and returns true.
                annotation.borderWidth = thickness.toFloat()

                // Need to update the bounding box of the annotation to match the new text size.
                if (annotation is FreeTextAnnotation && availableSize != null && annotationConfigurationRegistry != null) {
                    updateFreeTextSize(
                        annotation,
                        annotationConfigurationRegistry,
                        availableSize,
                    )
                }
                true
            }

            else -> false
        }
    }

    /**
     * @return whether annotation points were set successfully or not.
     */
    fun setPoints(
        annotation: Annotation,
        points: List<PointF>,
        withoutCoreSync: Boolean,
    ): Boolean {
        // Writes the vertices for point-based types. With withoutCoreSync, the points go to the
        // internal setter instead of the public one. Free text ignores that flag.
        return when (annotation.type) {
            AnnotationType.POLYLINE -> {
                if (!withoutCoreSync) {
                    (annotation as PolylineAnnotation).setPoints(points)
                } else {
                    annotation.internal.setPointsWithoutCoreSync(points)
                }
                true
            }

            AnnotationType.POLYGON -> {
                if (!withoutCoreSync) {
                    (annotation as PolygonAnnotation).setPoints(points)
                } else {
                    annotation.internal.setPointsWithoutCoreSync(points)
                }
                true
            }

            AnnotationType.LINE -> {
                // A line needs at least two points. Fewer are rejected before anything is written,
                // so an empty list returns false.
                if (points.size < 2) {
                    return false
                }
                // The public path reads only the first two points and ignores any others.
                if (!withoutCoreSync) {
                    (annotation as LineAnnotation).setPoints(points[0], points[1])
                } else {
                    // The unsynced path receives the whole list, so extra points are not trimmed
                    // here.
                    annotation.internal.setPointsWithoutCoreSync(points)
                }
                true
            }

            // Callout points are replaced wholesale whatever the free text's intent, and no count
            // is checked.
            AnnotationType.FREETEXT -> {
                (annotation as FreeTextAnnotation).callOutPoints = points
                true
            }

            else -> false
        }
    }

    /**
     * Only stamps keep their aspect ratio while resizing.
     */
    fun shouldMaintainAnnotationAspectRatio(annotation: Annotation): Boolean {
        return annotation.type == AnnotationType.STAMP
    }

    /**
     * Snapping applies to resizable annotations that are not measurements and not lines.
     */
    fun shouldSnapToResizeGuides(annotation: Annotation): Boolean {
        return annotation.isResizable && !annotation.isMeasurement && annotation.type != AnnotationType.LINE
    }
}
