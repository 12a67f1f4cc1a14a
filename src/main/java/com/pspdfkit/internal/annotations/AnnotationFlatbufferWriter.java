/*
 * Turns the dirty entries of an annotation property map into FlatBuffers AnnotationProperties
 * tables, keyed by numeric field ids. A writer comes from readFrom and has two passes over the
 * same dirty ids. writeUpdatedPropertiesTo first calls preCreateNecessaryObjects to build strings,
 * vectors and nested tables, then opens the table and adds each field. writeDeletedPropertiesTo
 * builds a separate table in which each dirty field no longer in the map gets an empty string or a
 * zero date. In the update pass, a dirty id with no case throws.
 */
package com.pspdfkit.internal.annotations;

import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.o0_2;
import androidx.collection.q2_2;

import com.pspdfkit.annotations.BlendMode;
import com.pspdfkit.annotations.BorderEffect;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.annotations.MediaWindowType;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.measurements.MeasurementPrecision;
import com.pspdfkit.annotations.measurements.Scale;
import com.pspdfkit.annotations.note.AuthorState;
import com.pspdfkit.annotations.sound.AudioEncoding;
import com.pspdfkit.internal.annotations.actions.AdditionalActions;
import com.pspdfkit.internal.annotations.actions.flatbuffers.ActionFlatbufferConverters;
import com.pspdfkit.internal.core.FlatbufferConverters;
import com.pspdfkit.internal.datastructures.Quadrilateral;
import com.pspdfkit.internal.fbs.AnnotationProperties;
import com.pspdfkit.internal.fbs.Date;
import com.pspdfkit.internal.fbs.DrawingPoint;
import com.pspdfkit.internal.fbs.JsonObject;
import com.pspdfkit.internal.fbs.Line;
import com.pspdfkit.internal.fbs.Point;
import com.pspdfkit.internal.vendor.flatbuffers.FlatBufferBuilder;
import com.pspdfkit.utils.EdgeInsets;
import com.pspdfkit.utils.PdfLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes flatbuffer data from the annotation property map. Not all the properties are converted here.
 */
public final class AnnotationFlatbufferWriter {

    /**
     * Tag passed to PdfLog.d when annotation custom data cannot be serialized to a JSON string in
     * preCreateNecessaryObjects.
     */
    private final String LOG_TAG = "PSPDF.AnnotFlatbuffWrt";

    /**
     * Source of both the dirty field ids and their values. Only the reference is stored, so
     * changes made to the map before a write call are seen by that write.
     */
    @o0_2
    private final AnnotationPropertyMap propertyMap;

    /**
     * Constructs a writer for the given property map.
     *
     * @param propertyMap A property map to be used.
     */
    private AnnotationFlatbufferWriter(@o0_2 AnnotationPropertyMap propertyMap) {
        this.propertyMap = propertyMap;
    }

