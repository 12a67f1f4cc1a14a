/*
 * Draws a link annotation as a rounded rectangle, filled and outlined in theme colors, and
 * switches to highlight colors while it is touched. The four paints are static and shared by every
 * instance. The first draw on any instance configures them from the annotation theme configuration
 * and sets a static flag, so later draws skip that step. Touch callbacks only change which pair of
 * paints this instance uses, and the next draw shows the change. A tap runs the link's action
 * through the given action resolver.
 */
package com.pspdfkit.internal.annotations.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.ActionResolver;
import com.pspdfkit.annotations.actions.ActionSender;
import com.pspdfkit.internal.annotations.AnnotationDrawable;
import com.pspdfkit.internal.configuration.theming.AnnotationThemeConfiguration;
import com.pspdfkit.internal.utilities.ConfigurationUtils;

/**
 * Drawable to draw a link annotation onto a PDF page.
 */
public class LinkAnnotationDrawable extends AnnotationDrawable {

    @NonNull private final ActionResolver actionResolver;

    /**
     * These paints are shared by all instances, and init sets their style, color and darken
     * transfer mode once.
     */
    @NonNull private static final Paint backgroundPaint = new Paint();
    @NonNull private static final Paint borderPaint = new Paint();

    @NonNull private static final Paint highlightBackgroundPaint = new Paint();
    @NonNull private static final Paint highlightBorderPaint = new Paint();

    /**
     * These two fields hold the pair of paints the next draw uses; the touch callbacks swap them
     * between the normal and highlight pairs.
     */
    @NonNull private Paint currentBackgroundPaint = backgroundPaint;
    @NonNull private Paint currentBorderPaint = borderPaint;

    private boolean highlighted = false;
    /**
     * This flag is static, so the theme colors are read once for all link drawables, not once per
     * drawable.
     */
    private static boolean paintInitialized = false;

    public LinkAnnotationDrawable(@NonNull LinkAnnotation annotation, @NonNull ActionResolver actionResolver) {
        super(annotation);
        this.actionResolver = actionResolver;
    }

    private void init() {
        AnnotationThemeConfiguration themeConfiguration = ConfigurationUtils.getAnnotationThemeConfiguration();

        paintInitialized = true;
        // Darken mode keeps the darker of the paint color and the existing pixel, so link colors
        // can only darken the page beneath them.
        PorterDuffXfermode xferMode = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);

        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setXfermode(xferMode);
        backgroundPaint.setColor(themeConfiguration.linkAnnotationBackgroundColor);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setXfermode(xferMode);
        borderPaint.setColor(themeConfiguration.linkAnnotationBorderColor);

        highlightBackgroundPaint.setStyle(Paint.Style.FILL);
        highlightBackgroundPaint.setXfermode(xferMode);
        highlightBackgroundPaint.setColor(themeConfiguration.linkAnnotationHighlightBackgroundColor);

        highlightBorderPaint.setStyle(Paint.Style.STROKE);
        highlightBorderPaint.setXfermode(xferMode);
        highlightBorderPaint.setColor(themeConfiguration.linkAnnotationHighlightBorderColor);
    }

    @Override
    public void draw(@NonNull final Context context, @NonNull final Canvas canvas) {
        super.draw(context, canvas);

        if (!paintInitialized) {
            init();
            currentBackgroundPaint = backgroundPaint;
            currentBorderPaint = borderPaint;
        }

        // The radius is 2 dp converted to pixels. For example, at density 3.0 the corners get a 6
        // px radius.
        final float cornerRadiusDp = 2;
        final float density = context.getResources().getDisplayMetrics().density;
        final float cornerRadius = cornerRadiusDp * density;

        // The fill is drawn before the border, so the outline ends up on top of the background.
        canvas.drawRoundRect(annotationRect.getScreenRect(), cornerRadius, cornerRadius, currentBackgroundPaint);
        canvas.drawRoundRect(annotationRect.getScreenRect(), cornerRadius, cornerRadius, currentBorderPaint);
    }

    @Override
    public boolean onTap() {
        // Tapping a link annotation executes its action, if it has one.

        if (!(annotation instanceof LinkAnnotation)) {
            // Every path returns true, so a tap counts as handled even for an annotation that is
            // not a link or has no action.
            return true;
        }
        final Action action = ((LinkAnnotation) annotation).getAction();

        if (action != null) {
            // The sender passes this annotation to the resolver as the source of the action.
            actionResolver.executeAction(action, new ActionSender(this.annotation));
            return true;
        }

        return true;
    }

    @Override
    public boolean onTouchDown() {
        // The highlight lasts until touch up or touch reset; the new paints take effect on the
        // next draw.
        highlighted = true;
        currentBackgroundPaint = highlightBackgroundPaint;
        currentBorderPaint = highlightBorderPaint;
        return true;
    }

    @Override
    public boolean onTouchReset() {
        // Returns true only when a highlight was actually cleared, and false when nothing was
        // highlighted.
        if (highlighted) {
            highlighted = false;
            currentBackgroundPaint = backgroundPaint;
            currentBorderPaint = borderPaint;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchUp() {
        // Unlike touch reset, touch up clears the highlight unconditionally and always returns
        // true.
        highlighted = false;
        currentBackgroundPaint = backgroundPaint;
        currentBorderPaint = borderPaint;
        return true;
    }

}
