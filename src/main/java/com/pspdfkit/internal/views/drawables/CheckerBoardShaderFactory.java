package com.pspdfkit.internal.views.drawables;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.pspdfkit.internal.utilities.ViewUtils;

/**
 * Builds repeating checkerboard shaders. The square size depends on whether the target width is
 * below a dp threshold.
 */
class CheckerBoardShaderFactory {

    /** The width of the checker board spaces in dp for smaller widths. */
    public static final int SMALL_CHECKER_BOARD_SIZE_DP = 3;

    /** The width the checker board spaces in dp for larger widths. */
    public static final int LARGE_CHECKER_BOARD_SIZE_DP = 8;

    /** The threshold after which we will switch from using smaller to larger checker board sizes in dp. */
    public static final int SMALL_CHECKER_BOARD_WIDTH_THRESHOLD_DP = 36;

    /** The threshold after which we will switch from using smaller to larger checker board sizes in px. */
    private final int smallCheckerBoardWidthThresholdPx;

    /** The width of the checker board spaces in px for smaller widths. */
    private final int smallCheckerBoardSizePx;

    /** The width the checker board spaces in px for larger widths. */
    private final int largeCheckerBoardSizePx;

    public CheckerBoardShaderFactory(@NonNull Context context) {
        smallCheckerBoardWidthThresholdPx = ViewUtils.dpToPx(context, SMALL_CHECKER_BOARD_WIDTH_THRESHOLD_DP);
        smallCheckerBoardSizePx = ViewUtils.dpToPx(context, SMALL_CHECKER_BOARD_SIZE_DP);
        largeCheckerBoardSizePx = ViewUtils.dpToPx(context, LARGE_CHECKER_BOARD_SIZE_DP);
    }

    /**
     * A new bitmap is created on every call. patternSize must be at least 1, because
     * Bitmap.createBitmap rejects a zero size.
     */
    @NonNull
    public static BitmapShader getCheckerBoardShader(@IntRange(from = 1) final int patternSize,
                                                     @ColorInt final int patternSecondColor) {
        // The tile holds two squares on its diagonal. For example, patternSize 3 gives a 6x6 tile
        // with squares at 0..3 and 3..6.
        final int patternBitmapSize = patternSize * 2;
        final Bitmap regionTile = Bitmap.createBitmap(
                patternBitmapSize,
                patternBitmapSize,
                Bitmap.Config.ARGB_8888);
        final Paint squarePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        squarePaint.setStyle(Paint.Style.FILL);
        // The squares are translucent black, with an alpha of 34 out of 255.
        squarePaint.setColor(Color.argb(34, 0, 0, 0));
        final Canvas regionTileCanvas = new Canvas(regionTile);
        final Rect square = new Rect(0, 0, patternSize, patternSize);
        // Draw two diagonal squares.
        regionTileCanvas.drawRect(square, squarePaint);
        square.offset(patternSize, patternSize);
        regionTileCanvas.drawRect(square, squarePaint);
        // Cover the whole tile with the second color.
        square.set(0, 0, patternBitmapSize, patternBitmapSize);
        squarePaint.setColor(patternSecondColor);
        // The second color is painted over the squares. A translucent color lets the squares show
        // through, and an opaque one hides them. Keep this draw after the squares.
        regionTileCanvas.drawRect(square, squarePaint);
        return new BitmapShader(regionTile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    @NonNull
    public BitmapShader getCheckerBoardShaderForWidth(@IntRange(from = 0) int width, @ColorInt int color) {
        // A width exactly at the threshold gets the large squares.
        int checkerBoardSize = (width < smallCheckerBoardWidthThresholdPx) ? smallCheckerBoardSizePx : largeCheckerBoardSizePx;
        return getCheckerBoardShader(checkerBoardSize, color);
    }

}