    /**
     * Create non-fixed size flatbuffer properties (e.g. strings) and put them in map to later
     * re-use it.
     *
     * @param builder A {@link FlatBufferBuilder} used to pre-create objects.
     * @return A map containing <field ID, offset> pairs.
     */
    @o0_2
    private q2_2<Object> preCreateNecessaryObjects(@o0_2 final FlatBufferBuilder builder) {
        // Holds one entry per dirty field, filled before the AnnotationProperties table is
        // started. FlatBuffers cannot create strings, vectors or tables while another table is
        // being built, so every such object has to exist first. writeUpdatedPropertiesTo only adds
        // these prepared offsets to the table.
        final q2_2<Object> preCreatedOffsets = new q2_2<>();

        // Create string objects etc.
        for (Integer fieldId : this.propertyMap.getDirtyFields()) {
            switch (fieldId) {
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 1001:
                case 4000:
                case 6001:
                case 6002:
                case 20:
                case 21:
                    // Create string value.
                    String stringValue = this.propertyMap.getString(fieldId);
                    if (stringValue != null) {
                        preCreatedOffsets.o(fieldId, builder.createString(stringValue));
                    }
                    break;
                case 9001:
                    JSONObject customData =
                            this.propertyMap.get(fieldId, JSONObject.class);
                    if (customData != null) {
                        try {
                            // The JSON text must exist as a FlatBuffers string before
                            // createJsonObject, because the JsonObject table stores that string's
                            // offset. If serialization throws, the error is logged and the field
                            // keeps the fallback value.
                            String encodedCustomData = customData.toString(0);
                            if (encodedCustomData != null) {
                                preCreatedOffsets.o(
                                        fieldId,
                                        JsonObject.createJsonObject(
                                                builder, builder.createString(encodedCustomData)));
                            }
                        } catch (JSONException e) {
                            PdfLog.d(
                                    LOG_TAG, e, "Can't serialize annotation custom data to string");
                        }
                    }
                    break;
                case 15:
                    // An absent dash array becomes an empty list, so field 15 always gets a real
                    // vector offset, possibly of length zero, and never needs the fallback.
                    List<Integer> intList =
                            this.propertyMap.get(fieldId, List.class, Collections.emptyList());
                    preCreatedOffsets.o(fieldId, toFbsDashArrayOffset(intList, builder));
                    break;
                case 102:
                    List<?> lineEndsList = this.propertyMap.get(fieldId, ArrayList.class);
                    if (lineEndsList != null) {
                        preCreatedOffsets.o(fieldId, toFbsLineEndsOffset(lineEndsList, builder));
                    }
                    break;
                case 100:
                    List<List<PointF>> lines =
                            (List<List<PointF>>) this.propertyMap.get(fieldId, Object.class);
                    if (lines != null) {
                        preCreatedOffsets.o(fieldId, toFbsLinesOffset(lines, builder));
                    }
                    break;
                case 103:
                    List<?> points = (List<?>) this.propertyMap.get(fieldId, Object.class);
                    if (points != null) {
                        preCreatedOffsets.o(fieldId, toFbsPointsOffset(points, builder));
                    }
                    break;
                case 5001:
                    List<?> quads = (List<?>) this.propertyMap.get(fieldId, Object.class);
                    if (quads != null) {
                        preCreatedOffsets.o(fieldId, toFbsQuadsOffset(quads, builder));
                    }
                    break;
                case 26:
                case 27:
                    String stringGroupOrVariant = this.propertyMap.getString(fieldId);
                    if (stringGroupOrVariant != null) {
                        preCreatedOffsets.o(fieldId, builder.createString(stringGroupOrVariant));
                    }
                    break;
                // Fields 9 and 22 are both converted from a RectF here. writeUpdatedPropertiesTo
                // converts these rectangles again itself rather than reading this entry.
                case 9:
                    preCreatedOffsets.o(
                            fieldId,
                            FlatbufferConverters.toFbsRectOffset(
                                    this.propertyMap.get(fieldId, RectF.class), builder));
                    break;
                case 22:
                    preCreatedOffsets.o(
                            fieldId,
                            FlatbufferConverters.toFbsRectOffset(
                                    this.propertyMap.get(fieldId, RectF.class), builder));
                    break;
                case 3000:
                    // The action is converted into its own nested table now, because it cannot be
                    // built once the properties table is open.
                    Action actionOnTap = this.propertyMap.get(fieldId, Action.class);
                    if (actionOnTap != null) {
                        preCreatedOffsets.o(
                                fieldId,
                                ActionFlatbufferConverters.toFbsActionOffset(actionOnTap, builder));
                    }
                    break;
                case 7002:
                    String asset = this.propertyMap.getString(fieldId);
                    if (asset != null) {
                        preCreatedOffsets.o(fieldId, builder.createString(asset));
                    }
                    break;
                case 3001:
                    // Additional actions are also converted into a nested table before the
                    // properties table starts, like the single action for field 3000.
                    AdditionalActions additionalActions = this.propertyMap.get(fieldId, AdditionalActions.class);
                    if (additionalActions != null) {
                        preCreatedOffsets.o(
                                fieldId, ActionFlatbufferConverters.toFbsAnnotationActionsOffset(additionalActions, builder));
                    }
                    break;
                case 8002:
                    String overlayText = this.propertyMap.getString(fieldId);
                    if (overlayText != null) {
                        preCreatedOffsets.o(fieldId, builder.createString(overlayText));
                    }
                    break;
                default:
                    break;
            }
            // If something is not created (e.g. due to error) assume 0 (default value).
            if (!(preCreatedOffsets.k(fieldId) >= 0 && preCreatedOffsets.h(fieldId) != null)) {
                preCreatedOffsets.o(fieldId, 0);
            }
        }

        return preCreatedOffsets;
    }

