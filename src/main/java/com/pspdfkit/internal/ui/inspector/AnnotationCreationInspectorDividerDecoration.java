/*
 * Reserves space for a divider below, and draws it under, the first inspector view when that view
 * is one of three annotation preview view types. The divider comes from the theme's list divider
 * attribute; without one, no space is reserved and drawing falls back to the base decoration.
 */
package com.pspdfkit.internal.ui.inspector;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.ui.inspector.PropertyInspector;
import com.pspdfkit.ui.inspector.PropertyInspectorView;
import com.pspdfkit.ui.inspector.views.FreeTextAnnotationPreviewInspectorView;
import com.pspdfkit.ui.inspector.views.InkAnnotationPreviewInspectorView;
import com.pspdfkit.ui.inspector.views.ShapeAnnotationPreviewInspectorView;

/**
 * Draws a divider below the annotation preview property inspector views to separate it from other configuration
 * property inspector view.
 */
public class AnnotationCreationInspectorDividerDecoration extends PropertyInspector.ItemDecoration {

    @Nullable
    private final Drawable divider;

    public AnnotationCreationInspectorDividerDecoration(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Only listDivider is requested, so index 0 is that attribute; the array is recycled
        // straight after reading.
        final TypedArray attributeArray = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.listDivider});
        divider = attributeArray.getDrawable(0);
        attributeArray.recycle();
    }

    private boolean isPreviewView(@NonNull final PropertyInspectorView propertyInspectorView) {
        return propertyInspectorView instanceof ShapeAnnotationPreviewInspectorView
                || propertyInspectorView instanceof InkAnnotationPreviewInspectorView
                || propertyInspectorView instanceof FreeTextAnnotationPreviewInspectorView;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect,
                               @NonNull PropertyInspectorView view,
                               @NonNull PropertyInspector parent) {
        super.getItemOffsets(outRect, view, parent);
        // Space is reserved for a preview view at any position, but a divider is drawn only under
        // the view at index 0; for example, a 2-pixel divider adds 2 pixels below.
        if (divider != null && isPreviewView(view)) {
            outRect.bottom = divider.getIntrinsicHeight();
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull PropertyInspector parent) {
        if (divider == null) {
            super.onDrawOver(canvas, parent);
            return;
        }
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        // With fewer than two views nothing is drawn, so a lone preview view keeps its gap without
        // a divider.
        if (parent.getInspectorViewCount() > 1) {
            final PropertyInspectorView propertyInspectorView = parent.getInspectorView(0);
            if (!isPreviewView(propertyInspectorView)) {
                return;
            }
            final View child = propertyInspectorView.getView();
            // The divider fills the gap reserved in getItemOffsets, spanning the width inside the
            // horizontal padding.
            final int top = child.getBottom();
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }
}
