/*
 * Wraps an InkShape that holds freehand strokes in view coordinates and syncs it with
 * InkAnnotation. setAnnotation converts the annotation's PDF-space lines into the shape,
 * getLinesInPdfCoordinates converts the shape's lines back, and eraseAt cuts away stroke parts
 * under an eraser. The generic create and apply calls do nothing here and return null or false.
 * The shape also records when drawing started (at construction) and ended (when progress becomes
 * DONE), plus a hash of the last annotation lines taken over so that unchanged annotations are
 * skipped. A dirty shape is never overwritten from the annotation.
 */
package com.pspdfkit.internal.annotations.shapes.annotations;

import android.graphics.Matrix;
import android.graphics.PointF;

import androidx.annotation.FloatRange;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.internal.annotations.shapes.ErasableShape;
import com.pspdfkit.internal.annotations.shapes.InkShape;
import com.pspdfkit.internal.annotations.shapes.Shape;
import com.pspdfkit.internal.annotations.shapes.helpers.EraserHelper;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.utilities.Utilities;

import java.util.ArrayList;
import java.util.List;

public class InkAnnotationShape extends BaseAnnotationShape<InkShape> implements ErasableShape {

    /**
     * Wall-clock milliseconds taken in the constructor; never updated afterwards.
     */
    private final long startDrawingTime;
    /**
     * Stays 0 until setDrawingProgress(DONE) is called, and each later DONE overwrites it.
     */
    private long endDrawingTime;
    /**
     * Starts at 0, and an empty list hashes to 1 under the List contract, so even an annotation
     * with no lines is converted the first time it is seen.
     */
    private int annotationLinesHashCode;
    /**
     * Used by eraseAt, whose lines are already in view coordinates and need no transform.
     */
    private final Matrix identityMatrix = new Matrix();

    public InkAnnotationShape() {
        super(new InkShape());
        startDrawingTime = System.currentTimeMillis();
    }

    public InkAnnotationShape(@ColorInt int color,
                              @ColorInt int fillColor,
                              @FloatRange(from = 1) float borderWidth,
                              @FloatRange(from = 0f, to = 1f) float alpha) {
        super(new InkShape(color, fillColor, borderWidth, alpha));
        startDrawingTime = System.currentTimeMillis();
    }

    @NonNull
    public List<List<PointF>> getLinesInPdfCoordinates(@NonNull Matrix canvasMatrix, float zoom) {
        final List<List<PointF>> lines = drawingShape.getLines();
        final List<List<PointF>> linesInPdfCoordinates = new ArrayList<>(lines.size());

        for (List<PointF> line : lines) {
            List<PointF> linePoints = new ArrayList<>();
            for (PointF point : line) {
                linePoints.add(new PointF(point.x * zoom, point.y * zoom));
            }
            TransformationUtils.convertViewPointsToPdfPoints(linePoints, canvasMatrix);
            linesInPdfCoordinates.add(linePoints);
        }

        return linesInPdfCoordinates;
    }

    @Override
    public boolean applyToAnnotation(@NonNull Annotation annotation, @NonNull Matrix canvasMatrix, float zoom) {
        return false; // No-op.
    }

    @Override
    @Nullable
    public Annotation createAnnotation(@ColorInt int color, @NonNull Matrix canvasMatrix, float zoom) {
        return null; // No-op.
    }

    @NonNull
    public List<List<PointF>> getLines() {
        // Returns the shape's own list, not a copy made here.
        return drawingShape.getLines();
    }

    @Nullable
    public PointF getFirstPoint() {
        final List<List<PointF>> lines = drawingShape.getLines();
        if (lines.isEmpty()) {
            // Empty lines.
            return null;
        }

        final List<PointF> firstLine = lines.get(0);
        if (firstLine.isEmpty()) {
            // Empty first line.
            return null;
        }

        // Only the first line is checked, so a non-empty later line still gives null when the
        // first one is empty.
        return firstLine.get(0);
    }

    public long getStartDrawingTime() {
        return startDrawingTime;
    }

    public long getEndDrawingTime() {
        return endDrawingTime;
    }

    public int getColor() {
        return drawingShape.getColor();
    }

    public int getFillColor() {
        return drawingShape.getFillColor();
    }