    /**
     * Creates a writer for the specified property map.
     *
     * @param annotationProperties A property map to read the data from.
     * @return A {@link AnnotationFlatbufferWriter} that is suitable for use with the data.
     */
    @o0_2
    public static AnnotationFlatbufferWriter readFrom(@o0_2 AnnotationPropertyMap annotationProperties) {
        // Only wraps the map; no conversion happens until one of the write methods is called with
        // a builder.
        return new AnnotationFlatbufferWriter(annotationProperties);
    }

    private int toFbsDashArrayOffset(@o0_2 List<Integer> dashArray, @o0_2 FlatBufferBuilder builder) {
        // A null element keeps the array's default 0. For example, [3, null, 5] is written as {3,
        // 0, 5}, and an empty list gives an empty vector.
        int[] primDashArray = new int[dashArray.size()];
        for (int j = 0; j < dashArray.size(); ++j) {
            Integer value = dashArray.get(j);
            if (value != null) {
                primDashArray[j] = value;
            }
        }
        return AnnotationProperties.createDashArrayVector(builder, primDashArray);
    }

    private int toFbsEdgeInsetOffset(@o0_2 EdgeInsets edgeInsets, @o0_2 FlatBufferBuilder builder) {
        // Arguments go in the order top, left, bottom, right. Swapping them would silently
        // exchange insets, since all four are plain numbers.
        return com.pspdfkit.internal.fbs.EdgeInsets.createEdgeInsets(
                builder, edgeInsets.top, edgeInsets.left, edgeInsets.bottom, edgeInsets.right);
    }

    private int toFbsLineEndsOffset(@o0_2 List<?> lineEndsList, @o0_2 FlatBufferBuilder builder) {
        // Each element must be a LineEndType. Its enum ordinal is stored as a short, so the
        // vector's meaning depends on the enum's declaration order. Any other element type throws
        // ClassCastException.
        short[] shortLineEnds = new short[lineEndsList.size()];
        for (int j = 0; j < lineEndsList.size(); ++j) {
            shortLineEnds[j] = (short) ((LineEndType) lineEndsList.get(j)).ordinal();
        }

        return AnnotationProperties.createLineEndsVector(builder, shortLineEnds);
    }

    private int toFbsLinesOffset(@o0_2 List<List<PointF>> linesList, @o0_2 FlatBufferBuilder builder) {
        // Collects one Line table offset per inner list, in list order. These offsets are then
        // handed to createLinesVector as one array.
        int[] fbsLines = new int[linesList.size()];
        int i = 0;
        for (List<PointF> linePoints : linesList) {
            // Each line's point vector and its Line table are finished before the next line
            // starts, because FlatBuffers allows only one object under construction at a time.
            Line.startDrawingPointsVector(builder, linePoints.size());
            // FlatBufferBuilder writes back to front, so the points are prepended from last to
            // first. That way the vector reads in the list's original order, e.g. p0, p1, p2 stay
            // p0, p1, p2.
            for (int j = linePoints.size() - 1; j >= 0; --j) {
                PointF linePoint = linePoints.get(j);
                // The third DrawingPoint component is always written as 0 for these points.
                DrawingPoint.createDrawingPoint(
                        builder, linePoint.x, linePoint.y, 0.f);
            }
            int drawingPointsOffset = builder.endVector();

            Line.startLine(builder);
            Line.addDrawingPoints(builder, drawingPointsOffset);
            // The Line table for this line has to be ended before the next line's vector starts;
            // its offset goes into the array slot for this line.
            fbsLines[i++] = Line.endLine(builder);
        }
        return AnnotationProperties.createLinesVector(builder, fbsLines);
    }

    private int toFbsPointsOffset(@o0_2 List<?> pointsList, @o0_2 FlatBufferBuilder builder) {
        // Point is a struct, so values are written inline right after the vector is started, with
        // no offsets to collect. They are looped in reverse for the same back-to-front reason as
        // the lines.
        AnnotationProperties.startPointsVector(builder, pointsList.size());
        for (int j = pointsList.size() - 1; j >= 0; --j) {
            PointF point = (PointF) pointsList.get(j);
            Point.createPoint(builder, point.x, point.y);
        }
        return builder.endVector();
    }

