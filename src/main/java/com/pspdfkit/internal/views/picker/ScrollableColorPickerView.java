package com.pspdfkit.internal.views.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.utilities.PresentationUtils;

/**
 * Horizontally scrollable color picker.
 */
public class ScrollableColorPickerView extends HorizontalScrollView {

    @NonNull
    private ColorPickerView colorPickerView;

    public ScrollableColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollableColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ScrollableColorPickerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Wraps the given picker instead of creating the default one, and hides the scroll bar just as
     * init does.
     */
    public ScrollableColorPickerView(@NonNull Context context, @NonNull final ColorPickerView colorPickerView) {
        super(context);
        this.colorPickerView = colorPickerView;
        setHorizontalScrollBarEnabled(false);
        addView(colorPickerView);
    }

    private void init(Context context) {
        setHorizontalScrollBarEnabled(false);
        colorPickerView = new ColorPickerView(context, PresentationUtils.ANNOTATION_PICKER_DEFAULT_COLORS, true);
        addView(colorPickerView);
    }

    @NonNull
    public ColorPickerView getColorPickerView() {
        return colorPickerView;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Calculate the actual available width.
        int availableWidth = View.getDefaultSize(0, widthMeasureSpec);
        // Subtract padding.
        availableWidth -= 10;

        // We want 5.5 color blobs to be visible.
        // Ensure that we always see an incomplete view, indicating to the user that there are more
        // options to be seen by scrolling horizontally. Take also padding between the blocks into account
        int colorBlobWidth = (int) (((availableWidth / 5.5) - 10));

        // For a width of 320: 320 - 10 = 310, 310 / 5.5 = 56.36, minus 10 gives 46 after
        // truncation. The width is set before super.onMeasure, so the children are measured with
        // it.
        colorPickerView.setBlockWidthDimension(colorBlobWidth);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
