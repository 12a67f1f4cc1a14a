package com.pspdfkit.internal.annotations.shapes;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;

import com.pspdfkit.internal.utilities.DrawingUtils;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;

/**
 * Polygon built from straight edges or a cloudy border. It supports a fill, translucency and an
 * area measurement label.
 */
public class PolygonShape extends BaseLineShape {

    @NonNull
    private final Path path = new Path();

    @NonNull
    private final Path scaledPath = new Path();

    @NonNull
    private final Matrix pathTransformation = new Matrix();

    @NonNull
    private final Rect reuseRect = new Rect();

    public PolygonShape() {
        this(0, 0, 1, 1, BorderStylePreset.SOLID);
    }

    public PolygonShape(@Px int drawingCanvasWidth, @Px int drawingCanvasHeight, float pdfToViewScaleFactor, @FloatRange(from = 0, to = 1) float currentPageScale, @NonNull BorderStylePreset borderStyle) {
        super(drawingCanvasWidth, drawingCanvasHeight, pdfToViewScaleFactor, currentPageScale, borderStyle);
    }

    private void drawAreaMeasurementText(@NonNull final String areaMeasurementText, @NonNull final Canvas canvas, final float scaleFactor) {
        // Picks the point with the smallest y and breaks ties by the smallest x. The label goes
        // above that point.
        PointF saturnCoords = points.get(0);

        for (PointF point : points) {
            if (point.y < saturnCoords.y || (point.y == saturnCoords.y && point.x < saturnCoords.x)) {
                saturnCoords = point;
            }
        }

        // The offset is the stroke width plus 14 PDF points, converted to view size for the
        // current page scale.
        final float measureTextOffset = offsetFromLineToDrawMeasurementText();

        final float x = saturnCoords.x;
        final float y = saturnCoords.y - measureTextOffset;

        canvas.save();
        drawMeasurementTextOnPosition(canvas, scaleFactor, areaMeasurementText, x, y);
        canvas.restore();
    }

    private void drawMeasurementText(@NonNull final Canvas canvas, float scaleFactor) {
        if (measurementDisplayText == null || measurementProperties == null || measurementTextPaint == null) {
            return;
        }
        // Enough points should be drawn and they should be final in order to have measurement text drawn.
        if (points.size() > 2 && (isFinished() || getDrawingProgress() == DrawingProgress.DONE)) {
            drawAreaMeasurementText(measurementDisplayText, canvas, scaleFactor);
        } else {
            drawAreaMeasurementText("", canvas, scaleFactor);
        }
    }

    private void drawOutlinePath(@NonNull final Canvas canvas, @NonNull final Path path, @NonNull final Paint paint, @Nullable final Paint fillPaint) {
        // In order to support transparent polygons, we need to do a little bit of magic here.
        // Drawing directly would fill the area again, and then would do alpha-blending.
        // Using clearing mode erase the filled area, and then draw the path normally with
        // alpha blending against a transparent background (which is expected).
        if ((fillPaint != null) && (points.size() > 2) && (getAlpha() < 1.0f)) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPath(path, paint);
            // The transfer mode must be reset, or the normal draw below would erase as well.
            paint.setXfermode(null);
        }

        canvas.drawPath(path, paint);
    }

    private void drawPolygonFill(@NonNull final Canvas canvas, @Nullable final Paint fillPaint, float scaleFactor) {
        if (fillPaint != null && points.size() > 2) {
            // path is kept unscaled. scaledPath is reused so that no new path is created per
            // frame.
            if (scaleFactor != 1.0f) {
                pathTransformation.setScale(scaleFactor, scaleFactor);
                DrawingUtils.transformPath(path, scaledPath, pathTransformation);
                canvas.drawPath(scaledPath, fillPaint);
            } else {
                canvas.drawPath(path, fillPaint);
            }
        }
    }

    private void drawPolygonOutline(@NonNull final Canvas canvas, @NonNull final Paint paint, @Nullable final Paint fillPaint, float scaleFactor) {
        if (!hasBorder()) {
            return;
        }

        if (scaleFactor != 1.0f) {
            pathTransformation.setScale(scaleFactor, scaleFactor);
            DrawingUtils.transformPath(path, scaledPath, pathTransformation);
            drawOutlinePath(canvas, scaledPath, paint, fillPaint);
        } else {
            drawOutlinePath(canvas, path, paint, fillPaint);
        }
    }

    /**
     * This will generate the path that that represents this polygon shape.
     */
    private void generatePolygonPath() {
        //If cloud-effect enabled we create a path that will be round, everywhere.
        //Algorithm will produce a path that will go through the displayed points
        //and draw an arc there somewhere.
        if (hasCloudyBorderEffect()) {
            //We need to fill winding due to the self intersections.
            CloudyBorderPathFactory.createCloudyBorderPathForPolygon(points, unscaledBorderEffectIntensity, this.path, isFinished());
            path.setFillType(Path.FillType.WINDING);
            return;
        }

        this.path.reset();
        this.path.moveTo(points.get(0).x, points.get(0).y);

        for (int i = 0; i < points.size(); i++) {
            path.lineTo(points.get(i).x, points.get(i).y);
        }

        // An unfinished polygon stays open, so no closing edge is drawn back to the first point
        // while points are still being added.
        if (isFinished()) {
            //Will add the line connecting to the first point.
            path.close();
        }
        //To allow fill only between own lines.
        path.setFillType(Path.FillType.EVEN_ODD);
    }

    private float offsetFromLineToDrawMeasurementText() {
        float unscaledSize = this.getStrokeWidth() + 14.0f;
        return TransformationUtils.getUnscaledViewSizeFromPdfPoints(unscaledSize, pdfPointsToPageViewTransformation, currentPageScale);
    }

    @Override
    protected void drawInner(@NonNull Canvas canvas, @NonNull Paint paint, @Nullable Paint fillPaint, float scaleFactor) {
        //We need at least a line connecting two points.
        if (points.size() < 2) {
            return;
        }

        generatePolygonPath();

        // The count is taken before the optional saveLayer, so restoreToCount pops the layer and
        // this save together.
        final int count = canvas.save();

        // A translucent polygon draws into an offscreen layer limited to the clip bounds, or the
        // whole canvas when the clip is empty. The CLEAR pass then erases only inside this layer,
        // not the page below.
        if (getAlpha() < 1) {
            if (canvas.getClipBounds(reuseRect)) {
                canvas.saveLayer(reuseRect.left, reuseRect.top, reuseRect.right, reuseRect.bottom, null);
            } else {
                canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null);
            }
        }

        drawMeasurementText(canvas, scaleFactor);
        // The outline must come after the fill so its CLEAR pass removes the fill beneath the
        // stroke.
        drawPolygonFill(canvas, fillPaint, scaleFactor);
        drawPolygonOutline(canvas, paint, fillPaint, scaleFactor);

        canvas.restoreToCount(count);
    }
}