    private int toFbsQuadsOffset(@o0_2 List<?> quadsList, @o0_2 FlatBufferBuilder builder) {
        // Each Quadrilateral is written inline as a struct of eight corner coordinates. The loop
        // runs in reverse so the vector keeps the list order.
        AnnotationProperties.startQuadrilateralsVector(builder, quadsList.size());
        for (int j = quadsList.size() - 1; j >= 0; --j) {
            // Every element must be a Quadrilateral, otherwise the cast throws ClassCastException.
            Quadrilateral quadrilateral = (Quadrilateral) quadsList.get(j);
            com.pspdfkit.internal.fbs.Quadrilateral.createQuadrilateral(
                    builder,
                    quadrilateral.topLeftX,
                    quadrilateral.topLeftY,
                    quadrilateral.topRightX,
                    quadrilateral.topRightY,
                    quadrilateral.bottomLeftX,
                    quadrilateral.bottomLeftY,
                    quadrilateral.bottomRightX,
                    quadrilateral.bottomRightY);
        }
        return builder.endVector();
    }

    /**
     * Used to write the deleted values.
     *
     * @param builder A {@link FlatBufferBuilder} used for the write.
     * @return The offset to the {@link AnnotationProperties} object representing a deleted annotation property.
     */
    public int writeDeletedPropertiesTo(@o0_2 FlatBufferBuilder builder) {
        // Write out any deleted properties. First write out an empty string so we have it
        // in memory for writing the various deleted annotation properties.
        final int emptyString = builder.createString("");

        // Start the properties table.
        AnnotationProperties.startAnnotationProperties(builder);
        // A dirty field that is still in the map is an update, not a deletion. It is skipped here
        // and written by writeUpdatedPropertiesTo.
        for (final int fieldId : this.propertyMap.getDirtyFields()) {
            if (this.propertyMap.containsKey(fieldId)) {
                continue;
            }

            // The switch has no default branch, so a removed field without a case here, such as a
            // color or the bounding box, is left out of the deletion table without error.
            switch (fieldId) {
                case 2:
                    AnnotationProperties.addName(builder, emptyString);
                    break;
                case 3:
                    AnnotationProperties.addContents(builder, emptyString);
                    break;
                case 4:
                    AnnotationProperties.addSubject(builder, emptyString);
                    break;
                case 5:
                    AnnotationProperties.addRichTextContents(builder, emptyString);
                    break;
                case 6:
                    AnnotationProperties.addCreator(builder, emptyString);
                    break;
                case 7:
                    // A zero date marks the deleted date.
                    AnnotationProperties.addCreationDate(builder, Date.createDate(builder, 0L));
                    break;
                case 8:
                    // A zero date marks the deleted date.
                    AnnotationProperties.addLastModifiedDate(builder, Date.createDate(builder, 0L));
                    break;
                case 4000:
                    AnnotationProperties.addIconName(builder, emptyString);
                    break;
                case 1001:
                    AnnotationProperties.addFontName(builder, emptyString);
                    break;
                case 15:
                    // The dash array is a vector in the update table, but a deletion is marked
                    // with the shared empty-string offset like the other fields.
                    AnnotationProperties.addDashArray(builder, emptyString);
                    break;
                case 6001:
                    AnnotationProperties.addSubText(builder, emptyString);
                    break;
                case 26:
                    AnnotationProperties.addVariant(builder, emptyString);
                    break;
                case 27:
                    AnnotationProperties.addGroup(builder, emptyString);
                    break;
                case 3000:
                    AnnotationProperties.addAction(builder, emptyString);
                    break;
                case 6002:
                    AnnotationProperties.addStampTitle(builder, emptyString);
                    break;
                case 9001:
                    AnnotationProperties.addCustomData(builder, emptyString);
                    break;
                case 11002:
                    // The measurement scale is also marked deleted with the empty-string offset,
                    // although updates write it through toFbsScaleOffset.
                    AnnotationProperties.addMeasurementScale(builder, emptyString);
                    break;
                case 22:
                    AnnotationProperties.addContentSize(builder, emptyString);
                    break;
                case 3001:
                    AnnotationProperties.addAdditionalActions(builder, emptyString);
                    break;
                case 8002:
                    AnnotationProperties.addOverlayText(builder, emptyString);
                    break;
            }
        }
        return AnnotationProperties.endAnnotationProperties(builder);
    }

