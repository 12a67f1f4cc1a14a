package com.pspdfkit.internal.views.inspector.style;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pspdfkit.R;
import com.pspdfkit.internal.utilities.ThemeUtils;
import com.pspdfkit.internal.views.inspector.PropertyInspectorViewHelper;

/**
 * Class describing the style of a property inspector view.
 */
public class PropertyInspectorStyle {

  @ColorInt
  private final int backgroundColor;
  @ColorInt
  private final int textColor;
  private final float textSize;
  @ColorInt
  private final int accentColor;
  private final int disabledTextColor;
  private final int errorColor;
  private final int itemHeight;
  private final int previewHeight;
  private final boolean searchBarVisible;
  private final int horizontalPadding;
  private final int verticalPadding;

  /**
   * Every value is read once here and never changes, so a theme or configuration change needs a
   * fresh instance.
   */
  private PropertyInspectorStyle(@NonNull Context context) {
    final TypedArray inspectorStyle = PropertyInspectorViewHelper.getPropertyInspectorStyle(context);

    // The style attribute overrides the default dimension resource. getDimensionPixelSize rounds
    // to whole pixels.
    itemHeight = inspectorStyle.getDimensionPixelSize(R.styleable.pspdf__PropertyInspector_pspdf__itemHeight,
        context.getResources().getDimensionPixelSize(R.dimen.pspdf__inspector_item_height));

    backgroundColor = inspectorStyle.getColor(R.styleable.pspdf__PropertyInspector_pspdf__backgroundColor, Color.WHITE);
    textColor = inspectorStyle.getColor(
        R.styleable.pspdf__PropertyInspector_pspdf__textColor, Color.GRAY);

    errorColor = inspectorStyle.getColor(R.styleable.pspdf__PropertyInspector_pspdf__errorColor,
        ContextCompat.getColor(context, R.color.pspdf__color_error));

    // Not read from the inspector style, so themes cannot override the disabled color.
    disabledTextColor = ContextCompat.getColor(context, R.color.pspdf__inspector_text_color_disabled);

    searchBarVisible = inspectorStyle.getBoolean(R.styleable.pspdf__PropertyInspector_pspdf__searchVisible, false);
    // The TypedArray is recycled after its last read and must not be used after this. Values read
    // below come from the theme or resources instead.
    inspectorStyle.recycle();

    // Taken from the theme's colorAccent rather than the inspector style.
    this.accentColor = ThemeUtils.getThemeColor(context, androidx.appcompat.R.attr.colorAccent, R.color.pspdf__color_dark);

    Resources resources = context.getResources();
    // getDimension keeps fractional pixels for text size. The other dimensions are whole-pixel
    // sizes.
    textSize = resources.getDimension(R.dimen.pspdf__inspector_text_size);
    previewHeight = resources.getDimensionPixelSize(R.dimen.pspdf__inspector_preview_item_height);
    horizontalPadding = resources.getDimensionPixelSize(R.dimen.pspdf__inspector_padding);
    verticalPadding = resources.getDimensionPixelSize(R.dimen.pspdf__inspector_vertical_padding);
  }

  /**
   * Creates a property inspector style based on a given context.
   *
   * @param context The context that can be used to access style resources.
   * @return The style parameters of a property inspector.
   */
  @NonNull
  public static PropertyInspectorStyle from(@NonNull Context context) {
    // Builds and resolves a new style on every call, with no caching.
    return new PropertyInspectorStyle(context);
  }

  @ColorInt
  public int getBackgroundColor() {
    return backgroundColor;
  }

  @ColorInt
  public int getTextColor() {
    return textColor;
  }

  /**
   * @return An accent color for the current interface. Resolved by {@link ThemeUtils#getThemeColor(Context, int, int)}
   */
  @ColorInt
  public int getAccentColor() {
    return accentColor;
  }

  /**
   * The height for the property inspector buttons and most interactive elements.
   *
   * @return The default height for interactive elements inside the inspector.
   */
  public int getItemHeight() {
    return itemHeight;
  }

  /**
   * Base height for the preview views.
   *
   * @return The height used for preview views inside the inspector options (color picker, width picker, etc).
   */
  public int getPreviewHeight() {
    return previewHeight;
  }

  public float getTextSize() {
    return textSize;
  }

  public boolean isSearchBarVisible() {
    return searchBarVisible;
  }

  public int getErrorColor() {
    return errorColor;
  }

  public int getDisabledTextColor() {
    return disabledTextColor;
  }

  public int getHorizontalPadding() {
    return horizontalPadding;
  }

  public int getVerticalPadding() {
    return verticalPadding;
  }
}
