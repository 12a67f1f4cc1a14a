package com.pspdfkit.internal.views.annotations;

import android.graphics.RectF;

import androidx.annotation.NonNull;

/**
 * Wrapper class representing a {@link RectF} with an offset applied to each of its edges.
 */
public final class RectWithOffset {

  /**
   * The original rect.
   */
  @NonNull private RectF rect;
  /**
   * The offset to apply to the rect members to get its adjusted position.
   */
  @NonNull private RectF offsetRect;

  public RectWithOffset() {
    this.rect = new RectF();
    this.offsetRect = new RectF();
  }

  public RectWithOffset(@NonNull final RectF rect, @NonNull final RectF offsetRect) {
    set(rect, offsetRect);
  }

  public float bottom() {
    return getRect().bottom + getOffsetRect().bottom;
  }

  @NonNull
  public RectF getOffsetRect() {
    return offsetRect;
  }

  @NonNull
  public RectF getRect() {
    return rect;
  }

  public float height() {
    final float top = getRect().top + getOffsetRect().top;
    final float bottom = getRect().bottom + getOffsetRect().bottom;
    // The absolute value keeps the height non-negative even if offsets swap the edges. For
    // example, top 10 and bottom 50 with offsets -5 and +5 give 5 and 55, so the height is 50.
    return Math.abs(top - bottom);
  }

  public float left() {
    return getRect().left + getOffsetRect().left;
  }

  public float right() {
    return getRect().right + getOffsetRect().right;
  }

  /**
   * Keeps the given RectF references without copying, so later changes to either one show up in
   * every getter.
   */
  public void set(@NonNull final RectF rect, @NonNull final RectF offsetRect) {
    this.rect = rect;
    this.offsetRect = offsetRect;
  }

  public float top() {
    return getRect().top + getOffsetRect().top;
  }

  public float width() {
    final float left = getRect().left + getOffsetRect().left;
    final float right = getRect().right + getOffsetRect().right;
    return Math.abs(right - left);
  }
}