    /**
     * Used to write the updated values.
     *
     * @param builder A {@link FlatBufferBuilder} used for the write.
     * @return An offset to the built annotation properties.
     */
    public int writeUpdatedPropertiesTo(@o0_2 FlatBufferBuilder builder) {
        // Only the dirty fields are written.
        final q2_2<Object> preCreatedOffsets =
                preCreateNecessaryObjects(builder);
        // Start the properties table.
        AnnotationProperties.startAnnotationProperties(builder);
        // With default forcing on, a dirty field set to its schema default value, such as a line
        // width of 0, is still written rather than left out. A missing value would look like no
        // change. The flag is never reset here, so it stays on for later use of this builder.
        builder.forceDefaults(true);
        // The iteration order of the dirty fields decides the order of the add calls, but each add
        // targets its own slot, so the order does not change the result.
        for (final int fieldId : this.propertyMap.getDirtyFields()) {
            switch (fieldId) {
                // Fields 0 and 1 can be dirty but are consumed without writing anything. Without
                // these cases they would reach the default branch and throw.
                case 0:
                case 1:
                    // These fields are not written.
                    break;
                case 2:
                    // For string-like fields, a key absent from the map means the field was
                    // deleted. Nothing is added here, and writeDeletedPropertiesTo marks it
                    // instead.
                    if (this.propertyMap.containsKey(fieldId)) {
                        AnnotationProperties.addName(builder, (Integer) preCreatedOffsets.h(fieldId));
                    }
                    break;
                case 3:
                    if (this.propertyMap.containsKey(fieldId)) {
                        AnnotationProperties.addContents(builder, (Integer) preCreatedOffsets.h(fieldId));
                    }
                    break;
                case 4:
                    if (this.propertyMap.containsKey(fieldId)) {
                        AnnotationProperties.addSubject(builder, (Integer) preCreatedOffsets.h(fieldId));
                    }
                    break;
                case 5:
                    if (this.propertyMap.containsKey(fieldId)) {
                        AnnotationProperties.addRichTextContents(builder, (Integer) preCreatedOffsets.h(fieldId));
                    }
                    break;
                case 6:
                    if (this.propertyMap.containsKey(fieldId)) {
                        AnnotationProperties.addCreator(builder, (Integer) preCreatedOffsets.h(fieldId));
                    }
                    break;
                case 7:
                    // A null date result leaves the field out. Like the alpha and color
                    // conversions, this depends on FlatbufferConverters returning null for a
                    // missing value.
                    Integer creationDate =
                            FlatbufferConverters.toFbsDateOffset(this.propertyMap.getDate(fieldId), builder);
                    if (creationDate != null) {
                        AnnotationProperties.addCreationDate(builder, creationDate);
                    }
                    break;
                case 8:
                    Integer lastModified =
                            FlatbufferConverters.toFbsDateOffset(this.propertyMap.getDate(fieldId), builder);
                    if (lastModified != null) {
                        AnnotationProperties.addLastModifiedDate(builder, lastModified);
                    }
                    break;
                case 12:
                    Integer alpha =
                            FlatbufferConverters.toFbsFloatOffset(this.propertyMap.getFloat(fieldId), builder);
                    if (alpha != null) {
                        AnnotationProperties.addAlpha(builder, alpha);
                    }
                    break;
                case 23:
                    // The enum is turned into a short for the table. A null result from the
                    // converter skips the field, so an absent blend mode writes nothing.
                    Short blendMode =
                            FlatbufferConverters.toFbsEnumOffset(
                                    this.propertyMap.get(fieldId, BlendMode.class));
                    if (blendMode != null) {
                        AnnotationProperties.addBlendMode(builder, blendMode.shortValue());
                    }
                    break;
                case 14:
                    Short borderStyle =
                            FlatbufferConverters.toFbsEnumOffset(
                                    this.propertyMap.get(fieldId, BorderStyle.class));
                    if (borderStyle != null) {
                        AnnotationProperties.addBorderStyle(builder, borderStyle.shortValue());
                    }
                    break;
                case 10:
                    Integer color =
                            FlatbufferConverters.toFbsColorOffset(this.propertyMap.getInteger(fieldId), builder);
                    if (color != null) {
                        // A color is stored directly as an int value, not as an offset to a
                        // separate object, even though the converter is named with Offset.
                        AnnotationProperties.addColor(builder, color.intValue());
                    }
                    break;
                case 11:
                    Integer fillColor =
                            FlatbufferConverters.toFbsColorOffset(this.propertyMap.getInteger(fieldId), builder);
                    if (fillColor != null) {
                        AnnotationProperties.addFillColor(builder, fillColor);
                    }
                    break;
                case 13:
                    Integer borderColor =
                            FlatbufferConverters.toFbsColorOffset(this.propertyMap.getInteger(fieldId), builder);
                    if (borderColor != null) {
                        AnnotationProperties.addBorderColor(builder, borderColor);
                    }
                    break;
                case 15:
                    // No presence check here: the dash array offset from preCreateNecessaryObjects
                    // is always added. An absent list yields an empty vector there.
                    AnnotationProperties.addDashArray(builder, (Integer) preCreatedOffsets.h(fieldId));
                    break;
                case 100:
                    // Added without a presence check. If the lines were absent or failed to build,
                    // the fallback value from preCreateNecessaryObjects is what gets added.
                    AnnotationProperties.addLines(builder, (Integer) preCreatedOffsets.h(fieldId));
                    break;
                case 9:
                    // The bounding box is converted again here from the map's RectF. The value
                    // prepared earlier for field 9 is not used.
                    Integer bbox =
                            FlatbufferConverters.toFbsRectOffset(this.propertyMap.get(fieldId, RectF.class), builder);
                    if (bbox != null) {
                        AnnotationProperties.addBbox(builder, bbox.intValue());
                    }
                    break;
                case 103:
                    // Added without a presence check, like the lines and quadrilaterals.
                    AnnotationProperties.addPoints(builder, (Integer) preCreatedOffsets.h(fieldId));
                    break;
                case 102:
                    // Also added without a presence check. The value is the ordinal vector built
                    // in toFbsLineEndsOffset.
                    AnnotationProperties.addLineEnds(builder, (Integer) preCreatedOffsets.h(fieldId));
                    break;
                case 101:
                    // An absent line width writes 0.0, which forceDefaults keeps in the table.
                    AnnotationProperties.addLineWidth(builder, this.propertyMap.getFloat(fieldId, 0.0f));
                    break;
                case 16:
                    // The enum set is packed into a long bit mask by the converter. A null result
                    // skips the field.
                    Long flags =
                            FlatbufferConverters.toFbsEnumSetOffset(
                                this.propertyMap.get(fieldId, EnumSet.class));
                    if (flags != null) {
                        AnnotationProperties.addFlags(builder, flags);
                    }
                    break;
                case 1005:
                    // An absent value is written as byte 0, kept because defaults are forced. The
                    // same holds for the vertical alignment and the two intents below.
                    AnnotationProperties.addTextJustification(builder, this.propertyMap.get(fieldId, Byte.class, (byte) 0));
                    break;
                case 1006:
                    AnnotationProperties.addTextVerticalAlignment(builder, this.propertyMap.get(fieldId, Byte.class, (byte) 0));
                    break;
                case 104:
                    AnnotationProperties.addLineIntent(builder, this.propertyMap.get(fieldId, Byte.class, (byte) 0));
                    break;
                case 105:
                    AnnotationProperties.addPolylineIntent(builder, this.propertyMap.get(fieldId, Byte.class, (byte) 0));
                    break;
                case 1000:
                    // The integer is narrowed to a byte, so only its low 8 bits survive. For
                    // example, 2 stays 2, while 300 would become 44 (300 - 256).
                    AnnotationProperties.addFreeTextIntent(builder, (byte) this.propertyMap.getInteger(fieldId, 0).intValue());
                    break;
                case 1007:
                    // EdgeInsets is a struct written inline, which is allowed while the table is
                    // open. A null value leaves the field out.
                    EdgeInsets edgeInsets = this.propertyMap.get(fieldId, EdgeInsets.class);
                    if (edgeInsets != null) {
                        AnnotationProperties.addTextEdgeInsets(builder, toFbsEdgeInsetOffset(edgeInsets, builder));
                    }
                    break;
                case 1001:
                    if (this.propertyMap.containsKey(fieldId)) {
                        AnnotationProperties.addFontName(builder, (Integer) preCreatedOffsets.h(fieldId));
                    }
                    break;
                case 1002:
                    // An absent font size is written as 0.0, as with the line width.
                    AnnotationProperties.addFontSize(builder, this.propertyMap.getFloat(fieldId, 0.0f));
                    break;
                case 1004:
                    Integer fontStrokeColor =
                            FlatbufferConverters.toFbsColorOffset(this.propertyMap.getInteger(fieldId), builder);
                    if (fontStrokeColor != null) {
                        AnnotationProperties.addFontStrokeColor(builder, fontStrokeColor);
                    }
                    break;
                case 26:
                    if (this.propertyMap.containsKey(fieldId)) {
                        AnnotationProperties.addVariant(builder, (Integer) preCreatedOffsets.h(fieldId));
                    }
                    break;
                case 27:
                    if (this.propertyMap.containsKey(fieldId)) {
                        AnnotationProperties.addGroup(builder, (Integer) preCreatedOffsets.h(fieldId));
                    }
                    break;
                case 17:
                    AnnotationProperties.addInReplyTo(builder, this.propertyMap.getInteger(fieldId, 0));
                    break;
                case 4000:
                    // This guard checks for a non-null string rather than key presence. A key that
                    // is present but holds null is skipped as well.
                    if (this.propertyMap.getString(fieldId) != null) {
                        AnnotationProperties.addIconName(builder, (Integer) preCreatedOffsets.h(fieldId));
                    }
                    break;
                case 4001:
                    // An absent flag is written as false.
                    AnnotationProperties.addNoteIsOpen(builder, this.propertyMap.getBoolean(fieldId, false));
                    break;
                case 8001:
                    Integer outlineColor =
                            FlatbufferConverters.toFbsColorOffset(this.propertyMap.getInteger(fieldId), builder);
                    if (outlineColor != null) {
                        AnnotationProperties.addOutlineColor(builder, outlineColor);
                    }
                    break;
                case 5001:
                    AnnotationProperties.addQuadrilaterals(builder, (Integer) preCreatedOffsets.h(fieldId));
                    break;
                case 18:
                    if (this.propertyMap.containsKey(fieldId)) {
                        // Rotation is only written when present, so a removed rotation does not
                        // turn into an explicit 0.
                        AnnotationProperties.addRotation(builder, this.propertyMap.getInteger(fieldId, 0));
                    }
                    break;
                case 24:
                    Short borderEffect =
                            FlatbufferConverters.toFbsEnumOffset(
                                    this.propertyMap.get(fieldId, BorderEffect.class));
                    if (borderEffect != null) {
                        AnnotationProperties.addBorderEffect(builder, borderEffect.shortValue());
                    }
                    break;
                case 25:
                    // The intensity is read as a boxed Float, and only a non-null value is
                    // written.
                    Float borderEffectIntensity = this.propertyMap.get(fieldId, Float.class);
                    if (borderEffectIntensity != null) {
                        AnnotationProperties.addBorderEffectIntensity(builder, borderEffectIntensity);
                    }
                    break;
                case 6001:
                    if (this.propertyMap.containsKey(fieldId)) {
                        AnnotationProperties.addSubText(builder, (Integer) preCreatedOffsets.h(fieldId));
                    }
                    break;
                case 6002:
                    if (this.propertyMap.containsKey(fieldId)) {
                        AnnotationProperties.addStampTitle(builder, (Integer) preCreatedOffsets.h(fieldId));
                    }
                    break;
                case 7001:
                    Long mediaOptions =
                        FlatbufferConverters.toFbsEnumSetOffset(
                            this.propertyMap.get(fieldId, EnumSet.class));
                    // The enum set mask is a long but is narrowed with intValue, so any bits above
                    // the lowest 32 are dropped.
                    if (mediaOptions != null) {
                        AnnotationProperties.addMediaOptions(builder, mediaOptions.intValue());
                    }
                    break;
                case 7000:
                    // An absent window type falls back to the ordinal of USE_ANNOTATION_RECTANGLE,
                    // which makes the stored value depend on MediaWindowType's declaration order.
                    AnnotationProperties.addMediaWindowType(builder, this.propertyMap.getInteger(fieldId, MediaWindowType.USE_ANNOTATION_RECTANGLE.ordinal()).intValue());
                    break;
                case 7002:
                    // No presence check. A missing asset name gets the fallback value from
                    // preCreateNecessaryObjects.
                    AnnotationProperties.addAssetName(builder, (Integer) preCreatedOffsets.h(fieldId));
                    break;
                case 7003:
                    AnnotationProperties.addAssetResourceReference(builder, this.propertyMap.getInteger(fieldId, 0));
                    break;
                case 10001:
                    // The sound fields each fall back to 0 when absent, and that 0 is written
                    // because defaults are forced.
                    AnnotationProperties.addSoundBits(builder, this.propertyMap.getInteger(fieldId, 0));
                    break;
                case 10002:
                    AnnotationProperties.addSoundRate(builder, this.propertyMap.getInteger(fieldId, 0));
                    break;
                case 10003:
                    AnnotationProperties.addSoundChannels(builder, this.propertyMap.getInteger(fieldId, 0));
                    break;
                case 10004:
                    // An absent encoding is written as the converted value of AudioEncoding.SIGNED
                    // rather than being left out.
                    AnnotationProperties.addSoundEncoding(builder, FlatbufferConverters.toFbsEnumOffset(this.propertyMap.get(fieldId, AudioEncoding.class), AudioEncoding.SIGNED));
                    break;
                case 20:
                    if (this.propertyMap.containsKey(fieldId)) {
                        AnnotationProperties.addUuid(builder, (Integer) preCreatedOffsets.h(fieldId));
                    }
                    break;
                case 21:
                    if (this.propertyMap.containsKey(fieldId)) {
                        AnnotationProperties.addInReplyToUuid(builder, (Integer) preCreatedOffsets.h(fieldId));
                    }
                    break;
                case 19:
                    // An absent author state is written as the converted value of
                    // AuthorState.NONE.
                    AnnotationProperties.addAuthorState(builder, FlatbufferConverters.toFbsEnumOffset(this.propertyMap.get(fieldId, AuthorState.class), AuthorState.NONE));
                    break;
                case 22:
                    Integer contentSize =
                            FlatbufferConverters.toFbsRectOffset(this.propertyMap.get(fieldId, RectF.class), builder);
                    if (contentSize != null) {
                        AnnotationProperties.addContentSize(builder, contentSize);
                    }
                    break;
                case 11001:
                    Integer measurementPrecision =
                            FlatbufferConverters.toFbsPrecisionOffset(this.propertyMap.get(fieldId, MeasurementPrecision.class), builder);
                    if (measurementPrecision != null) {
                        AnnotationProperties.addMeasurementPrecision(builder, measurementPrecision);
                    }
                    break;
                case 11002:
                    Integer scale = FlatbufferConverters.toFbsScaleOffset(this.propertyMap.get(fieldId, Scale.class), builder);
                    if (scale != null) {
                        AnnotationProperties.addMeasurementScale(builder, scale);
                    }
                    break;
                case 2000:
                    AnnotationProperties.addIsSignature(
                            builder, this.propertyMap.getBoolean(fieldId, false));
                    break;
                case 9001:
                    if (this.propertyMap.containsKey(fieldId)) {
                        // If JSON serialization failed in preCreateNecessaryObjects, the key is
                        // still present, so the fallback value prepared there is added.
                        AnnotationProperties.addCustomData(builder, (Integer) preCreatedOffsets.h(fieldId));
                    }
                    break;
                case 8002:
                    if (this.propertyMap.containsKey(fieldId)) {
                        AnnotationProperties.addOverlayText(builder, (Integer) preCreatedOffsets.h(fieldId));
                    }
                    break;
                case 8003:
                    if (this.propertyMap.containsKey(fieldId)) {
                        // The repeat flag is only written when present. Its absence is not
                        // recorded as false.
                        AnnotationProperties.addRepeatOverlayText(
                                builder, this.propertyMap.getBoolean(fieldId, false));
                    }
                    break;
                case 3000:
                    if (this.propertyMap.containsKey(fieldId)) {
                        AnnotationProperties.addAction(builder, (Integer) preCreatedOffsets.h(fieldId));
                    }
                    break;
                case 3001:
                    if (this.propertyMap.containsKey(fieldId)) {
                        AnnotationProperties.addAdditionalActions(builder, (Integer) preCreatedOffsets.h(fieldId));
                    }
                    break;
                default:
                    // Any dirty id without a case aborts the whole write. Each new field id that
                    // can become dirty needs a case here.
                    throw new IllegalArgumentException(
                            String.format(
                                    Locale.US,
                                    "Field implementation missing (%d), implement field conversion!",
                                    fieldId));
            }
        }
        // Ends the table; the returned offset only has meaning inside this builder.
        return AnnotationProperties.endAnnotationProperties(builder);
    }
}