    public float getBorderWidth() {
        return drawingShape.getStrokeWidth();
    }

    public float getAlpha() {
        return drawingShape.getAlpha();
    }

    public boolean isDirty() {
        return drawingShape.isDirty();
    }

    @Override
    public void setDrawingProgress(@NonNull Shape.DrawingProgress drawingProgress) {
        // The superclass handles the progress change first; the end time is stamped only for DONE.
        super.setDrawingProgress(drawingProgress);
        if (drawingProgress == Shape.DrawingProgress.DONE) {
            endDrawingTime = System.currentTimeMillis();
        }
    }

    @Override
    public boolean eraseAt(float x, float y, float eraserThickness) {
        // Wraps the single eraser position in the array form that EraserHelper.eraseLines takes.
        final PointF[] points = {new PointF(x, y)};
        // Get all the lines (in view coordinates)
        final List<List<PointF>> lines = drawingShape.getLines();
        // Erase from that (using shape thickness)
        final List<List<PointF>> erasedLines = EraserHelper.eraseLines(lines, drawingShape.getStrokeWidth(), eraserThickness, points);
        // Assign the erased lines to the shape if anything changed.
        if (!lines.equals(erasedLines)) {
            // The identity matrix and zoom 1 pass the erased view-coordinate lines through
            // unchanged.
            drawingShape.setLines(erasedLines, identityMatrix, 1.0f);
            return true;
        }
        return false;
    }

    @Override
    public boolean setAnnotation(@NonNull Annotation annotation, @NonNull Matrix canvasMatrix, float zoom, boolean ignoreState) {
        // This check comes before the type check, so a dirty shape returns false even for an
        // annotation that is not ink.
        if(drawingShape.isDirty()) {
            // The shape is currently dirty, so don't take over the annotation.
            return false;
        }

        if (!(annotation instanceof InkAnnotation)) {
            throw new IllegalArgumentException("setAnnotation is implemented only for InkAnnotations.");
        }
        // Lines are taken over before the superclass applies the common properties, and either
        // step can report a change.
        boolean changed = updateInkLines((InkAnnotation) annotation, canvasMatrix, zoom);
        changed |= super.setAnnotation(annotation, canvasMatrix, zoom, ignoreState);
        // As we do not clear the dirty flag in updateInkLines. Just clear it here.
        drawingShape.clearDirty();
        return changed;
    }

    private boolean updateInkLines(@NonNull InkAnnotation annotation, @NonNull Matrix pdfToViewMatrix, float zoom) {
        List<List<PointF>> lines = Utilities.listOrEmpty(annotation.getLines());
        // Only the hash is compared; when it matches the previous one, conversion is skipped
        // entirely and false is returned.
        if(annotationLinesHashCode == lines.hashCode()) {
            // If hashCode did not change do not do anything
            return false;
        } else {
            annotationLinesHashCode = lines.hashCode();
        }
        // Convert lines to view coordinates
        Matrix viewMatrix = new Matrix(pdfToViewMatrix);
        // Post-scaling by 1/zoom stores points at zoom 1; for example, at zoom 2 a point the
        // matrix maps to (40, 60) is stored as (20, 30), which getLinesInPdfCoordinates later
        // scales back up.
        viewMatrix.postScale(1.0f/ zoom, 1.0f/ zoom);
        List<List<PointF>> newLines = new ArrayList<>(lines.size());
        for(List<PointF> pdfPoints : lines) {
            List<PointF> viewPoints = new ArrayList<>(pdfPoints.size());
            for(PointF pdfPoint : pdfPoints) {
                PointF viewPoint = new PointF();
                TransformationUtils.convertPdfPointToViewPoint(pdfPoint, viewPoint, viewMatrix);
                viewPoints.add(viewPoint);
            }
            newLines.add(viewPoints);
        }
        // Only a real difference replaces the lines; marking DONE also stamps endDrawingTime
        // through the override above.
        if(!getLines().equals(newLines)) {
            // The lines do not match. Set the new lines and mark it as done.
            drawingShape.setLines(newLines, pdfToViewMatrix, zoom);
            setDrawingProgress(Shape.DrawingProgress.DONE);
            return true;
        }
        return false;
    }
}
